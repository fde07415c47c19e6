/*
 * A subclass of AudiobookPlayer that fills in the parent's resources and collaborators and moves
 * selected methods onto other threads. onCreate first loads the error strings and fetches the DAO,
 * controllers, event bus and reporter instances, then runs the parent's onCreate, which can rely
 * on them. Event sending and audio engine setup or reset are posted to the main thread. Playback
 * URL lookup, error reporting, progress saving, server updates, marking and engine initialization
 * run on a background executor. Each wrapper returns at once, so none of its work is done when the
 * call returns.
 */
package com.solritra.player;

import android.content.Context;
import android.content.res.Resources;

import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.DownloadController_;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.LoggerController_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.CastPlaybackStatusUpdate;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.util.LocalyticsReporter_;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.PlaybackEvent;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class AudiobookPlayer_
    extends AudiobookPlayer
{

    /**
     * Returns a builder whose intents target this class, for starting the service from a given
     * Context.
     */
    public static AudiobookPlayer_.IntentBuilder_ intent(Context context) {
        return new AudiobookPlayer_.IntentBuilder_(context);
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate so that the parent's setup finds the strings and
        // collaborators already assigned; swapping the two calls would leave them null during that
        // setup.
        init_();
        super.onCreate();
    }

    private void init_() {
        // Each string comes from this service's Resources under its own id, and each collaborator
        // comes from its class's getInstance_ with this service as the Context.
        Resources resources_ = getResources();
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
        errorPreparingPlayer = resources_.getString(R.string.error_preparing_player);
        noCurrentContent = resources_.getString(R.string.no_current_content);
        noCurrentChapter = resources_.getString(R.string.no_current_chapter);
        unableConnectChromecast = resources_.getString(R.string.unable_connect_chromecast);
        libraryDAO = LibraryDAO_.getInstance_(this);
        loggerController = LoggerController_.getInstance_(this);
        libraryController = LibraryController_.getInstance_(this);
        accountController = AccountController_.getInstance_(this);
        downloadController = DownloadController_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
    }

    @Override
    void sendEvent(final Object objToBeEvented) {
        // Posts the parent's sendEvent to the main thread with zero delay and an empty id. It runs
        // on a later pass of the main loop, after this method has returned, even when called from
        // that thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AudiobookPlayer_.super.sendEvent(objToBeEvented);
            }
        }
        , 0L);
    }

    @Override
    void initAudioEngine(final String sessionKey) {
        // Engine setup is handed to the main thread the same way; the session key is captured in
        // the Runnable, and the engine is not ready when this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AudiobookPlayer_.super.initAudioEngine(sessionKey);
            }
        }
        , 0L);
    }

    @Override
    public void resetAudioEngine() {
        // Reset is also queued on the main thread. Posts with equal delay run in the order queued,
        // so a reset requested after initAudioEngine runs after it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AudiobookPlayer_.super.resetAudioEngine();
            }
        }
        , 0L);
    }

    @Override
    void retrieveAudiobookPlaybackUrl(final LibraryAudiobook libraryAudiobook, final Chapter chapter, final Long startPosition) {
        // Looks up the playback URL off the main thread. The task has zero delay and an empty id
        // and serial, so it is neither grouped for cancellation nor serialized with other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AudiobookPlayer_.super.retrieveAudiobookPlaybackUrl(libraryAudiobook, chapter, startPosition);
                } catch (final Throwable exception) {
                    // Routes any Throwable from the background work to the default uncaught
                    // exception handler, the same handler used for an uncaught exception on any
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    @Override
    public void reportError(final PlaybackEvent event) {
        // Error reporting also runs in the background with the same failure routing, so the
        // caller's thread is not held up by it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AudiobookPlayer_.super.reportError(event);
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    @Override
    void saveProgress() {
        // The parent method takes no arguments, so it reads the player's state when the task runs,
        // not when this call is made.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AudiobookPlayer_.super.saveProgress();
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    @Override
    void sendCurrentPlayingAudiobookToServer(final Integer libraryAudiobookId) {
        // The id is captured exactly as passed; a null Integer reaches the parent unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AudiobookPlayer_.super.sendCurrentPlayingAudiobookToServer(libraryAudiobookId);
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    @Override
    void markAs(final Integer libraryAudiobookId, final boolean finished) {
        // Both the id and the finished flag are captured in the task for the background call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AudiobookPlayer_.super.markAs(libraryAudiobookId, finished);
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    @Override
    public void initializeAudioEngine(final LibraryAudiobook libraryAudiobook, final Chapter chapter, final Long startPosition) {
        // Engine initialization runs in the background, with the audiobook, chapter and start
        // position passed through as given.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AudiobookPlayer_.super.initializeAudioEngine(libraryAudiobook, chapter, startPosition);
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        }
        );
    }

    @Override
    @Subscribe
    public void onCastPlaybackStatusUpdate(CastPlaybackStatusUpdate status) {
        super.onCastPlaybackStatusUpdate(status);
    }

    /**
     * An intent builder bound to this class; its type parameter lets chained builder calls keep
     * returning this builder type.
     */
    public static class IntentBuilder_
        extends ServiceIntentBuilder<AudiobookPlayer_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, AudiobookPlayer_.class);
        }

    }

}
