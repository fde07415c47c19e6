/*
 * Subscription response with an available-credit count and a Subscription model. It also inherits
 * billingError from SubscriptionResponse.
 */
package com.solritra.controller.response;

import com.solritra.controller.model.Subscription;

public class GetSubscriptionDetailsResponse extends SubscriptionResponse {
  /**
   * Boxed Integer, so null means not set and is distinct from a zero balance.
   */
  private Integer availableCredit;
  private Subscription subscription;

  public Integer getAvailableCredit() {
    return availableCredit;
  }

  public void setAvailableCredit(Integer availableCredit) {
    this.availableCredit = availableCredit;
  }

  public Subscription getSubscription() {
    return subscription;
  }

  public void setSubscription(Subscription subscription) {
    this.subscription = subscription;
  }

  public GetSubscriptionDetailsResponse() {
    super();
  }
}
