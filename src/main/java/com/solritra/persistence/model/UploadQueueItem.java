/*
 * Stores one file waiting to be uploaded, in upload_queue_item: its local path, an md5 value, the
 * title and chapter number it belongs to, and whether the upload has finished. It references no
 * other table; the audiobook is identified only by title text.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "upload_queue_item")
public class UploadQueueItem extends BaseModel {

    @Column(name = "file_path")
    private String filePath;

    @Column(name = "md5")
    private String md5;

    @Column(name = "audiobook_title")
    private String audiobookTitle;

    /**
     * A primitive int, so an unset chapter number reads as 0.
     */
    @Column(name = "chapter_number")
    private int chapterNumber;

    /**
     * Defaults to false, so a new item counts as not yet uploaded until setUploaded(true) is
     * called.
     */
    @Column(name = "is_uploaded")
    private boolean isUploaded;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getAudiobookTitle() {
        return audiobookTitle;
    }

    public void setAudiobookTitle(String audiobookTitle) {
        this.audiobookTitle = audiobookTitle;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(int chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

}
