/*
 * Describes a paged request for the items of one section, with optional genre and price filters
 * that only setters can turn on; the constructor sets just the section id and pagination.
 */
package com.solritra.controller.request;

import com.solritra.controller.model.Pagination;

import java.util.ArrayList;

public class GetSectionItemListRequest {

	private String sectionId;
	private Pagination pagination;
	/**
	 * Declared as concrete ArrayList, so setGenreIdList accepts no other List type; null until
	 * set.
	 */
	private ArrayList<Integer> genreIdList;
	/**
	 * These three flags default to false because nothing but their setters writes them.
	 */
	private boolean onlyForCredit;
	private boolean onlyForFree;
	private boolean onlyOnSale;
	/**
	 * Explicit false matches the boolean default; only setBrowseList changes it.
	 */
	private boolean browseList = false;

	public GetSectionItemListRequest(String sectionId, Pagination pagination) {
		super();
		this.sectionId = sectionId;
		this.pagination = pagination;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

	public ArrayList<Integer> getGenreIdList() {
		return genreIdList;
	}

	public void setGenreIdList(ArrayList<Integer> genreIdList) {
		this.genreIdList = genreIdList;
	}

	public boolean isBrowseList() {
		return browseList;
	}

	public void setBrowseList(boolean browseList) {
		this.browseList = browseList;
	}

	public boolean isOnlyForCredit() {
		return onlyForCredit;
	}

	public void setOnlyForCredit(boolean onlyForCredit) {
		this.onlyForCredit = onlyForCredit;
	}

	public boolean isOnlyForFree() {
		return onlyForFree;
	}

	public void setOnlyForFree(boolean onlyForFree) {
		this.onlyForFree = onlyForFree;
	}

	public boolean isOnlyOnSale() {
		return onlyOnSale;
	}

	public void setOnlyOnSale(boolean onlyOnSale) {
		this.onlyOnSale = onlyOnSale;
	}
}
