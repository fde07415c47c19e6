/*
 * Records where listening stands in one book: a chapter, a position inside that chapter, and the
 * time of the last update, stored in the progress table. LibraryAudiobook references it and adds
 * the position to the durations of earlier chapters to get total time listened.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

@Table(name = "progress")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Progress extends BaseCachedModel {

    /**
     * Read from JSON "id". The column is unique with REPLACE, so a saved row with an existing code
     * replaces the old row.
     */
    @Column(index = true, name = "code", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @JsonProperty("id")
    private Integer code;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
    }

    /**
     * Deleting the referenced Chapter deletes this row as well.
     */
    @Column(name = "chapter", onDelete = Column.ForeignKeyAction.CASCADE)
    private Chapter chapter;

    @Column(name = "position")
    private Long position;

    @Column(name = "updateDate")
    private Date updateDate;

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Returns the library entries whose progress column points at this row, looked up through
     * getMany on that column.
     */
    public List<LibraryAudiobook> items() {
        return getMany(LibraryAudiobook.class, "progress");
    }

}
