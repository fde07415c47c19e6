/*
 * Carries an audiobook review: target id, headline, body text and a rating.
 */
package com.solritra.controller.request;

public class ReviewAudiobookRequest {

	private Integer audiobookId;
	private String reviewHeadline;
	private String reviewBody;
	/**
	 * Boxed Float, so a rating may be null.
	 */
	private Float rating;

	/**
	 * Parameter order is id, headline, rating, then body, which differs from the field order; for
	 * example (5, "Great", 4.5f, "Loved it") sets headline Great and body Loved it.
	 */
	public ReviewAudiobookRequest(Integer audiobookId, String reviewHeadline, Float rating, String reviewBody) {
		super();
		this.audiobookId = audiobookId;
		this.reviewHeadline = reviewHeadline;
		this.rating = rating;
		this.reviewBody = reviewBody;
	}

	public Integer getAudiobookId() {
		return audiobookId;
	}

	public void setAudiobookId(Integer audiobookId) {
		this.audiobookId = audiobookId;
	}

	public String getReviewHeadline() {
		return reviewHeadline;
	}

	public void setReviewHeadline(String reviewHeadline) {
		this.reviewHeadline = reviewHeadline;
	}

	public Float getRating() {
		return rating;
	}

	public void setRating(Float rating) {
		this.rating = rating;
	}

	public String getReviewBody() {
		return reviewBody;
	}

	public void setReviewBody(String reviewBody) {
		this.reviewBody = reviewBody;
	}

}
