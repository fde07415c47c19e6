/*
 * Opens the publisher search results screen and prepares the state its parent class expects.
 * onCreate first loads localized strings, fetches the shared controller, DAO and reporter
 * instances, and reads the intent extras. It does all this before the parent's onCreate runs, then
 * sets the layout, which triggers onViewChanged to bind every view field and click listener and
 * finally call afterViewsInjection. Several parent methods are overridden only to move their work
 * onto the main thread through UiThreadExecutor or onto a worker through BackgroundExecutor. Bus
 * handlers are redeclared with @Subscribe and delegate straight to the parent. The nested
 * IntentBuilder_ writes the two extras that injectExtras_ later reads back.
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
 * Acts as the bean holder and view notifier for itself, so lookups, view binding and listener
 * callbacks all go through this one instance.
 */
public final class SearchPublisherResultsActivity_ extends SearchPublisherResultsActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by IntentBuilder_ and injectExtras_; renaming either side breaks the
     * hand-off of the search text and the store-listing flag between the caller and this screen.
     */
    public final static String TEXT_TO_SEARCH_EXTRA = "textToSearch";
    public final static String STORE_LISTING_EXTRA = "storeListing";
    /**
     * Collects the listeners registered during init_ and tells them to bind views each time a
     * content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by their class; a second putBean for the same class replaces the first, and
     * getBean returns null for a class never stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one while init_ runs, so
        // registerOnViewChangedListener attaches to onViewChangedNotifier_. The previous notifier
        // is restored afterwards so an outer setup in progress is left undisturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so strings, collaborators and extras are already set when the
        // parent's onCreate reads them. View fields are still null at that point.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overriding setContentView below, so the notifier fires and
        // onViewChanged fills the view fields only after the parent's onCreate has returned.
        setContentView(R.layout.activity_search_publisher_results);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a caller expecting the wrong view type fails with ClassCastException
        // where the result is assigned, and a missing id yields null.
        return (T) findViewById(id);
    }

    /**
     * Fills non-view fields in a fixed order: listener registration, strings, singletons, then
     * extras, which come last so they can overwrite defaults the parent set.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Registers with whatever notifier is current, which onCreate has just made
        // onViewChangedNotifier_, so calling init_ outside that swap would attach this listener
        // elsewhere.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Strings come from the resources of the configuration in effect at creation, so a locale
        // change only shows up after the activity is recreated.
        chapterOf = resources_.getString(R.string.chapter_of);
        partAndChapter = resources_.getString(R.string.part_and_chapter);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        speed = resources_.getString(R.string.speed);
        connectingChromecast = resources_.getString(R.string.connecting_chromecast);
        // Fetched without a context, unlike the instances below, which are each obtained by
        // passing this activity.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryController = LibraryController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        searchController = SearchController_.getInstance_(this);
        // Reads the launching intent; a key that is absent leaves the field at the value the
        // parent gave it.
        injectExtras_();
    }

    /**
     * Every setContentView variant notifies after the parent call, so replacing the content view
     * rebinds every field and reattaches the click listeners.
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
     * Entry point for starting this screen from any context; pair it with textToSearch and
     * storeListing to supply the extras.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Platform-fragment variant; startForResult then routes the result back through that fragment.
     */
    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Support-fragment variant, which startForResult prefers over every other launch path.
     */
    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast; a bean stored under the wrong class surfaces as ClassCastException at
        // the caller.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds each view field by id. An id missing from the layout leaves its field null, and each
     * listener block checks for null, so a layout without a given button simply gets no handler
     * for it.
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
        // Kept as a plain View with no cast, so any view type may carry this id.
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
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        {
            // The back control is looked up only to attach its click handler and is never stored
            // in a field.
            View view = hasViews.internalFindViewById(R.id.back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onBackClicked();
                    }

                });
            }
        }
        {
            // Listeners are attached through the fields just assigned above, so these blocks must
            // stay after the lookups or they would all see null.
            View view = bookmarks;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onClickViewBookmarks();
                    }

                });
            }
        }
        {
            View view = addBookmarkMp;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onClickAddBookmarkMp();
                    }

                });
            }
        }
        {
            // Mini-player controls and full-player controls route to separate parent methods, for
            // example onChaptersMp here and onChapters for the full player's chapters button.
            View view = chaptersMp;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onChaptersMp();
                    }

                });
            }
        }
        {
            // The chapter label is clickable too and opens chapters through its own handler,
            // onChaptersLabelClick.
            View view = chapterView;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onChaptersLabelClick();
                    }

                });
            }
        }
        {
            View view = forward;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onForward();
                    }

                });
            }
        }
        {
            View view = forwardMp;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onForwardMp();
                    }

                });
            }
        }
        {
            View view = playbackSpeed;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onPlaybackSpeedClick();
                    }

                });
            }
        }
        {
            View view = replay;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onReplay();
                    }

                });
            }
        }
        {
            View view = replayMp;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onReplayMp();
                    }

                });
            }
        }
        {
            View view = backChapter;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.backChapter();
                    }

                });
            }
        }
        {
            View view = skipChapter;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.skipChapter();
                    }

                });
            }
        }
        {
            View view = sleepTimerButton;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onSleepButtonClick();
                    }

                });
            }
        }
        {
            View view = volume;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onVolumeClick();
                    }

                });
            }
        }
        {
            View view = more;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.showOptions();
                    }

                });
            }
        }
        {
            View view = playPause;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onClickPlayPause();
                    }

                });
            }
        }
        {
            // Play/pause in the mini player and in the full player call different parent methods,
            // so each can react in its own way.
            View view = playPauseMp;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onClickPlayPauseMiniPlayer();
                    }

                });
            }
        }
        {
            View view = addBookmark;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onClickAddBookmark();
                    }

                });
            }
        }
        {
            View view = chaptersButton;
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchPublisherResultsActivity_.this.onChapters();
                    }

                });
            }
        }
        // Called only after every view field and listener is in place, so the parent's
        // post-binding setup can use any bound view.
        afterViewsInjection();
    }

    /**
     * Reads extras only when the intent has a bundle. Each key is checked first, so a missing key
     * keeps the current field value instead of overwriting it with null or false.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TEXT_TO_SEARCH_EXTRA)) {
                // The string may be null if the caller put a null value under this key, since
                // containsKey only tests for presence.
                textToSearch = extras_.getString(TEXT_TO_SEARCH_EXTRA);
            }
            if (extras_.containsKey(STORE_LISTING_EXTRA)) {
                storeListing = extras_.getBoolean(STORE_LISTING_EXTRA);
            }
        }
    }

    /**
     * Reapplies the extras whenever a new intent is set. A later intent that lacks a key keeps the
     * value from the earlier one, because injectExtras_ only assigns keys that are present.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void showProgress(final String message) {
        // Runs the parent's showProgress on the main thread with no delay, so background work such
        // as loadData can call this method safely; message is captured as a final parameter.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchPublisherResultsActivity_.super.showProgress(message);
            }

        }, 0L);
    }

    @Override
    void showError(final String message) {
        // Same main-thread hand-off as showProgress, used so errors from worker threads can still
        // reach the screen.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchPublisherResultsActivity_.super.showError(message);
            }

        }, 0L);
    }

    @Override
    void sendEvent(final Object event) {
        // The parent's sendEvent runs on the main thread, so any subscriber that bus invokes
        // synchronously also runs there, whichever thread called this method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchPublisherResultsActivity_.super.sendEvent(event);
            }

        }, 0L);
    }

    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        // Mini-player loading touches views, so it is moved to the main thread even when the
        // audiobook was fetched in the background.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchPublisherResultsActivity_.super.loadMiniPlayer(libraryAudiobook);
            }

        }, 0L);
    }

    @Override
    public void updatePlayback(final PlayerState playerState) {
        // Player state callbacks may come from outside the main thread; this wrapper makes the
        // parent's view updates run there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchPublisherResultsActivity_.super.updatePlayback(playerState);
            }

        }, 0L);
    }

    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState state, final long timeLeft, final long duration, final long position, final Chapter playingChapter, final int numberOfChapters) {
        // All seven values are captured as final parameters when the call is made, so the
        // main-thread update shows that moment's snapshot even if playback has moved on by the
        // time it runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchPublisherResultsActivity_.super.update(libraryAudiobook, state, timeLeft, duration, position, playingChapter, numberOfChapters);
            }

        }, 0L);
    }

    @Override
    void updateUi(final int pageNumber, final List<?> publishers) {
        // Receiving end of the background load. loadData runs off the main thread, and results
        // passed here for a page number are rendered on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchPublisherResultsActivity_.super.updateUi(pageNumber, publishers);
            }

        }, 0L);
    }

    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        // The parent's markAs runs on a background executor with no delay, so the caller returns
        // at once. Its user feedback can go through the main-thread wrappers above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SearchPublisherResultsActivity_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    // Any throwable is passed to the process's default uncaught-exception handler
                    // rather than dropped, so a failed update is reported the same way as any
                    // other uncaught error.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadData(final int pageNumber) {
        // Page loading runs off the main thread. The page number is captured as a final parameter,
        // so overlapping calls each load their own page.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SearchPublisherResultsActivity_.super.loadData(pageNumber);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Subscribe
    @Override
    public void onConnectionChanged(ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    @Subscribe
    @Override
    public void onPlaybackSpeedEvent(PlaybackSpeedEvent event) {
        super.onPlaybackSpeedEvent(event);
    }

    @Subscribe
    @Override
    public void onSleepTimerChanged(SleepTimerChangedEvent event) {
        super.onSleepTimerChanged(event);
    }

    @Subscribe
    @Override
    public void onSleepTimerUpdated(SleepTimerUpdatedEvent event) {
        super.onSleepTimerUpdated(event);
    }

    @Subscribe
    @Override
    public void onSampleProgress(SampleProgressEvent event) {
        super.onSampleProgress(event);
    }

    @Subscribe
    @Override
    public void onBookmarksModified(BookmarksModifiedEvent event) {
        super.onBookmarksModified(event);
    }

    @Subscribe
    @Override
    public void onChapterSelected(ChapterSelectedEvent event) {
        super.onChapterSelected(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent event) {
        super.onLibraryAudiobookDownloadStatus(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookFinished(LibraryAudiobookFinishedEvent event) {
        super.onLibraryAudiobookFinished(event);
    }

    @Subscribe
    @Override
    public void onForwardBackUpdated(ForwardBackUpdatedEvent event) {
        super.onForwardBackUpdated(event);
    }

    @Subscribe
    @Override
    public void onSampleState(SampleStateEvent event) {
        super.onSampleState(event);
    }

    @Subscribe
    @Override
    public void onCurrentlyPlaying(CurrentlyPlayingAudiobookEvent event) {
        super.onCurrentlyPlaying(event);
    }

    @Subscribe
    @Override
    public void onUpdateBooksPager(UpdateBookPagerEvent event) {
        super.onUpdateBooksPager(event);
    }

    @Subscribe
    @Override
    public void onAudiobookPlayerBinded(AudiobookPlayerBindedEvent event) {
        super.onAudiobookPlayerBinded(event);
    }

    @Subscribe
    @Override
    public void onAudioVolumeChanged(AudioVolumeChangedEvent event) {
        super.onAudioVolumeChanged(event);
    }

    /**
     * The bus picks a handler by its parameter type, so this method receives ConnectingChromecast
     * events despite its name.
     */
    @Subscribe
    @Override
    public void updatePlayerState(ConnectingChromecast event) {
        super.updatePlayerState(event);
    }

    /**
     * Fires on ConnectedChromecast events, chosen by parameter type like every handler here.
     */
    @Subscribe
    @Override
    public void updateCastButtonColor(ConnectedChromecast event) {
        super.updateCastButtonColor(event);
    }

    @Subscribe
    @Override
    public void onPlaybackBufferingEvent(PlaybackBufferingEvent event) {
        super.onPlaybackBufferingEvent(event);
    }

    /**
     * Builds the launch intent for this activity and remembers which kind of caller created it, so
     * startForResult can deliver the result to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of these two is set, depending on which constructor was used; both stay null
         * for the plain Context constructor.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SearchPublisherResultsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The intent's context is the fragment's host activity, which has to be available when
            // the builder is created.
            super(fragment.getActivity(), SearchPublisherResultsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SearchPublisherResultsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the launcher in priority order: support fragment, then platform fragment, then an
         * Activity context. A non-Activity context can only start the activity without a result,
         * so requestCode is dropped on that path.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        // ActivityCompat passes lastOptions to the platform call, so options such
                        // as transition animations apply when the activity is started from an
                        // Activity.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // No result can come back here; the screen opens but the caller never
                        // receives onActivityResult for requestCode.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned for follow-up steps on the launching context after the start call.
            return new PostActivityStarter(context);
        }

        /**
         * Stored under the key that injectExtras_ reads back into textToSearch.
         */
        public IntentBuilder_ textToSearch(String textToSearch) {
            return super.extra(TEXT_TO_SEARCH_EXTRA, textToSearch);
        }

        /**
         * Stored as a boolean under the key that injectExtras_ reads into storeListing; if this is
         * never called, the field keeps the parent's default.
         */
        public IntentBuilder_ storeListing(boolean storeListing) {
            return super.extra(STORE_LISTING_EXTRA, storeListing);
        }

    }

}
