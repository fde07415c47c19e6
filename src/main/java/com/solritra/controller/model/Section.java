/*
 * Describes one content section mapped from JSON: id, name, title and description maps, sort
 * settings, context and type enums, background images, a target URL and its SectionItem list. The
 * two background getters turn relative paths into absolute ones by prefixing
 * ServerAddresses.BASE_URL and leave http and https URLs alone. Equality and hashing depend only
 * on id, so sections with the same id collapse into one entry in sets and maps.
 */
package com.solritra.controller.model;

import com.solritra.controller.ServerAddresses;
import com.solritra.controller.enumeration.Context;
import com.solritra.controller.enumeration.SectionType;
import com.solritra.controller.enumeration.SortField;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Section {

    private String id;
    private String name;
    /**
     * The title and description maps come straight from JSON, and their getters return the stored
     * map itself, so changes made by callers show up in this section.
     */
    private HashMap<String,String> title;
    private Integer sortKey;
    private SortField automatedSortField;
    private Context sectionContext;
    private String backgroundUrl;
    private String mobileBackgroundUrl;
    private SectionType sectionType;
    private HashMap<String,String> description;
    /**
     * Items keep the order given in the JSON array; nothing here sorts them by sortKey.
     */
    private List<SectionItem> sectionItemList;
    /**
     * Starts as an empty list, so getTitles returns a non-null list when the JSON has no titles;
     * setTitles can still replace it.
     */
    private List<HashMap<String,String>> titles = new ArrayList<>();
    private String targetUrl;

    public String getBackgroundUrl() {
        if(!backgroundUrl.startsWith("http://") &&
                !backgroundUrl.startsWith("https://")) {
            return ServerAddresses.BASE_URL.getValue().concat(backgroundUrl);
        }
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public HashMap<String, String> getDescription() {
        return description;
    }

    public void setDescription(HashMap<String, String> description) {
        this.description = description;
    }

    public List<SectionItem> getSectionItemList() {
        return sectionItemList;
    }

    public void setSectionItemList(List<SectionItem> sectionItemList) {
        this.sectionItemList = sectionItemList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HashMap<String, String> getTitle() {
        return title;
    }

    public void setTitle(HashMap<String, String> title) {
        this.title = title;
    }

    public Integer getSortKey() {
        return sortKey;
    }

    public void setSortKey(Integer sortKey) {
        this.sortKey = sortKey;
    }

    public SortField getAutomatedSortField() {
        return automatedSortField;
    }

    public void setAutomatedSortField(SortField automatedSortField) {
        this.automatedSortField = automatedSortField;
    }

    public Context getSectionContext() {
        return sectionContext;
    }

    public void setSectionContext(Context sectionContext) {
        this.sectionContext = sectionContext;
    }

    public SectionType getSectionType() {
        return sectionType;
    }

    public void setSectionType(SectionType sectionType) {
        this.sectionType = sectionType;
    }

    public List<HashMap<String, String>> getTitles() {
        return titles;
    }

    public void setTitles(List<HashMap<String, String>> titles) {
        this.titles = titles;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * Same resolution as getBackgroundUrl: absolute http or https values pass through, null
     * is returned as null, and anything else is prefixed with BASE_URL.
     */
    public String getMobileBackgroundUrl() {
        if(mobileBackgroundUrl == null) {
            return null;
        }
        if(!mobileBackgroundUrl.startsWith("http://") &&
                !mobileBackgroundUrl.startsWith("https://")) {
            return ServerAddresses.BASE_URL.getValue().concat(mobileBackgroundUrl);
        }
        return mobileBackgroundUrl;
    }

    public void setMobileBackgroundUrl(String mobileBackgroundUrl) {
        this.mobileBackgroundUrl = mobileBackgroundUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Section section = (Section) o;

        // Two sections with null ids are equal, and a section with a null id never equals one that
        // has an id.
        return id != null ? id.equals(section.id) : section.id == null;

    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating all null-id sections as equal.
        return id != null ? id.hashCode() : 0;
    }
}
