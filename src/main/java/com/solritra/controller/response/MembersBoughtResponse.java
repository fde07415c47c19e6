package com.solritra.controller.response;

import com.solritra.persistence.model.Audiobook;

import java.util.List;

public class MembersBoughtResponse extends RecommendationResponse {

  /**
   * Audiobooks that buyers of the given book also bought. It stays null until set.
   */
  private List<Audiobook> audiobookList;

  public List<Audiobook> getAudiobookList() {
    return audiobookList;
  }

  public void setAudiobookList(List<Audiobook> audiobookList) {
    this.audiobookList = audiobookList;
  }

  public MembersBoughtResponse() {
    super();
  }
}
