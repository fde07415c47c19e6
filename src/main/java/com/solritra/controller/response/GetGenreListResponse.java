package com.solritra.controller.response;

import com.solritra.persistence.model.Genre;

import java.util.List;

/**
 * Shared by getGenreList and getSubgenreList.
 */
public class GetGenreListResponse extends CatalogResponse {

  /**
   * Jackson fills it with an ArrayList, so callers may insert into it. It stays null until set.
   */
  private List<Genre> genreList;

  public List<Genre> getGenreList() {
    return genreList;
  }

  public void setGenreList(List<Genre> genreList) {
    this.genreList = genreList;
  }

  public GetGenreListResponse() {
    super();
  }
}
