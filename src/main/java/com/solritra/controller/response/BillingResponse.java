/*
 * Adds nothing to CommonResponse; the purchase, payment and token responses extend it.
 */
package com.solritra.controller.response;

public class BillingResponse extends CommonResponse {

  public BillingResponse() {
    super();
  }
}
