package com.solritra.controller.request;

/**
 * Carries only the gift token from the redemption link.
 */
public class AcceptGiftCreditRequest {

	private String token;

	public AcceptGiftCreditRequest(String token) {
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
