/*
 * Library response carrying one LibraryAudiobook entity. The field is null until set, so callers
 * reading it must handle the case where none was stored.
 */
package com.solritra.controller.response;

import com.solritra.persistence.model.LibraryAudiobook;

public class GetCurrentlyPlayingAudiobookResponse extends LibraryResponse {

  private LibraryAudiobook libraryAudiobook;

  public LibraryAudiobook getLibraryAudiobook() {
    return libraryAudiobook;
  }

  public void setLibraryAudiobook(LibraryAudiobook libraryAudiobook) {
    this.libraryAudiobook = libraryAudiobook;
  }

  public GetCurrentlyPlayingAudiobookResponse() {
    super();
  }
}
