package com.solritra.controller.response;

import com.solritra.persistence.model.Author;

public class GetAuthorResponse extends CatalogResponse {

  /**
   * The requested author. It stays null until set.
   */
  private Author author;

  public Author getAuthor() {
    return author;
  }

  public void setAuthor(Author author) {
    this.author = author;
  }

  public GetAuthorResponse() {
    super();
  }
}
