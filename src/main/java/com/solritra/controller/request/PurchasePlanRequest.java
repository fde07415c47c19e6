/*
 * Holds the single plan pricing id for a plan purchase, set at construction and replaceable later
 * through its setter.
 */
package com.solritra.controller.request;

public class PurchasePlanRequest {

    private Integer planPricingId;

    public PurchasePlanRequest(Integer planPricingId) {
        this.planPricingId = planPricingId;
    }

    public Integer getPlanPricingId() {
        return planPricingId;
    }

    public void setPlanPricingId(Integer planPricingId) {
        this.planPricingId = planPricingId;
    }

}
