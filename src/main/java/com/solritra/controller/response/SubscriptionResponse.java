/*
 * Adds a billingError string to CommonResponse, which GetSubscriptionDetailsResponse inherits. It
 * is null until set.
 */
package com.solritra.controller.response;

public class SubscriptionResponse extends CommonResponse {
  private String billingError;

  public String getBillingError() {
    return billingError;
  }

  public void setBillingError(String billingError) {
    this.billingError = billingError;
  }

  public SubscriptionResponse (){
    super();
  }
}
