/*
 * Two chapter file layouts: one file per chapter, or several chapters per file.
 */
package com.solritra.persistence.model.enumeration;

public enum ChapterFileFormat {

	FILE_PER_CHAPTER,
	MULTI_CHAPTER_FILE

}
