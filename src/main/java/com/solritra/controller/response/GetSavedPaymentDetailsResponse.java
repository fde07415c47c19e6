/*
 * Billing response describing a saved payment method: an enum for its kind, an email field, a
 * token string and card details. Each is null until set.
 */
package com.solritra.controller.response;

import com.solritra.controller.enumeration.PaymentMethod;
import com.solritra.controller.model.CreditCardDetails;

public class GetSavedPaymentDetailsResponse extends BillingResponse {

  private PaymentMethod paymentMethod;

  private String paypalEmail;

  /**
   * Held as a plain string; nothing in this class reads or checks it.
   */
  private String paymentMethodToken;

  /**
   * The getter returns the same reference that was set, so changes made through it show up in this
   * response.
   */
  private CreditCardDetails creditCardDetails;

  public CreditCardDetails getCreditCardDetails() {
    return creditCardDetails;
  }

  public void setCreditCardDetails(CreditCardDetails creditCardDetails) {
    this.creditCardDetails = creditCardDetails;
  }

  public PaymentMethod getPaymentMethod() {
    return paymentMethod;
  }

  public void setPaymentMethod(PaymentMethod paymentMethod) {
    this.paymentMethod = paymentMethod;
  }

  public String getPaymentMethodToken() {
    return paymentMethodToken;
  }

  public void setPaymentMethodToken(String paymentMethodToken) {
    this.paymentMethodToken = paymentMethodToken;
  }

  public String getPaypalEmail() {
    return paypalEmail;
  }

  public void setPaypalEmail(String paypalEmail) {
    this.paypalEmail = paypalEmail;
  }

  public GetSavedPaymentDetailsResponse() {
    super();
  }
}
