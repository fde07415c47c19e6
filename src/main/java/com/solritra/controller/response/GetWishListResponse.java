package com.solritra.controller.response;

import com.solritra.persistence.model.WishListItem;

import java.util.List;

public class GetWishListResponse extends LibraryResponse {

  /**
   * One page of the wish list. It stays null until set.
   */
  private List<WishListItem> wishList;

  public List<WishListItem> getWishList() {
    return wishList;
  }

  public void setWishList(List<WishListItem> wishList) {
    this.wishList = wishList;
  }

  public GetWishListResponse() {
    super();
  }
}
