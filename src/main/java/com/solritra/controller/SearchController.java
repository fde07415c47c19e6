package com.solritra.controller;

import com.activeandroid.util.Log;
import com.solritra.controller.interceptor.AddCookiesInterceptor;
import com.solritra.controller.request.AutocompleteStoreRequest;
import com.solritra.controller.request.SearchStoreRequest;
import com.solritra.controller.response.AutocompleteSearchResponse;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.SearchStoreResponse;
import com.solritra.controller.service.SearchService;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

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

/**
 * Builds one Retrofit client for the store search endpoints. Each method below wraps one call as a
 * blocking method that returns the parsed body, or null when the request fails, the server answers
 * with an error status, or the body can't be parsed.
 */
@EBean
public class SearchController {

    /**
     * Read once when the class loads. Retrofit rejects a base URL that doesn't end in "/", and
     * concat adds no separator, so BASE_REST must itself end in "/". A value ending ".../api/"
     * gives ".../api/search/".
     */
    public static final String BASE_URL = BASE_REST.getValue().concat("search/");

    private OkHttpClient okHttpClient;

    private Retrofit retrofit;

    private SearchService searchService;

    @Bean
    AddCookiesInterceptor addCookiesInterceptor;

    /**
     * Runs after addCookiesInterceptor is set. The client it builds sends every search request
     * through that interceptor.
     */
    @AfterInject
    public void afterInjection() {
        this.okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(addCookiesInterceptor)
                .build();

        ObjectMapper mapper = new ObjectMapper();
        // Lets a response still parse when the server sends an enum value this client doesn't
        // know. The field becomes null instead of the whole call failing.
        mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        JacksonConverterFactory converterFactory = JacksonConverterFactory.create(mapper);

        this.retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(converterFactory)
                .client(okHttpClient)
                .build();

        this.searchService = retrofit.create(SearchService.class);
    }

    /**
     * Suggestions while the user types. Blocks, so it must not run on Android's main thread.
     * Returns null on any failure.
     */
    public CommonResponse autocompleteStore(AutocompleteStoreRequest autocompleteStoreRequest) {
        CommonResponse commonResponseResult = null;

        try {
            Call<AutocompleteSearchResponse> call = searchService.autocompleteStore(autocompleteStoreRequest);
            Response<AutocompleteSearchResponse> response = call.execute();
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

    public CommonResponse searchStore(SearchStoreRequest searchStoreRequest) {
        CommonResponse commonResponseResult = null;

        try {
            Call<SearchStoreResponse> call = searchService.searchStore(searchStoreRequest);
            Response<SearchStoreResponse> response = call.execute();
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
