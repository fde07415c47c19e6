package com.solritra.controller.service;

import com.solritra.controller.request.ErrorReportRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Declares one POST that sends an error report and returns the raw ResponseBody unparsed.
 */
public interface LoggerService {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, discarding any path
     * segments in the base URL.
     */
    @POST("/prod/logActivity")
    Call<ResponseBody> reportError(@Body ErrorReportRequest request);
}
