/*
 * Holds one plan pricing id, set at construction and replaceable through its setter; null is not
 * rejected.
 */
package com.solritra.controller.request;

public class GetPlanRequest {

	private Integer planPricingId;

	public GetPlanRequest(Integer planPricingId) {
		this.planPricingId = planPricingId;
	}

	public Integer getPlanPricingId() {
		return planPricingId;
	}

	public void setPlanPricingId(Integer planPricingId) {
		this.planPricingId = planPricingId;
	}

}
