/*
 * Holds a subscription id and a target plan id, set through a constructor that takes both. The
 * boxed Integer fields accept null, and nothing here checks that either id refers to anything.
 */
package com.solritra.controller.request;

public class UpdatePlanImmediatelyRequest {
  private Integer subscriptionId;
  private Integer newPlanId;

  public UpdatePlanImmediatelyRequest(Integer subscriptionId, Integer newPlanId) {
    this.subscriptionId = subscriptionId;
    this.newPlanId = newPlanId;
  }

  public Integer getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(Integer subscriptionId) {
    this.subscriptionId = subscriptionId;
  }

  public Integer getNewPlanId() {
    return newPlanId;
  }

  public void setNewPlanId(Integer newPlanId) {
    this.newPlanId = newPlanId;
  }
}
