/*
 * Account response carrying a user's profile and settings. It holds strings for identity, country,
 * currency and types, dates for creation and last activity, and three booleans.
 */
package com.solritra.controller.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * Repeats the ignore-unknown setting of CommonResponse on this class, so JSON keys that match none
 * of its properties are skipped when it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserDetailsResponse extends AccountResponse {

  private String email;
  private String fullName;
  private String avatarUrl;
  /**
   * This class gives snid no format or meaning; any string is stored.
   */
  private String snid;
  private String countryCode;
  /**
   * The three booleans are primitives, so they default to false and cannot be null, unlike the
   * String and Date fields.
   */
  private boolean optInToMarketingEmails;
  private boolean paymentMethodSaved;
  private String currency;
  private Date creationDate;
  /**
   * No check keeps lastSeen at or after creationDate.
   */
  private Date lastSeen;
  private boolean passwordSaved;
  /**
   * Both types are free strings rather than enums, so any value is accepted.
   */
  private String userType;
  private String memberType;

  public GetUserDetailsResponse() {
    super();
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  /**
   * Boolean getters use the is prefix, which Jackson and JavaBeans map to properties named without
   * it, such as paymentMethodSaved.
   */
  public boolean isPaymentMethodSaved() {
    return paymentMethodSaved;
  }

  public void setPaymentMethodSaved(boolean paymentMethodSaved) {
    this.paymentMethodSaved = paymentMethodSaved;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getFullName() {
    return fullName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public String getAvatarUrl() {
    return avatarUrl;
  }

  public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
  }

  public String getSnid() {
    return snid;
  }

  public void setSnid(String snid) {
    this.snid = snid;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public boolean isOptInToMarketingEmails() {
    return optInToMarketingEmails;
  }

  public void setOptInToMarketingEmails(boolean optInToMarketingEmails) {
    this.optInToMarketingEmails = optInToMarketingEmails;
  }

  public Date getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(Date creationDate) {
    this.creationDate = creationDate;
  }

  public Date getLastSeen() {
    return lastSeen;
  }

  public void setLastSeen(Date lastSeen) {
    this.lastSeen = lastSeen;
  }

  public boolean isPasswordSaved() {
    return passwordSaved;
  }

  public void setPasswordSaved(boolean passwordSaved) {
    this.passwordSaved = passwordSaved;
  }

  public String getUserType() {
    return userType;
  }

  public void setUserType(String userType) {
    this.userType = userType;
  }

  public String getMemberType() {
    return memberType;
  }

  public void setMemberType(String memberType) {
    this.memberType = memberType;
  }
}
