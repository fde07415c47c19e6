/*
 * Maps the account both as parsed from the server's JSON and as the row of the user table; keys
 * without a matching field are ignored, and each getter and setter pair gives Jackson its property
 * name.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The signed-in account. Only one row is kept; the password is stored as typed, for re-signing in
 * when the session has expired.
 */
@Table(name = "user")
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends BaseModel {

    /**
     * email has no unique constraint, unlike code in the catalogue models, so the table itself
     * does not replace an earlier row with the same address.
     */
    @Column(name = "email")
    private String email;

    @Column(name = "snid")
    private String snid;

    @Column(name = "name")
    private String name;

    @Column(name = "password")
    private String password;

    @Column(name = "avatarUrl")
    private String avatarUrl;

    @Column(name = "countryCode")
    private String countryCode;

    /**
     * An Integer, so a missing subscription stays null rather than reading as 0; callers must
     * check for null before unboxing.
     */
    @Column(name = "subscriptionId")
    private Integer subscriptionId;

    /**
     * Primitive flags: when the JSON has no such key or the row is built fresh they hold false, so
     * false can't be told apart from missing.
     */
    @Column(name = "facebookActive")
    private boolean facebookActive;

    @Column(name = "googleActive")
    private boolean googleActive;

    /**
     * The setters give the JSON keys facebookActive, googleActive and paymentMethodSaved; a key
     * spelled any other way is dropped by ignoreUnknown and leaves the flag false.
     */
    @Column(name = "paymentMethodSaved")
    private boolean paymentMethodSaved;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSnid() {
        return snid;
    }

    public void setSnid(String snid) {
        this.snid = snid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public Integer getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(Integer subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public boolean isFacebookActive() {
        return facebookActive;
    }

    public void setFacebookActive(boolean facebookActive) {
        this.facebookActive = facebookActive;
    }

    public boolean isGoogleActive() {
        return googleActive;
    }

    public void setGoogleActive(boolean googleActive) {
        this.googleActive = googleActive;
    }

    public boolean isPaymentMethodSaved() {
        return paymentMethodSaved;
    }

    public void setPaymentMethodSaved(boolean paymentMethodSaved) {
        this.paymentMethodSaved = paymentMethodSaved;
    }
}
