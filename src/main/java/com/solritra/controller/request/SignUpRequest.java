/*
 * Holds the three sign-up values in one object set by its constructor. Unlike the sign-in requests
 * it carries no device, and the password stays a plain String readable through getPassword for as
 * long as the object lives.
 */
package com.solritra.controller.request;

/**
 * New account. All three values are stored as given, with no checks here.
 */
public class SignUpRequest {

	private String email;
	private String password;
	private String constantContactId;

	public SignUpRequest(String email, String password, String constantContactId) {
		super();
		this.email = email;
		this.password = password;
		this.constantContactId = constantContactId;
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

	public String getConstantContactId() {
		return constantContactId;
	}

	public void setConstantContactId(String constantContactId) {
		this.constantContactId = constantContactId;
	}

}
