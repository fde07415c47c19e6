package com.solritra.controller.request;

import com.solritra.controller.model.Pagination;

/**
 * Carries only the page of the wish list to fetch.
 */
public class GetWishListRequest {

	private Pagination pagination;

	public GetWishListRequest(Pagination pagination) {
		super();
		this.pagination = pagination;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

}
