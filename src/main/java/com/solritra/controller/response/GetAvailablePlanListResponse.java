package com.solritra.controller.response;

import com.solritra.controller.model.Plan;

import java.util.List;

public class GetAvailablePlanListResponse extends BillingResponse {

  /**
   * Plans in the order the server sends them. It stays null until set.
   */
  private List<Plan> planList;

  public List<Plan> getPlanList() {
    return planList;
  }

  public void setPlanList(List<Plan> planList) {
    this.planList = planList;
  }

  public GetAvailablePlanListResponse() {
    super();
  }
}
