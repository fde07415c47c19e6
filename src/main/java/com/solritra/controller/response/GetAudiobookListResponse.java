package com.solritra.controller.response;

import com.solritra.persistence.model.Audiobook;

import java.util.List;

public class GetAudiobookListResponse extends CatalogResponse {

  /**
   * One page of catalog audiobooks. It stays null until set, so check it before use.
   */
  private List<Audiobook> audiobookList;

  public List<Audiobook> getAudiobookList() {
    return audiobookList;
  }

  public void setAudiobookList(List<Audiobook> audiobookList) {
    this.audiobookList = audiobookList;
  }

  public GetAudiobookListResponse() {
    super();
  }
}
