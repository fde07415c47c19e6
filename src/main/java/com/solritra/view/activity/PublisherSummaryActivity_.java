/*
 * Completes PublisherSummaryActivity by filling its fields, binding its views and rerouting some
 * of its calls to the right thread. onCreate first loads string resources, fetches shared
 * singleton helpers and reads two string extras from the launching intent, then runs the
 * superclass onCreate and finally inflates the layout. Each setContentView notifies onViewChanged,
 * which binds every view field by id, attaches click listeners that forward to superclass
 * handlers, and then calls afterViewsInjection. View-updating overrides post their superclass call
 * to the main thread, markAs runs on a background executor, and the event handlers are
 * re-annotated with @Subscribe for the Otto bus. The nested IntentBuilder_ builds the launch
 * intent with the same two extras and picks how to start it.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.mediarouter.app.MediaRouteButton;

import com.solritra.R;
import com.solritra.controller.LibraryController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudioVolumeChangedEvent;
import com.solritra.otto.events.AudiobookPlayerBindedEvent;
import com.solritra.otto.events.BookmarksModifiedEvent;
import com.solritra.otto.events.ChapterSelectedEvent;
import com.solritra.otto.events.ConnectedChromecast;
import com.solritra.otto.events.ConnectingChromecast;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.otto.events.CurrentlyPlayingAudiobookEvent;
import com.solritra.otto.events.ForwardBackUpdatedEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent;
import com.solritra.otto.events.LibraryAudiobookFinishedEvent;
import com.solritra.otto.events.PlaybackBufferingEvent;
import com.solritra.otto.events.PlaybackSpeedEvent;
import com.solritra.otto.events.SampleProgressEvent;
import com.solritra.otto.events.SampleStateEvent;
import com.solritra.otto.events.SleepTimerChangedEvent;
import com.solritra.otto.events.SleepTimerUpdatedEvent;
import com.solritra.otto.events.UpdateBookPagerEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.solritra.view.widget.CustomViewPager;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.PlayerState;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Final subclass that holds the injected helpers and implements the callbacks the view-binding
 * notifier and bean lookup need; its own overrides only delegate to PublisherSummaryActivity after
 * arranging the thread or the binding.
 */
@SuppressWarnings("ThrowableInstanceNeverThrown")
public final class PublisherSummaryActivity_
    extends PublisherSummaryActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects every listener registered while it is installed as the current notifier; the
     * setContentView overrides call notifyViewChanged on it, which is how onViewChanged gets run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Intent extra keys read by injectExtras_ and written by IntentBuilder_; a caller passing
     * extras by hand must use these exact keys or the fields stay unset.
     */
    public final static String AUDIOBOOK_TITLE_EXTRA = "audiobookTitle";
    public final static String PUBLISHER_SUMMARY_EXTRA = "publisherSummary";
    /**
     * Per-activity store keyed by class, filled through putBean and read through getBean; a type
     * that was never put comes back as null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the global current one, so the
        // registerOnViewChangedListener call inside init_, and any made during super.onCreate,
        // land in onViewChangedNotifier_ and not in whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the strings, helpers and extras already hold values
        // when the superclass onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so later registrations by other objects are not captured
        // by this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate returns, so views are bound and
        // afterViewsInjection runs after the superclass setup, not during it.
        setContentView(R.layout.activity_publish_summary);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Plain Activity.findViewById, which returns null for an id missing from the current
        // layout; onViewChanged therefore null-checks every view before attaching a listener.
        return findViewById(id);
    }

    /**
     * Fills non-view fields: localized strings from resources, shared helper instances, then the
     * intent extras; it also registers this activity for view-change callbacks on the notifier
     * installed in onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        chapterOf = resources_.getString(R.string.chapter_of);
        partAndChapter = resources_.getString(R.string.part_and_chapter);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        speed = resources_.getString(R.string.speed);
        connectingChromecast = resources_.getString(R.string.connecting_chromecast);
        // solriTra_ comes from getInstance() without a context; the other singletons are obtained
        // with this activity passed in.
        solriTra = solriTra_.getInstance();
        // Each getInstance_ call receives this activity as its context; whether the returned
        // object is shared between activities is decided inside those classes.
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryController = LibraryController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        // Run last, after every other field is set; getIntent is already valid at this point in
        // onCreate.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // After any content change, every registered listener rebinds, so calling a setContentView
        // variant again replaces the view fields, reattaches listeners and calls
        // afterViewsInjection again.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Same notification as the layout-id variant, for content supplied as a ready View with
        // layout parameters.
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        // Same notification for content supplied as a ready View without parameters.
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for starting this screen from any Context; the builder holds no fragment, so
     * startForResult goes through the activity or plain start branch.
     */
    public static PublisherSummaryActivity_.IntentBuilder_ intent(Context context) {
        return new PublisherSummaryActivity_.IntentBuilder_(context);
    }

    /**
     * Builder bound to a platform Fragment so results come back to that fragment's
     * onActivityResult.
     */
    public static PublisherSummaryActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PublisherSummaryActivity_.IntentBuilder_(fragment);
    }

    /**
     * Builder bound to an androidx Fragment; this one takes priority over the others in
     * startForResult.
     */
    public static PublisherSummaryActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PublisherSummaryActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> type) {
        // Unchecked cast of whatever was stored under type; putBean's signature keeps the stored
        // instance matching its key.
        return ((T) beans_.get(type));
    }

    @Override
    public <T> void putBean(Class<T> type, T instance) {
        beans_.put(type, instance);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds each view field to its id in the current layout, casting to the widget type the
        // superclass expects; an id absent from the layout leaves that field null rather than
        // failing.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        miniPlayer = ((RelativeLayout) hasViews.internalFindViewById(R.id.mini_player));
        miniPlayerAdditionalButtons = ((LinearLayout) hasViews.internalFindViewById(R.id.mini_player_additional_buttons));
        bookTitleMp = ((TextView) hasViews.internalFindViewById(R.id.book_title_mp));
        narratedByMp = ((TextView) hasViews.internalFindViewById(R.id.narrated_by_mp));
        progressMp = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_mp));
        coverMp = ((ImageView) hasViews.internalFindViewById(R.id.cover_mp));
        playPauseMp = ((ImageButton) hasViews.internalFindViewById(R.id.play_pause_mp));
        miniLoadingIndicator = ((ProgressBar) hasViews.internalFindViewById(R.id.mini_loading_indicator));
        chaptersMp = ((ImageButton) hasViews.internalFindViewById(R.id.chapters_mp));
        forwardMp = ((ImageButton) hasViews.internalFindViewById(R.id.forward_mp));
        replayMp = ((ImageButton) hasViews.internalFindViewById(R.id.replay_mp));
        addBookmarkMp = ((ImageButton) hasViews.internalFindViewById(R.id.add_bookmark_mp));
        card = ((RelativeLayout) hasViews.internalFindViewById(R.id.card));
        playerLogo = ((ImageView) hasViews.internalFindViewById(R.id.logo));
        playerBackground = ((View) hasViews.internalFindViewById(R.id.player_background));
        chapterProgress = ((SeekBar) hasViews.internalFindViewById(R.id.chapter_progress));
        booksPager = ((CustomViewPager) hasViews.internalFindViewById(R.id.cover_pager));
        playerHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.player_header));
        slidingLayout = ((SlidingUpPanelLayout) hasViews.internalFindViewById(R.id.sliding_layout));
        chapterView = ((TextView) hasViews.internalFindViewById(R.id.chapter));
        position = ((TextView) hasViews.internalFindViewById(R.id.position));
        length = ((TextView) hasViews.internalFindViewById(R.id.length));
        playbackSpeed = ((TextView) hasViews.internalFindViewById(R.id.playback_speed));
        playPause = ((ImageButton) hasViews.internalFindViewById(R.id.play_pause));
        loadingIndicator = ((ProgressBar) hasViews.internalFindViewById(R.id.loading_indicator));
        forward = ((ImageButton) hasViews.internalFindViewById(R.id.forward));
        replay = ((ImageButton) hasViews.internalFindViewById(R.id.replay));
        backChapter = ((ImageButton) hasViews.internalFindViewById(R.id.back_chapter));
        skipChapter = ((ImageButton) hasViews.internalFindViewById(R.id.skip_chapter));
        bookTitle = ((TextView) hasViews.internalFindViewById(R.id.book_title));
        bookAuthor = ((TextView) hasViews.internalFindViewById(R.id.book_author));
        more = ((ImageButton) hasViews.internalFindViewById(R.id.more));
        sleepTimerButton = ((ImageButton) hasViews.internalFindViewById(R.id.sleep_timer_button));
        volume = ((ImageButton) hasViews.internalFindViewById(R.id.volume));
        topPanel = ((FrameLayout) hasViews.internalFindViewById(R.id.top_panel));
        maxVolumeIcon = ((ImageButton) hasViews.internalFindViewById(R.id.max_volume_icon));
        volumeSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.volume_seek_bar));
        mediaRouteButton = ((MediaRouteButton) hasViews.internalFindViewById(R.id.media_route_button));
        cover = ((ImageView) hasViews.internalFindViewById(R.id.cover));
        sleepTimer = ((LinearLayout) hasViews.internalFindViewById(R.id.sleep_timer));
        sleepLeft = ((TextView) hasViews.internalFindViewById(R.id.sleep_left));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        timeLeft = ((TextView) hasViews.internalFindViewById(R.id.time_left));
        bookmarks = ((RelativeLayout) hasViews.internalFindViewById(R.id.bookmarks));
        bookmarksCountText = ((TextView) hasViews.internalFindViewById(R.id.bookmarks_count));
        chaptersButton = ((ImageButton) hasViews.internalFindViewById(R.id.chapters));
        addBookmark = ((ImageButton) hasViews.internalFindViewById(R.id.add_bookmark));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        scrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.scroll_view));
        text = ((TextView) hasViews.internalFindViewById(R.id.text));
        publisherSummaryLabel = ((TextView) hasViews.internalFindViewById(R.id.publisher_summary_label));
        // The back control has no field of its own; it is only looked up to attach its click
        // handler.
        View backView = hasViews.internalFindViewById(R.id.back);
        // Each listener is attached only when its view exists, so a layout without a given control
        // simply loses that action instead of throwing a NullPointerException.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onBackClicked();
                }

            });
        }
        // Only the bound field is used here, so if the layout lacks bookmarks its click handler is
        // skipped.
        if (bookmarks!= null) {
            bookmarks.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onClickViewBookmarks();
                }

            });
        }
        // The _mp-suffixed controls belong to the mini player and call separate handlers from
        // their full-player counterparts, such as onForwardMp versus onForward below.
        if (addBookmarkMp!= null) {
            addBookmarkMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onClickAddBookmarkMp();
                }

            });
        }
        if (chaptersMp!= null) {
            chaptersMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onChaptersMp();
                }

            });
        }
        // The chapter label doubles as a button, opening the same kind of chapter action as the
        // chapters buttons through its own handler.
        if (chapterView!= null) {
            chapterView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onChaptersLabelClick();
                }

            });
        }
        if (forward!= null) {
            forward.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onForward();
                }

            });
        }
        if (forwardMp!= null) {
            forwardMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onForwardMp();
                }

            });
        }
        // Tapping the speed text runs onPlaybackSpeedClick.
        if (playbackSpeed!= null) {
            playbackSpeed.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onPlaybackSpeedClick();
                }

            });
        }
        if (replay!= null) {
            replay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onReplay();
                }

            });
        }
        if (replayMp!= null) {
            replayMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onReplayMp();
                }

            });
        }
        // Chapter navigation buttons call superclass methods named like the fields themselves.
        if (backChapter!= null) {
            backChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.backChapter();
                }

            });
        }
        if (skipChapter!= null) {
            skipChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.skipChapter();
                }

            });
        }
        if (sleepTimerButton!= null) {
            sleepTimerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onSleepButtonClick();
                }

            });
        }
        if (volume!= null) {
            volume.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onVolumeClick();
                }

            });
        }
        if (more!= null) {
            more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.showOptions();
                }

            });
        }
        // Full-player and mini-player play/pause buttons are wired to different handlers.
        if (playPause!= null) {
            playPause.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onClickPlayPause();
                }

            });
        }
        if (playPauseMp!= null) {
            playPauseMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onClickPlayPauseMiniPlayer();
                }

            });
        }
        if (addBookmark!= null) {
            addBookmark.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onClickAddBookmark();
                }

            });
        }
        if (chaptersButton!= null) {
            chaptersButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PublisherSummaryActivity_.this.onChapters();
                }

            });
        }
        // Called only after every field above is bound and every listener attached, so the
        // superclass can rely on the views when it runs.
        afterViewsInjection();
    }

    /**
     * Copies the two string extras into audiobookTitle and publisherSummary; a field changes only
     * when its key is present, so a missing key keeps the previous value and a null extras bundle
     * leaves both untouched.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(AUDIOBOOK_TITLE_EXTRA)) {
                // containsKey is true even when the stored value is null, so an extra put as null
                // sets the field to null.
                audiobookTitle = ((String) extras_.getString(AUDIOBOOK_TITLE_EXTRA));
            }
            if (extras_.containsKey(PUBLISHER_SUMMARY_EXTRA)) {
                publisherSummary = ((String) extras_.getString(PUBLISHER_SUMMARY_EXTRA));
            }
        }
    }

    /**
     * Re-reads extras whenever the intent is replaced, so audiobookTitle and publisherSummary
     * follow the new intent; keys absent from it keep their old values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void showProgress(final String message) {
        // Hands the superclass call to UiThreadExecutor with zero delay so it runs on the main
        // thread; the call may happen after this method returns, so callers cannot expect the
        // progress view to be showing yet.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PublisherSummaryActivity_.super.showProgress(message);
            }

        }, 0L);
    }

    @Override
    void showError(final String message) {
        // Same main-thread handoff for error display, which lets a background task such as markAs
        // below report a failure.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PublisherSummaryActivity_.super.showError(message);
            }

        }, 0L);
    }

    @Override
    void sendEvent(final Object event) {
        // sendEvent is also moved to the main thread, so whatever the superclass does with the
        // event happens there, whichever thread called this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PublisherSummaryActivity_.super.sendEvent(event);
            }

        }, 0L);
    }

    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        // Mini-player loading touches views, so it is posted to the main thread like the other UI
        // updates.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PublisherSummaryActivity_.super.loadMiniPlayer(libraryAudiobook);
            }

        }, 0L);
    }

    @Override
    public void updatePlayback(final PlayerState state) {
        // Playback state changes can arrive from player callbacks on any thread; the superclass
        // update is always posted to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PublisherSummaryActivity_.super.updatePlayback(state);
            }

        }, 0L);
    }

    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState state, final long timeLeft_, final long duration, final long position_, final Chapter playingChapter, final int chapters) {
        // All seven values are captured as finals and passed unchanged to the superclass on the
        // main thread, so the time left, duration and position shown reflect the moment of the
        // call, not of execution.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PublisherSummaryActivity_.super.update(libraryAudiobook, state, timeLeft_, duration, position_, playingChapter, chapters);
            }

        }, 0L);
    }

    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        // Moves the superclass markAs off the calling thread onto BackgroundExecutor, which makes
        // it usable for storage work without blocking the main thread; because showProgress,
        // showError and sendEvent post to the main thread, they can be called from inside this
        // task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PublisherSummaryActivity_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    // Any failure is passed to the process-wide default uncaught-exception handler
                    // so it is not silently swallowed by the executor.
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
    public void onPlaybackSpeedEvent(PlaybackSpeedEvent playbackSpeedEvent) {
        super.onPlaybackSpeedEvent(playbackSpeedEvent);
    }

    /**
     * Sleep timer setting changes and periodic countdown updates arrive as separate event types
     * with separate handlers.
     */
    @Subscribe
    @Override
    public void onSleepTimerChanged(SleepTimerChangedEvent sleepTimerChangedEvent) {
        super.onSleepTimerChanged(sleepTimerChangedEvent);
    }

    @Subscribe
    @Override
    public void onSleepTimerUpdated(SleepTimerUpdatedEvent sleepTimerUpdatedEvent) {
        super.onSleepTimerUpdated(sleepTimerUpdatedEvent);
    }

    /**
     * Sample playback reports progress and state through two separate events.
     */
    @Subscribe
    @Override
    public void onSampleProgress(SampleProgressEvent sampleProgressEvent) {
        super.onSampleProgress(sampleProgressEvent);
    }

    @Subscribe
    @Override
    public void onBookmarksModified(BookmarksModifiedEvent bookmarksModifiedEvent) {
        super.onBookmarksModified(bookmarksModifiedEvent);
    }

    @Subscribe
    @Override
    public void onChapterSelected(ChapterSelectedEvent chapterSelectedEvent) {
        super.onChapterSelected(chapterSelectedEvent);
    }

    /**
     * Download status and finished-state events for library audiobooks go straight to the
     * superclass.
     */
    @Subscribe
    @Override
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent libraryAudiobookDownloadStatusEvent) {
        super.onLibraryAudiobookDownloadStatus(libraryAudiobookDownloadStatusEvent);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookFinished(LibraryAudiobookFinishedEvent libraryAudiobookFinishedEvent) {
        super.onLibraryAudiobookFinished(libraryAudiobookFinishedEvent);
    }

    @Subscribe
    @Override
    public void onForwardBackUpdated(ForwardBackUpdatedEvent forwardBackUpdatedEvent) {
        super.onForwardBackUpdated(forwardBackUpdatedEvent);
    }

    @Subscribe
    @Override
    public void onSampleState(SampleStateEvent sampleStateEvent) {
        super.onSampleState(sampleStateEvent);
    }

    /**
     * Delivered when the currently playing audiobook is reported, so the player UI can follow it.
     */
    @Subscribe
    @Override
    public void onCurrentlyPlaying(CurrentlyPlayingAudiobookEvent currentlyPlayingAudiobookEvent) {
        super.onCurrentlyPlaying(currentlyPlayingAudiobookEvent);
    }

    @Subscribe
    @Override
    public void onUpdateBooksPager(UpdateBookPagerEvent updateBookPagerEvent) {
        super.onUpdateBooksPager(updateBookPagerEvent);
    }

    /**
     * Bus handler delegating player-binding events to the superclass.
     */
    @Subscribe
    @Override
    public void onAudiobookPlayerBinded(AudiobookPlayerBindedEvent audiobookPlayerBindedEvent) {
        super.onAudiobookPlayerBinded(audiobookPlayerBindedEvent);
    }

    @Subscribe
    @Override
    public void onAudioVolumeChanged(AudioVolumeChangedEvent audioVolumeChangedEvent) {
        super.onAudioVolumeChanged(audioVolumeChangedEvent);
    }

    /**
     * Otto dispatches by parameter type, so this method receives ConnectingChromecast events
     * despite its name.
     */
    @Subscribe
    @Override
    public void updatePlayerState(ConnectingChromecast connectingChromecastEvent) {
        super.updatePlayerState(connectingChromecastEvent);
    }

    /**
     * Likewise selected by its ConnectedChromecast parameter, not by the method name.
     */
    @Subscribe
    @Override
    public void updateCastButtonColor(ConnectedChromecast connectedChromecastEvent) {
        super.updateCastButtonColor(connectedChromecastEvent);
    }

    /**
     * Buffering notifications also come from the bus and are forwarded unchanged.
     */
    @Subscribe
    @Override
    public void onPlaybackBufferingEvent(PlaybackBufferingEvent event) {
        super.onPlaybackBufferingEvent(event);
    }

    /**
     * Builds the launch intent for this activity; each constructor sets at most one of the two
     * fragment fields, which decides who receives the result in startForResult.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PublisherSummaryActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PublisherSummaryActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the intent's context while the fragment itself is
            // kept to start the activity, so the result is routed back to the fragment.
            super(fragment.getActivity(), PublisherSummaryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PublisherSummaryActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain follow-up calls, such as a transition animation,
            // against the same context.
            return new PostActivityStarter(context);
        }

        /**
         * Stores the title under AUDIOBOOK_TITLE_EXTRA, the key injectExtras_ reads; passing null
         * still adds the key, so the launched activity sets audiobookTitle to null.
         */
        public PublisherSummaryActivity_.IntentBuilder_ audiobookTitle(String audiobookTitle) {
            return super.extra(AUDIOBOOK_TITLE_EXTRA, audiobookTitle);
        }

        /**
         * Same for the summary under PUBLISHER_SUMMARY_EXTRA; returning the builder lets both
         * setters be chained before starting.
         */
        public PublisherSummaryActivity_.IntentBuilder_ publisherSummary(String publisherSummary) {
            return super.extra(PUBLISHER_SUMMARY_EXTRA, publisherSummary);
        }

    }

}
