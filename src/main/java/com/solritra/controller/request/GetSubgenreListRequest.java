package com.solritra.controller.request;

/**
 * Carries only the id of the parent genre whose subgenres are listed.
 */
public class GetSubgenreListRequest {

	private Integer genreId;

	public GetSubgenreListRequest(Integer genreId) {
		super();
		this.genreId = genreId;
	}

	public Integer getGenreId() {
		return genreId;
	}

	public void setGenreId(Integer genreId) {
		this.genreId = genreId;
	}

}
