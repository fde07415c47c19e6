package com.solritra.controller.request;

/**
 * Carries only the id of the author to fetch.
 */
public class GetAuthorRequest {

	private Integer authorId;

	public GetAuthorRequest(Integer authorId) {
		super();
		this.authorId = authorId;
	}

	public Integer getAuthorId() {
		return authorId;
	}

	public void setAuthorId(Integer authorId) {
		this.authorId = authorId;
	}

}
