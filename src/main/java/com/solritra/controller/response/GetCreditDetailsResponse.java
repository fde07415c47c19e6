/*
 * Adds a GiftDetails object to CommonResponse directly rather than through a category class such
 * as BillingResponse. The object is null until set.
 */
package com.solritra.controller.response;

import com.solritra.controller.model.GiftDetails;

public class GetCreditDetailsResponse extends CommonResponse {
  private GiftDetails giftDetails;

  public GetCreditDetailsResponse() {
    super();
  }

  public GiftDetails getGiftDetails() {
    return this.giftDetails;
  }

  public void setGiftDetails(GiftDetails giftDetails) {
    this.giftDetails = giftDetails;
  }
}
