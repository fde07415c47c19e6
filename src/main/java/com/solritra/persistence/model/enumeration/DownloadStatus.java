/*
 * Four download states as plain constants: not downloaded, downloaded, downloading and paused.
 */
package com.solritra.persistence.model.enumeration;

public enum DownloadStatus {
	NOT_DOWNLOADED,
	DOWNLOADED,
	DOWNLOADING,
	PAUSED
}
