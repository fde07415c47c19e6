/*
 * Carries the single audiobook id for a wish-list add; the value may be null since it is a boxed
 * Integer.
 */
package com.solritra.controller.request;

public class AddToWishListRequest {

	private Integer audiobookId;

	public AddToWishListRequest(Integer audiobookId) {
		super();
		this.audiobookId = audiobookId;
	}

	public Integer getAudiobookId() {
		return audiobookId;
	}

	public void setAudiobookId(Integer audiobookId) {
		this.audiobookId = audiobookId;
	}

}
