package com.solritra.controller.request;

/**
 * Carries only the server id of the bookmark to delete.
 */
public class DeleteBookmarkRequest {

	private Integer bookmarkId;

	public DeleteBookmarkRequest(Integer bookmarkId) {
		super();
		this.bookmarkId = bookmarkId;
	}

	public Integer getBookmarkId() {
		return bookmarkId;
	}

	public void setBookmarkId(Integer bookmarkId) {
		this.bookmarkId = bookmarkId;
	}

}
