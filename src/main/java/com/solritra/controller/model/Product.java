/*
 * Holds a product's id, its member and non-member prices in regular and promotional form, its
 * currency and its purchase type. Jackson fills it from JSON, and the class is Serializable.
 * isOnSale is the only method that derives a value.
 */
package com.solritra.controller.model;

import com.solritra.controller.enumeration.Currency;
import com.solritra.controller.enumeration.PurchaseType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product implements Serializable {

    private Integer id;

    private Float memberPrice;

    private Float nonMemberPrice;

    private Float memberPromoPrice;

    private Float nonMemberPromoPrice;

    private Currency currency;

    private PurchaseType purchaseType;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Float getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(Float memberPrice) {
        this.memberPrice = memberPrice;
    }

    public Float getNonMemberPrice() {
        return nonMemberPrice;
    }

    public void setNonMemberPrice(Float nonMemberPrice) {
        this.nonMemberPrice = nonMemberPrice;
    }

    public Float getMemberPromoPrice() {
        return memberPromoPrice;
    }

    public void setMemberPromoPrice(Float memberPromoPrice) {
        this.memberPromoPrice = memberPromoPrice;
    }

    public Float getNonMemberPromoPrice() {
        return nonMemberPromoPrice;
    }

    public void setNonMemberPromoPrice(Float nonMemberPromoPrice) {
        this.nonMemberPromoPrice = nonMemberPromoPrice;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public PurchaseType getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(PurchaseType purchaseType) {
        this.purchaseType = purchaseType;
    }

    /**
     * Being on sale requires both promo prices to be present and at least one of them to differ
     * from its regular price. E.g. member 9.99 with promo 9.99 and non-member 14.99 with promo
     * 11.99 gives true. Equal pairs on both sides, or either promo null, give false. Float.equals
     * compares exact values with no tolerance, and a null regular price never equals a promo
     * price.
     */
    public boolean isOnSale() {
        return nonMemberPromoPrice != null && memberPromoPrice != null &&
                !(nonMemberPromoPrice.equals(nonMemberPrice) && memberPromoPrice.equals(memberPrice));
    }
}
