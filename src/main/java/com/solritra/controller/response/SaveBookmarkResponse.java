package com.solritra.controller.response;

import com.solritra.persistence.model.Bookmark;

/**
 * Shared by saveBookmark and updateBookmark.
 */
public class SaveBookmarkResponse extends LibraryResponse {

  /**
   * The bookmark as the server stored it. It stays null until set.
   */
  private Bookmark bookmark;

  public Bookmark getBookmark() {
    return bookmark;
  }

  public void setBookmark(Bookmark bookmark) {
    this.bookmark = bookmark;
  }

  public SaveBookmarkResponse() {
    super();
  }
}
