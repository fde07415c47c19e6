/*
 * Models one priced plan as a plain bean that Jackson fills through the no-argument constructor
 * and the setters. Equality and hashing read only planPricingId, so two Plans with the same
 * pricing id but different names or prices count as one in a HashSet, as a HashMap key or in a
 * list lookup.
 */
package com.solritra.controller.model;

import com.solritra.controller.enumeration.FamilyType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Currency;
import java.util.List;

/**
 * Unknown JSON properties are ignored. The price is kept as the string received. Identity is the
 * planPricingId alone, so a Plan built from that id finds its match with indexOf.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Plan {

    /**
     * The sole key of equals and hashCode; changing it while the Plan sits in a HashSet or serves
     * as a HashMap key leaves it in the wrong bucket.
     */
    private Integer planPricingId;
    /**
     * Not part of identity: Plans sharing planId 7 but with pricing ids 10 and 11 are unequal.
     */
    private Integer planId;
    private String name;
    private String description;
    private String price;
    /**
     * Jackson reads a Currency from its ISO 4217 code string, such as "USD".
     */
    private Currency currency;
    private FamilyType family;
    private Integer billingCycleUnitAmount;
    private List<BillingPackage> packageList;

    public Plan() {
    }

    /**
     * Every other field stays null, so new Plan(42) equals a fully filled plan whose planPricingId
     * is 42.
     */
    public Plan(Integer planPricingId) {
        this.planPricingId = planPricingId;
    }

    public Integer getPlanPricingId() {
        return planPricingId;
    }

    public void setPlanPricingId(Integer planPricingId) {
        this.planPricingId = planPricingId;
    }

    public Integer getPlanId() {
        return planId;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public FamilyType getFamily() {
        return family;
    }

    public void setFamily(FamilyType family) {
        this.family = family;
    }

    public Integer getBillingCycleUnitAmount() {
        return billingCycleUnitAmount;
    }

    public void setBillingCycleUnitAmount(Integer billingCycleUnitAmount) {
        this.billingCycleUnitAmount = billingCycleUnitAmount;
    }

    public List<BillingPackage> getPackageList() {
        return packageList;
    }

    public void setPackageList(List<BillingPackage> packageList) {
        this.packageList = packageList;
    }

    /**
     * Plans are equal by planPricingId alone. Two plans with null ids are equal to each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass instead of instanceof keeps a subclass instance from ever equaling a plain
        // Plan, so equals stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        Plan plan = (Plan) o;

        // Integer.equals compares values, so two separately boxed ids of 500 match where == would
        // compare references.
        return planPricingId != null ? planPricingId.equals(plan.planPricingId) : plan.planPricingId == null;
    }

    /**
     * Uses only planPricingId, matching equals.
     */
    @Override
    public int hashCode() {
        // A null id hashes to 0, in step with equals treating two null ids as equal.
        return planPricingId != null ? planPricingId.hashCode() : 0;
    }
}
