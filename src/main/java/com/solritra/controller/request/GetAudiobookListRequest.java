/*
 * Describes a filtered, paged audiobook listing: any mix of author, narrator, publisher and genre
 * ids, one audiobook id to leave out, and three boolean price filters. Each constructor sets only
 * some fields and leaves the rest null. The boolean filters start false and can only be turned on
 * through their setters. Genre filtering is always held as a list, even when a single id is given.
 */
package com.solritra.controller.request;

import com.solritra.controller.model.Pagination;

import java.util.ArrayList;
import java.util.List;

public class GetAudiobookListRequest {

	private Integer authorId;
	private Integer narratorId;
	private Integer publisherId;
	private List<Integer> genreIdList;
	private Pagination pagination;
	private Integer excludeAudiobookId;

	private boolean onlyForCredit;
	private boolean onlyForFree;
	private boolean onlyOnSale;

	public GetAudiobookListRequest(Integer authorId, Integer narratorId, Integer publisherId, Integer excludeAudiobookId, Pagination pagination) {
		this.authorId = authorId;
		this.narratorId = narratorId;
		this.publisherId = publisherId;
		this.pagination = pagination;
		this.excludeAudiobookId = excludeAudiobookId;
	}

	/**
	 * Wraps a single genre id into a one-element list; with genreId null no list is created at
	 * all, so the field stays null rather than becoming an empty list or a list holding null.
	 */
	public GetAudiobookListRequest(Integer authorId, Integer narratorId, Integer publisherId, Integer genreId, Integer excludeAudiobookId, Pagination pagination) {
		this.authorId = authorId;
		this.publisherId = publisherId;
		this.narratorId = narratorId;
		this.excludeAudiobookId = excludeAudiobookId;
		if (genreId != null) {
			// Double-brace form: an anonymous ArrayList subclass whose instance initializer adds
			// the id, so genreId 7 gives [7].
			genreIdList = new ArrayList<Integer>() {
				{
					add(genreId);
				}
			};
		}
		this.pagination = pagination;
	}

	/**
	 * Delegates with author, narrator and publisher all null, so only genre, exclusion and
	 * pagination are set.
	 */
	public GetAudiobookListRequest(Integer genreId, Integer excludeAudiobookId, Pagination pagination) {

		this(null, null, null, genreId, excludeAudiobookId, pagination);
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to that list are seen through
	 * getGenreIdList.
	 */
	public GetAudiobookListRequest(List<Integer> genreIdList, Integer excludeAudiobookId, Pagination pagination) {
		this.genreIdList = genreIdList;
		this.pagination = pagination;
		this.excludeAudiobookId = excludeAudiobookId;
	}

	/**
	 * Leaves every id and the genre list null, so only paging is given.
	 */
	public GetAudiobookListRequest(Pagination pagination) {
		this.pagination = pagination;
	}

	public Integer getNarratorId() {
		return narratorId;
	}

	public void setNarratorId(Integer narratorId) {
		this.narratorId = narratorId;
	}

	public Integer getAuthorId() {
		return authorId;
	}

	public void setAuthorId(Integer authorId) {
		this.authorId = authorId;
	}

	public Integer getPublisherId() {
		return publisherId;
	}

	public void setPublisherId(Integer publisherId) {
		this.publisherId = publisherId;
	}

	public List<Integer> getGenreIdList() {
		return genreIdList;
	}

	public void setGenreIdList(List<Integer> genreIdList) {
		this.genreIdList = genreIdList;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

	public Integer getExcludeAudiobookId() {
		return excludeAudiobookId;
	}

	public void setExcludeAudiobookId(Integer excludeAudiobookId) {
		this.excludeAudiobookId = excludeAudiobookId;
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
