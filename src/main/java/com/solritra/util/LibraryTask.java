/*
 * Keeps the locally stored audiobook library in step with the server and tracks which audiobook is
 * playing. refreshLibrary first pushes cached offline changes through syncCachedData. It then
 * fetches a "STORED" list, whose matching local entries are deleted, and a full or since-last-sync
 * list, whose entries go through save. Finally it calls refreshCurrentlyPlayingLibraryAudiobook.
 * The last-sync time lives in shared preferences and bounds the next incremental fetch, results
 * are posted on the event bus, and the player service bound in afterInjection receives the playing
 * audiobook once it has connected.
 */
package com.solritra.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.IBinder;

import com.activeandroid.ActiveAndroid;
import com.solritra.controller.CacheController;
import com.solritra.controller.LibraryController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.request.GetLibraryAudiobookListRequest;
import com.solritra.controller.response.GetCurrentlyPlayingAudiobookResponse;
import com.solritra.controller.response.GetLibraryAudiobookListResponse;
import com.solritra.solriTra;
import com.solritra.otto.OttoBus;
import com.solritra.otto.events.AudiobookLibrarySizeEvent;
import com.solritra.otto.events.CurrentlyPlayingAudiobookEvent;
import com.solritra.otto.events.LibrarySyncedEvent;
import com.solritra.otto.events.OfflineSynchronizedEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.Genre;
import com.solritra.persistence.model.GenreAudiobook;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.Publisher;
import com.solritra.persistence.model.Review;
import com.solritra.persistence.model.enumeration.DownloadStatus;
import com.solritra.persistence.model.enumeration.Status;
import com.solritra.player.AudiobookPlayer;
import com.solritra.player.AudiobookPlayer_;

import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Singleton scope gives one instance, so the isSyncing flag, the player reference and the
 * currently playing entry are shared by all code that injects this bean.
 */
@EBean(scope = EBean.Scope.Singleton)
public class LibraryTask {

    @App
    solriTra solriTra;

    @Bean
    CacheController cacheController;

    @Bean
    LibraryController libraryController;

    @Bean
    LibraryDAO libraryDAO;

    @Bean
    OttoBus bus;

    /**
     * Last entry marked as playing by refreshCurrentlyPlayingLibraryAudiobook; it is null until a
     * local lookup finds one.
     */
    LibraryAudiobook currentlyPlayingAudiobook;

    /**
     * Assigned only when the player service connects and null before that, so code that uses it
     * checks for null first.
     */
    AudiobookPlayer audiobookPlayer;

    ServiceConnection serviceConnection;

    /**
     * True while syncCachedData runs; volatile so that writes from stopSyncCachedData and from
     * background threads are visible to each other.
     */
    private volatile boolean isSyncing;

    @AfterInject
    void afterInjection() {
        Intent intent = AudiobookPlayer_.intent(solriTra).get();
        // The connection casts the binder to the local binder to reach the player service object
        // directly; the disconnect callback leaves the last reference in place.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AudiobookPlayer.LocalBinder binder = (AudiobookPlayer.LocalBinder) service;
                audiobookPlayer = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE starts the player service if needed, but binding completes later, so
        // audiobookPlayer can still be null right after this call.
        solriTra.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks the server which audiobook is playing, moves the local playing flag from the old entry
     * to the matching local entry, and hands that entry to the player. The method runs on the
     * caller's thread and does nothing if the response is missing or unsuccessful.
     */
    public void refreshCurrentlyPlayingLibraryAudiobook() {
        GetCurrentlyPlayingAudiobookResponse getCurrentlyPlayingAudiobookResponse = (GetCurrentlyPlayingAudiobookResponse) libraryController.getCurrentlyPlayingAudiobook();
        if (getCurrentlyPlayingAudiobookResponse != null && getCurrentlyPlayingAudiobookResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
            LibraryAudiobook previouslyPlayingAudiobook = libraryDAO.getCurrentlyPlayingAudiobook();
            // Looked up by the server's code; if that book is not stored locally this is null and
            // no flag is changed.
            currentlyPlayingAudiobook = libraryDAO.get(LibraryAudiobook.class, getCurrentlyPlayingAudiobookResponse.getLibraryAudiobook().getCode());
            // The codes are compared as ints because != on two Integer objects compares identity.
            // For example, with previous code 12 and current code 40, entry 12 is unmarked and
            // entry 40 is marked.
            if (previouslyPlayingAudiobook != null && currentlyPlayingAudiobook != null && previouslyPlayingAudiobook.getCode().intValue() != currentlyPlayingAudiobook.getCode().intValue()) {
                previouslyPlayingAudiobook.setPlaying(false);
                try {
                    // A constraint failure is swallowed so that the new entry is still marked as
                    // playing.
                    previouslyPlayingAudiobook.save();
                } catch (SQLiteConstraintException e) {
                }
            }
            if (currentlyPlayingAudiobook != null) {
                currentlyPlayingAudiobook.setPlaying(true);
                try {
                    currentlyPlayingAudiobook.save();
                } catch (SQLiteConstraintException e) {
                }
            }
            // The player update and the event need both a connected service and a local entry;
            // without the service the flags are stored but no event is posted.
            if (audiobookPlayer != null && currentlyPlayingAudiobook != null) {
                audiobookPlayer.setCurrentlyPlayingAudiobook(currentlyPlayingAudiobook);
                sendEvent(new CurrentlyPlayingAudiobookEvent(currentlyPlayingAudiobook, true));
            }
        }
    }

    @Background
    public void refreshLibrary(boolean fullRefresh) {
        // Cached offline edits are pushed before the server lists are fetched; if another sync is
        // already running, this call returns at once and the refresh continues.
        syncCachedData();

        Pagination pagination = new Pagination();
        pagination.setPageNumber(1);
        // A single page of Integer.MAX_VALUE entries fetches the whole list in one request.
        pagination.setPageSize(Integer.MAX_VALUE);
        pagination.setSortField(SortField.TITLE);

        SharedPreferences preferences = solriTra.getSharedPreferences("com.solriTra.PREFERENCES", 0);
        // The value is 0 when no sync date has been stored yet, which forces a full fetch.
        long millis = preferences.getLong("com.solriTra.MODIFIED_DATE", 0);

        // get all DELETED library audiobooks
        GetLibraryAudiobookListRequest getDeletedLibraryAudiobookListRequest = new GetLibraryAudiobookListRequest(pagination, "STORED");
        // The fetch is incremental only when a stored date exists and fullRefresh is false; millis
        // of 0 or fullRefresh of true sends no modified-since bound.
        if (millis != 0 && !fullRefresh) {
            getDeletedLibraryAudiobookListRequest.setModifiedSince(new Date(millis));
        }

        GetLibraryAudiobookListResponse getDeletedLibraryAudiobookListResponse = (GetLibraryAudiobookListResponse) libraryController.getLibraryAudiobookList(getDeletedLibraryAudiobookListRequest);
        if (getDeletedLibraryAudiobookListResponse != null && getDeletedLibraryAudiobookListResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
            // All deletions share one transaction; if a delete throws, setTransactionSuccessful is
            // skipped and endTransaction rolls every deletion back.
            ActiveAndroid.beginTransaction();
            try {
                for (LibraryAudiobook libraryAudiobook : getDeletedLibraryAudiobookListResponse.getLibraryAudiobookList()) {
                    // Entries that are not stored locally are skipped.
                    LibraryAudiobook existingLibraryAudiobook = libraryDAO.get(LibraryAudiobook.class, libraryAudiobook.getCode());
                    if (existingLibraryAudiobook != null) {
                        existingLibraryAudiobook.delete();
                    }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }

        // get all NON-DELETED library audiobooks
        GetLibraryAudiobookListRequest getLibraryAudiobookListRequest = new GetLibraryAudiobookListRequest(pagination, null, null);
        if (millis != 0 && !fullRefresh) {
            getLibraryAudiobookListRequest.setModifiedSince(new Date(millis));
        }

        GetLibraryAudiobookListResponse getLibraryAudiobookListResponse = (GetLibraryAudiobookListResponse) libraryController.getLibraryAudiobookList(getLibraryAudiobookListRequest);
        if (getLibraryAudiobookListResponse != null && getLibraryAudiobookListResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
            // A missing list is reported as a failed sync with library size 0, and the
            // stored date is left as it was.
            if (getLibraryAudiobookListResponse.getLibraryAudiobookList() != null) {
                SharedPreferences.Editor preferencesEditor;
                preferencesEditor = preferences.edit();
                // The modified date from this response becomes the lower bound for the next
                // incremental refresh.
                preferencesEditor.putLong("com.solriTra.MODIFIED_DATE", getLibraryAudiobookListResponse.getModifiedDate().getTime());
                preferencesEditor.apply();

                // All saves are committed together, so an exception in any save rolls back the
                // whole batch.
                ActiveAndroid.beginTransaction();
                try {
                    for (LibraryAudiobook libraryAudiobook : getLibraryAudiobookListResponse.getLibraryAudiobookList()) {
                        save(libraryAudiobook);
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                // The size is the count of library audiobooks stored locally after this sync.
                sendEvent(new AudiobookLibrarySizeEvent(libraryDAO.getCount(LibraryAudiobook.class)));
                sendEvent(new LibrarySyncedEvent(LibrarySyncedEvent.Status.SUCCESS));
            } else {
                sendEvent(new AudiobookLibrarySizeEvent(0));
                sendEvent(new LibrarySyncedEvent(LibrarySyncedEvent.Status.ERROR));
            }
        } else {
            // A failed or missing response is reported the same way as a missing list.
            sendEvent(new AudiobookLibrarySizeEvent(0));
            sendEvent(new LibrarySyncedEvent(LibrarySyncedEvent.Status.ERROR));
        }
        // Runs after every outcome, including errors, so the playing state is always refreshed.
        refreshCurrentlyPlayingLibraryAudiobook();
    }

    /**
     * The task id lets stopSyncCachedData cancel these tasks.
     */
    @Background(id = "sync_cached_data")
    public void syncCachedDataAsynchronously() {
        syncCachedData();
    }

    private void syncCachedData() {
        // The flag is checked and set under one lock, so only one caller proceeds; a concurrent
        // caller returns at once and posts no OfflineSynchronizedEvent.
        synchronized (this) {
            if (isSyncing) {
                return;
            }
            isSyncing = true;
        }
        try {
            cacheController.syncReviews();
            cacheController.syncProgress();
            cacheController.syncBookmarks();
            cacheController.syncLibraryAudiobooks();

            // Posted only when all four sync calls return without throwing.
            sendEvent(new OfflineSynchronizedEvent());
        } finally {
            // Cleared in finally so that an exception does not block later syncs.
            isSyncing = false;
        }
    }

    /**
     * Clearing the flag lets a new sync start at once. cancelAll with true also interrupts running
     * tasks, but only tasks started through syncCachedDataAsynchronously carry this id; the sync
     * called inside refreshLibrary does not.
     */
    public void stopSyncCachedData() {
        isSyncing = false;
        BackgroundExecutor.cancelAll("sync_cached_data", true); /* Interrupt the tasks */
    }

    /**
     * Merges one server entry and its object graph into the local store. An existing entry is
     * deleted if the incoming status is not ACTIVE. It is left untouched if it has any download
     * status other than NOT_DOWNLOADED. Otherwise its audiobook is replaced while its local flags
     * are kept. Null input is ignored.
     */
    public void save(LibraryAudiobook libraryAudiobook) {
        if (libraryAudiobook == null) {
            return;
        }
        // Default flags for an entry that is not stored yet.
        DownloadStatus downloadStatus = DownloadStatus.NOT_DOWNLOADED;
        boolean isPlaying = false;
        boolean askToStreamOrDownload = true;

        LibraryAudiobook existingLibraryAudiobook = libraryDAO.get(LibraryAudiobook.class, libraryAudiobook.getCode());
        if (existingLibraryAudiobook != null) {
            // A non-active incoming entry removes the local one, and nothing from the server copy
            // is saved.
            if (libraryAudiobook.getStatus() != Status.ACTIVE) {
                existingLibraryAudiobook.delete();
                return;
            } else if (existingLibraryAudiobook.getDownloadStatus() != DownloadStatus.NOT_DOWNLOADED) {
                return;
            }
            // Local flags are carried over so that a re-sync does not reset playing or prompt
            // state.
            isPlaying = existingLibraryAudiobook.isPlaying();
            downloadStatus = existingLibraryAudiobook.getDownloadStatus();
            askToStreamOrDownload = existingLibraryAudiobook.isAskToStreamOrDownload();
            // The old audiobook row is removed before the incoming graph is saved in its place.
            existingLibraryAudiobook.getAudiobook().delete();
        }

        Audiobook audiobook = libraryAudiobook.getAudiobook();
        Publisher publisher = audiobook.getPublisher();
        // A publisher already stored under the same code is renamed and reused, and the audiobook
        // is pointed at that stored row.
        if (publisher != null) {
            Publisher existingPublisher = libraryDAO.get(Publisher.class, publisher.getCode());
            if (existingPublisher != null) {
                existingPublisher.setName(publisher.getName());
                existingPublisher.save();
                publisher = existingPublisher;
                audiobook.setPublisher(publisher);
            }
            publisher.save();
        }

        Review review = libraryAudiobook.getReview();
        if (review != null) {
            Review existingReview = libraryDAO.get(Review.class, review.getCode());
            // An existing review with the same code is deleted, and the incoming review is saved
            // in its place.
            if (existingReview != null) {
                existingReview.delete();
            }
            review.save();
        }

        // The audiobook is saved before the bookmarks, chapters, progress and join rows that
        // reference it.
        audiobook.save();

        boolean hasBookmarks = libraryAudiobook.getBookmarkList() != null;
        if (hasBookmarks) {
            for (Bookmark bookmark : libraryAudiobook.getBookmarkList()) {
                bookmark.setAudiobook(audiobook);
                bookmark.save();
            }
        }

        if (audiobook.getChapterList() != null) {
            for (Chapter chapter : audiobook.getChapterList()) {
                chapter.setAudiobook(audiobook);
                chapter.save();
                if (hasBookmarks) {
                    for (Bookmark bookmark : libraryAudiobook.getBookmarkList()) {
                        // Bookmarks are matched to chapters by code; for example, a bookmark that
                        // refers to chapter code 7 is linked to the saved chapter 7 and saved
                        // again.
                        if (bookmark.getChapter().getCode().equals(chapter.getCode())) {
                            bookmark.setChapter(chapter);
                            bookmark.save();
                        }
                    }
                }
            }
        }
        Progress progress = libraryAudiobook.getProgress();
        if (progress != null) {
            // The progress chapter is replaced by the saved chapter with the same code; if no
            // chapter matches, the received reference is kept.
            if (progress.getChapter() != null) {
                for (Chapter chapter : audiobook.getChapterList()) {
                    if (chapter.getCode().equals(progress.getChapter().getCode())) {
                        progress.setChapter(chapter);
                    }
                }
            }
            progress.save();
            libraryAudiobook.setProgress(progress);
        }

        if (audiobook.getGenreList() != null) {
            for (Genre genre : audiobook.getGenreList()) {
                // A genre already stored under the same code is updated and reused, and one join
                // row is saved for each genre in the list.
                Genre existingGenre = libraryDAO.get(Genre.class, genre.getCode());
                if (existingGenre != null) {
                    existingGenre.setParentGenreName(genre.getParentGenreName());
                    existingGenre.setParentGenreId(genre.getParentGenreId());
                    existingGenre.setName(genre.getName());
                    existingGenre.save();
                    genre = existingGenre;
                }
                genre.save();
                new GenreAudiobook(genre, audiobook).save();
            }
        }

        if (audiobook.getAuthorList() != null) {
            for (Author author : audiobook.getAuthorList()) {
                // An author already stored is updated and reused, and one join row is written per
                // author.
                Author existingAuthor = libraryDAO.get(Author.class, author.getCode());
                if (existingAuthor != null) {
                    existingAuthor.setName(author.getName());
                    existingAuthor.setBio(author.getBio());
                    existingAuthor.save();
                    author = existingAuthor;
                }
                author.save();
                new AuthorAudiobook(author, audiobook).save();
            }
        }

        if (audiobook.getNarratorList() != null) {
            for (Narrator narrator : audiobook.getNarratorList()) {
                // A narrator already stored is renamed and reused, and one join row is written per
                // narrator.
                Narrator existingNarrator = libraryDAO.get(Narrator.class, narrator.getCode());
                if (existingNarrator != null) {
                    existingNarrator.setName(narrator.getName());
                    existingNarrator.save();
                    narrator = existingNarrator;
                }
                narrator.save();
                new NarratorAudiobook(narrator, audiobook).save();
            }
        }

        // The preserved or default flags are applied last, and the entry is saved after everything
        // it references.
        libraryAudiobook.setPlaying(isPlaying);
        libraryAudiobook.setDownloadStatus(downloadStatus);
        libraryAudiobook.setAskToStreamOrDownload(askToStreamOrDownload);
        libraryAudiobook.save();
    }


    /**
     * Posts to the bus on the caller's thread; the subclass overrides this to deliver events on
     * the UI thread.
     */
    void sendEvent(final Object event) {
        bus.post(event);
    }
}
