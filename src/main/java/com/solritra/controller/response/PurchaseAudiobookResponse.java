/*
 * Adds a LibraryAudiobook field to BillingResponse, the same entity type that
 * GetCurrentlyPlayingAudiobookResponse and UploadAudiobookResponse carry. It is null until set.
 */
package com.solritra.controller.response;

import com.solritra.persistence.model.LibraryAudiobook;

public class PurchaseAudiobookResponse extends BillingResponse {

  private LibraryAudiobook libraryAudiobook;

  public LibraryAudiobook getLibraryAudiobook() {
    return libraryAudiobook;
  }

  public void setLibraryAudiobook(LibraryAudiobook libraryAudiobook) {
    this.libraryAudiobook = libraryAudiobook;
  }

  public PurchaseAudiobookResponse() {
    super();
  }
}
