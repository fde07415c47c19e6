/*
 * Describes a paged query over library audiobooks, either by status or by a modification window
 * between two dates.
 */
package com.solritra.controller.request;

import com.solritra.controller.model.Pagination;

import java.util.Date;

public class GetLibraryAudiobookListRequest {

	public static final String ACTIVE = "ACTIVE";
	public static final String STORED = "STORED";

	private Date modifiedSince;
	private Date untilDate;
	/**
	 * ACTIVE is the default, so the date-window constructor, which never touches status, still
	 * sends ACTIVE; the other constructor overwrites it, even with null.
	 */
	private String status = ACTIVE;
	private Pagination pagination;

	public GetLibraryAudiobookListRequest(Pagination pagination, String status) {
		this.pagination = pagination;
		this.status = status;
	}

	/**
	 * Leaves status at ACTIVE and sets both dates, either of which may be null.
	 */
	public GetLibraryAudiobookListRequest(Pagination pagination, Date modifiedSince, Date untilDate) {
		this.pagination = pagination;
		this.modifiedSince = modifiedSince;
		this.untilDate = untilDate;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

	public Date getModifiedSince() {
		return modifiedSince;
	}

	public void setModifiedSince(Date modifiedSince) {
		this.modifiedSince = modifiedSince;
	}

	public Date getUntilDate() {
		return untilDate;
	}

	public void setUntilDate(Date untilDate) {
		this.untilDate = untilDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
