package com.solritra.controller.response;

import java.util.Date;

public class SaveProgressResponse extends LibraryResponse {

  /**
   * Server time of the saved progress. It stays null until set.
   */
  private Date modifiedDate;

  public Date getModifiedDate() {
    return modifiedDate;
  }

  public void setModifiedDate(Date modifiedDate) {
    this.modifiedDate = modifiedDate;
  }

  public SaveProgressResponse() {
    super();
  }
}
