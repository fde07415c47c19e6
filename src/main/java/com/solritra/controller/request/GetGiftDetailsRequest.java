package com.solritra.controller.request;

/**
 * Carries only the gift token whose details are fetched.
 */
public class GetGiftDetailsRequest {

	private String token;

	public GetGiftDetailsRequest(String token) {
		super();
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
