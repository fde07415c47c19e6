/*
 * Declares the Retrofit endpoints to list devices and to disconnect one. Both are POSTs relative
 * to the base URL.
 */
package com.solritra.controller.service;

import com.solritra.controller.request.DisconnectDeviceRequest;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetDeviceListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DeviceService {

    @POST("getDeviceList")
    Call<GetDeviceListResponse> getDeviceList();

    /**
     * The result is the shared CommonResponse rather than a device-specific type.
     */
    @POST("disconnectDevice")
    Call<CommonResponse> disconnectDevice(@Body DisconnectDeviceRequest request);
}
