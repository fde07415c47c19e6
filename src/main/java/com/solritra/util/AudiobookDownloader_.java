/*
 * Extends the AudiobookDownloader service so that its fields get filled and some of its calls run
 * on a fixed thread. onCreate first loads the error strings from resources and takes the shared
 * objects for reporting, library storage, logging, account, download control and the Otto bus.
 * Only then does it run the base onCreate. sendEvent and initAudioEngine are queued on the main
 * thread. Both reportError overloads, retrieveAudiobookDownloadUrl and initializeAudioEngine run
 * on the background executor. The two bus handlers forward unchanged, and intent(context) builds
 * the start intent for this class.
 */
package com.solritra.util;

import android.content.Context;
import android.content.res.Resources;

import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.DownloadController_;
import com.solritra.controller.LoggerController_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudiobookDownloadNextChapterEvent;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.LibraryAudiobook;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.DownloadEvent;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class AudiobookDownloader_
    extends AudiobookDownloader
{

    @Override
    public void onCreate() {
        // Fills the fields before the base onCreate runs, so that code finds the strings and
        // shared objects already set.
        init_();
        super.onCreate();
    }

    private void init_() {
        Resources resources_ = this.getResources();
        downloadError = resources_.getString(R.string.download_error);
        noSpaceLeft = resources_.getString(R.string.no_space_left);
        cantAccessDownloadDir = resources_.getString(R.string.cant_access_download_dir);
        contentNotFound = resources_.getString(R.string.content_not_found);
        chapterNotFound = resources_.getString(R.string.chapter_not_found);
        contentNotPartOfAccount = resources_.getString(R.string.content_not_part_of_account);
        userHaveNoPermission = resources_.getString(R.string.user_have_no_permission);
        accountHaveNoPermission = resources_.getString(R.string.account_have_no_permission);
        unexpectedErrorPlayingAudiobook = resources_.getString(R.string.unexpected_error_playing_audiobook);
        audioKeyError = resources_.getString(R.string.audio_key_error);
        networkError = resources_.getString(R.string.network_error);
        poorConnectionError = resources_.getString(R.string.poor_connection_error);
        unableToAcquireAudioFocus = resources_.getString(R.string.unable_to_acquire_audio_focus);
        errorRetrievingPlaylist = resources_.getString(R.string.error_retrieving_playlist);
        audioNotFound = resources_.getString(R.string.audio_not_found);
        unexpectedErrorDownloadingAudiobook = resources_.getString(R.string.unexpected_error_downloading_audiobook);
        errorDownloadingFile = resources_.getString(R.string.error_downloading_file);
        errorPausingDownload = resources_.getString(R.string.error_pausing_download);
        errorCancellingDownload = resources_.getString(R.string.error_cancelling_download);
        errorDeletingFiles = resources_.getString(R.string.error_deleting_files);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        loggerController = LoggerController_.getInstance_(this);
        accountController = AccountController_.getInstance_(this);
        downloadController = DownloadController_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
    }

    @Override
    void sendEvent(final Object event) {
        // Queues the base call on the main thread with no delay, so the base sendEvent always runs
        // there, whichever thread calls this method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AudiobookDownloader_.super.sendEvent(event);
            }

        }, 0L);
    }

    @Override
    void initAudioEngine(final String key) {
        // The base initAudioEngine also runs on the main thread, and the caller returns without
        // waiting for it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AudiobookDownloader_.super.initAudioEngine(key);
            }

        }, 0L);
    }

    @Override
    public void reportError(final String bookId, final String errorMessage) {
        // Runs the base method on the background executor, so the caller returns at once and gets
        // no result or exception back. The empty id and serial tie the task to no id or serial
        // queue, so it is not ordered against the other background calls.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AudiobookDownloader_.super.reportError(bookId, errorMessage);
                } catch (Throwable e) {
                    // A Throwable from the base call goes to the default uncaught-exception
                    // handler, so it is treated like a crash on the current thread rather than
                    // lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void reportError(final DownloadEvent event) {
        // Same background hand-off for the DownloadEvent overload; the base method reads the event
        // later, on another thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AudiobookDownloader_.super.reportError(event);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void retrieveAudiobookDownloadUrl(final LibraryAudiobook libraryAudiobook) {
        // The URL lookup runs off the main thread, and any failure reaches the uncaught-exception
        // handler as above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AudiobookDownloader_.super.retrieveAudiobookDownloadUrl(libraryAudiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void initializeAudioEngine(final Integer libraryAudiobookId, final boolean download) {
        // libraryAudiobookId and download are captured as they are and passed to the base method
        // once the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AudiobookDownloader_.super.initializeAudioEngine(libraryAudiobookId, download);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Subscribe
    @Override
    public void onConnectionChanged(ConnectionChangedEvent connectionChangedEvent) {
        super.onConnectionChanged(connectionChangedEvent);
    }

    @Subscribe
    @Override
    public void onAudiobookDownloadNextChapterEvent(AudiobookDownloadNextChapterEvent audiobookDownloadNextChapterEvent) {
        super.onAudiobookDownloadNextChapterEvent(audiobookDownloadNextChapterEvent);
    }

    /**
     * Starting the service through this builder targets this subclass, so the onCreate wiring and
     * thread routing above apply.
     */
    public static AudiobookDownloader_.IntentBuilder_ intent(Context context) {
        return new AudiobookDownloader_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, AudiobookDownloader_ .class);
        }

    }

}
