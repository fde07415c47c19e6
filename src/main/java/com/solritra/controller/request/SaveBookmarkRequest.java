/*
 * Describes one bookmark: a position, a chapter id, an optional note and the id of the library
 * audiobook it belongs to.
 */
package com.solritra.controller.request;

public class SaveBookmarkRequest {

	private Long position;
	private Integer chapterId;
	private String note;
	private Integer libraryAudiobookId;

	/**
	 * Every argument is boxed, so any of them may be null; the constructor stores them as given,
	 * in the order position, chapter, note, library audiobook.
	 */
	public SaveBookmarkRequest(Long position, Integer chapterId, String note, Integer libraryAudiobookId) {
		this.position = position;
		this.chapterId = chapterId;
		this.note = note;
		this.libraryAudiobookId = libraryAudiobookId;
	}

	public Long getPosition() {
		return position;
	}

	public void setPosition(Long position) {
		this.position = position;
	}

	public Integer getChapterId() {
		return chapterId;
	}

	public void setChapterId(Integer chapterId) {
		this.chapterId = chapterId;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Integer getLibraryAudiobookId() {
		return libraryAudiobookId;
	}

	public void setLibraryAudiobookId(Integer libraryAudiobookId) {
		this.libraryAudiobookId = libraryAudiobookId;
	}
}
