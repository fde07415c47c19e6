package com.solritra.controller.response;

import com.solritra.controller.model.Promotion;

public class GetPromoDetailsResponse extends BillingResponse {

  /**
   * The promotion for the requested code. It stays null until set.
   */
  private Promotion promotion;

  public Promotion getPromotion() {
    return promotion;
  }

  public void setPromotion(Promotion promotion) {
    this.promotion = promotion;
  }

  public GetPromoDetailsResponse() {
    super();
  }
}
