/*
 * Declares no members and carries only the inherited status and text fields.
 */
package com.solritra.controller.response;

public class SetCurrentlyPlayingAudiobookResponse extends LibraryResponse {

  public SetCurrentlyPlayingAudiobookResponse() {
    super();
  }
}
