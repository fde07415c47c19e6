/*
 * Adds no members to CommonResponse, so it holds only status and text.
 */
package com.solritra.controller.response;

public class RecommendationResponse extends CommonResponse {

  public RecommendationResponse() {
    super();
  }
}
