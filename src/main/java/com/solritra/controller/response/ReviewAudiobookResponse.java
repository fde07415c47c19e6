/*
 * Library response returning a review id as a boxed Integer, null until the setter is called.
 */
package com.solritra.controller.response;

public class ReviewAudiobookResponse extends LibraryResponse {

  private Integer reviewId;

  public Integer getReviewId() {
    return reviewId;
  }

  public void setReviewId(Integer reviewId) {
    this.reviewId = reviewId;
  }

  public ReviewAudiobookResponse() {
    super();
  }
}
