/*
 * Blocking client for the device endpoints. afterInjection builds an OkHttp client whose only
 * interceptor is addCookiesInterceptor, a Retrofit with a default Jackson converter, and the
 * DeviceService proxy. disconnectDevice and getDeviceList each execute one call, log any error
 * body, and return null after an IOException or an error status.
 */
package com.solritra.controller;

import com.activeandroid.util.Log;
import com.solritra.controller.interceptor.AddCookiesInterceptor;
import com.solritra.controller.request.DisconnectDeviceRequest;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetDeviceListResponse;
import com.solritra.controller.service.DeviceService;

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
public class DeviceController {

    /**
     * Ends in "device/", so Retrofit accepts it as a base URL. BASE_REST's value must end with "/"
     * because concat adds none.
     */
    public static final String BASE_URL = BASE_REST.getValue().concat("device/");

    private OkHttpClient okHttpClient;

    private Retrofit retrofit;

    private DeviceService deviceService;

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

        this.deviceService = retrofit.create(DeviceService.class);
    }

    /**
     * The request object goes to DeviceService as it is. The result is a CommonResponse, which is
     * null whenever the server answers with an error status or the call throws IOException.
     */
    public CommonResponse disconnectDevice(DisconnectDeviceRequest request) {
        CommonResponse commonResponseResult = null;

        try {
            Call<CommonResponse> call = deviceService.disconnectDevice(request);
            Response<CommonResponse> response = call.execute();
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
     * Declared as CommonResponse although the body is a GetDeviceListResponse, so callers cast a
     * non-null result to reach the device list.
     */
    public CommonResponse getDeviceList() {
        CommonResponse commonResponseResult = null;

        try {
            Call<GetDeviceListResponse> call = deviceService.getDeviceList();
            Response<GetDeviceListResponse> response = call.execute();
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
