/*
 * Subtype of SearchStoreResponse that declares no members of its own.
 */
package com.solritra.controller.response;

public class AutocompleteSearchResponse extends SearchStoreResponse {

  public AutocompleteSearchResponse() {
    super();
  }
}
