/*
 * Wires the SearchAuthorResultsActivity screen to its layout, string resources, shared beans and
 * launch extras, and routes chosen superclass methods onto the main thread or a background
 * executor. In onCreate, init_ loads strings, fetches beans and reads extras before super.onCreate
 * runs. setContentView then fires the view notifier, which calls onViewChanged to bind every view
 * field and click listener and finally afterViewsInjection. The @Subscribe overrides forward bus
 * events to the superclass handlers. IntentBuilder_ writes extras under the same keys that
 * injectExtras_ reads back, so a launch through intent(...) fills textToSearch and storeListing.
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
import com.solritra.controller.SearchController_;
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

/**
 * Concrete subclass that is the activity actually started, since the builder and the component
 * class both name it. It keeps the superclass logic and adds the wiring around it: view lookup
 * through HasViews, a per-class bean store through BeanHolder, and view-change callbacks through
 * OnViewChangedListener.
 */
public final class SearchAuthorResultsActivity_
    extends SearchAuthorResultsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ (writer) and injectExtras_ (reader); changing one string
     * without the other silently drops that extra on launch.
     */
    public final static String TEXT_TO_SEARCH_EXTRA = "textToSearch";
    public final static String STORE_LISTING_EXTRA = "storeListing";
    /**
     * Per-instance notifier that collects listeners registered during init_ and calls them each
     * time setContentView is called here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for getBean and putBean, keyed by the bean's class, so it holds at most one
     * bean per class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this activity's notifier the current one means the static
        // registerOnViewChangedListener call inside init_ lands on onViewChangedNotifier_ rather
        // than on another component's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the strings, beans and extras are already set when the
        // superclass onCreate reads them; views are not bound yet at this point.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so later registrations elsewhere are not captured by this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate; the override below notifies listeners, so view fields and
        // click handlers are bound only from here on, and the superclass onCreate sees them as
        // null.
        setContentView(R.layout.activity_search_author_results);
    }

    /**
     * Lookup used by onViewChanged through HasViews; the generic return lets callers cast at the
     * call site, and an id missing from the layout yields null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Order matters: the listener registration must happen while onCreate has swapped in this
     * activity's notifier, and extras are read last from the launching intent.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Strings are read once per creation, so a configuration change that recreates the
        // activity reloads them in the new locale.
        chapterOf = resources_.getString(R.string.chapter_of);
        partAndChapter = resources_.getString(R.string.part_and_chapter);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        speed = resources_.getString(R.string.speed);
        connectingChromecast = resources_.getString(R.string.connecting_chromecast);
        // solriTra comes from a context-free getInstance, while the other beans below are obtained
        // with this activity as the context.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryController = LibraryController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        searchController = SearchController_.getInstance_(this);
        // Fills textToSearch and storeListing from the intent; fields keep their defaults when the
        // intent carries no extras.
        injectExtras_();
    }

    /**
     * Each of the three setContentView overloads calls the notifier after inflating, so calling
     * any of them again rebinds every view field and re-attaches the click listeners to the new
     * views.
     */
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
     * Entry points for launching this screen; pass a Context, a platform Fragment or an androidx
     * Fragment, and startForResult then routes through whichever was given.
     */
    public static SearchAuthorResultsActivity_.IntentBuilder_ intent(Context context) {
        return new SearchAuthorResultsActivity_.IntentBuilder_(context);
    }

    public static SearchAuthorResultsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SearchAuthorResultsActivity_.IntentBuilder_(fragment);
    }

    public static SearchAuthorResultsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SearchAuthorResultsActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for a class never stored; the cast is unchecked, so a bean stored under a
     * mismatched class would fail only where the result is used.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    /**
     * A second put for the same class replaces the earlier bean.
     */
    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Runs on each setContentView call. Each field is looked up by id and cast; a missing id
     * leaves the field null, while an id bound to a different widget type throws
     * ClassCastException here.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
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
        // Kept as a plain View because no cast is applied to it.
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
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        // The back view is only looked up to attach a listener; no field holds it.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        {
            // Every listener below is attached only when its view exists, so a layout variant
            // without a given button simply has no handler for it rather than crashing.
            View view = hasViews.internalFindViewById(R.id.back);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchAuthorResultsActivity_.this.onBackClicked();
                    }

                }
                );
            }
        }
        // Listeners call the superclass methods through SearchAuthorResultsActivity_.this, so an
        // override in this class, if any, is what runs.
        if (bookmarks!= null) {
            bookmarks.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onClickViewBookmarks();
                }

            }
            );
        }
        if (addBookmarkMp != null) {
            addBookmarkMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onClickAddBookmarkMp();
                }

            }
            );
        }
        if (chaptersMp != null) {
            chaptersMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onChaptersMp();
                }

            }
            );
        }
        if (chapterView != null) {
            chapterView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onChaptersLabelClick();
                }

            }
            );
        }
        if (forward != null) {
            forward.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onForward();
                }

            }
            );
        }
        if (forwardMp != null) {
            forwardMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onForwardMp();
                }

            }
            );
        }
        if (playbackSpeed != null) {
            playbackSpeed.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onPlaybackSpeedClick();
                }

            }
            );
        }
        if (replay != null) {
            replay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onReplay();
                }

            }
            );
        }
        if (replayMp != null) {
            replayMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onReplayMp();
                }

            }
            );
        }
        if (backChapter != null) {
            backChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.backChapter();
                }

            }
            );
        }
        if (skipChapter != null) {
            skipChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.skipChapter();
                }

            }
            );
        }
        if (sleepTimerButton != null) {
            sleepTimerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onSleepButtonClick();
                }

            }
            );
        }
        if (volume != null) {
            volume.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onVolumeClick();
                }

            }
            );
        }
        if (more != null) {
            more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.showOptions();
                }

            }
            );
        }
        if (playPause != null) {
            playPause.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onClickPlayPause();
                }

            }
            );
        }
        if (playPauseMp != null) {
            playPauseMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onClickPlayPauseMiniPlayer();
                }

            }
            );
        }
        if (addBookmark != null) {
            addBookmark.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onClickAddBookmark();
                }

            }
            );
        }
        if (chaptersButton != null) {
            chaptersButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchAuthorResultsActivity_.this.onChapters();
                }

            }
            );
        }
        // Called last, after all fields and listeners are in place, so afterViewsInjection may
        // safely use any view that exists in the layout.
        afterViewsInjection();
    }

    /**
     * getIntent may return the launching intent or one set later through setIntent; both paths
     * land here.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // No extras at all leaves both fields unchanged.
        if (extras_!= null) {
            // Each key is checked before reading, so an intent that omits a key keeps the field's
            // current value instead of resetting it; for example a new intent with only
            // textToSearch leaves storeListing as it was.
            if (extras_.containsKey(TEXT_TO_SEARCH_EXTRA)) {
                textToSearch = extras_.getString(TEXT_TO_SEARCH_EXTRA);
            }
            if (extras_.containsKey(STORE_LISTING_EXTRA)) {
                storeListing = extras_.getBoolean(STORE_LISTING_EXTRA);
            }
        }
    }

    /**
     * Re-reading extras after super.setIntent keeps the fields in step with the new intent,
     * subject to the keep-if-absent rule above.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * showProgress, showError, sendEvent, loadMiniPlayer, updatePlayback, update and updateUi all
     * follow this pattern: the arguments are captured as finals and the superclass method is run
     * later on the main thread, so they may be called from background work such as loadData.
     */
    @Override
    void showProgress(final String message) {
        // The empty id and zero delay post the task to the main-thread handler with no wait; the
        // caller returns before the superclass method has run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAuthorResultsActivity_.super.showProgress(message);
            }

        }
        , 0);
    }

    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAuthorResultsActivity_.super.showError(message);
            }

        }
        , 0);
    }

    /**
     * The event object reaches the superclass sendEvent only once the main-thread task runs, so
     * posting order relative to other main-thread work follows the handler queue.
     */
    @Override
    void sendEvent(final Object object) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAuthorResultsActivity_.super.sendEvent(object);
            }

        }
        , 0);
    }

    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAuthorResultsActivity_.super.loadMiniPlayer(libraryAudiobook);
            }

        }
        , 0);
    }

    /**
     * Public because it also overrides a public method; playback state changes coming from any
     * thread are applied to views only on the main thread.
     */
    @Override
    public void updatePlayback(final PlayerState playerState) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAuthorResultsActivity_.super.updatePlayback(playerState);
            }

        }
        , 0);
    }

    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState state, final long timeLeft, final long duration, final long position, final Chapter playingChapter, final int numberOfChapters) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAuthorResultsActivity_.super.update(libraryAudiobook, state, timeLeft, duration, position, playingChapter, numberOfChapters);
            }

        }
        , 0);
    }

    /**
     * Results for a page computed off the main thread are handed here; page and the authors list
     * are passed through untouched, so the list must not be changed by the caller after this call.
     */
    @Override
    void updateUi(final int page, final List<?>authors) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAuthorResultsActivity_.super.updateUi(page, authors);
            }

        }
        , 0);
    }

    /**
     * markAs and loadData run their superclass bodies on the background executor and return at
     * once; any result must reach the UI through the main-thread methods above.
     */
    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        // The task is given an empty id, zero delay and an empty serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchAuthorResultsActivity_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    // Any exception or error from the superclass body is passed to the thread's
                    // default uncaught-exception handler instead of being lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Loads one page of results off the main thread; the superclass is expected to report back
     * through updateUi, showProgress or showError, which post to the main thread.
     */
    @Override
    void loadData(final int page) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchAuthorResultsActivity_.super.loadData(page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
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
     * The names differ from the event types, but Otto picks the handler by the single parameter
     * type, so this method receives ConnectingChromecast events and the next one
     * ConnectedChromecast events.
     */
    @Subscribe
    @Override
    public void updatePlayerState(ConnectingChromecast connectingChromecast) {
        super.updatePlayerState(connectingChromecast);
    }

    @Subscribe
    @Override
    public void updateCastButtonColor(ConnectedChromecast connectedChromecast) {
        super.updateCastButtonColor(connectedChromecast);
    }

    @Subscribe
    @Override
    public void onPlaybackBufferingEvent(PlaybackBufferingEvent playbackBufferingEvent) {
        super.onPlaybackBufferingEvent(playbackBufferingEvent);
    }

    /**
     * Fluent builder that fills an intent aimed at SearchAuthorResultsActivity_ and starts it from
     * whichever caller it was created with.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchAuthorResultsActivity_.IntentBuilder_ >
    {

        /**
         * At most one of these two is set, by the matching constructor; both stay null when built
         * from a plain Context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchAuthorResultsActivity_.class);
        }

        /**
         * The fragment's activity serves as the Context for the intent, while the fragment itself
         * is kept so results are delivered back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SearchAuthorResultsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SearchAuthorResultsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses the starter in priority order: androidx fragment, then platform fragment, then
         * the Context when it is an Activity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting through the fragment makes onActivityResult arrive on that fragment rather
            // than on its host activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // ActivityCompat is used so the options bundle is passed along on any platform
                    // level the library supports.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity Context cannot receive results, so the activity is
                        // started plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain a transition with the same context after the start.
            return new PostActivityStarter(context);
        }

        /**
         * Stores the search text under TEXT_TO_SEARCH_EXTRA, which injectExtras_ reads into
         * textToSearch; returns the builder for chaining.
         */
        public SearchAuthorResultsActivity_.IntentBuilder_ textToSearch(String textToSearch) {
            return super.extra(TEXT_TO_SEARCH_EXTRA, textToSearch);
        }

        /**
         * Stores the flag as a boolean extra; when it is never called, storeListing keeps its
         * field default in the started activity.
         */
        public SearchAuthorResultsActivity_.IntentBuilder_ storeListing(boolean storeListing) {
            return super.extra(STORE_LISTING_EXTRA, storeListing);
        }

    }

}
