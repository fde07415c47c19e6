/*
 * Holds one user's review of an audiobook in the review table. When read from JSON, "id",
 * "reviewBody" and "reviewHeadline" fill code, body and headline, and the other fields map by
 * their own names. getAvatarUrl is the only getter with logic, turning a relative avatar path into
 * a full URL; the other accessors store and return values as given.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solritra.controller.ServerAddresses;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@Table(name = "review")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Review extends BaseCachedModel {

    /**
     * Has no unique constraint, so the table itself does not stop two rows from sharing a code.
     */
    @Column(name = "code")
    @JsonProperty("id")
    private Integer code;

    @Column(name = "userDisplayName")
    private String userDisplayName;

    @Column(name = "rating")
    private Float rating;

    @Column(name = "body")
    @JsonProperty("reviewBody")
    private String body;

    @Column(name = "headline")
    @JsonProperty("reviewHeadline")
    private String headline;

    @Column(name = "avatar_url")
    private String avatarUrl;

    @Column(name = "update_date")
    private Date updateDate;

    /**
     * Refers to the audiobook by its code as a plain integer with no foreign key, so deleting that
     * audiobook leaves this value unchanged.
     */
    @Column(name = "audiobookCode")
    private Integer audiobookCode;

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    /**
     * Absolute http or https URLs are returned unchanged. Anything else is appended to BASE_URL
     * with no separator added, for example "/a.png" becomes BASE_URL + "/a.png". A null avatarUrl
     * returns null.
     */
    public String getAvatarUrl() {
        if (avatarUrl == null) {
            return null;
        }
        // startsWith is case-sensitive, so a scheme written in capitals is treated as a relative
        // path and gets the prefix.
        if (avatarUrl.startsWith("http://") || avatarUrl.startsWith("https://")) {
            return avatarUrl;
        }
        return ServerAddresses.BASE_URL.getValue()
                .concat(avatarUrl);
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Integer getAudiobookCode() {
        return audiobookCode;
    }

    public void setAudiobookCode(Integer audiobookCode) {
        this.audiobookCode = audiobookCode;
    }

}
