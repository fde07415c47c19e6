package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One query the user searched for, kept for the search suggestions.
 */
@Table(name = "search_history")
public class SearchHistory extends BaseModel {

    @Column(name = "queryString")
    private String queryString;

    public SearchHistory() {
    }

    public SearchHistory(String queryString) {
        this.queryString = queryString;
    }

    public String getQueryString() {
        return queryString;
    }
}
