/*
 * Wraps the billing endpoints of the REST server in blocking calls for plans, promo details,
 * client tokens and saved payment details. It also covers purchases of plans, trials, boosters,
 * gifts and audiobooks. afterInjection builds a Retrofit service on an OkHttp client carrying only
 * AddCookiesInterceptor, and each request method then executes its call on the calling thread.
 * Each method returns the parsed body as BillingResponse, logging any error body first. It returns
 * null when the server replies with an error status or the call throws IOException.
 */
package com.solritra.controller;

import com.activeandroid.util.Log;
import com.solritra.controller.interceptor.AddCookiesInterceptor;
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
import com.solritra.controller.service.BillingService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.io.IOException;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

@EBean(scope = EBean.Scope.Singleton)
public class BillingController {

    /**
     * The trailing slash is required by Retrofit for a base URL and lets relative endpoint paths
     * resolve under billing/.
     */
    public static final String BASE_URL = ServerAddresses.BASE_REST.getValue().concat("billing/");

    private Retrofit retrofit;

    private OkHttpClient okHttpClient;

    @Bean
    AddCookiesInterceptor addCookiesInterceptor;

    /**
     * Null until afterInjection runs; a request method called earlier throws NullPointerException.
     */
    private BillingService billingService;

    @AfterInject
    public void afterInjection() {
        // No timeouts are set here, so OkHttp's defaults apply. Unlike AccountController, no
        // ReceivedCookiesInterceptor is attached.
        okHttpClient = (new OkHttpClient.Builder())
                .addInterceptor(addCookiesInterceptor)
                .build();

        // Jackson maps request objects to JSON and replies to the response types declared in
        // BillingService.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(okHttpClient)
                .build();
        billingService = retrofit.create(BillingService.class);
    }

    /**
     * Takes no request body and returns the plain BillingResponse parsed from the reply.
     */
    public BillingResponse getAvailablePlanList() {
        Call<BillingResponse> call;
        BillingResponse billingResponse = null;

        try {
            call = billingService.getAvailablePlanList();
            // execute() blocks this thread until the reply arrives or the call fails, so callers
            // must be off the Android main thread.
            Response<BillingResponse> response = call.execute();
            // A non-2xx reply leaves body() null, so the method returns null and only the error
            // body is logged.
            billingResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            // Network failures are printed and reach the caller as null, indistinguishable from a
            // server error.
            e.printStackTrace();
        }

        return billingResponse;
    }

    /**
     * The GetSavedPaymentDetailsResponse body is returned typed as BillingResponse; callers cast
     * to reach its own fields.
     */
    public BillingResponse getSavedPaymentDetails() {
        Call<GetSavedPaymentDetailsResponse> call;
        BillingResponse billingResponse = null;

        try {
            call = billingService.getSavedPaymentDetails();
            Response<GetSavedPaymentDetailsResponse> response = call.execute();
            billingResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return billingResponse;
    }

    /**
     * Sends the caller's promo request; null covers both an error reply and an I/O failure.
     */
    public BillingResponse getPromoDetails(GetPromoDetailsRequest request) {
        Call<GetPromoDetailsResponse> call;
        BillingResponse billingResponse = null;

        try {
            call = billingService.getPromoDetails(request);
            Response<GetPromoDetailsResponse> response = call.execute();
            billingResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return billingResponse;
    }

    /**
     * Sends the caller's family-list request and returns the
     * GetAvailablePlanListByFamilyListResponse body as BillingResponse.
     */
    public BillingResponse getAvailablePlanListByFamilyList(GetAvailablePlanListByFamilyListRequest request) {
        Call<GetAvailablePlanListByFamilyListResponse> call;
        BillingResponse billingResponse = null;

        try {
            call = billingService.getAvailablePlanListByFamilyList(request);
            Response<GetAvailablePlanListByFamilyListResponse> response = call.execute();
            billingResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return billingResponse;
    }

    /**
     * Asks the server for a client token; the GenerateClientTokenResponse comes back typed as
     * BillingResponse.
     */
    public BillingResponse generateClientToken() {
        Call<GenerateClientTokenResponse> call;
        BillingResponse billingResponse = null;

        try {
            call = billingService.generateClientToken();
            Response<GenerateClientTokenResponse> response = call.execute();
            billingResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return billingResponse;
    }

    /**
     * Posts the caller's payment details and returns the SavePaymentDetailsResponse body, or null
     * on an error reply or failure.
     */
    public BillingResponse savePaymentDetails(SavePaymentDetailsRequest request) {
        Call<SavePaymentDetailsResponse> call;
        BillingResponse billingResponse = null;

        try {
            call = billingService.savePaymentDetails(request);
            Response<SavePaymentDetailsResponse> response = call.execute();
            billingResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return billingResponse;
    }

    /**
     * Purchases take the same synchronous path. A null result can also follow an I/O failure that
     * happens after the request was sent.
     */
    public BillingResponse purchasePlan(PurchasePlanRequest request) {
        Call<PurchasePlanResponse> call;
        BillingResponse billingResponse = null;

        try {
            call = billingService.purchasePlan(request);
            Response<PurchasePlanResponse> response = call.execute();
            billingResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return billingResponse;
    }

    /**
     * The trial purchase reuses PurchasePlanResponse as its reply type, so its result has the same
     * shape as purchasePlan's.
     */
    public BillingResponse purchaseTrial(PurchaseTrialRequest request) {
        Call<PurchasePlanResponse> call;
        BillingResponse billingResponse = null;

        try {
            call = billingService.purchaseTrial(request);
            Response<PurchasePlanResponse> response = call.execute();
            billingResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return billingResponse;
    }

    /**
     * Booster purchase: the PurchaseBoosterResponse body is returned as BillingResponse, with the
     * same null rules.
     */
    public BillingResponse purchaseBooster(PurchaseBoosterRequest request) {
        Call<PurchaseBoosterResponse> call;
        BillingResponse billingResponse = null;

        try {
            call = billingService.purchaseBooster(request);
            Response<PurchaseBoosterResponse> response = call.execute();
            billingResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return billingResponse;
    }

    /**
     * The local variable is typed PurchaseGiftResponse and is widened to BillingResponse only at
     * the return.
     */
    public BillingResponse purchaseGift(PurchaseGiftRequest request) {
        Call<PurchaseGiftResponse> call;
        PurchaseGiftResponse billingResponse = null;

        try {
            call = billingService.purchaseGift(request);
            Response<PurchaseGiftResponse> response = call.execute();
            billingResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return billingResponse;
    }

    /**
     * Audiobook purchase; null again means an error reply or a thrown IOException.
     */
    public BillingResponse purchaseAudiobook(PurchaseAudiobookRequest request) {
        Call<PurchaseAudiobookResponse> call;
        BillingResponse billingResponse = null;

        try {
            call = billingService.purchaseAudiobook(request);
            Response<PurchaseAudiobookResponse> response = call.execute();
            billingResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return billingResponse;
    }

    /**
     * Fetches the plan for the caller's request and returns the GetPlanResponse body as
     * BillingResponse.
     */
    public BillingResponse getPlan(GetPlanRequest request) {
        Call<GetPlanResponse> call;
        BillingResponse billingResponse = null;

        try {
            call = billingService.getPlan(request);
            Response<GetPlanResponse> response = call.execute();
            billingResponse = response.body();

            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return billingResponse;
    }

}
