/*
 * Calls the recommendation endpoint of the REST backend with the same setup as the other
 * controllers. afterInjection builds a cookie-intercepted OkHttp client, a Retrofit instance at
 * BASE_URL with a Jackson converter, and the RecommendationService proxy. membersBought runs one
 * blocking call and returns the decoded body, or null when the call fails.
 */
package com.solritra.controller;

import com.activeandroid.util.Log;
import com.solritra.controller.interceptor.AddCookiesInterceptor;
import com.solritra.controller.request.MembersBoughtRequest;
import com.solritra.controller.response.MembersBoughtResponse;
import com.solritra.controller.response.RecommendationResponse;
import com.solritra.controller.service.RecommendationService;

import java.io.IOException;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RecommendationController {

    /**
     * BASE_REST plus "recommendation/". The trailing slash satisfies Retrofit's check that a base
     * URL ends in one.
     */
    public final static String BASE_URL = ServerAddresses.BASE_REST.getValue().concat("recommendation/");

    private RecommendationService recommendationService;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;
    /**
     * Assigned by the generated subclass before afterInjection reads it. If it were still null,
     * the client would be built without a usable interceptor.
     */
    AddCookiesInterceptor addCookiesInterceptor;

    public RecommendationController() {
    }

    /**
     * Must run before membersBought, which otherwise meets a null service.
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
        recommendationService = retrofit.create(RecommendationService.class);
    }

    /**
     * Returns the MembersBoughtResponse widened to RecommendationResponse. It returns null on
     * IOException or on a non-2xx reply, where body() is null and the error body is logged
     * instead.
     */
    public RecommendationResponse membersBought(MembersBoughtRequest membersBoughtRequest) {
        Response<MembersBoughtResponse> membersBoughtResponse;
        RecommendationResponse recommendationResponse = null;
        try {
            membersBoughtResponse = recommendationService.membersBought(membersBoughtRequest).execute();
            recommendationResponse = membersBoughtResponse.body();
            if (membersBoughtResponse.errorBody() != null) {
                Log.d("solriTra-errors", membersBoughtResponse.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return recommendationResponse;
    }
}
