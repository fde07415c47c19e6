package com.solritra.controller.response;

import com.solritra.controller.model.Section;

import java.util.List;

public class GetSectionListResponse extends CatalogResponse {

  /**
   * Sections in the order the server sends them. It stays null until set.
   */
  private List<Section> sectionList;

  public List<Section> getSectionList() {
    return sectionList;
  }

  public void setSectionList(List<Section> sectionList) {
    this.sectionList = sectionList;
  }

  public GetSectionListResponse() {
    super();
  }
}
