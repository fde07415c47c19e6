/*
 * Wraps a single Audiobook persistence entity in a catalog response. The getter hands back the
 * same object reference the setter stored.
 */
package com.solritra.controller.response;

import com.solritra.persistence.model.Audiobook;

public class GetAudiobookResponse extends CatalogResponse {

  private Audiobook audiobook;

  public Audiobook getAudiobook() {
    return audiobook;
  }

  public void setAudiobook(Audiobook audiobook) {
    this.audiobook = audiobook;
  }

  public GetAudiobookResponse() {
    super();
  }
}
