package com.solritra.controller.request;

/**
 * Carries only the id of the section to fetch.
 */
public class GetSectionRequest {

	private String sectionId;

	public GetSectionRequest(String sectionId) {
		super();
		this.sectionId = sectionId;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

}
