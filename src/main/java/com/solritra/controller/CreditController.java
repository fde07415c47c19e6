/*
 * Wraps the credit endpoint in one blocking call. afterInjection reads the app's debuggable flag
 * to choose a log level, builds an OkHttp client with that logger plus addCookiesInterceptor, and
 * creates the CreditService proxy that getCreditDetails uses. The solriTra application field must
 * be set before afterInjection runs, because the flag is read from it.
 */
package com.solritra.controller;

import android.content.pm.ApplicationInfo;

import com.activeandroid.util.Log;
import com.solritra.controller.interceptor.AddCookiesInterceptor;
import com.solritra.controller.response.GetCreditDetailsResponse;
import com.solritra.controller.service.CreditService;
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

@EBean
public class CreditController {

    @App
    solriTra solriTra;

    /**
     * Evaluated when the class loads. concat adds no slash, so BASE_REST's value must already end
     * in one for the result to be a path ending in "credit/".
     */
    public static final String BASE_URL = BASE_REST.getValue().concat("credit/");

    private OkHttpClient okHttpClient;

    private Retrofit retrofit;

    private CreditService creditService;

    @Bean
    AddCookiesInterceptor addCookiesInterceptor;

    @AfterInject
    public void afterInjection() {

        // In debuggable builds, BODY level logs headers and full bodies of every credit request
        // and response, and buffers each body in memory to do so. Other builds log nothing.
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(
                (solriTra.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                        ? HttpLoggingInterceptor.Level.BODY
                        : HttpLoggingInterceptor.Level.NONE);
        // OkHttp runs application interceptors in the order they are added. The logger therefore
        // sees each request before addCookiesInterceptor handles it, and sees the response after
        // that interceptor returns.
        this.okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .addInterceptor(addCookiesInterceptor)
                .build();

        this.retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(okHttpClient)
                .build();

        this.creditService = retrofit.create(CreditService.class);
    }

    /**
     * Blocks the calling thread. Returns the decoded body, or null after an IOException or an
     * error status, in which case the error body is logged under "solriTra-errors".
     */
    public GetCreditDetailsResponse getCreditDetails() {

        GetCreditDetailsResponse creditDetailsResponseResult = null;

        try {
            Call<GetCreditDetailsResponse> call = creditService.getCreditDetails();
            Response<GetCreditDetailsResponse> response = call.execute();
            creditDetailsResponseResult = response.body();

            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return creditDetailsResponseResult;
    }

}
