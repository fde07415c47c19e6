/*
 * Pairs a trial plan pricing id with the pricing id of the plan it converts to.
 */
package com.solritra.controller.request;

public class PurchaseTrialRequest {

	private Integer trialPlanPricingId;
	private Integer conversionPlanPricingId;

	/**
	 * The second parameter, named premiumPlanPricingId, is what fills conversionPlanPricingId;
	 * argument order is trial first, then conversion.
	 */
	public PurchaseTrialRequest(Integer trialPlanPricingId, Integer premiumPlanPricingId) {
		this.trialPlanPricingId = trialPlanPricingId;
		this.conversionPlanPricingId = premiumPlanPricingId;
	}

	public Integer getTrialPlanPricingId() {
		return trialPlanPricingId;
	}

	public void setTrialPlanPricingId(Integer planPricingId) {
		this.trialPlanPricingId = planPricingId;
	}

	public Integer getConversionPlanPricingId() {
		return conversionPlanPricingId;
	}

	public void setConversionPlanPricingId(Integer conversionPlanPricingId) {
		this.conversionPlanPricingId = conversionPlanPricingId;
	}

}
