package com.solritra.controller.response;

import com.solritra.persistence.model.Device;

import java.util.List;

public class GetDeviceListResponse extends CommonResponse {

  /**
   * Devices connected to the account. It stays null until set.
   */
  private List<Device> deviceList;

  public List<Device> getDeviceList() {
    return deviceList;
  }

  public void setDeviceList(List<Device> deviceList) {
    this.deviceList = deviceList;
  }

  public GetDeviceListResponse() {
    super();
  }
}
