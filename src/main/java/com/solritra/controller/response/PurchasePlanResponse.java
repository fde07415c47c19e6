package com.solritra.controller.response;

/**
 * Shared by purchasePlan and purchaseTrial.
 */
public class PurchasePlanResponse extends BillingResponse {

  /**
   * Id of the new subscription and the billing failure text. Both stay null until set.
   */
  private Integer subscriptionId;
  private String billingError;

  public Integer getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(Integer subscriptionId) {
    this.subscriptionId = subscriptionId;
  }

  public String getBillingError() {
    return billingError;
  }

  public void setBillingError(String billingError) {
    this.billingError = billingError;
  }

  public PurchasePlanResponse() {
    super();
  }
}
