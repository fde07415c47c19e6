/*
 * Declares the Retrofit POSTs for the user's library: the wish list, the currently playing
 * audiobook, the audiobook list, listening progress, marking a book finished, reviews and
 * bookmarks. Each method returns an unsent Call against a path relative to the base URL. Several
 * write operations share LibraryResponse as their result, while bookmark saves and updates share
 * SaveBookmarkResponse.
 */
package com.solritra.controller.service;

import com.solritra.controller.request.AddToWishListRequest;
import com.solritra.controller.request.DeleteAllBookmarksRequest;
import com.solritra.controller.request.DeleteBookmarkRequest;
import com.solritra.controller.request.DeleteFromWishListRequest;
import com.solritra.controller.request.GetLibraryAudiobookListRequest;
import com.solritra.controller.request.GetWishListRequest;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.controller.request.ReviewAudiobookRequest;
import com.solritra.controller.request.SaveBookmarkRequest;
import com.solritra.controller.request.SaveProgressRequest;
import com.solritra.controller.request.SetCurrentlyPlayingAudiobookRequest;
import com.solritra.controller.request.UpdateBookmarkRequest;
import com.solritra.controller.response.AddToWishListResponse;
import com.solritra.controller.response.GetCurrentlyPlayingAudiobookResponse;
import com.solritra.controller.response.GetLibraryAudiobookListResponse;
import com.solritra.controller.response.GetWishListResponse;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.controller.response.ReviewAudiobookResponse;
import com.solritra.controller.response.SaveBookmarkResponse;
import com.solritra.controller.response.SaveProgressResponse;
import com.solritra.controller.response.SetCurrentlyPlayingAudiobookResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LibraryService {

    @POST("addToWishList")
    Call<AddToWishListResponse> addToWishList(@Body AddToWishListRequest request);

    @POST("getWishList")
    Call<GetWishListResponse> getWishList(@Body GetWishListRequest request);

    /**
     * This call, markFinished, deleteBookmark and deleteAllBookmarks all parse into
     * LibraryResponse, so their results can be handled alike.
     */
    @POST("deleteFromWishList")
    Call<LibraryResponse> deleteFromWishList(@Body DeleteFromWishListRequest request);

    @POST("setCurrentlyPlayingAudiobook")
    Call<SetCurrentlyPlayingAudiobookResponse> setCurrentlyPlayingAudiobook(@Body SetCurrentlyPlayingAudiobookRequest request);

    /**
     * This call takes no request, so Retrofit sends an empty POST body.
     */
    @POST("getCurrentlyPlayingAudiobook")
    Call<GetCurrentlyPlayingAudiobookResponse> getCurrentlyPlayingAudiobook();

    /**
     * The server path is getAudiobookList, which differs from the method name
     * getLibraryAudiobookList.
     */
    @POST("getAudiobookList")
    Call<GetLibraryAudiobookListResponse> getLibraryAudiobookList(@Body GetLibraryAudiobookListRequest request);

    @POST("saveProgress")
    Call<SaveProgressResponse> saveProgress(@Body SaveProgressRequest request);

    @POST("markFinished")
    Call<LibraryResponse> markFinished(@Body MarkFinishedRequest request);

    @POST("reviewAudiobook")
    Call<ReviewAudiobookResponse> reviewAudiobook(@Body ReviewAudiobookRequest request);

    @POST("saveBookmark")
    Call<SaveBookmarkResponse> saveBookmark(@Body SaveBookmarkRequest request);

    @POST("deleteBookmark")
    Call<LibraryResponse> deleteBookmark(@Body DeleteBookmarkRequest request);

    @POST("deleteAllBookmarks")
    Call<LibraryResponse> deleteAllBookmarks(@Body DeleteAllBookmarksRequest request);

    /**
     * Updating a bookmark returns SaveBookmarkResponse, the same type as saveBookmark.
     */
    @POST("updateBookmark")
    Call<SaveBookmarkResponse> updateBookmark(@Body UpdateBookmarkRequest request);
}
