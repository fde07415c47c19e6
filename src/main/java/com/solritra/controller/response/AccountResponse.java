/*
 * Adds no fields to CommonResponse; GetUserDetailsResponse extends it.
 */
package com.solritra.controller.response;

public class AccountResponse extends CommonResponse {

  public AccountResponse() {
    super();
  }
}
