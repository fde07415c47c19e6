package com.solritra.controller.response;

import com.solritra.controller.model.SectionItem;

import java.util.List;

public class GetSectionItemListResponse extends CatalogResponse {

  /**
   * One page of a section's items. It stays null until set.
   */
  private List<SectionItem> sectionItemList;

  public List<SectionItem> getSectionItemList() {
    return sectionItemList;
  }

  public void setSectionItemList(List<SectionItem> sectionItemList) {
    this.sectionItemList = sectionItemList;
  }

  public GetSectionItemListResponse() {
    super();
  }
}
