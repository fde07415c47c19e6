package com.solritra.controller.request;

/**
 * Carries only the email address that receives the reset link.
 */
public class SendResetPasswordRequest {

	private String email;

	public SendResetPasswordRequest(String email) {
		super();
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
