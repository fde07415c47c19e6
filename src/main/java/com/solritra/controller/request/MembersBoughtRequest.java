/*
 * Pairs an audiobook id with a Pagination, both stored exactly as passed to the constructor, to
 * page through a listing tied to that one audiobook; either field may be null and both have
 * setters.
 */
package com.solritra.controller.request;

import com.solritra.controller.model.Pagination;

public class MembersBoughtRequest {

    private Integer audiobookId;
    private Pagination pagination;

    public MembersBoughtRequest(Integer audiobookId, Pagination pagination) {
        super();
        this.audiobookId = audiobookId;
        this.pagination = pagination;
    }

    public Integer getAudiobookId() {
        return audiobookId;
    }

    public void setAudiobookId(Integer audiobookId) {
        this.audiobookId = audiobookId;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }
}
