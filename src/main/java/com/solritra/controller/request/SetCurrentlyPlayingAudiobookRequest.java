/*
 * Carries a library audiobook id and a play date. The only constructor takes both, and the setters
 * can replace either one afterward.
 */
package com.solritra.controller.request;

import java.util.Date;

public class SetCurrentlyPlayingAudiobookRequest {
  private Integer libraryAudiobookId;
  /**
   * The Date reference is stored as given, not copied.
   */
  private Date playDate;

  public SetCurrentlyPlayingAudiobookRequest(Integer libraryAudiobookId, Date playDate) {
    this.libraryAudiobookId = libraryAudiobookId;
    this.playDate = playDate;
  }

  public Date getPlayDate() {
    return playDate;
  }

  public void setPlayDate(Date playDate) {
    this.playDate = playDate;
  }

  public Integer getLibraryAudiobookId() {
    return libraryAudiobookId;
  }

  public void setLibraryAudiobookId(Integer libraryAudiobookId) {
    this.libraryAudiobookId = libraryAudiobookId;
  }
}
