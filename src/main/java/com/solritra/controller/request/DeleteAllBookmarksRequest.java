/*
 * Holds one library audiobook id naming the entry whose bookmarks are to be removed; the boxed
 * Integer may be null.
 */
package com.solritra.controller.request;

public class DeleteAllBookmarksRequest {

	private Integer libraryAudiobookId;

	public DeleteAllBookmarksRequest(Integer libraryAudiobookId) {
		super();
		this.libraryAudiobookId = libraryAudiobookId;
	}

	public Integer getLibraryAudiobookId() {
		return libraryAudiobookId;
	}

	public void setLibraryAudiobookId(Integer libraryAudiobookId) {
		this.libraryAudiobookId = libraryAudiobookId;
	}

}
