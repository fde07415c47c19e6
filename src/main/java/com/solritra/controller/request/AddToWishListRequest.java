package com.solritra.controller.request;

/**
 * Carries only the id of the audiobook to add to the wish list.
 */
public class AddToWishListRequest {

	private Integer audiobookId;

	public AddToWishListRequest(Integer personId) {
		super();
		this.audiobookId = personId;
	}

	public Integer getAudiobookId() {
		return audiobookId;
	}

	public void setAudiobookId(Integer audiobookId) {
		this.audiobookId = audiobookId;
	}

}
