/*
 * Blocking client for the gift endpoints. afterInjection chooses a log level from the
 * application's flags, puts the logger and addCookiesInterceptor on one OkHttp client, and builds
 * the GiftService proxy that acceptGiftCredit and getGiftDetails share. Each method executes one
 * call on the calling thread, logs any error body under "solriTra-errors", and returns null after
 * an IOException or an error status. solriTra and addCookiesInterceptor must both be set before
 * afterInjection runs.
 */
package com.solritra.controller;

import android.content.pm.ApplicationInfo;

import com.activeandroid.util.Log;
import com.solritra.controller.interceptor.AddCookiesInterceptor;
import com.solritra.controller.request.AcceptGiftCreditRequest;
import com.solritra.controller.request.GetGiftDetailsRequest;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetGiftDetailsResponse;
import com.solritra.controller.service.GiftService;
import com.solritra.solriTra;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import static com.solritra.controller.ServerAddresses.BASE_REST;

/**
 * Gift endpoints live under BASE_REST plus "gift/". In debuggable builds request and response
 * bodies are logged at BODY level; other builds log nothing.
 */
@EBean
public class GiftController {

    /**
     * Read only in afterInjection, for its flags. If it were null there, afterInjection would
     * throw NullPointerException.
     */
    @App
    solriTra solriTra;

    public static final String BASE_URL = BASE_REST.getValue().concat("gift/");

    private OkHttpClient okHttpClient;

    private Retrofit retrofit;

    private GiftService giftService;

    @Bean
    AddCookiesInterceptor addCookiesInterceptor;

    @AfterInject
    public void afterInjection() {

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Masking with FLAG_DEBUGGABLE isolates that single bit of flags: a nonzero result selects
        // BODY and zero selects NONE.
        httpLoggingInterceptor.setLevel(
                (solriTra.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        ? HttpLoggingInterceptor.Level.BODY
                        : HttpLoggingInterceptor.Level.NONE);
        // The logger is added before addCookiesInterceptor, so it records each request as it is
        // before that interceptor handles it.
        this.okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(addCookiesInterceptor)
                .build();

        this.retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(okHttpClient)
                .build();

        this.giftService = retrofit.create(GiftService.class);
    }

    /**
     * Returns a plain CommonResponse. The request goes to GiftService unchanged, and null means
     * the call failed or the server sent an error status.
     */
    public CommonResponse acceptGiftCredit(AcceptGiftCreditRequest request) {
        CommonResponse acceptGiftCreditResponseResult = null;

        try {
            Call<CommonResponse> call = giftService.acceptGiftCredit(request);
            Response<CommonResponse> response = call.execute();
            acceptGiftCreditResponseResult = response.body();

            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return acceptGiftCreditResponseResult;
    }

    /**
     * Unlike acceptGiftCredit, this returns the concrete GetGiftDetailsResponse, so no cast is
     * needed, but a null result still has to be checked.
     */
    public GetGiftDetailsResponse getGiftDetails(GetGiftDetailsRequest request) {
        GetGiftDetailsResponse getGiftDetailsResponseResult = null;

        try {
            Call<GetGiftDetailsResponse> call = giftService.getGiftDetails(request);
            Response<GetGiftDetailsResponse> response = call.execute();
            getGiftDetailsResponseResult = response.body();

            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return getGiftDetailsResponseResult;
    }
}
