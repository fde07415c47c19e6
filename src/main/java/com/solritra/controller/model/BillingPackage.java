/*
 * Holds a billing package's attributes as a Jackson-mapped bean, with a getter and setter per
 * field and no logic of its own.
 */
package com.solritra.controller.model;

import com.solritra.controller.enumeration.CreditType;
import com.solritra.controller.enumeration.PackageType;
import com.solritra.controller.enumeration.TimeResolutionType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped, so extra fields sent by the server do not make
 * deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BillingPackage {

    /**
     * The boxed numeric fields stay null when the JSON omits them, so callers must check them
     * before unboxing.
     */
    private Integer id;
    private String name;
    private Integer expirationInDays;
    /**
     * The enum-typed fields are mapped from JSON strings to their constants by Jackson, by default
     * using the constant names.
     */
    private CreditType creditsType;
    private PackageType packageType;
    private Integer timeResolutionValue;
    private TimeResolutionType timeResolutionType;
    /**
     * Primitive, so an absent value reads as false rather than null.
     */
    private boolean recurring;
    /**
     * Declared as Long, unlike the Integer fields, so the credit count is not limited to the int
     * range.
     */
    private Long credits;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getExpirationInDays() {
        return expirationInDays;
    }

    public void setExpirationInDays(Integer expirationInDays) {
        this.expirationInDays = expirationInDays;
    }

    public CreditType getCreditsType() {
        return creditsType;
    }

    public void setCreditsType(CreditType creditsType) {
        this.creditsType = creditsType;
    }

    public PackageType getPackageType() {
        return packageType;
    }

    public void setPackageType(PackageType packageType) {
        this.packageType = packageType;
    }

    public Integer getTimeResolutionValue() {
        return timeResolutionValue;
    }

    public void setTimeResolutionValue(Integer timeResolutionValue) {
        this.timeResolutionValue = timeResolutionValue;
    }

    public TimeResolutionType getTimeResolutionType() {
        return timeResolutionType;
    }

    public void setTimeResolutionType(TimeResolutionType timeResolutionType) {
        this.timeResolutionType = timeResolutionType;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public Long getCredits() {
        return credits;
    }

    public void setCredits(Long credits) {
        this.credits = credits;
    }

}
