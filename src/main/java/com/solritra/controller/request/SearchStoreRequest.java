package com.solritra.controller.request;

import com.solritra.controller.model.Pagination;

/**
 * Keyword search over the store, with a main (audiobook) pagination and one each for authors,
 * narrators and publishers. Any pagination may be null. The constructor takes them in the order
 * the search screens pass them: narrators, publishers, audiobooks, authors.
 * AutocompleteStoreRequest passes the same five arguments.
 */
public class SearchStoreRequest {

	private String keyword;
	private Pagination pagination;
	private Pagination authorPagination;
	private Pagination narratorPagination;
	private Pagination publisherPagination;

	public SearchStoreRequest(String keyword, Pagination narratorPagination, Pagination publisherPagination, Pagination pagination, Pagination authorPagination) {
		super();
		this.keyword = keyword;
		this.pagination = pagination;
		this.authorPagination = authorPagination;
		this.narratorPagination = narratorPagination;
		this.publisherPagination = publisherPagination;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}

	public Pagination getAuthorPagination() {
		return authorPagination;
	}

	public void setAuthorPagination(Pagination authorPagination) {
		this.authorPagination = authorPagination;
	}

	public Pagination getNarratorPagination() {
		return narratorPagination;
	}

	public void setNarratorPagination(Pagination narratorPagination) {
		this.narratorPagination = narratorPagination;
	}

	public Pagination getPublisherPagination() {
		return publisherPagination;
	}

	public void setPublisherPagination(Pagination publisherPagination) {
		this.publisherPagination = publisherPagination;
	}

}
