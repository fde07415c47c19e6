/*
 * Models one subscription as a plain bean that Jackson fills through setters with the plan it
 * belongs to, its status, the trial flag and the dates of its lifecycle events. Nothing is checked
 * or derived here, so each getter returns exactly what was parsed.
 */
package com.solritra.controller.model;

import com.solritra.controller.enumeration.SubscriptionStatus;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * Unknown JSON properties are ignored. Every date stays null when the server omits it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Subscription {

    /**
     * Boxed, so an id missing from the JSON reads as null rather than 0, and unboxing it into an
     * int throws NullPointerException.
     */
    private Integer id;
    /**
     * A plan id, not a pricing id, so looking it up with new Plan(planId) and indexOf compares it
     * against planPricingId and can miss.
     */
    private Integer planId;
    private SubscriptionStatus status;
    /**
     * Primitive, so it reads as false when absent.
     */
    private boolean trial;
    /**
     * Jackson's default date handling accepts epoch milliseconds as a number or an ISO-8601
     * string.
     */
    private Date updateDate;
    private Date upcomingCancellationDate;
    private Date suspendedDate;
    private Date freezeDate;
    private Date unfreezeDate;
    private Date nextCreditRenewalDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getPlanId() {
        return planId;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public SubscriptionStatus getStatus() {
        return status;
    }

    public void setStatus(SubscriptionStatus status) {
        this.status = status;
    }

    /**
     * With the is prefix on a primitive boolean, Jackson maps this getter and setTrial to the JSON
     * property trial.
     */
    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Date getUpcomingCancellationDate() {
        return upcomingCancellationDate;
    }

    public void setUpcomingCancellationDate(Date upcomingCancellationDate) {
        this.upcomingCancellationDate = upcomingCancellationDate;
    }

    public Date getSuspendedDate() {
        return suspendedDate;
    }

    public void setSuspendedDate(Date suspendedDate) {
        this.suspendedDate = suspendedDate;
    }

    public Date getFreezeDate() {
        return freezeDate;
    }

    public void setFreezeDate(Date freezeDate) {
        this.freezeDate = freezeDate;
    }

    public Date getUnfreezeDate() {
        return unfreezeDate;
    }

    public void setUnfreezeDate(Date unfreezeDate) {
        this.unfreezeDate = unfreezeDate;
    }

    public Date getNextCreditRenewalDate() {
        return nextCreditRenewalDate;
    }

    public void setNextCreditRenewalDate(Date nextCreditRenewalDate) {
        this.nextCreditRenewalDate = nextCreditRenewalDate;
    }
}
