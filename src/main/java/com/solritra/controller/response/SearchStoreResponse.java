/*
 * Holds the results of a store search, one list per kind of result, each filled through its setter
 * when Jackson parses the body. SearchController returns it typed as CommonResponse, so callers
 * cast it back before reading any list.
 */
package com.solritra.controller.response;

import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.Publisher;

import java.util.List;

/**
 * Search results as four separate lists. AutocompleteSearchResponse adds nothing to it.
 */
public class SearchStoreResponse extends CommonResponse {

  /**
   * Each list stays null until set, so check it before use.
   */
  private List<Author> authorList;
  private List<Narrator> narratorList;
  private List<Audiobook> audiobookList;
  private List<Publisher> publisherList;

  public List<Author> getAuthorList() {
    return authorList;
  }

  public void setAuthorList(List<Author> authorList) {
    this.authorList = authorList;
  }

  public List<Narrator> getNarratorList() {
    return narratorList;
  }

  public void setNarratorList(List<Narrator> narratorList) {
    this.narratorList = narratorList;
  }

  public List<Audiobook> getAudiobookList() {
    return audiobookList;
  }

  public void setAudiobookList(List<Audiobook> audiobookList) {
    this.audiobookList = audiobookList;
  }

  public List<Publisher> getPublisherList() {
    return publisherList;
  }

  public void setPublisherList(List<Publisher> publisherList) {
    this.publisherList = publisherList;
  }

  /**
   * Being the only constructor, this argument-free one is what Jackson uses to create the object
   * before calling the setters.
   */
  public SearchStoreResponse() {
    super();
  }
}
