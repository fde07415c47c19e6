/*
 * Holds the id of a wish-list item rather than of an audiobook, set at construction and changeable
 * by its setter.
 */
package com.solritra.controller.request;

public class DeleteFromWishListRequest {

	private Integer wishListItemId;

	public DeleteFromWishListRequest(Integer wishListItemId) {
		super();
		this.wishListItemId = wishListItemId;
	}

	public Integer getWishListItemId() {
		return wishListItemId;
	}

	public void setWishListItemId(Integer wishListItemId) {
		this.wishListItemId = wishListItemId;
	}

}
