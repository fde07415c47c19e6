/*
 * Declares the Retrofit endpoints for listing plans, fetching a plan or promo, purchasing plans,
 * trials, gifts, boosters and audiobooks, and storing or reading payment details. Every method is
 * a POST relative to the base URL. Each returns an unsent Call whose body is converted by whatever
 * converter the Retrofit instance is built with.
 */
package com.solritra.controller.service;

import com.solritra.controller.request.GetAvailablePlanListByFamilyListRequest;
import com.solritra.controller.request.GetPlanRequest;
import com.solritra.controller.request.GetPromoDetailsRequest;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.request.PurchaseBoosterRequest;
import com.solritra.controller.request.PurchaseGiftRequest;
import com.solritra.controller.request.PurchasePlanRequest;
import com.solritra.controller.request.PurchaseTrialRequest;
import com.solritra.controller.request.SavePaymentDetailsRequest;
import com.solritra.controller.response.BillingResponse;
import com.solritra.controller.response.GenerateClientTokenResponse;
import com.solritra.controller.response.GetAvailablePlanListByFamilyListResponse;
import com.solritra.controller.response.GetPlanResponse;
import com.solritra.controller.response.GetPromoDetailsResponse;
import com.solritra.controller.response.GetSavedPaymentDetailsResponse;
import com.solritra.controller.response.PurchaseAudiobookResponse;
import com.solritra.controller.response.PurchaseBoosterResponse;
import com.solritra.controller.response.PurchaseGiftResponse;
import com.solritra.controller.response.PurchasePlanResponse;
import com.solritra.controller.response.SavePaymentDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BillingService {

    /**
     * This call takes no filter and sends an empty body. Use getAvailablePlanListByFamilyList when
     * the request must name which plan families to return.
     */
    @POST("getAvailablePlanList")
    Call<BillingResponse> getAvailablePlanList();

    @POST("getAvailablePlanListByFamilyList")
    Call<GetAvailablePlanListByFamilyListResponse> getAvailablePlanListByFamilyList(@Body GetAvailablePlanListByFamilyListRequest request);

    @POST("getPlan")
    Call<GetPlanResponse> getPlan(@Body GetPlanRequest request);

    /**
     * This call has no request body. Its result type is separate from the purchase responses, so
     * it cannot be parsed with them.
     */
    @POST("generateClientToken")
    Call<GenerateClientTokenResponse> generateClientToken();

    @POST("purchasePlan")
    Call<PurchasePlanResponse> purchasePlan(@Body PurchasePlanRequest request);

    /**
     * A trial purchase parses into PurchasePlanResponse, the same type as purchasePlan. Code that
     * handles plan purchase results can therefore handle both calls.
     */
    @POST("purchaseTrial")
    Call<PurchasePlanResponse> purchaseTrial(@Body PurchaseTrialRequest request);

    @POST("purchaseGift")
    Call<PurchaseGiftResponse> purchaseGift(@Body PurchaseGiftRequest request);

    @POST("purchaseBooster")
    Call<PurchaseBoosterResponse> purchaseBooster(@Body PurchaseBoosterRequest request);

    /**
     * This read has no parameters and is sent as a POST with an empty body. The matching write is
     * savePaymentDetails, which carries SavePaymentDetailsRequest.
     */
    @POST("getSavedPaymentDetails")
    Call<GetSavedPaymentDetailsResponse> getSavedPaymentDetails();

    @POST("savePaymentDetails")
    Call<SavePaymentDetailsResponse> savePaymentDetails(@Body SavePaymentDetailsRequest request);

    @POST("getPromoDetails")
    Call<GetPromoDetailsResponse> getPromoDetails(@Body GetPromoDetailsRequest request);

    @POST("purchaseAudiobook")
    Call<PurchaseAudiobookResponse> purchaseAudiobook(@Body PurchaseAudiobookRequest request);
}
