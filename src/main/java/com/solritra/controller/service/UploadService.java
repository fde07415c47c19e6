/*
 * Declares one multipart POST that uploads an audiobook file together with a separate fileName
 * part.
 */
package com.solritra.controller.service;

import com.solritra.controller.response.UploadAudiobookResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadService {

    /**
     * Multipart requires the parameters to be parts. The RequestBody is sent as a form field named
     * fileName. The unnamed MultipartBody.Part must carry its own name and content.
     */
    @Multipart
    @POST("uploadAudiobook")
    Call<UploadAudiobookResponse> uploadAudiobook(@Part("fileName") RequestBody fileName, @Part MultipartBody.Part file);
}
