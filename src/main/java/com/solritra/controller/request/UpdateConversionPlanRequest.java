/*
 * Holds a subscription id and the id of the plan to move it to. Its fields match
 * UpdatePlanImmediatelyRequest, but the two are separate types with no declared common parent.
 */
package com.solritra.controller.request;

public class UpdateConversionPlanRequest {
  private Integer subscriptionId;
  private Integer newPlanId;
  public UpdateConversionPlanRequest(Integer subscriptionId, Integer newPlanId) {
    this.subscriptionId = subscriptionId;
    this.newPlanId = newPlanId;
  }

  public Integer getSubscriptionId() {
    return subscriptionId;
  }

  public void setSubscriptionId(Integer id) {
    this.subscriptionId = id;
  }

  public Integer getNewPlanId() {
    return newPlanId;
  }

  public void setNewPlanId(Integer newPlanId) {
    this.newPlanId = newPlanId;
  }
}
