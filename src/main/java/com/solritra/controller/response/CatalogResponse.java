/*
 * Adds nothing to CommonResponse; GetAudiobookResponse builds on it here.
 */
package com.solritra.controller.response;

public class CatalogResponse extends CommonResponse {

  public CatalogResponse() {
    super();
  }
}
