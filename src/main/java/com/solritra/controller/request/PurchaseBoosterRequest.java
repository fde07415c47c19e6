/*
 * Pairs a plan pricing id with a promo code for a booster purchase.
 */
package com.solritra.controller.request;

public class PurchaseBoosterRequest {

	private Integer planPricingId;
	/**
	 * No default is set, so it stays null when the caller passes null.
	 */
	private String promoCode;

	public PurchaseBoosterRequest(Integer planPricingId, String promoCode) {
		this.planPricingId = planPricingId;
		this.promoCode = promoCode;
	}

	public Integer getPlanPricingId() {
		return planPricingId;
	}

	public void setPlanPricingId(Integer planPricingId) {
		this.planPricingId = planPricingId;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

}
