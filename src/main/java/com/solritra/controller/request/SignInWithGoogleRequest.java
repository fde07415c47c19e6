/*
 * Same two-field shape as the Facebook sign-in request; neither the constructor nor the setters
 * check for a null or empty token or device.
 */
package com.solritra.controller.request;

import com.solritra.persistence.model.Device;

/**
 * Google sign-in with the token and the signing-in device.
 */
public class SignInWithGoogleRequest {

	private String token;
	private Device device;

	public SignInWithGoogleRequest(String token, Device device) {
		super();
		this.token = token;
		this.device = device;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

}
