/*
 * Declares one POST, membersBought, that sends MembersBoughtRequest and parses the reply into
 * MembersBoughtResponse.
 */
package com.solritra.controller.service;

import com.solritra.controller.request.MembersBoughtRequest;
import com.solritra.controller.response.MembersBoughtResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RecommendationService {

    @POST("membersBought")
    Call<MembersBoughtResponse> membersBought(@Body MembersBoughtRequest request);
}
