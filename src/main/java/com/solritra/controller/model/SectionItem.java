/*
 * Holds one entry of a Section: an id, a background URL, the Audiobook it shows, a curated flag, a
 * sort key, an expiration date and a feature link id, filled by Jackson with unknown properties
 * skipped.
 */
package com.solritra.controller.model;

import com.solritra.persistence.model.Audiobook;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SectionItem {

    private Integer id;
    private String backgroundUrl;
    private Audiobook audiobook;
    /**
     * Primitive, so an absent value deserializes as false.
     */
    private boolean curated;
    private Integer sortKey;
    /**
     * java.util.Date is mutable and getExpirationDate returns the stored object, so a caller that
     * changes it changes this item.
     */
    private Date expirationDate;
    private String featureLinkId;

    /**
     * Returns backgroundUrl exactly as stored; unlike Section, no BASE_URL prefix is added to
     * relative paths.
     */
    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Audiobook getAudiobook() {
        return audiobook;
    }

    public void setAudiobook(Audiobook audiobook) {
        this.audiobook = audiobook;
    }

    public boolean isCurated() {
        return curated;
    }

    public void setCurated(boolean curated) {
        this.curated = curated;
    }

    public Integer getSortKey() {
        return sortKey;
    }

    public void setSortKey(Integer sortKey) {
        this.sortKey = sortKey;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getFeatureLinkId() {
        return featureLinkId;
    }

    public void setFeatureLinkId(String featureLinkId) {
        this.featureLinkId = featureLinkId;
    }
}
