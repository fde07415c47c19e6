/*
 * Pairs a bookmark id with note text. Both start as whatever the two-argument constructor
 * receives, null included, and either can be replaced through its setter.
 */
package com.solritra.controller.request;

public class UpdateBookmarkRequest {
  private Integer bookmarkId;
  private String note;

  public UpdateBookmarkRequest(Integer bookmarkId, String note) {
    this.bookmarkId = bookmarkId;
    this.note = note;
  }

  public Integer getBookmarkId() {
    return bookmarkId;
  }

  public void setBookmarkId(Integer bookmarkId) {
    this.bookmarkId = bookmarkId;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }
}
