/*
 * Extends CommonResponse with a LibraryAudiobook that has a getter but no setter, so code outside
 * the class cannot assign it.
 */
package com.solritra.controller.response;

import com.solritra.persistence.model.LibraryAudiobook;

public class UploadAudiobookResponse extends CommonResponse {

  private LibraryAudiobook libraryAudiobook;

  public LibraryAudiobook getLibraryAudiobook() {
    return libraryAudiobook;
  }
  public UploadAudiobookResponse() {
    super();
  }
}
