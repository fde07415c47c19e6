/*
 * Sends error reports to a separate logging endpoint and tells the caller whether the send
 * succeeded. afterInjection builds a plain OkHttp client with no cookie interceptor, a Retrofit
 * instance rooted at BASE_LOGGER, and the LoggerService proxy. reportError depends on
 * afterInjection having run.
 */
package com.solritra.controller;

import com.activeandroid.util.Log;
import com.solritra.controller.request.ErrorReportRequest;
import com.solritra.controller.service.LoggerService;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class LoggerController {

    /**
     * Taken directly from ServerAddresses.BASE_LOGGER, whose value the solritra.loggerUrl system
     * property can replace.
     */
    public final static String BASE_LOGGER = ServerAddresses.BASE_LOGGER.getValue();

    private LoggerService loggerService;
    private Retrofit retrofit;
    private OkHttpClient okHttpClient;

    public LoggerController() {
    }

    public void afterInjection() {

        okHttpClient = new OkHttpClient.Builder()
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_LOGGER)
                .addConverterFactory(JacksonConverterFactory.create())
                .client(okHttpClient)
                .build();
        loggerService = retrofit.create(LoggerService.class);
    }

    /**
     * Wraps the three arguments in an ErrorReportRequest and sends it synchronously. The result
     * starts as true and turns false on IOException, or on an error reply whose raw status is not
     * 200. For example, a 500 gives false, while a 201 has no error body and gives true. Nothing
     * from a successful reply is read.
     */
    public boolean reportError(String snid, String activityType, HashMap<String, String> activityBody) {
        Response<ResponseBody> reportErrorResponse;
        boolean success = true;
        try {
            reportErrorResponse = loggerService.reportError(new ErrorReportRequest(snid, activityType, activityBody)).execute();
            if (reportErrorResponse.errorBody() != null && reportErrorResponse.raw().code() != 200) {
                Log.d("solriTra-errors", reportErrorResponse.errorBody().string());
                success = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
}
