/*
 * Created through the no-argument constructor and filled through setReviewList; every other field
 * it carries is inherited from CatalogResponse.
 */
package com.solritra.controller.response;

import com.solritra.persistence.model.Review;

import java.util.List;

public class GetAudiobookReviewListResponse extends CatalogResponse {

  /**
   * One page of reviews. It stays null until set.
   */
  private List<Review> reviewList;

  public List<Review> getReviewList() {
    return reviewList;
  }

  public void setReviewList(List<Review> reviewList) {
    this.reviewList = reviewList;
  }

  public GetAudiobookReviewListResponse() {
    super();
  }
}
