/*
 * Billing response with its own billingError string, declared here because BillingResponse itself
 * has no such field.
 */
package com.solritra.controller.response;

public class PurchaseBoosterResponse extends BillingResponse {

  private String billingError;

  public String getBillingError() {
    return billingError;
  }

  public void setBillingError(String billingError) {
    this.billingError = billingError;
  }

  public PurchaseBoosterResponse() {

    super();
  }
}
