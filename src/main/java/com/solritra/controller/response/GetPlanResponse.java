package com.solritra.controller.response;

import com.solritra.controller.model.Plan;

public class GetPlanResponse extends BillingResponse {

  /**
   * The requested plan. It stays null until set.
   */
  private Plan plan;

  public Plan getPlan() {
    return plan;
  }

  public void setPlan(Plan plan) {
    this.plan = plan;
  }

  public GetPlanResponse() {
    super();
  }
}
