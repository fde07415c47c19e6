/*
 * Describes which page of results to request and how to sort it. setSortField also turns
 * descending on for the popularity, recency, rating and date sort fields, so set the sort field
 * first and call setDescending afterwards to override that choice.
 */
package com.solritra.controller.model;

import com.solritra.controller.enumeration.SortField;

public class Pagination {

    private Integer pageNumber;

    private SortField sortField;

    private boolean descending;

    private Integer pageSize;

    private boolean countTotalResults;
    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }


    public SortField getSortField() {
        return sortField;
    }

    public void setSortField(SortField sortField) {
        this.sortField = sortField;
        // Any other field leaves descending as it was, because this method never sets it to false;
        // switching from MOST_POPULAR to another field keeps it true. A null sortField throws
        // NullPointerException at this switch.
        switch (sortField) {
            case MOST_POPULAR :
            case MOST_POPULAR_THIS_MONTH :
            case MOST_POPULAR_THIS_WEEK :
            case MOST_POPULAR_TODAY :
            case RECENTLY_ADDED :
            case HIGHEST_RATED :
            case RELEASE_DATE :
            case NEW_YORK_TIMES_BEST_SELLER_DATE :
                descending = true;
                break;

                default: break;
        }
    }

    public boolean isDescending() {
        return descending;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isCountTotalResults() {
        return countTotalResults;
    }

    public void setCountTotalResults(boolean countTotalResults) {
        this.countTotalResults = countTotalResults;
    }
}
