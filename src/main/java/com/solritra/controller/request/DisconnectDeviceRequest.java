package com.solritra.controller.request;

/**
 * Carries only the id of the device to disconnect from the account.
 */
public class DisconnectDeviceRequest {

	private String deviceId;

	public DisconnectDeviceRequest(String deviceId) {
		super();
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

}
