/*
 * Library response holding a list of LibraryAudiobook entries, a total count and two dates. Every
 * field is null until its setter runs.
 */
package com.solritra.controller.response;

import com.solritra.persistence.model.LibraryAudiobook;

import java.util.Date;
import java.util.List;

public class GetLibraryAudiobookListResponse extends LibraryResponse {

  /**
   * Kept apart from the list and not derived from it, so it can differ from
   * libraryAudiobookList.size(). Nothing here keeps the two in step.
   */
  private Integer totalCount;
  private List<LibraryAudiobook> libraryAudiobookList;
  /**
   * Neither date is checked against the other.
   */
  private Date modifiedDate;
  private Date untilDate;

  public Integer getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(Integer totalCount) {
    this.totalCount = totalCount;
  }

  public List<LibraryAudiobook> getLibraryAudiobookList() {
    return libraryAudiobookList;
  }

  public void setLibraryAudiobookList(List<LibraryAudiobook> libraryAudiobookList) {
    this.libraryAudiobookList = libraryAudiobookList;
  }

  public Date getModifiedDate() {
    return modifiedDate;
  }

  public void setModifiedDate(Date modifiedDate) {
    this.modifiedDate = modifiedDate;
  }

  public Date getUntilDate() {
    return untilDate;
  }

  public void setUntilDate(Date untilDate) {
    this.untilDate = untilDate;
  }

  public GetLibraryAudiobookListResponse() {
    super();
  }
}
