/*
 * Extends LibraryResponse with the id of a wish-list item, which stays null until the setter is
 * called.
 */
package com.solritra.controller.response;

public class AddToWishListResponse extends LibraryResponse {

  private Integer wishListItemId;

  public Integer getWishListItemId() {
    return wishListItemId;
  }

  public void setWishListItemId(Integer wishListItemId) {
    this.wishListItemId = wishListItemId;
  }

  public AddToWishListResponse() {
    super();
  }
}
