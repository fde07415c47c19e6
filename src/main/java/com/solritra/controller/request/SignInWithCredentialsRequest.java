package com.solritra.controller.request;

import com.solritra.persistence.model.Device;

/**
 * Email sign-in. The device is sent along so the server can count it against the device limit.
 */
public class SignInWithCredentialsRequest {

	private String email;
	private String password;
	private Device device;

	public SignInWithCredentialsRequest(String email, String password, Device device) {
		super();
		this.email = email;
		this.password = password;
		this.device = device;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

}
