/*
 * Wraps the id of one audiobook to fetch; it is a boxed Integer, so it can be null.
 */
package com.solritra.controller.request;

public class GetAudiobookRequest {

	private Integer audiobookId;

	public GetAudiobookRequest(Integer audiobookId) {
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
