package com.solritra.controller.response;

import com.solritra.controller.model.Country;

/**
 * Location response holding a single Country value, which starts null.
 */
public class GetLocationResponse extends CommonResponse {

  private Country country;

  public Country getCountry() {
    return country;
  }

  public GetLocationResponse() {
    super();
  }
}
