/*
 * One chapter of an audiobook, holding its part and chapter numbers, duration, download status and
 * download queue id. Deleting the audiobook cascades to its chapters. Audiobook.chapters loads
 * these rows and orders them by part and then chapter. The name helpers fill caller-supplied
 * format strings with the numbers, and equality and hashing use only code.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solritra.persistence.model.enumeration.DownloadStatus;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

@Table(name = "chapter")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Chapter extends BaseModel {
    /**
     * Unique with REPLACE on conflict, so saving a chapter with an existing code replaces that
     * row. The JSON "id" property fills it.
     */
    @Column(name = "code", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @JsonProperty("id")
    private Integer code;

    @Column(name = "chapterName")
    private String chapterName;

    @Column(name = "chapterNumber")
    private Integer chapterNumber;

    @Column(name = "partNumber")
    private Integer partNumber;

    @Column(name = "duration")
    private Long duration;

    /**
     * Audiobook.chapters looks up chapters through this column. Deleting the audiobook removes its
     * chapters.
     */
    @Column(name = "audiobook", onDelete = Column.ForeignKeyAction.CASCADE)
    private Audiobook audiobook;

    @Column(name = "downloadQueueId")
    @Getter
    @Setter
    private Long downloadQueueId;

    /**
     * New objects start as NOT_DOWNLOADED until a status is set.
     */
    @Column(name = "downloadStatus")
    private DownloadStatus downloadStatus = DownloadStatus.NOT_DOWNLOADED;

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getChapterNameWithPart(String chapterNameWithPart) {
        // The format receives the part first and the chapter second. For example, "Part %s,
        // Chapter %s" with part 2 and chapter 5 gives "Part 2, Chapter 5". A null number prints as
        // "null" because of String.valueOf(Object).
        return String.format(chapterNameWithPart, String.valueOf(this.getPartNumber()), String.valueOf(this.getChapterNumber()));
    }

    public String getChapterName(String chapterNameWithPart) {
        // Fills a single placeholder with the chapter number only, and the stored chapterName is
        // not used. For example, "Chapter %s" with chapter 5 gives "Chapter 5".
        return String.format(chapterNameWithPart, String.valueOf(this.getChapterNumber()));
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public Integer getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(Integer chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Integer getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(Integer partNumber) {
        this.partNumber = partNumber;
    }

    public Audiobook getAudiobook() {
        return audiobook;
    }

    public void setAudiobook(Audiobook audiobook) {
        this.audiobook = audiobook;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Chapter chapter = (Chapter) o;

        // this.code must be non-null or a NullPointerException is thrown. Because of the getClass
        // check, a Chapter never equals a Chapter_.
        return this.code.equals(chapter.code);
    }

    @Override
    public int hashCode() {
        int result = 0;
        // This reduces to code.hashCode(), which matches equals, and it throws when code is null.
        result = 31 * result + this.code.hashCode();
        return result;
    }
}
