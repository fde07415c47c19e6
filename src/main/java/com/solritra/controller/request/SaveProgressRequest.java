/*
 * Reports a position, chapter id and library audiobook id together with a report time.
 */
package com.solritra.controller.request;

import java.util.Date;

public class SaveProgressRequest {

	/**
	 * The position and both ids are primitives, so they can never be null and must be given as
	 * numbers; only reportTime can be null.
	 */
	private long position;
	private int libraryAudiobookId;
	private Date reportTime;
	private int chapterId;

	public SaveProgressRequest(long position, int libraryAudiobookId, Date reportTime, int chapterId) {
		this.position = position;
		this.libraryAudiobookId = libraryAudiobookId;
		this.reportTime = reportTime;
		this.chapterId = chapterId;
	}

	public long getPosition() {
		return position;
	}

	/**
	 * Takes an int that widens to the long field, so positions above Integer.MAX_VALUE can only
	 * come from the constructor.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public int getLibraryAudiobookId() {
		return libraryAudiobookId;
	}

	public void setLibraryAudiobookId(int libraryAudiobookId) {
		this.libraryAudiobookId = libraryAudiobookId;
	}

	public Date getReportTime() {
		return reportTime;
	}

	public void setReportTime(Date reportTime) {
		this.reportTime = reportTime;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

}
