/*
 * Lists the section contexts to fetch, tagged with a platform.
 */
package com.solritra.controller.request;

import com.solritra.controller.enumeration.Context;
import com.solritra.controller.enumeration.SectionPlatform;

import java.util.ArrayList;
import java.util.List;

public class GetSectionListRequest {

	private List<Context> sectionContextList;
	/**
	 * Defaults to ANDROID; neither constructor changes it, so only setSectionPlatform can.
	 */
	private SectionPlatform sectionPlatform = SectionPlatform.ANDROID;

	/**
	 * Starts a fresh mutable list with just this context, so more can be added via
	 * getSectionContextList.
	 */
	public GetSectionListRequest(Context sectionContext) {
		this.sectionContextList = new ArrayList<Context>();
		this.sectionContextList.add(sectionContext);
	}

	/**
	 * Keeps the caller's list, not a copy.
	 */
	public GetSectionListRequest(List<Context> sectionContextList) {
		this.sectionContextList = sectionContextList;
	}

	public List<Context> getSectionContextList() {
		return sectionContextList;
	}

	public void setSectionContextList(List<Context> sectionContextList) {
		this.sectionContextList = sectionContextList;
	}

	public SectionPlatform getSectionPlatform() {
		return sectionPlatform;
	}

	public void setSectionPlatform(SectionPlatform sectionPlatform) {
		this.sectionPlatform = sectionPlatform;
	}
}
