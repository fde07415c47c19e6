/*
 * Reads, filters and deletes library data through ActiveAndroid query builders; each method builds
 * a fresh Select or Delete and runs it at once, so calls share no state. Generic lookups paste a
 * column name into the SQL text and bind only the value as a parameter, and several of them
 * replace a null result with an empty list. Library listings join LibraryAudiobook to Audiobook
 * and share one set of filter and sort rules. Catalogue lookups join Author, Narrator or Bookmark
 * link rows and fold duplicates with DISTINCT or GROUP BY. Bulk changes run inside ActiveAndroid
 * transactions.
 */
package com.solritra.persistence;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.solritra.controller.enumeration.LibraryFilterType;
import com.solritra.controller.enumeration.LibrarySortType;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.BaseModel;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.Genre;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.persistence.model.Publisher;
import com.solritra.persistence.model.Review;
import com.solritra.persistence.model.UploadQueueItem;
import com.solritra.persistence.model.User;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.persistence.model.enumeration.DownloadStatus;
import com.solritra.persistence.model.enumeration.ProviderType;

import java.util.ArrayList;
import java.util.List;

public class LibraryDAO
{
    /**
     * Counts rows by loading every row of the table and taking the list size, so an empty table
     * gives 0.
     */
    public int getCount(Class clazz) {
        return new Select().from(clazz).execute().size();
    }

    /**
     * Looks a row up by its code column through the column overload, so it returns one match or
     * null.
     */
    public <T extends BaseModel> T get(Class<T> clazz, Integer code) {
        return get(clazz, "code", code);
    }

    /**
     * The column name goes into the SQL text, so it must be a real column of the mapped table;
     * only the value is bound to the ? placeholder. executeSingle keeps one row when several match
     * and returns null when none do.
     */
    public <T extends BaseModel> T get(Class<T> clazz, String column, Object value) {
        return new Select().from(clazz)
                .where(column.concat(" = ?"), value)
                .executeSingle();
    }

    /**
     * Returns every row of the table, unfiltered and with no declared order.
     */
    public <T extends BaseModel> List<BaseModel> getAll(Class<T> clazz) {
        return new Select().from(clazz).execute();
    }

    /**
     * Pages without an ORDER BY: for example, offset 20 with limit 10 skips 20 rows and returns up
     * to the next 10, in whatever order SQLite yields.
     */
    public <T extends BaseModel> List<BaseModel> getAll(Class<T> clazz, int offset, int limit) {
        return new Select()
                .from(clazz)
                .offset(offset)
                .limit(limit)
                .execute();
    }

    /**
     * The caller chooses the element type T, and nothing checks it against clazz, so a mismatched
     * T fails only when the elements are read.
     */
    public <T extends BaseModel> List<T> getAll(Class<? extends BaseModel> clazz, String column, Object value) {
        List<T> results = new Select()
                .from(clazz)
                .where(column.concat(" = ?"), value)
                .execute();

        // A null from execute becomes an empty list, so callers can iterate the result without a
        // null check.
        if (results != null) {
            return results;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * orderBy is a raw ORDER BY expression, such as "title DESC", and is inserted into the SQL as
     * given.
     */
    public <T extends BaseModel> List<BaseModel> getAll(Class<T> clazz, String orderBy) {
        List<BaseModel> results = new Select()
                .from(clazz)
                .orderBy(orderBy)
                .execute();

        if (results != null) {
            return results;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Equality filter plus a raw ORDER BY. For example, column "audiobook", value 5 and orderBy
     * "Id" list that audiobook's rows by Id.
     */
    public <T extends BaseModel> List<T> getAll(Class<? extends BaseModel> clazz, String column, Object value, String orderBy) {
        List<T> results = new Select()
                .from(clazz)
                .where(column.concat(" = ?"), value)
                .orderBy(orderBy)
                .execute();

        if (results != null) {
            return results;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Both conditions must hold (SQL AND). Both column names go into the SQL text, while both
     * values are bound.
     */
    public <T extends BaseModel> List<BaseModel> getAll(Class<T> clazz, String column, String column2, Object value, Object value2) {
        List<BaseModel> results = new Select()
                .from(clazz)
                .where(column.concat(" = ?"), value)
                .and(column2.concat(" = ?"), value2)
                .execute();

        if (results != null) {
            return results;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The same two-column AND filter with a raw ORDER BY clause added.
     */
    public <T extends BaseModel> List<BaseModel> getAll(Class<T> clazz, String column, String column2, Object value, Object value2, String orderBy) {
        List<BaseModel> results = new Select()
                .from(clazz)
                .where(column.concat(" = ?"), value)
                .and(column2.concat(" = ?"), value2)
                .orderBy(orderBy)
                .execute();

        if (results != null) {
            return results;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Matches rows whose column contains the value's text anywhere. The value "war" becomes the
     * pattern "%war%", which also matches "Warbreaker" because SQLite's LIKE ignores ASCII case. A
     * null value throws from toString, and any % or _ in the value acts as a wildcard.
     */
    public <T extends BaseModel> List<BaseModel> getAllLike(Class<T> clazz, String column, Object value) {
        List<BaseModel> results = new Select()
                .from(clazz)
                .where(column.concat(" LIKE ?"), "%".concat(value.toString()).concat("%"))
                .execute();

        if (results != null) {
            return results;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Lists library entries joined to their Audiobook, so filters and sorts can use columns from
     * both tables; DISTINCT drops duplicate rows from the join.
     */
    public <T extends BaseModel> List<LibraryAudiobook> getLibraryAudiobooks(DownloadStatus downloadStatus, boolean playing, LibrarySortType sortType, LibraryFilterType filterType) {
        From query = new Select()
                .distinct()
                .from(LibraryAudiobook.class)
                .as("LibraryAudiobook")
                .join(Audiobook.class)
                .as("Audiobook")
                .on("Audiobook.Id = LibraryAudiobook.audiobook");

        // A null downloadStatus leaves status unrestricted. The playing condition is added in
        // every case, so the result holds only entries whose playing flag equals the argument.
        if (downloadStatus != null) {
            query.where("LibraryAudiobook.downloadStatus = ?", downloadStatus);
        }
        query.and("LibraryAudiobook.playing = ?", playing);

        // Apply filters
        if (filterType != LibraryFilterType.ALL) {
            // A null filterType passes the ALL check but matches no branch, so it adds no
            // condition.
            if (filterType == LibraryFilterType.UNPLAYED) {
                // An entry counts as unplayed when it has no first play date or no stored
                // progress.
                query.and("(LibraryAudiobook.firstPlayDate IS NULL OR LibraryAudiobook.progress IS NULL)");
            } else if (filterType == LibraryFilterType.UNFINISHED) {
                query.and("LibraryAudiobook.completedDate IS NULL");
            } else if (filterType == LibraryFilterType.COMPLETED) {
                query.and("LibraryAudiobook.completedDate IS NOT NULL");
            } else if (filterType == LibraryFilterType.DOWNLOADED) {
                // This can repeat the status condition above. If a different downloadStatus was
                // passed, both conditions apply and no row can match.
                query.and("LibraryAudiobook.downloadStatus = ?", DownloadStatus.DOWNLOADED);
            } else if (filterType == LibraryFilterType.UPLOADED) {
                // Uploaded means the joined Audiobook's providerType is USER.
                query.and("Audiobook.providerType = ?", ProviderType.USER);
            }
        }

        // Apply sorts
        if (sortType == LibrarySortType.RECENT) {
            // Most recently updated entries come first.
            return query.orderBy("LibraryAudiobook.updateDate DESC").execute();
        } else if (sortType == LibrarySortType.TITLE) {
            // Sorts by title with a leading "The ", "A " or "An " removed; only the prefix test is
            // upper-cased. "The Hobbit" sorts as "Hobbit" and "An Echo" as "Echo", while "Anthem"
            // stays whole because no space follows its first letters.
            return query.orderBy("CASE WHEN UPPER(SUBSTR(Audiobook.title, 1, 4)) = 'THE ' THEN SUBSTR(Audiobook.title, 5) WHEN UPPER(SUBSTR(Audiobook.title, 1, 2)) = 'A ' THEN SUBSTR(Audiobook.title, 3) WHEN UPPER(SUBSTR(Audiobook.title, 1, 3)) = 'AN ' THEN SUBSTR(Audiobook.title, 4) ELSE Audiobook.title END ASC").execute();
        } else if (sortType == LibrarySortType.AUTHOR) {
            // AUTHOR and PROGRESS add no ORDER BY, so their rows come back in the order SQLite
            // produces.
            return query.execute();
        } else if (sortType == LibrarySortType.LENGTH) {
            // Shortest runtime comes first.
            return query.orderBy("Audiobook.runtime ASC").execute();
        } else if (sortType == LibrarySortType.PROGRESS) {
            return query.execute();
        } else if (sortType == LibrarySortType.PURCHASE_DATE) {
            // Newest library additions come first, by creationDate.
            return query.orderBy("LibraryAudiobook.creationDate DESC").execute();
        }

        // A sortType outside the listed values, including null, runs the query unsorted.
        return query.execute();
    }

    /**
     * Returns the first User row, or null when none is stored, the same read as the account DAO.
     */
    public User getUser() {
        return new Select().from(User.class).executeSingle();
    }

    /**
     * Finds the library entry whose audiobook column holds the given Audiobook id, or returns
     * null.
     */
    public LibraryAudiobook getLibraryAudiobook(Long audiobookId) {
        return new Select().from(LibraryAudiobook.class).where("audiobook = ?", audiobookId).executeSingle();
    }

    /**
     * Selects entries whose status is DOWNLOADING or PAUSED, using an OR of the two values; T is
     * unchecked, as in getAll.
     */
    public <T extends BaseModel> List<T> getLibraryAudiobooksToResumeDownload() {
        return new Select().from(LibraryAudiobook.class).where("downloadStatus = ?", DownloadStatus.DOWNLOADING).or("downloadStatus = ?", DownloadStatus.PAUSED).execute();
    }

    /**
     * Clears findawayDownloadRequestId on every entry that has one.
     */
    public void cleanAllDownloadIds() {
        List<LibraryAudiobook> libraryAudiobooks = new Select().from(LibraryAudiobook.class).where("findawayDownloadRequestId IS NOT NULL").execute();
        try
        {
            // If any save throws, setTransactionSuccessful is skipped, and endTransaction in the
            // finally block rolls back every save made so far.
            ActiveAndroid.beginTransaction();
            for (LibraryAudiobook audiobook : libraryAudiobooks)
            {
                audiobook.setFindawayDownloadRequestId(null);
                audiobook.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        }
        finally
        {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Returns one entry flagged as playing; if several are flagged, executeSingle keeps only one
     * of them.
     */
    public LibraryAudiobook getCurrentlyPlayingAudiobook() {
        return new Select().from(LibraryAudiobook.class).where("playing = ?", true).executeSingle();
    }

    /**
     * Bookmarks point at the Audiobook row, so the id comes from the entry's linked Audiobook; a
     * null entry or a missing link throws before anything is deleted.
     */
    public void deleteAllBookmarks(LibraryAudiobook audiobook) {
        new Delete().from(Bookmark.class).where("audiobook = ?", audiobook.getAudiobook().getId()).execute();
    }

    /**
     * Deletes every Chapter row that points at this audiobook's id.
     */
    public void deleteAllChapters(Audiobook audiobook) {
        new Delete().from(Chapter.class).where("audiobook = ?", audiobook.getId()).execute();
    }

    /**
     * Finds the library entry for a provider's audiobook id by joining through Audiobook; returns
     * null when that book has no library entry.
     */
    public LibraryAudiobook getLibraryAudiobooksByProviderId(String providerAudiobookId) {
        return new Select()
                .distinct()
                .from(LibraryAudiobook.class)
                .as("LibraryAudiobook")
                .join(Audiobook.class)
                .as("Audiobook")
                .on("Audiobook.Id = LibraryAudiobook.audiobook")
                .where("Audiobook.providerAudiobookId = ?", providerAudiobookId)
                .executeSingle();
    }

    /**
     * With downloadsOnly, the join to LibraryAudiobook keeps only books whose entry is DOWNLOADED
     * and sorts them by title. GROUP BY Audiobook.Id folds the duplicate rows the joins can
     * produce into one row per book.
     */
    public List<Audiobook> getAudiobooksByAuthor(Long authorId, boolean downloadsOnly) {
        if (downloadsOnly) {
            return new Select()
                    .from(Audiobook.class)
                    .as("Audiobook")
                    .join(LibraryAudiobook.class)
                    .as("LibraryAudiobook")
                    .on("Audiobook.Id = LibraryAudiobook.audiobook")
                    .join(AuthorAudiobook.class)
                    .as("AuthorAudiobook")
                    .on("AuthorAudiobook.audiobook = Audiobook.Id")
                    .where("AuthorAudiobook.author = ?", authorId)
                    .and("LibraryAudiobook.downloadStatus = ?", DownloadStatus.DOWNLOADED)
                    .orderBy("Audiobook.title")
                    .groupBy("Audiobook.Id")
                    .execute();
        } else {
            // Without downloadsOnly, every book linked to the author is returned, unsorted,
            // whether or not it has a library entry.
            return new Select()
                    .distinct()
                    .from(Audiobook.class)
                    .as("Audiobook")
                    .join(AuthorAudiobook.class)
                    .as("AuthorAudiobook")
                    .on("AuthorAudiobook.audiobook = Audiobook.Id")
                    .where("AuthorAudiobook.author = ?", authorId)
                    .groupBy("Audiobook.Id")
                    .execute();
        }
    }

    /**
     * Narrator version of getAudiobooksByAuthor, with the same downloadsOnly branch.
     */
    public List<Audiobook> getAudiobooksByNarrator(Long narratorId, boolean downloadsOnly) {
        if (downloadsOnly) {
            return new Select()
                    .from(Audiobook.class)
                    .as("Audiobook")
                    .join(LibraryAudiobook.class)
                    .as("LibraryAudiobook")
                    .on("Audiobook.Id = LibraryAudiobook.audiobook")
                    .join(NarratorAudiobook.class)
                    .as("NarratorAudiobook")
                    .on("NarratorAudiobook.audiobook = Audiobook.Id")
                    .where("NarratorAudiobook.narrator = ?", narratorId)
                    .and("LibraryAudiobook.downloadStatus = ?", DownloadStatus.DOWNLOADED)
                    .orderBy("Audiobook.title")
                    .groupBy("Audiobook.Id")
                    .execute();
        } else {
            // This branch relies on DISTINCT alone, with no GROUP BY and no ORDER BY.
            return new Select()
                    .distinct()
                    .from(Audiobook.class)
                    .as("Audiobook")
                    .join(NarratorAudiobook.class)
                    .as("NarratorAudiobook")
                    .on("NarratorAudiobook.audiobook = Audiobook.Id")
                    .where("NarratorAudiobook.narrator = ?", narratorId)
                    .execute();
        }
    }

    /**
     * Publisher is a column on Audiobook itself, so no link table is joined; only the
     * downloadsOnly branch joins LibraryAudiobook, to check for DOWNLOADED and sort by title.
     */
    public List<Audiobook> getAudiobooksByPublisher(Long publisherId, boolean downloadsOnly) {
        if (downloadsOnly) {
            return new Select()
                    .from(Audiobook.class)
                    .as("Audiobook")
                    .join(LibraryAudiobook.class)
                    .as("LibraryAudiobook")
                    .on("Audiobook.Id = LibraryAudiobook.audiobook")
                    .where("Audiobook.publisher = ?", publisherId)
                    .and("LibraryAudiobook.downloadStatus = ?", DownloadStatus.DOWNLOADED)
                    .orderBy("Audiobook.title")
                    .groupBy("Audiobook.Id")
                    .execute();
        } else {
            // The unqualified publisher column resolves to Audiobook, the only table in this
            // query.
            return new Select()
                    .distinct()
                    .from(Audiobook.class)
                    .as("Audiobook")
                    .where("publisher = ?", publisherId)
                    .execute();
        }
    }

    /**
     * Returns library entries that have at least one bookmark, with the same filter and sort
     * options as getLibraryAudiobooks.
     */
    public List<LibraryAudiobook> getAudiobooksWithBookmarks(boolean downloadsOnly, LibrarySortType sortType, LibraryFilterType filterType) {
        From query = new Select()
                .from(LibraryAudiobook.class)
                .as("LibraryAudiobook")
                .join(Audiobook.class)
                .as("Audiobook")
                .on("Audiobook.Id = LibraryAudiobook.audiobook")
                .join(Bookmark.class)
                .as("Bookmark")
                .on("Audiobook.Id = Bookmark.audiobook");

        // IS NOT also keeps bookmarks whose actionType is NULL, because in SQLite NULL IS NOT a
        // value is true; only ACTION_DELETE rows are dropped. So an entry whose bookmarks are all
        // marked for deletion leaves the list.
        query.where("Bookmark.actionType IS NOT ?", ActionType.ACTION_DELETE);
        if (downloadsOnly) {
            query.and("LibraryAudiobook.downloadStatus = ?", DownloadStatus.DOWNLOADED);
        }

        // Apply filters
        if (filterType != LibraryFilterType.ALL) {
            if (filterType == LibraryFilterType.UNPLAYED) {
                query.and("(LibraryAudiobook.firstPlayDate IS NULL OR LibraryAudiobook.progress IS NULL)");
            } else if (filterType == LibraryFilterType.UNFINISHED) {
                query.and("LibraryAudiobook.completedDate IS NULL");
            } else if (filterType == LibraryFilterType.COMPLETED) {
                query.and("LibraryAudiobook.completedDate IS NOT NULL");
            } else if (filterType == LibraryFilterType.DOWNLOADED) {
                query.and("LibraryAudiobook.downloadStatus = ?", DownloadStatus.DOWNLOADED);
            } else if (filterType == LibraryFilterType.UPLOADED) {
                query.and("Audiobook.providerType = ?", ProviderType.USER);
            }
        }

        // Apply sorts
        if (sortType == LibrarySortType.RECENT) {
            // orderBy is stored on the shared query object, so the final execute below sorts the
            // same way.
            query.orderBy("LibraryAudiobook.updateDate DESC").execute();
        } else if (sortType == LibrarySortType.TITLE) {
            query.orderBy("CASE WHEN UPPER(SUBSTR(Audiobook.title, 1, 4)) = 'THE ' THEN SUBSTR(Audiobook.title, 5) WHEN UPPER(SUBSTR(Audiobook.title, 1, 2)) = 'A ' THEN SUBSTR(Audiobook.title, 3) WHEN UPPER(SUBSTR(Audiobook.title, 1, 3)) = 'AN ' THEN SUBSTR(Audiobook.title, 4) ELSE Audiobook.title END ASC").execute();
        } else if (sortType == LibrarySortType.AUTHOR) {
            // no ordering applied
        } else if (sortType == LibrarySortType.LENGTH) {
            query.orderBy("Audiobook.runtime ASC").execute();
        } else if (sortType == LibrarySortType.PROGRESS) {
            // no ordering applied
        } else if (sortType == LibrarySortType.PURCHASE_DATE) {
            query.orderBy("LibraryAudiobook.creationDate DESC").execute();
        }

        // GROUP BY LibraryAudiobook.Id turns one row per bookmark into one row per entry; three
        // live bookmarks on a book still give a single result.
        return query.groupBy("LibraryAudiobook.Id").execute();
    }

    /**
     * Searches bookmarked entries by title fragment one page at a time, ordered by title; this
     * overload puts no actionType condition on bookmarks. SQL groups before applying LIMIT and
     * OFFSET, so offset 10 with limit 10 gives the second ten entries, not the second ten
     * bookmarks.
     */
    public List<LibraryAudiobook> getAudiobooksWithBookmarks(String title, int offset, int limit, boolean downloadsOnly) {
        From query = new Select()
                .from(LibraryAudiobook.class)
                .offset(offset)
                .limit(limit)
                .as("LibraryAudiobook")
                .join(Audiobook.class)
                .as("Audiobook")
                .on("Audiobook.Id = LibraryAudiobook.audiobook")
                .join(Bookmark.class)
                .as("Bookmark")
                .on("Audiobook.Id = Bookmark.audiobook")
                .where("Audiobook.title LIKE ?", "%".concat(title).concat("%"));

        if (downloadsOnly) {
            query.and("LibraryAudiobook.downloadStatus = ?", DownloadStatus.DOWNLOADED);
        }

        return query
                .orderBy("Audiobook.title")
                .groupBy("LibraryAudiobook.Id")
                .execute();
    }

    /**
     * Paged title search ordered by title. A null title throws from String.concat, and an empty
     * one gives the pattern "%%", which matches every non-null title.
     */
    public List<Audiobook> getAudiobooks(String title, int offset, int limit, boolean downloadsOnly) {
        if (downloadsOnly) {
            // downloadsOnly joins LibraryAudiobook, keeps DOWNLOADED entries and groups by entry
            // id.
            return new Select()
                    .from(Audiobook.class)
                    .offset(offset)
                    .limit(limit)
                    .as("Audiobook")
                    .join(LibraryAudiobook.class)
                    .as("LibraryAudiobook")
                    .on("Audiobook.Id = LibraryAudiobook.audiobook")
                    .where("Audiobook.title LIKE ?", "%".concat(title).concat("%"))
                    .and("LibraryAudiobook.downloadStatus = ?", DownloadStatus.DOWNLOADED)
                    .orderBy("Audiobook.title")
                    .groupBy("LibraryAudiobook.Id")
                    .execute();
        } else {
            // Here any audiobook whose title matches is eligible, with or without a library entry.
            return new Select()
                    .from(Audiobook.class)
                    .offset(offset)
                    .limit(limit)
                    .as("Audiobook")
                    .where("Audiobook.title LIKE ?", "%".concat(title).concat("%"))
                    .orderBy("Audiobook.title")
                    .execute();
        }
    }

    /**
     * Name search for any model class. The simple class name serves as the table alias and
     * qualifies a name column, so clazz must map to a table that has one. For Author with key
     * "tol", the condition becomes Author.name LIKE '%tol%', ordered by Author.name.
     */
    public <T extends BaseModel> List<T> get(Class<T> clazz, String key, int offset, int limit) {
        return new Select()
                .from(clazz)
                .offset(offset)
                .limit(limit)
                .as(clazz.getSimpleName())
                .where(clazz.getSimpleName().concat(".name LIKE ?"), "%".concat(key).concat("%"))
                .orderBy(clazz.getSimpleName().concat(".name"))
                .execute();
    }

    /**
     * Counts pending uploads by audiobook, not by file: GROUP BY audiobook_title gives one row per
     * title, so three pending files of one book and two of another count as 2.
     */
    public int getUploadQueueAudiobooksCount() {
        return new Select().distinct().from(UploadQueueItem.class).where("is_uploaded = ?", false).groupBy("audiobook_title").execute().size();
    }

    /**
     * Counts the pending files for one title; in the example above, the first book gives 3.
     */
    public int getFileCountForQueuedAudiobookUpload(String audiobookTitle) {
        return new Select().from(UploadQueueItem.class).where("audiobook_title = ?", audiobookTitle)
                .and("is_uploaded = ?", false)
                .execute()
                .size();
    }

    /**
     * Removes only pending items; rows with is_uploaded true stay.
     */
    public void deleteAllUploadQueueItems() {
        new Delete().from(UploadQueueItem.class).where("is_uploaded = ?", false).execute();
    }

    /**
     * Wipes the user's tables in one transaction, so all eleven deletes commit together once
     * setTransactionSuccessful and endTransaction run.
     */
    public void clearUserData() {
        ActiveAndroid.beginTransaction();
        // Every queue row is deleted here, uploaded or not, unlike in deleteAllUploadQueueItems.
        new Delete().from(UploadQueueItem.class).execute();
        new Delete().from(LibraryAudiobook.class).execute();
        new Delete().from(Audiobook.class).execute();
        new Delete().from(Author.class).execute();
        new Delete().from(Narrator.class).execute();
        new Delete().from(Genre.class).execute();
        new Delete().from(Publisher.class).execute();
        new Delete().from(Review.class).execute();
        new Delete().from(Bookmark.class).execute();
        new Delete().from(Chapter.class).execute();
        new Delete().from(User.class).execute();
        ActiveAndroid.setTransactionSuccessful();
        ActiveAndroid.endTransaction();
    }
}
