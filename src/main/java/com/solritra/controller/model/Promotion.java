/*
 * Holds a billing promotion: its promo code, the plan and plan-pricing ids it applies to, display
 * copy for several screens, a marketing type, a name, an active flag, and discount values kept as
 * strings. Jackson fills it from JSON, skipping unknown properties, and the class is Serializable.
 * Its identity is the pair of promo code and plan pricing id, used by both equals and hashCode. So
 * two promotions with the same code but different pricing ids stay distinct in sets and maps.
 */
package com.solritra.controller.model;

import com.solritra.controller.enumeration.BillingPromotionMarketingType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Promotion implements Serializable {

    /**
     * One half of the identity key; equals and hashCode call methods on it directly, so it must be
     * set before a Promotion is compared or hashed.
     */
    private String promoCode;

    /**
     * The other half of the identity key; it must also be non-null for equals and hashCode to
     * return normally.
     */
    private Integer planPricingId;

    /**
     * planId is carried alongside planPricingId but plays no part in equality or hashing.
     */
    private Integer planId;

    private String callToActionCopy;

    private String checkoutDescriptionCopy;

    private String checkoutCopy;

    private String accountPageCopy;

    private BillingPromotionMarketingType billingPromotionMarketingType;

    private String accountPageDescriptionCopy;

    private String featureHeadlineCopy;

    private String featureHeadlineStyle;

    private String featureSubHeadlineCopy;

    private String featureDescriptionCopy;

    private String landingHeadlineCopy;

    private String landingListCopy;

    private String termsCopy;

    private String name;

    /**
     * Primitive, so a missing value deserializes as false.
     */
    private boolean active;

    /**
     * Discount amount and percent are kept as strings exactly as received; nothing here parses
     * them, so callers that convert them to numbers must handle bad formats.
     */
    private String discountAmount;

    private String discountPercent;

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public Integer getPlanId() {
        return planId;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public Integer getPlanPricingId() {
        return planPricingId;
    }

    public void setPlanPricingId(Integer planPricingId) {
        this.planPricingId = planPricingId;
    }

    public String getCallToActionCopy() {
        return callToActionCopy;
    }

    public void setCallToActionCopy(String callToActionCopy) {
        this.callToActionCopy = callToActionCopy;
    }

    public String getCheckoutCopy() {
        return checkoutCopy;
    }

    public void setCheckoutCopy(String checkoutCopy) {
        this.checkoutCopy = checkoutCopy;
    }

    public String getCheckoutDescriptionCopy() {
        return checkoutDescriptionCopy;
    }

    public void setCheckoutDescriptionCopy(String checkoutDescriptionCopy) {
        this.checkoutDescriptionCopy = checkoutDescriptionCopy;
    }

    public String getAccountPageCopy() {
        return accountPageCopy;
    }

    public void setAccountPageCopy(String accountPageCopy) {
        this.accountPageCopy = accountPageCopy;
    }

    public String getAccountPageDescriptionCopy() {
        return accountPageDescriptionCopy;
    }

    public void setAccountPageDescriptionCopy(String accountPageDescriptionCopy) {
        this.accountPageDescriptionCopy = accountPageDescriptionCopy;
    }

    public String getFeatureHeadlineCopy() {
        return featureHeadlineCopy;
    }

    public void setFeatureHeadlineCopy(String featureHeadlineCopy) {
        this.featureHeadlineCopy = featureHeadlineCopy;
    }

    public String getFeatureHeadlineStyle() {
        return featureHeadlineStyle;
    }

    public void setFeatureHeadlineStyle(String featureHeadlineStyle) {
        this.featureHeadlineStyle = featureHeadlineStyle;
    }

    public String getFeatureSubHeadlineCopy() {
        return featureSubHeadlineCopy;
    }

    public void setFeatureSubHeadlineCopy(String featureSubHeadlineCopy) {
        this.featureSubHeadlineCopy = featureSubHeadlineCopy;
    }

    public String getFeatureDescriptionCopy() {
        return featureDescriptionCopy;
    }

    public void setFeatureDescriptionCopy(String featureDescriptionCopy) {
        this.featureDescriptionCopy = featureDescriptionCopy;
    }

    public String getLandingHeadlineCopy() {
        return landingHeadlineCopy;
    }

    public void setLandingHeadlineCopy(String landingHeadlineCopy) {
        this.landingHeadlineCopy = landingHeadlineCopy;
    }

    public String getLandingListCopy() {
        return landingListCopy;
    }

    public void setLandingListCopy(String landingListCopy) {
        this.landingListCopy = landingListCopy;
    }

    public String getTermsCopy() {
        return termsCopy;
    }

    public void setTermsCopy(String termsCopy) {
        this.termsCopy = termsCopy;
    }

    public BillingPromotionMarketingType getBillingPromotionMarketingType() {
        return billingPromotionMarketingType;
    }

    public void setBillingPromotionMarketingType(BillingPromotionMarketingType billingPromotionMarketingType) {
        this.billingPromotionMarketingType = billingPromotionMarketingType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain Promotion.
        if (o == null || getClass() != o.getClass()) return false;

        Promotion promotion = (Promotion) o;

        // Only promo code and plan pricing id are compared; copy text, planId and active status
        // are ignored, so an edited copy of the same promotion still matches.
        if (!promoCode.equals(promotion.promoCode)) return false;
        return planPricingId.equals(promotion.planPricingId);

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal promotions hash alike. The result is 31 *
        // codeHash + pricingIdHash; e.g. codeHash 1 with pricing id 2, whose Integer hash is 2,
        // gives 33.
        int result = promoCode.hashCode();
        result = 31 * result + planPricingId.hashCode();
        return result;
    }
}
