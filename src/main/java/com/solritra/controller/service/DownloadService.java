/*
 * Declares two overloaded GETs that build the playback URL path from integer ids: one for the
 * whole audiobook and one that adds a chapter segment. Retrofit substitutes each Path value into
 * its placeholder in the template.
 */
package com.solritra.controller.service;

import com.solritra.controller.response.GetAudiobookPlaybackUrlResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface DownloadService {

    @GET("getAudiobookPlaybackUrl/{libraryAudiobookId}")
    Call<GetAudiobookPlaybackUrlResponse> getAudiobookPlaybackUrl(@Path("libraryAudiobookId") Integer libraryAudiobookId);

    /**
     * With libraryAudiobookId 12 and chapterId 3, the path becomes getAudiobookPlaybackUrl/12/3.
     * Both overloads return the same response type. Retrofit rejects a null value for a path
     * parameter.
     */
    @GET("getAudiobookPlaybackUrl/{libraryAudiobookId}/{chapterId}")
    Call<GetAudiobookPlaybackUrlResponse> getAudiobookPlaybackUrl(@Path("libraryAudiobookId") Integer libraryAudiobookId,
                                                                  @Path("chapterId") Integer chapterId);
}
