/*
 * Declares the Retrofit POSTs for reading gift details and accepting a gift credit.
 */
package com.solritra.controller.service;

import com.solritra.controller.request.AcceptGiftCreditRequest;
import com.solritra.controller.request.GetGiftDetailsRequest;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetGiftDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GiftService {

    /**
     * The server path is giftDetails, which differs from the method name.
     */
    @POST("giftDetails")
    Call<GetGiftDetailsResponse> getGiftDetails(@Body GetGiftDetailsRequest request);

    /**
     * The path is acceptGift, not acceptGiftCredit, and the result is the shared CommonResponse.
     */
    @POST("acceptGift")
    Call<CommonResponse> acceptGiftCredit(@Body AcceptGiftCreditRequest request);
}
