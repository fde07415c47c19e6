/*
 * Wraps the subscription endpoints of the REST backend in blocking calls that return a
 * SubscriptionResponse or null. afterInjection must run first. It builds an OkHttp client with the
 * cookie interceptor, a Retrofit instance at BASE_URL with a Jackson converter, and the
 * SubscriptionService proxy shared by all three methods. Each method executes one call, logs any
 * error body under the solriTra-errors tag, and returns the decoded body. That body is null when
 * the call fails or the status is not 2xx.
 */
package com.solritra.controller;

import com.activeandroid.util.Log;
import com.solritra.controller.interceptor.AddCookiesInterceptor;
import com.solritra.controller.request.UpdateConversionPlanRequest;
import com.solritra.controller.request.UpdatePlanImmediatelyRequest;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.SubscriptionResponse;
import com.solritra.controller.service.SubscriptionService;

import java.io.IOException;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class SubscriptionController {

    /**
     * BASE_REST plus "subscription/", which is the BASE_URL value followed by
     * /solriTra/rest/subscription/. It ends in a slash, as Retrofit requires of a base URL.
     */
    public final static String BASE_URL = ServerAddresses.BASE_REST.getValue().concat("subscription/");

    private SubscriptionService subscriptionService;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;
    /**
     * Set by the generated subclass before afterInjection, because the client takes this value
     * when it is built.
     */
    AddCookiesInterceptor addCookiesInterceptor;

    public SubscriptionController() {
    }

    /**
     * Builds the client, the Retrofit instance and the service in dependency order. The request
     * methods fail with a NullPointerException if this has not run.
     */
    public void afterInjection() {

        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(addCookiesInterceptor)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(okHttpClient)
                .build();
        subscriptionService = retrofit.create(SubscriptionService.class);
    }

    /**
     * Takes no argument because the service call carries no request object. A
     * GetSubscriptionDetailsResponse is returned widened to SubscriptionResponse, or null on
     * IOException or a non-2xx reply.
     */
    public SubscriptionResponse getSubscriptionDetails() {
        Response<GetSubscriptionDetailsResponse> subscriptionDetailsResponse;
        SubscriptionResponse subscriptionResponse = null;
        try {
            subscriptionDetailsResponse = subscriptionService.getSubscriptionDetails().execute();
            subscriptionResponse = subscriptionDetailsResponse.body();
            if (subscriptionDetailsResponse.errorBody() != null) {
                Log.d("solriTra-errors", subscriptionDetailsResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return subscriptionResponse;
    }

    /**
     * The reply is typed directly as SubscriptionResponse, so no widening happens. Null still
     * means the call threw IOException or the server did not answer with a 2xx status.
     */
    public SubscriptionResponse updateConversionPlan(UpdateConversionPlanRequest updateConversionPlanRequest) {
        Response<SubscriptionResponse> response;
        SubscriptionResponse subscriptionResponse = null;
        try {
            response = subscriptionService.updateConversionPlan(updateConversionPlanRequest).execute();
            subscriptionResponse = response.body();
            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return subscriptionResponse;
    }

    /**
     * Same pattern as updateConversionPlan, but against the immediate-update endpoint. The body is
     * returned as is, and null is returned when the call fails.
     */
    public SubscriptionResponse updatePlanImmediately(UpdatePlanImmediatelyRequest updatePlanImmediatelyRequest) {
        Response<SubscriptionResponse> response;
        SubscriptionResponse subscriptionResponse = null;
        try {
            response = subscriptionService.updatePlanImmediately(updatePlanImmediatelyRequest).execute();
            subscriptionResponse = response.body();
            if (response.errorBody() != null) {
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return subscriptionResponse;
    }
}
