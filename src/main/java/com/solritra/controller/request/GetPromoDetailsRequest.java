/*
 * Groups a promo code with the plan pricing it applies to and an eligibility flag, all fixed by
 * the one constructor and changeable by setters.
 */
package com.solritra.controller.request;

public class GetPromoDetailsRequest {

    private String promoCode;
    private Integer planPricingId;
    /**
     * Primitive boolean, so unlike the two boxed fields it can never be null; the constructor
     * requires an explicit value.
     */
    private boolean enforceEligibility;


    public GetPromoDetailsRequest(String promoCode, Integer planPricingId, boolean enforceEligibility) {
        super();
        this.promoCode = promoCode;
        this.planPricingId = planPricingId;
        this.enforceEligibility = enforceEligibility;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public Integer getPlanPricingId() {
        return planPricingId;
    }

    public void setPlanPricingId(Integer planPricingId) {
        this.planPricingId = planPricingId;
    }

    public boolean isEnforceEligibility() {
        return enforceEligibility;
    }

    public void setEnforceEligibility(boolean enforceEligibility) {
        this.enforceEligibility = enforceEligibility;
    }
}
