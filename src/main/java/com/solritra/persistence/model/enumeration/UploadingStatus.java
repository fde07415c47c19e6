/*
 * Upload progress states, each mapped to display text that toString returns. The text for
 * AUDIOBOOKS_UPLOADED holds a %d placeholder, so the count must be filled in with String.format.
 */
package com.solritra.persistence.model.enumeration;

public enum UploadingStatus {

	NO_STATUS(""),
	SCANNING("Scanning..."),
	UPLOADING("Uploading..."),
	NO_AUDIOBOOKS_FOUND("No Audiobooks were found on this device!"),
	AUDIOBOOKS_UPLOADED("%d Audiobooks uploaded!");

	private final String status;

	private UploadingStatus(final String status) {
		this.status = status;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return status;
	}

}
