/*
 * Stores one entry of a user's library in the library_audiobook table, linking an Audiobook to its
 * listening Progress, an optional Review, its download state and its dates. Listening figures come
 * from Progress: getTimeListenedTo walks the audiobook's chapters, and getPercentageOfCompletion
 * and getTimeLeft build on that total. compareTo orders entries by the static SORT_TYPE, which
 * every instance shares, so changing it changes every later sort. Sorting by author queries the
 * database for each entry compared. Identity in equals and hashCode rests only on code.
 */
package com.solritra.persistence.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.solritra.controller.enumeration.LibrarySortType;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.enumeration.DownloadStatus;
import com.solritra.persistence.model.enumeration.Status;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Date;
import java.util.List;

@Table(name = "library_audiobook")
@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryAudiobook extends BaseCachedModel implements Comparable<LibraryAudiobook> {

    /**
     * Read on every compareTo call, so set it before sorting and leave it unchanged while a sort
     * runs. Any value other than PROGRESS or AUTHOR makes all entries compare as equal.
     */
    public static LibrarySortType SORT_TYPE = LibrarySortType.PROGRESS;

    /**
     * Server id, read from the JSON field "id". The column is unique with REPLACE, so saving
     * another row with the same code replaces the stored row instead of failing.
     */
    @Column(index = true, name = "code", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @JsonProperty("id")
    private Integer code;

    @Column(name = "updateDate")
    private Date updateDate;

    @Column(name = "creationDate")
    private Date creationDate;

    @Column(name = "firstPlayDate")
    private Date firstPlayDate;

    @Column(name = "completedDate")
    private Date completedDate;

    @Column(name = "playing")
    private boolean playing;

    @Column(name = "downloadStatus")
    private DownloadStatus downloadStatus = DownloadStatus.NOT_DOWNLOADED;

    @Column(name = "askToStreamOrDownload")
    private boolean askToStreamOrDownload = true;

    @Column(name = "findawayDownloadRequestId")
    private String findawayDownloadRequestId;

    @Column(name = "providerLicenseId")
    private String providerLicenseId;

    @Column(name = "status")
    private Status status;

    @Column(name = "downloadQueueId")
    private Long downloadQueueId;

    public Long getDownloadQueueId() {
        return downloadQueueId;
    }

    public void setDownloadQueueId(Long downloadQueueId) {
        this.downloadQueueId = downloadQueueId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getProviderLicenseId() {
        return providerLicenseId;
    }

    public void setProviderLicenseId(String providerLicenseId) {
        this.providerLicenseId = providerLicenseId;
    }

    public boolean isAskToStreamOrDownload() {
        return askToStreamOrDownload;
    }

    public void setAskToStreamOrDownload(boolean askToStreamOrDownload) {
        this.askToStreamOrDownload = askToStreamOrDownload;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    /**
     * Deleting the referenced Progress row sets this column to null. After that the listening time
     * reads as 0, and compareTo treats the entry as having no progress.
     */
    @Column(name = "progress", onDelete = Column.ForeignKeyAction.SET_NULL, onUpdate = Column.ForeignKeyAction.CASCADE)
    private Progress progress;

    public Progress getProgress() {
        return progress;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public Date getFirstPlayDate() {
        return firstPlayDate;
    }

    public void setFirstPlayDate(Date firstPlayDate) {
        this.firstPlayDate = firstPlayDate;
    }

    public Date getCompletedDate() {
        return completedDate;
    }

    public void setCompletedDate(Date completedDate) {
        this.completedDate = completedDate;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Deleting the Audiobook deletes this entry as well. Most derived values read through this
     * field, so it must be set before comparing entries or computing times.
     */
    @Column(name = "audiobook", onDelete = Column.ForeignKeyAction.CASCADE)
    private Audiobook audiobook;

    public Audiobook getAudiobook() {
        return audiobook;
    }

    public void setAudiobook(Audiobook audiobook) {
        this.audiobook = audiobook;
    }

    /**
     * Deleting the Review clears this reference and keeps the library entry.
     */
    @Column(name = "review", onDelete = Column.ForeignKeyAction.SET_NULL)
    private Review review;

    public Review getReview() {
        return review;
    }

    public void setReview(Review review) {
        this.review = review;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    @JsonProperty("bookmarkList")
    private List<Bookmark> bookmarkList;

    public List<Bookmark> getBookmarkList() {
        return bookmarkList;
    }

    public void setBookmarkList(List<Bookmark> bookmarkList) {
        this.bookmarkList = bookmarkList;
    }


    @Column(name = "md5")
    private String md5;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFindawayDownloadRequestId() {
        return findawayDownloadRequestId;
    }

    public void setFindawayDownloadRequestId(String findawayDownloadRequestId) {
        this.findawayDownloadRequestId = findawayDownloadRequestId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LibraryAudiobook that = (LibraryAudiobook) o;

        // Compares only code, which keeps it consistent with hashCode; both methods need code to
        // be set.
        return code.equals(that.code);

    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public int compareTo(LibraryAudiobook another) {
        // PROGRESS order: unfinished entries (no completedDate) come before finished ones. Next,
        // entries with progress come before those without, and the higher completion comes first.
        // Equal percentages fall back to update dates, and entries with no progress on either side
        // go by title. Example: A at 40% and B at 75%, both unfinished, gives B first.
        if (SORT_TYPE == LibrarySortType.PROGRESS) {
            Date d1 = completedDate;
            Date d2 = another.getCompletedDate();
            if (d1 != null && d2 == null) {
                return 1;
            }
            if (d1 == null && d2 != null) {
                return -1;
            }

            // Reached when both entries have a completedDate or neither does.
            if (progress != null && another.progress != null) {
                if (getPercentageOfCompletion() > another.getPercentageOfCompletion())
                    return -1;

                if (getPercentageOfCompletion() < another.getPercentageOfCompletion())
                    return 1;

                // Percentages are equal here, so the later updateDate comes first. A missing
                // updateDate comes last, and equal dates compare as equal.
                Date date1 = getUpdateDate();
                Date date2 = another.getUpdateDate();
                if (date1 == null || date2 == null)
                    return date1 == date2 ? 0 : (date1 == null ? 1 : -1);

                return date2.compareTo(date1);
            } else if (progress != null) {
                return -1;
            } else if (another.progress != null) {
                return 1;
            }
            // Reached only when neither entry has progress. It needs both audiobooks to be set,
            // and String.compareTo is case-sensitive.
            return audiobook.getTitle().compareTo(another.getAudiobook().getTitle());
        } else if (SORT_TYPE == LibrarySortType.AUTHOR) {
            // Each comparison calls getAuthorName twice, and each call runs its own query.
            String str1 = getAuthorName();
            String str2 = another.getAuthorName();

            String[] arr1 = str1.split(" ");
            String[] arr2 = str2.split(" ");

            String s1 = arr1.length > 1 ? arr1[arr1.length - 1] : "";
            String s2 = arr2.length > 1 ? arr2[arr2.length - 1] : "";
            if (!s1.equalsIgnoreCase(s2)) {
                str1 = s1;
                str2 = s2;
            }

            return str1.compareTo(str2);
        }

        return 0;
    }

    /**
     * Loads the AuthorAudiobook links whose audiobook column matches this audiobook's id and sorts
     * them by their natural order. Returns the first author name that is not "Not Yet Available"
     * in any letter case. Returns "" when there are no links or only that placeholder name.
     */
    public String getAuthorName() {
        LibraryDAO dao = new LibraryDAO();
        List<AuthorAudiobook> authorAudiobooks = dao.getAll(AuthorAudiobook.class, "audiobook", audiobook.getId());
        Collections.sort(authorAudiobooks);

        if (authorAudiobooks.size() > 0) {
            for (AuthorAudiobook ab : authorAudiobooks) {
                String name = ab.getAuthor().getName();
                if (!name.equalsIgnoreCase("Not Yet Available")) {
                    return name;
                }
            }
        }
        return "";
    }

    /**
     * Example: 1800 listened out of a runtime of 3600 gives 50.0. The units are those of
     * getRuntime and the chapter durations.
     */
    private double getPercentageOfCompletion() {
        return getTimeListenedTo() * 100.0 / audiobook.getRuntime();
    }

    /**
     * Returns 0 if there is no progress or no current chapter. Otherwise it adds the duration of
     * each chapter before the current one (a lower part, or the same part with a lower or equal
     * chapter number). It then adds the position within the current chapter and returns as soon as
     * it reaches that chapter.
     */
    public long getTimeListenedTo() {
        if (progress == null)
            return 0;

        Chapter currentChapter = progress.getChapter();
        if (currentChapter == null)
            return 0;

        long totalSum = 0;
        if (!audiobook.chapters().isEmpty()) {
            for (int i = 0; i < audiobook.chapters().size(); i++) {
                Chapter tmpChapter = audiobook.chapters().get(i);
                // Example: chapters (1,1)=600 and (1,2)=900 with current chapter (1,3) at 120
                // gives 600 + 900 + 120 = 1620. The early return means chapters listed after the
                // current one are never examined.
                if (tmpChapter.getPartNumber() < currentChapter.getPartNumber() || (tmpChapter.getPartNumber().intValue() == currentChapter.getPartNumber().intValue() && tmpChapter.getChapterNumber() <= currentChapter.getChapterNumber())) {
                    if (!tmpChapter.getChapterNumber().equals(currentChapter.getChapterNumber())
                            || !tmpChapter.getPartNumber().equals(currentChapter.getPartNumber())) {
                        totalSum += tmpChapter.getDuration();
                    } else {
                        totalSum += progress.getPosition();
                        return totalSum;
                    }
                }
            }
        }

        // Reached if the current chapter is not in the list; the position is then left out, and
        // only the earlier chapters are summed.
        return totalSum;
    }

    public long getTimeLeft() {
        // Clamped at 0 when recorded listening exceeds the runtime. For example, 3700 listened of
        // 3600 gives 0, not -100.
        long result = audiobook.getRuntime() - getTimeListenedTo();
        if (result < 0)
            result = 0;

        return result;
    }

    private int downloadProgress;

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

}
