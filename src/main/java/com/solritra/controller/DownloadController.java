/*
 * Blocking client for the download endpoints. afterInjection sets up an OkHttp client with
 * addCookiesInterceptor, a default Jackson converter and the DownloadService proxy. Both
 * getAudiobookPlaybackUrl overloads share that proxy and the same execute, log and return pattern,
 * so each returns null after an IOException or an error status.
 */
package com.solritra.controller;

import com.activeandroid.util.Log;
import com.solritra.controller.interceptor.AddCookiesInterceptor;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetAudiobookPlaybackUrlResponse;
import com.solritra.controller.service.DownloadService;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.io.IOException;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import static com.solritra.controller.ServerAddresses.BASE_REST;

@EBean
public class DownloadController {

    /**
     * Fixed when the class loads. Because concat adds nothing between the parts, BASE_REST's value
     * must end in "/" for the base to end in a "download/" segment.
     */
    public static final String BASE_URL = BASE_REST.getValue().concat("download/");

    private OkHttpClient okHttpClient;

    private Retrofit retrofit;

    private DownloadService downloadService;

    @Bean
    AddCookiesInterceptor addCookiesInterceptor;

    @AfterInject
    public void afterInjection() {
        this.okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(addCookiesInterceptor)
                .build();

        this.retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(okHttpClient)
                .build();

        this.downloadService = retrofit.create(DownloadService.class);
    }

    /**
     * Sends only the audiobook id. The result is a GetAudiobookPlaybackUrlResponse typed as
     * CommonResponse, which callers cast after a null check.
     */
    public CommonResponse getAudiobookPlaybackUrl(Integer audiobookId) {
        CommonResponse commonResponseResult = null;

        try {
            Call<GetAudiobookPlaybackUrlResponse> call = downloadService.getAudiobookPlaybackUrl(audiobookId);
            Response<GetAudiobookPlaybackUrlResponse> response = call.execute();
            commonResponseResult = response.body();

            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return commonResponseResult;
    }

    /**
     * Adds a file id to the same service method name. Both ids are passed through as given, and
     * how DownloadService places them in the request is set by that interface.
     */
    public CommonResponse getAudiobookPlaybackUrl(Integer audiobookId, Integer fileId) {
        CommonResponse commonResponseResult = null;

        try {
            Call<GetAudiobookPlaybackUrlResponse> call = downloadService.getAudiobookPlaybackUrl(audiobookId, fileId);
            Response<GetAudiobookPlaybackUrlResponse> response = call.execute();
            commonResponseResult = response.body();

            if (response.errorBody() != null) {
                // error
                Log.d("solriTra-errors", response.errorBody().string());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return commonResponseResult;
    }

}
