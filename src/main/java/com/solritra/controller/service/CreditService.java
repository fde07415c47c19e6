/*
 * Declares one parameterless GET to getCreditDetails, resolved against the base URL.
 */
package com.solritra.controller.service;

import com.solritra.controller.response.GetCreditDetailsResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CreditService {

    @GET("getCreditDetails")
    Call<GetCreditDetailsResponse> getCreditDetails();
}
