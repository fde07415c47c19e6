package com.solritra.controller.request;

/**
 * Marks a library audiobook as finished, or as not finished when the flag is false.
 */
public class MarkFinishedRequest {

	private Integer libraryAudiobookId;
	private boolean finished;

	public MarkFinishedRequest(Integer libraryAudiobookId, boolean finished) {
		super();
		this.libraryAudiobookId = libraryAudiobookId;
		this.finished = finished;
	}

	public Integer getLibraryAudiobookId() {
		return libraryAudiobookId;
	}

	public void setLibraryAudiobookId(Integer libraryAudiobookId) {
		this.libraryAudiobookId = libraryAudiobookId;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

}
