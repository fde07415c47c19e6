/*
 * Declares the Retrofit POSTs for store autocomplete and full store search. Each has its own
 * request and response type.
 */
package com.solritra.controller.service;

import com.solritra.controller.request.AutocompleteStoreRequest;
import com.solritra.controller.request.SearchStoreRequest;
import com.solritra.controller.response.AutocompleteSearchResponse;
import com.solritra.controller.response.SearchStoreResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SearchService {

    /**
     * The result type is AutocompleteSearchResponse, which is separate from the type searchStore
     * returns.
     */
    @POST("autocompleteStore")
    Call<AutocompleteSearchResponse> autocompleteStore(@Body AutocompleteStoreRequest request);

    @POST("searchStore")
    Call<SearchStoreResponse> searchStore(@Body SearchStoreRequest request);
}
