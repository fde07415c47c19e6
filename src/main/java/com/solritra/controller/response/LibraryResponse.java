/*
 * Adds nothing to CommonResponse; the wish-list, review and playback responses extend it.
 */
package com.solritra.controller.response;

public class LibraryResponse extends CommonResponse {

  public LibraryResponse() {
    super();
  }
}
