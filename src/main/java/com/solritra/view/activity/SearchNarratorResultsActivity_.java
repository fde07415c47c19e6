/*
 * Adds dependency setup, view binding, intent-extra reading and thread routing to
 * SearchNarratorResultsActivity. onCreate runs init_ with this activity's own
 * OnViewChangedNotifier installed as the current one. init_ loads string resources, fetches
 * collaborators and reads the intent extras. setContentView then makes the notifier call
 * onViewChanged, which looks up the views, attaches click listeners and finally calls
 * afterViewsInjection. Some parent methods are moved onto the main thread or a background
 * executor, bus handlers are re-declared with @Subscribe, and IntentBuilder_ builds the launching
 * intent with the two extras this activity reads.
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
 * BeanHolder lets other objects be stored against this activity by class, HasViews lets the
 * notifier look up views through internalFindViewById, and OnViewChangedListener is how
 * onViewChanged gets called once the layout is set.
 */
public final class SearchNarratorResultsActivity_
    extends SearchNarratorResultsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Both extra keys are shared by injectExtras_ and IntentBuilder_, so the sender and the
     * receiver use the same names.
     */
    public final static String TEXT_TO_SEARCH_EXTRA = "textToSearch";
    public final static String STORE_LISTING_EXTRA = "storeListing";
    /**
     * Owned by this instance; init_ registers the activity on it because onCreate makes it the
     * current notifier just before init_ runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keyed by class, so a second putBean for the same class replaces the first; getBean gives
     * null for a class never stored.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the previously current notifier. registerOnViewChangedListener
        // in init_ adds the listener to whichever notifier is current, so this swap must come
        // before init_ or the registration would go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The parent's onCreate runs after strings, collaborators and extras are injected, so it
        // can use them; view fields are still unset at this point.
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back so that later registrations made outside this activity's
        // creation do not land on this instance's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View fields are bound only through this call, which reaches onViewChanged through the
        // override below, so any parent code that needs views must run from afterViewsInjection
        // rather than from onCreate.
        setContentView(R.layout.activity_search_narrator_results);
    }
     @Override
     public < T extends View > T internalFindViewById(int id) {
        // The lookup used by onViewChanged; it delegates to Activity.findViewById, which gives
        // null when the current layout has no view with that id.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // String values are read once, at creation, from the resources in effect at that moment.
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
        // Collaborators come from their factory methods, most of which are given this activity as
        // the context; whether an instance is shared is decided inside those factories.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryController = LibraryController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        searchController = SearchController_.getInstance_(this);
        // Extras are read here, inside init_, so textToSearch and storeListing are already set
        // when the parent's onCreate runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView overload fires the notifier after inflating, so replacing the
        // content rebinds all view fields, attaches the listeners again and runs
        // afterViewsInjection again.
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
     * Starts from any Context; the two overloads below take a fragment so that startForResult can
     * deliver the result to that fragment.
     */
    public static SearchNarratorResultsActivity_ .IntentBuilder_ intent(Context context) {
        return new SearchNarratorResultsActivity_ .IntentBuilder_(context);
    }

    public static SearchNarratorResultsActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new SearchNarratorResultsActivity_ .IntentBuilder_(fragment);
    }

    public static SearchNarratorResultsActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SearchNarratorResultsActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings({
        "unchecked"
    })
    public<T >T getBean(Class<T> beanClass) {
        // The unchecked cast holds as long as the bean was stored through putBean under the same
        // class; the generic signature of putBean keeps key and value types in step.
        return((T) beans_ .get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_ .put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null when the layout lacks that id, and the cast throws
        // ClassCastException if the id names a view of a different type.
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
        // Kept as a plain View, so it needs no cast and can be any view type in the layout.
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
            // The back button has no field; it is looked up here only to attach a listener, and a
            // layout without it is skipped.
            View view = hasViews.internalFindViewById(R.id.back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SearchNarratorResultsActivity_.this.onBackClicked();
                    }

                }
                );
            }
        }
        // Each listener is attached only when its view exists, so a layout missing a control
        // leaves that action unwired instead of failing; each click just calls the parent's
        // handler on the main thread.
        if (bookmarks!= null) {
            bookmarks.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onClickViewBookmarks();
                }

            }
            );
        }
        if (addBookmarkMp!= null) {
            addBookmarkMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onClickAddBookmarkMp();
                }

            }
            );
        }
        if (chaptersMp!= null) {
            chaptersMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onChaptersMp();
                }

            }
            );
        }
        if (chapterView!= null) {
            chapterView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onChaptersLabelClick();
                }

            }
            );
        }
        if (forward!= null) {
            forward.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onForward();
                }

            }
            );
        }
        if (forwardMp!= null) {
            forwardMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onForwardMp();
                }

            }
            );
        }
        if (playbackSpeed!= null) {
            playbackSpeed.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onPlaybackSpeedClick();
                }

            }
            );
        }
        if (replay!= null) {
            replay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onReplay();
                }

            }
            );
        }
        if (replayMp!= null) {
            replayMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onReplayMp();
                }

            }
            );
        }
        if (backChapter!= null) {
            backChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.backChapter();
                }

            }
            );
        }
        if (skipChapter!= null) {
            skipChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.skipChapter();
                }

            }
            );
        }
        if (sleepTimerButton!= null) {
            sleepTimerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onSleepButtonClick();
                }

            }
            );
        }
        if (volume!= null) {
            volume.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onVolumeClick();
                }

            }
            );
        }
        if (more!= null) {
            more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.showOptions();
                }

            }
            );
        }
        if (playPause!= null) {
            playPause.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onClickPlayPause();
                }

            }
            );
        }
        if (playPauseMp!= null) {
            playPauseMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onClickPlayPauseMiniPlayer();
                }

            }
            );
        }
        if (addBookmark!= null) {
            addBookmark.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onClickAddBookmark();
                }

            }
            );
        }
        if (chaptersButton!= null) {
            chaptersButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchNarratorResultsActivity_.this.onChapters();
                }

            }
            );
        }
        // Runs last, after every field and listener above is set, so the parent can rely on the
        // views that the layout contains.
        afterViewsInjection();
    }

    private void injectExtras_() {
        // getExtras gives null for an intent without extras, and then both fields keep whatever
        // values they already had.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Each key is checked before reading, so a missing key leaves the field unchanged. For
            // example, an intent carrying only textToSearch "x" sets textToSearch to "x" and
            // leaves storeListing as it was.
            if (extras_.containsKey(TEXT_TO_SEARCH_EXTRA)) {
                textToSearch = extras_.getString(TEXT_TO_SEARCH_EXTRA);
            }
            if (extras_.containsKey(STORE_LISTING_EXTRA)) {
                storeListing = extras_.getBoolean(STORE_LISTING_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reading the extras again after the intent is replaced lets keys present in the new
        // intent overwrite the fields; keys it lacks keep their old values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void showProgress(final String message) {
        // The parent's call is handed to UiThreadExecutor with no delay, so showProgress can be
        // called from any thread, including the background tasks further down.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchNarratorResultsActivity_.super.showProgress(message);
            }

        }
        , 0);
    }

    @Override
    void showError(final String message) {
        // Routed through the main thread the same way as showProgress, so error display can be
        // triggered from background work.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchNarratorResultsActivity_.super.showError(message);
            }

        }
        , 0);
    }

    @Override
    void sendEvent(final Object event) {
        // Events are posted to the bus from the main thread whichever thread calls sendEvent, so
        // subscribers here receive them on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchNarratorResultsActivity_.super.sendEvent(event);
            }

        }
        , 0);
    }

    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        // Mini-player loading touches views, so it is moved onto the main thread; the audiobook
        // reference is captured as it is at call time.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchNarratorResultsActivity_.super.loadMiniPlayer(libraryAudiobook);
            }

        }
        , 0);
    }

    @Override
    public void updatePlayback(final PlayerState playerState) {
        // The player state is captured at call time and applied later on the main thread, so it
        // can be called from a player callback on any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchNarratorResultsActivity_.super.updatePlayback(playerState);
            }

        }
        , 0);
    }

    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState state, final long totalTime, final long currentTime, final long bufferedTime, final Chapter chapter, final int totalChapters) {
        // All seven values are captured when update is called, so a later call with newer times is
        // applied after this one and overwrites what it displayed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchNarratorResultsActivity_.super.update(libraryAudiobook, state, totalTime, currentTime, bufferedTime, chapter, totalChapters);
            }

        }
        , 0);
    }

    @Override
    void updateUi(final int pageNumber, final List<?> narratorList) {
        // The page number and the narrator list are passed unchanged to the parent on the main
        // thread; the list is the same reference the caller gave.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchNarratorResultsActivity_.super.updateUi(pageNumber, narratorList);
            }

        }
        , 0);
    }

    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        // Marking runs off the main thread on BackgroundExecutor with no delay, so markAs returns
        // at once and any UI feedback has to come through the main-thread methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchNarratorResultsActivity_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    // A Throwable from the parent goes to the thread's default uncaught-exception
                    // handler, so failures surface as they would on an ordinary thread instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadData(final int selectedPosition) {
        // Loading runs in the background with the selected position captured at call time; results
        // have to reach the screen through updateUi or the other main-thread methods.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchNarratorResultsActivity_.super.loadData(selectedPosition);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    @Subscribe
    public void onConnectionChanged(final ConnectionChangedEvent connectionChangedEvent) {
        super.onConnectionChanged(connectionChangedEvent);
    }


    @Override
    @Subscribe
    public void onPlaybackSpeedEvent(final PlaybackSpeedEvent playbackSpeedEvent) {
        super.onPlaybackSpeedEvent(playbackSpeedEvent);
    }


    @Override
    @Subscribe
    public void onSleepTimerChanged(final SleepTimerChangedEvent event) {
        super.onSleepTimerChanged(event);
    }


    @Override
    @Subscribe
    public void onSleepTimerUpdated(final SleepTimerUpdatedEvent event) {
        super.onSleepTimerUpdated(event);
    }


    @Override
    @Subscribe
    public void onSampleProgress(final SampleProgressEvent event) {
        super.onSampleProgress(event);
    }


    @Override
    @Subscribe
    public void onBookmarksModified(final BookmarksModifiedEvent event) {
        super.onBookmarksModified(event);
    }


    @Override
    @Subscribe
    public void onChapterSelected(final ChapterSelectedEvent event) {
        super.onChapterSelected(event);
    }


    @Override
    @Subscribe
    public void onLibraryAudiobookDownloadStatus(final LibraryAudiobookDownloadStatusEvent event) {
        super.onLibraryAudiobookDownloadStatus(event);
    }


    @Override
    @Subscribe
    public void onLibraryAudiobookFinished(final LibraryAudiobookFinishedEvent event) {
        super.onLibraryAudiobookFinished(event);
    }


    @Override
    @Subscribe
    public void onForwardBackUpdated(final ForwardBackUpdatedEvent event) {
        super.onForwardBackUpdated(event);
    }


    @Override
    @Subscribe
    public void onSampleState(final SampleStateEvent event) {
        super.onSampleState(event);
    }


    @Override
    @Subscribe
    public void onCurrentlyPlaying(final CurrentlyPlayingAudiobookEvent event) {
        super.onCurrentlyPlaying(event);
    }


    @Override
    @Subscribe
    public void onUpdateBooksPager(final UpdateBookPagerEvent event) {
        super.onUpdateBooksPager(event);
    }

    @Override
    @Subscribe
    public void onAudiobookPlayerBinded(final AudiobookPlayerBindedEvent event) {
        super.onAudiobookPlayerBinded(event);
    }


    @Override
    @Subscribe
    public void onAudioVolumeChanged(final AudioVolumeChangedEvent event) {
        super.onAudioVolumeChanged(event);
    }


    /**
     * Otto matches handlers by parameter type, not by name, so this method receives
     * ConnectingChromecast events despite its name.
     */
    @Override
    @Subscribe
    public void updatePlayerState(final ConnectingChromecast event) {
        super.updatePlayerState(event);
    }


    /**
     * Receives ConnectedChromecast events; it is chosen by the event type in the parameter, like
     * every handler here.
     */
    @Override
    @Subscribe
    public void updateCastButtonColor(final ConnectedChromecast event) {
        super.updateCastButtonColor(event);
    }

    @Override
    @Subscribe
    public void onPlaybackBufferingEvent(final PlaybackBufferingEvent playbackBufferingEvent) {
        super.onPlaybackBufferingEvent(playbackBufferingEvent);
    }

    /**
     * A fluent builder: the extras setters return the builder, and startForResult launches from
     * whichever source it was built from.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchNarratorResultsActivity_ .IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used; both stay null when the
         * builder is built from a Context.
         */
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, SearchNarratorResultsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the context the intent is built with, so the
            // fragment needs to be attached when the builder is created.
            super(fragment.getActivity(), SearchNarratorResultsActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SearchNarratorResultsActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch sources in order of preference: support fragment, then platform fragment,
            // both so the fragment gets the result; then an Activity context; otherwise a plain
            // start.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped and the activity is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain further calls after the activity has been started.
            return new PostActivityStarter(context);
        }

        public SearchNarratorResultsActivity_ .IntentBuilder_ textToSearch(String textToSearch) {
            // Stored under the key injectExtras_ reads. For example,
            // textToSearch("x").storeListing(true) makes the started activity see textToSearch "x"
            // and storeListing true.
            return super.extra(TEXT_TO_SEARCH_EXTRA, textToSearch);
        }

        public SearchNarratorResultsActivity_ .IntentBuilder_ storeListing(boolean storeListing) {
            return super.extra(STORE_LISTING_EXTRA, storeListing);
        }

    }

}
