/*
 * A saved bookmark: a position, an optional note and an update date, tied to a chapter and an
 * audiobook. The action type and sync flag inherited from BaseCachedModel let Audiobook.bookmarks
 * hide entries that are pending deletion. Equality and hashing use only code.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@Table(name = "bookmark")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Bookmark extends BaseCachedModel {
    /**
     * Unique with REPLACE on conflict, so saving a bookmark whose code already exists overwrites
     * that row. The JSON "id" property maps here.
     */
    @Column(name = "code", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @JsonProperty("id")
    private Integer code;

    @Column(name = "position")
    private Long position;

    @Column(name = "note")
    private String note;

    /**
     * When the referenced chapter row is deleted, its bookmarks are deleted with it.
     */
    @Column(name = "chapter", onDelete = Column.ForeignKeyAction.CASCADE)
    private Chapter chapter;

    @Column(name = "updateDate")
    private Date updateDate;

    /**
     * Audiobook.bookmarks queries by this column, and deleting the audiobook deletes its
     * bookmarks.
     */
    @Column(name = "audiobook", onDelete = Column.ForeignKeyAction.CASCADE)
    private Audiobook audiobook;

    /**
     * The stored column name differs from the field name, so queries must use the column name
     * exactly as written.
     */
    @Column(name = "libraryAudibookCode")
    private Integer libraryAudiobookCode;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Audiobook getAudiobook() {
        return audiobook;
    }

    public void setAudiobook(Audiobook audiobook) {
        this.audiobook = audiobook;
    }

    public Integer getLibraryAudiobookCode() {
        return libraryAudiobookCode;
    }

    public void setLibraryAudiobookCode(Integer libraryAudiobookCode) {
        this.libraryAudiobookCode = libraryAudiobookCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Bookmark bookmark = (Bookmark) o;

        // A bookmark with a null code equals only itself, so bookmarks without codes never match
        // each other.
        return this.code != null && this.code.equals(bookmark.code);
    }

    @Override
    public int hashCode() {
        // A null code hashes to 0, which is consistent with equals because such bookmarks equal
        // only themselves.
        return this.code != null ? this.code.hashCode() : 0;
    }

}
