/*
 * Declares the same billingError string as PurchaseBoosterResponse, separately, since their shared
 * parent BillingResponse has none.
 */
package com.solritra.controller.response;

public class PurchaseGiftResponse extends BillingResponse {

  private String billingError;

  public String getBillingError() {
    return billingError;
  }

  public void setBillingError(String billingError) {
    this.billingError = billingError;
  }

  public PurchaseGiftResponse() {

    super();
  }
}
