/*
 * Completes the bookmark search screen at runtime: onCreate resolves strings, fetches shared
 * helper instances and reads the search text from the intent, after which setContentView fires
 * onViewChanged to bind views, attach click handlers and call afterViewsInjection. The loadData
 * and markAs overrides run their parent bodies on a background executor, while updateUi, the
 * player updates and the message helpers are passed to the main thread, so the bookmark query runs
 * off the main thread and its result reaches the adapter on it. Bus handlers are redeclared with
 * @Subscribe, and IntentBuilder_ starts the screen with its search text.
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
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.LibraryController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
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
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchBookmarkResultsActivity_ extends SearchBookmarkResultsActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra key written by IntentBuilder_.textToSearch and read by injectExtras_; if the key is
     * absent, the field keeps its default of null.
     */
    public final static String TEXT_TO_SEARCH_EXTRA = "textToSearch";
    /**
     * Owned by this activity; onCreate installs it as the current notifier so that listeners
     * registered during creation, this activity included, are told when the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity store for getBean and putBean, keyed by class, so each class holds at most one
     * bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be put back once creation is done, leaving
        // whichever notifier was current before unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate and before the layout is set, so this activity is
        // registered as a view listener and libraryDAO and textToSearch are filled before
        // afterViewsInjection reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // After this restore, further registrations go to the previous notifier rather than this
        // activity's own.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the old notifier is restored; the override below notifies
        // this activity's own notifier, which calls onViewChanged and, through it,
        // afterViewsInjection.
        setContentView(R.layout.activity_search_bookmark_results);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong class fails with ClassCastException at the
        // explicit cast in onViewChanged, and an id missing from the layout yields null.
        return (T) findViewById(id);
    }

    /**
     * Fills every non-view field; it is called only from onCreate, while this activity's notifier
     * is current.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Registers on whichever notifier is current, which onCreate has just set to this
        // activity's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Strings are read once from the current resources and kept in inherited fields.
        chapterOf = resources_.getString(R.string.chapter_of);
        partAndChapter = resources_.getString(R.string.part_and_chapter);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        speed = resources_.getString(R.string.speed);
        connectingChromecast = resources_.getString(R.string.connecting_chromecast);
        // Shared helper instances are obtained here, before any view exists, so libraryDAO is
        // ready when afterViewsInjection passes it to the adapter.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryController = LibraryController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        // Runs last, so textToSearch is known before the toolbar title is set from it.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for building the launch intent from an activity or other context, a framework
     * fragment, or a support fragment; the fragment forms let startForResult deliver the result to
     * that fragment.
     */
    public static SearchBookmarkResultsActivity_.IntentBuilder_ intent(Context context) {
        return new SearchBookmarkResultsActivity_.IntentBuilder_(context);
    }

    public static SearchBookmarkResultsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SearchBookmarkResultsActivity_.IntentBuilder_(fragment);
    }

    public static SearchBookmarkResultsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SearchBookmarkResultsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored for the class; the cast is unchecked and relies on
        // putBean's typed signature.
        return ((T) (beans_.get(beanClass)));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        // A second bean for the same class replaces the first.
        beans_.put(beanClass, bean);
    }

    /**
     * Looks up every view this screen and its inherited player use. Any id the inflated layout
     * lacks gives null, so each click handler below is attached only when its view exists.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // layout is handed to the BookmarksAdapter that afterViewsInjection creates.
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
        playerBackground = hasViews.internalFindViewById(R.id.player_background);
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
        // list and toolbar are the two views this screen's own code uses; they are bound here,
        // before afterViewsInjection reads them at the end of this method.
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // back is used only for its click handler and is not kept in a field.
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back != null) {
            view_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchBookmarkResultsActivity_.this.onBackClicked();
                }
            });
        }
        // Each handler only forwards to a method of this activity, so a button's behaviour lives
        // in that method, not in this wiring.
        if (bookmarks!= null) {
            bookmarks.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onClickViewBookmarks();
                }

            });
        }
        if (addBookmarkMp!= null) {
            addBookmarkMp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onClickAddBookmarkMp();
                }

            });
        }
        if (chaptersMp!= null) {
            chaptersMp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onChaptersMp();
                }

            });
        }
        if (chapterView!= null) {
            chapterView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onChaptersLabelClick();
                }

            });
        }
        if (forward!= null) {
            forward.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onForward();
                }

            });
        }
        if (forwardMp!= null) {
            forwardMp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onForwardMp();
                }

            });
        }
        if (playbackSpeed!= null) {
            playbackSpeed.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onPlaybackSpeedClick();
                }

            });
        }
        if (replay!= null) {
            replay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onReplay();
                }

            });
        }
        if (replayMp!= null) {
            replayMp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onReplayMp();
                }

            });
        }
        if (backChapter!= null) {
            backChapter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.backChapter();
                }

            });
        }
        if (skipChapter!= null) {
            skipChapter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.skipChapter();
                }

            });
        }
        if (sleepTimerButton!= null) {
            sleepTimerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onSleepButtonClick();
                }

            });
        }
        if (volume!= null) {
            volume.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onVolumeClick();
                }

            });
        }
        if (more!= null) {
            more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.showOptions();
                }

            });
        }
        if (playPause!= null) {
            playPause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onClickPlayPause();
                }

            });
        }
        if (playPauseMp!= null) {
            playPauseMp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onClickPlayPauseMiniPlayer();
                }

            });
        }
        if (addBookmark!= null) {
            addBookmark.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onClickAddBookmark();
                }

            });
        }
        if (chaptersButton!= null) {
            chaptersButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View viewParam) {
                    SearchBookmarkResultsActivity_.this.onChapters();
                }

            });
        }
        // Runs after all views and handlers are in place; every setContentView call reaches this
        // point, so this setup and its loadData run once per content view change.
        afterViewsInjection();
    }

    private void injectExtras_() {
        // With no extras or no such key, textToSearch keeps its current value, which is null on
        // first creation.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // containsKey separates an absent key from one stored with a null value; a stored null
            // still overwrites the field.
            if (extras_.containsKey(TEXT_TO_SEARCH_EXTRA)) {
                textToSearch = (extras_.getString(TEXT_TO_SEARCH_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Only textToSearch is refreshed; this call updates neither the toolbar title nor the
        // list.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void showProgress(final String content) {
        // These main-thread overrides let background work such as loadData call UI methods
        // directly; the parent body is what runs, with an empty id and zero delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchBookmarkResultsActivity_.super.showProgress(content);
            }
        }, 0);
    }

    @Override
    void showError(final String content) {
        // Same pattern as showProgress: the message string is captured and shown from the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchBookmarkResultsActivity_.super.showError(content);
            }
        }, 0);
    }

    @Override
    void sendEvent(final Object event) {
        // sendEvent is also routed to the main thread, so whatever the parent does with the event
        // happens there.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchBookmarkResultsActivity_.super.sendEvent(event);
            }
        }, 0);
    }

    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        // Mini-player loading works on views, so it is passed to the main thread like the other
        // wrappers.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchBookmarkResultsActivity_.super.loadMiniPlayer(libraryAudiobook);
            }
        }, 0);
    }

    @Override
    public void updatePlayback(final PlayerState state) {
        // Whichever thread calls it, the parent updatePlayback body is run through the main-thread
        // executor.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchBookmarkResultsActivity_.super.updatePlayback(state);
            }
        }, 0);
    }

    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState state, final long timeLeft, final long duration, final long position, final Chapter playingChapter, final int numberOfChapters) {
        // All seven arguments are captured as finals and passed unchanged to the parent update on
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchBookmarkResultsActivity_.super.update(libraryAudiobook, state, timeLeft, duration, position, playingChapter, numberOfChapters);
            }
        }, 0);
    }

    @Override
    void updateUi(final List<LibraryAudiobook> libraryAudiobooks) {
        // loadData's background query ends by calling updateUi; this override moves the adapter
        // update and notifyDataSetChanged back to the main thread, where Android views must be
        // changed.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SearchBookmarkResultsActivity_.super.updateUi(libraryAudiobooks);
            }
        }, 0);
    }

    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        // Runs the parent markAs on a background executor with no delay; any Throwable is passed
        // to the default uncaught-exception handler, so it is reported like other uncaught
        // failures instead of being dropped by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SearchBookmarkResultsActivity_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadData() {
        // The parent loadData reads preferences and queries libraryDAO here, off the main thread;
        // its updateUi call is then passed back to the main thread by the override above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SearchBookmarkResultsActivity_.super.loadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    @Subscribe
    public void onConnectionChanged(com.solritra.otto.events.ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    @Override
    @Subscribe
    public void onPlaybackSpeedEvent(com.solritra.otto.events.PlaybackSpeedEvent event) {
        super.onPlaybackSpeedEvent(event);
    }

    @Override
    @Subscribe
    public void onSleepTimerChanged(com.solritra.otto.events.SleepTimerChangedEvent event) {
        super.onSleepTimerChanged(event);
    }

    @Override
    @Subscribe
    public void onSleepTimerUpdated(com.solritra.otto.events.SleepTimerUpdatedEvent event) {
        super.onSleepTimerUpdated(event);
    }

    @Override
    @Subscribe
    public void onSampleProgress(com.solritra.otto.events.SampleProgressEvent event) {
        super.onSampleProgress(event);
    }

    @Override
    @Subscribe
    public void onBookmarksModified(com.solritra.otto.events.BookmarksModifiedEvent event) {
        super.onBookmarksModified(event);
    }

    @Override
    @Subscribe
    public void onChapterSelected(com.solritra.otto.events.ChapterSelectedEvent event) {
        super.onChapterSelected(event);
    }

    @Override
    @Subscribe
    public void onLibraryAudiobookDownloadStatus(com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent event) {
        super.onLibraryAudiobookDownloadStatus(event);
    }

    @Override
    @Subscribe
    public void onLibraryAudiobookFinished(com.solritra.otto.events.LibraryAudiobookFinishedEvent event) {
        super.onLibraryAudiobookFinished(event);
    }

    @Override
    @Subscribe
    public void onForwardBackUpdated(com.solritra.otto.events.ForwardBackUpdatedEvent event) {
        super.onForwardBackUpdated(event);
    }

    @Override
    @Subscribe
    public void onSampleState(com.solritra.otto.events.SampleStateEvent event) {
        super.onSampleState(event);
    }

    @Override
    @Subscribe
    public void onCurrentlyPlaying(com.solritra.otto.events.CurrentlyPlayingAudiobookEvent event) {
        super.onCurrentlyPlaying(event);
    }

    @Override
    @Subscribe
    public void onUpdateBooksPager(com.solritra.otto.events.UpdateBookPagerEvent event) {
        super.onUpdateBooksPager(event);
    }

    @Override
    @Subscribe
    public void onAudiobookPlayerBinded(com.solritra.otto.events.AudiobookPlayerBindedEvent event) {
        super.onAudiobookPlayerBinded(event);
    }

    @Override
    @Subscribe
    public void onAudioVolumeChanged(com.solritra.otto.events.AudioVolumeChangedEvent event) {
        super.onAudioVolumeChanged(event);
    }

    /**
     * These two handlers are named for their action rather than their event, but they are
     * subscribed to ConnectingChromecast and ConnectedChromecast like any other handler.
     */
    @Override
    @Subscribe
    public void updatePlayerState(com.solritra.otto.events.ConnectingChromecast event) {
        super.updatePlayerState(event);
    }

    @Override
    @Subscribe
    public void updateCastButtonColor(com.solritra.otto.events.ConnectedChromecast cc) {
        super.updateCastButtonColor(cc);
    }

    /**
     * Last of the bus handlers; none is wrapped in an executor here, so each runs on the thread
     * the bus delivers on.
     */
    @Override
    @Subscribe
    public void onPlaybackBufferingEvent(com.solritra.otto.events.PlaybackBufferingEvent event) {
        super.onPlaybackBufferingEvent(event);
    }

    /**
     * Builds the launch intent for this screen; the constructor used decides where startForResult
     * sends the request.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<SearchBookmarkResultsActivity_.IntentBuilder_> {

        /**
         * At most one of these is set, by the matching constructor; if both are null, the context
         * path is used.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchBookmarkResultsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity supplies the context, so the fragment has to be attached to an activity
            // when the builder is created.
            super(fragment.getActivity(), SearchBookmarkResultsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // Same as the framework form, but for support fragments; startForResult checks this
            // one first.
            super(fragment.getActivity(), SearchBookmarkResultsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The order is support fragment, then framework fragment, then an Activity context; a
            // plain non-Activity context can only start the activity, so requestCode is ignored
            // and no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if ((context instanceof Activity)) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned in every branch, so the caller can chain further calls on the starting
            // context.
            return new PostActivityStarter(context);
        }

        public SearchBookmarkResultsActivity_.IntentBuilder_ textToSearch(String textToSearch) {
            // Stores the text under TEXT_TO_SEARCH_EXTRA; for example,
            // intent(context).textToSearch("jazz") leads injectExtras_ to set textToSearch to
            // "jazz", which becomes both the toolbar title and the query text passed to
            // libraryDAO.
            return super.extra(TEXT_TO_SEARCH_EXTRA, textToSearch);
        }

    }

}
