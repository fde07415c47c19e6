/*
 * Declares the Retrofit POSTs to read subscription details and to change a plan, either as a
 * conversion plan or immediately.
 */
package com.solritra.controller.service;

import com.solritra.controller.request.UpdateConversionPlanRequest;
import com.solritra.controller.request.UpdatePlanImmediatelyRequest;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.SubscriptionResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SubscriptionService {

    @POST("getSubscriptionDetails")
    Call<GetSubscriptionDetailsResponse> getSubscriptionDetails();

    /**
     * Both plan-change calls return SubscriptionResponse, so one handler can process either
     * result.
     */
    @POST("updateConversionPlan")
    Call<SubscriptionResponse> updateConversionPlan(@Body UpdateConversionPlanRequest request);

    @POST("updatePlanImmediately")
    Call<SubscriptionResponse> updatePlanImmediately(@Body UpdatePlanImmediatelyRequest request);
}
