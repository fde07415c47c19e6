/*
 * Billing response carrying an error string and a saved flag. The flag is a primitive boolean, so
 * it reads false when never set, while the error reads null.
 */
package com.solritra.controller.response;

public class SavePaymentDetailsResponse extends BillingResponse {

  private String billingError;
  private boolean paymentMethodSaved;

  public String getBillingError() {
    return billingError;
  }

  public void setBillingError(String billingError) {
    this.billingError = billingError;
  }

  public boolean isPaymentMethodSaved() {
    return paymentMethodSaved;
  }

  public void setPaymentMethodSaved(boolean paymentMethodSaved) {
    this.paymentMethodSaved = paymentMethodSaved;
  }

  public SavePaymentDetailsResponse() {

    super();
  }
}
