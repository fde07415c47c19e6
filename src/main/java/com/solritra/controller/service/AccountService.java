/*
 * Declares the Retrofit endpoints for account sign-in, sign-up, sign-out, password reset and
 * account lookups. A Retrofit instance generates the implementation, and each method returns a
 * Call that sends nothing until execute or enqueue is called on it. The paths have no leading
 * slash, so each one resolves against the configured base URL. Six of the calls, from signIn
 * through sendResetPassword, parse into the same AccountResponse type.
 */
package com.solritra.controller.service;

import com.solritra.controller.request.SendResetPasswordRequest;
import com.solritra.controller.request.SignInWithCredentialsRequest;
import com.solritra.controller.request.SignInWithFacebookRequest;
import com.solritra.controller.request.SignInWithGoogleRequest;
import com.solritra.controller.request.SignUpRequest;
import com.solritra.controller.response.AccountResponse;
import com.solritra.controller.response.CreateFindawaySessionResponse;
import com.solritra.controller.response.GetLocationResponse;
import com.solritra.controller.response.GetUserDetailsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AccountService {

    @POST("signIn")
    Call<AccountResponse> signIn(@Body SignInWithCredentialsRequest request);

    @POST("signUp")
    Call<AccountResponse> signUp(@Body SignUpRequest request);

    @POST("signInWithFacebook")
    Call<AccountResponse> signInWithFacebook(@Body SignInWithFacebookRequest request);

    @POST("signInWithGoogle")
    Call<AccountResponse> signInWithGoogle(@Body SignInWithGoogleRequest request);

    /**
     * This method takes no parameters, so Retrofit sends the POST with an empty request body.
     */
    @POST("signOut")
    Call<AccountResponse> signOut();

    @POST("sendResetPassword")
    Call<AccountResponse> sendResetPassword(@Body SendResetPasswordRequest request);

    /**
     * This is the only GET in the interface, so no body is sent at all. The other parameterless
     * calls here are POSTs with empty bodies.
     */
    @GET("getLocation")
    Call<GetLocationResponse> getLocation();

    @POST("getUserDetails")
    Call<GetUserDetailsResponse> getUserDetails();

    @POST("createFindawaySession")
    Call<CreateFindawaySessionResponse> createFindawaySession();
}
