/*
 * Holds a response status and text, both null until set. Category classes such as LibraryResponse
 * and BillingResponse extend it.
 */
package com.solritra.controller.response;

import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.ResponseText;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Tells Jackson to ignore unknown JSON properties rather than fail when reading this type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonResponse {

  private ResponseStatus responseStatus;
  private ResponseText responseText;

  public CommonResponse() {
    super();
  }

  public ResponseStatus getResponseStatus() {
    return responseStatus;
  }

  public void setResponseStatus(ResponseStatus responseStatus) {
    this.responseStatus = responseStatus;
  }

  public ResponseText getResponseText() {
    return responseText;
  }

  public void setResponseText(ResponseText responseText) {
    this.responseText = responseText;
  }
}
