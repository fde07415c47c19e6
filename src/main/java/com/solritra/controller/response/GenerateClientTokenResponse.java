/*
 * Adds two client-token strings to the billing response, kept in separate fields named with the bt
 * and st prefixes. Either one stays null when its setter is not called.
 */
package com.solritra.controller.response;

public class GenerateClientTokenResponse extends BillingResponse {

  private String btGeneratedClientToken;
  private String stGeneratedClientToken;

  public String getBtGeneratedClientToken() {
    return btGeneratedClientToken;
  }

  public void setBtGeneratedClientToken(String btGeneratedClientToken) {
    this.btGeneratedClientToken = btGeneratedClientToken;
  }

  public String getStGeneratedClientToken() {
    return stGeneratedClientToken;
  }

  public void setStGeneratedClientToken(String stGeneratedClientToken) {
    this.stGeneratedClientToken = stGeneratedClientToken;
  }

  public GenerateClientTokenResponse() {
    super();
  }
}
