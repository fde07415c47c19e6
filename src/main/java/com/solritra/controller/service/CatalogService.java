/*
 * Declares the catalog endpoints as a Retrofit interface: each method names a relative path and
 * returns a Call that runs when execute or enqueue is called. Every endpoint is a POST, and the
 * request object, where present, becomes the body through the converter the Retrofit client was
 * built with. Paths have no leading slash, so they are appended to the base URL's path; with a
 * base ending ".../catalog/", getAuthor goes to ".../catalog/getAuthor".
 */
package com.solritra.controller.service;

import com.solritra.controller.request.GetAudiobookListRequest;
import com.solritra.controller.request.GetAudiobookRequest;
import com.solritra.controller.request.GetAudiobookReviewListRequest;
import com.solritra.controller.request.GetAuthorRequest;
import com.solritra.controller.request.GetSectionItemListRequest;
import com.solritra.controller.request.GetSectionListRequest;
import com.solritra.controller.request.GetSectionRequest;
import com.solritra.controller.request.GetSubgenreListRequest;
import com.solritra.controller.response.GetAudiobookListResponse;
import com.solritra.controller.response.GetAudiobookResponse;
import com.solritra.controller.response.GetAudiobookReviewListResponse;
import com.solritra.controller.response.GetAuthorResponse;
import com.solritra.controller.response.GetGenreListResponse;
import com.solritra.controller.response.GetSectionItemListResponse;
import com.solritra.controller.response.GetSectionListResponse;
import com.solritra.controller.response.GetSectionResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit.create builds the implementation at run time; each Call it returns runs only once, so
 * retrying needs clone.
 */
public interface CatalogService {

    /**
     * No body parameter is declared, so this POST is sent with an empty body.
     */
    @POST("getGenreList")
    Call<GetGenreListResponse> getGenreList();

    /**
     * Subgenres come back in the same shape as the genre list.
     */
    @POST("getSubgenreList")
    Call<GetGenreListResponse> getSubgenreList(@Body GetSubgenreListRequest request);

    @POST("getAudiobookList")
    Call<GetAudiobookListResponse> getAudiobookList(@Body GetAudiobookListRequest request);

    @POST("getAudiobook")
    Call<GetAudiobookResponse> getAudiobook(@Body GetAudiobookRequest request);

    @POST("getAuthor")
    Call<GetAuthorResponse> getAuthor(@Body GetAuthorRequest request);

    @POST("getAudiobookReviewList")
    Call<GetAudiobookReviewListResponse> getAudiobookReviewList(@Body GetAudiobookReviewListRequest request);

    @POST("getSectionList")
    Call<GetSectionListResponse> getSectionList(@Body GetSectionListRequest request);

    @POST("getSectionItemList")
    Call<GetSectionItemListResponse> getSectionItemList(@Body GetSectionItemListRequest request);

    /**
     * Paths are plain strings checked only at run time, so renaming one changes the URL with no
     * compile error.
     */
    @POST("getSection")
    Call<GetSectionResponse> getSection(@Body GetSectionRequest request);
}
