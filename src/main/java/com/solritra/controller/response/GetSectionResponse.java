package com.solritra.controller.response;

import com.solritra.controller.model.Section;

public class GetSectionResponse extends CatalogResponse {

  /**
   * The requested section. It stays null until set.
   */
  private Section section;

  public Section getSection() {
    return section;
  }

  public void setSection(Section section) {
    this.section = section;
  }

  public GetSectionResponse() {
    super();
  }
}
