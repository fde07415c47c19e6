/*
 * Builds the working search-results screen on top of SearchResultsActivity, using the
 * AndroidAnnotations runtime to fill the parent's fields and route its methods to the right
 * threads. In onCreate, init_ loads string resources, singleton helpers and intent extras, then
 * the parent's onCreate runs. After that, setContentView fires the view-change notifier, which
 * calls onViewChanged to bind every view, attach the click listeners and finally call
 * afterViewsInjection. Overridden parent methods are sent either to the main thread (view updates)
 * or to a background executor (loading, purchases, wish list, finished marks). Otto handlers are
 * redeclared here and delegate to the parent, and IntentBuilder_ builds launch intents carrying
 * the two extras.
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
import com.solritra.controller.BillingController_;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.SearchController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudioVolumeChangedEvent;
import com.solritra.otto.events.AudiobookAddedToWishListEvent;
import com.solritra.otto.events.AudiobookPlayerBindedEvent;
import com.solritra.otto.events.AudiobookPurchasedEvent;
import com.solritra.otto.events.AudiobookRemoveFromWishListEvent;
import com.solritra.otto.events.BookmarksModifiedEvent;
import com.solritra.otto.events.ChapterSelectedEvent;
import com.solritra.otto.events.ConnectedChromecast;
import com.solritra.otto.events.ConnectingChromecast;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.otto.events.CreditsAvailableEvent;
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
import com.solritra.otto.events.UserLoggedInEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.SearchDAO_;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.solritra.view.widget.CustomViewPager;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.paulrybitskyi.persistentsearchview.PersistentSearchView;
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
 * Final class: all behaviour lives in the parent; this class only supplies injection, threading
 * and bus wiring around it.
 */
public final class SearchResultsActivity_
    extends SearchResultsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Intent extra key for a boolean. injectExtras_ copies it into librarySearch, and
     * IntentBuilder_.librarySearch writes it.
     */
    public final static String LIBRARY_SEARCH_EXTRA = "librarySearch";
    /**
     * Intent extra key for the search text. injectExtras_ copies it into textToSearch, and
     * IntentBuilder_.textToSearch writes it.
     */
    public final static String TEXT_TO_SEARCH_EXTRA = "textToSearch";
    /**
     * Per-instance notifier. It collects listeners registered while init_ runs, and setContentView
     * uses it to trigger onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store behind BeanHolder, keyed by class. It holds at most one bean per class, and
     * putBean with an existing key replaces the old bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    /**
     * Call order matters. Fields are injected before super.onCreate, so the parent can use
     * strings, helpers and extras there. Views, however, are bound only by the setContentView call
     * that comes afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier, so that registerOnViewChangedListener inside init_
        // attaches to it rather than to whatever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs while this activity's notifier is still installed, so any listeners registered by
        // the parent's onCreate also land on it.
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so that later objects do not register on this activity's
        // one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflates the layout. The overridden setContentView then notifies listeners, which runs
        // onViewChanged and afterViewsInjection. Until this point, all view fields are still
        // unset.
        setContentView(R.layout.activity_search_results);
    }

    /**
     * HasViews lookup used by onViewChanged. It returns null for an id that is not in the inflated
     * layout.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Fills the parent's non-view fields in a fixed order: listener registration, localized
     * strings, singleton helpers from their getInstance_ factories, and finally intent extras.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Registers this activity for the notifier installed in onCreate, which is how
        // onViewChanged gets called after setContentView.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Strings are read once here from the current Resources. A configuration change only
        // refreshes them when the activity is recreated and this runs again.
        this.chapterOf = resources_.getString(R.string.chapter_of);
        this.partAndChapter = resources_.getString(R.string.part_and_chapter);
        this.markingAsFinished = resources_.getString(R.string.marking_as_finished);
        this.markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        this.markedAsFinished = resources_.getString(R.string.marked_as_finished);
        this.markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        this.unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        this.speed = resources_.getString(R.string.speed);
        this.connectingChromecast = resources_.getString(R.string.connecting_chromecast);
        this.offlineCatalog = resources_.getString(R.string.offline_catalog);
        this.itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        this.purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        this.itemSuccessfullyAddedToWishList = resources_.getString(R.string.item_successfully_added_to_wish_list);
        this.itemSuccessfullyRemovedFromWishList = resources_.getString(R.string.item_successfully_removed_from_wish_list);
        this.dismiss = resources_.getString(R.string.dismiss);
        this.markingAsFinished = resources_.getString(R.string.marking_as_finished);
        this.markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        this.markedAsFinished = resources_.getString(R.string.marked_as_finished);
        this.markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        this.unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        this.unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        this.bookNotAvailableTerritory = resources_.getString(R.string.book_not_available_territory);
        // Helper instances come from static factories. The ones that take this activity as their
        // argument receive it as their Context.
        this.solriTra = solriTra_.getInstance();
        this.libraryTask = LibraryTask_.getInstance_(this);
        this.bus = OttoBus_.getInstance_(this);
        this.localyticsReporter = LocalyticsReporter_.getInstance_(this);
        this.googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        this.googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        this.libraryController = LibraryController_.getInstance_(this);
        this.libraryDAO = LibraryDAO_.getInstance_(this);
        this.searchDAO = SearchDAO_.getInstance_(this);
        this.searchController = SearchController_.getInstance_(this);
        this.billingController = BillingController_.getInstance_(this);
        this.subscriptionController = SubscriptionController_.getInstance_(this);
        // Runs last, so extras override any defaults the parent sets for librarySearch and
        // textToSearch.
        injectExtras_();
    }

    /**
     * Every setContentView variant notifies after the content is set. This means views are rebound
     * on each call, not only the first one.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Triggers onViewChanged on this activity, passing this activity as the HasViews source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same view-binding hook as the layout-id variant, used for a view with explicit layout
     * params.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same view-binding hook, used for a bare view.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Starts building a launch intent from any Context. See IntentBuilder_.startForResult for how
     * the starting component is chosen.
     */
    public static SearchResultsActivity_.IntentBuilder_ intent(Context context) {
        return new SearchResultsActivity_.IntentBuilder_(context);
    }

    /**
     * Builder tied to a framework fragment, so startForResult delivers the result to that
     * fragment.
     */
    public static SearchResultsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SearchResultsActivity_.IntentBuilder_(fragment);
    }

    /**
     * Builder tied to an androidx fragment. startForResult checks this kind of fragment first.
     */
    public static SearchResultsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SearchResultsActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns the bean stored for the class, or null if none was put. The cast is unchecked, so a
     * bean stored under the wrong class fails only where the caller uses it.
     */
    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    /**
     * Stores or replaces the single bean for the class.
     */
    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds each view field from the current layout, then wires click listeners. Every lookup may
     * yield null, and listeners are attached only to views that exist. For example, a layout
     * without R.id.back leaves the back action unwired, with no error. afterViewsInjection runs at
     * the end, once all fields are set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields without a cast take their type from the parent's declaration through the generic
        // return. A view of another type fails here with a ClassCastException.
        layout = hasViews.internalFindViewById(R.id.bottom_sheet);
        miniPlayer = hasViews.internalFindViewById(R.id.mini_player);
        miniPlayerAdditionalButtons = hasViews.internalFindViewById(R.id.mini_player_additional_buttons);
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
        card = hasViews.internalFindViewById(R.id.card);
        playerLogo = ((ImageView) hasViews.internalFindViewById(R.id.logo));
        playerBackground = hasViews.internalFindViewById(R.id.player_background);
        chapterProgress = ((SeekBar) hasViews.internalFindViewById(R.id.chapter_progress));
        booksPager = ((CustomViewPager) hasViews.internalFindViewById(R.id.cover_pager));
        playerHeader = hasViews.internalFindViewById(R.id.player_header);
        slidingLayout = hasViews.internalFindViewById(R.id.sliding_layout);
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
        topPanel = hasViews.internalFindViewById(R.id.top_panel);
        maxVolumeIcon = ((ImageButton) hasViews.internalFindViewById(R.id.max_volume_icon));
        volumeSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.volume_seek_bar));
        mediaRouteButton = ((MediaRouteButton) hasViews.internalFindViewById(R.id.media_route_button));
        cover = ((ImageView) hasViews.internalFindViewById(R.id.cover));
        sleepTimer = hasViews.internalFindViewById(R.id.sleep_timer);
        sleepLeft = ((TextView) hasViews.internalFindViewById(R.id.sleep_left));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        timeLeft = ((TextView) hasViews.internalFindViewById(R.id.time_left));
        bookmarks = hasViews.internalFindViewById(R.id.bookmarks);
        bookmarksCountText = ((TextView) hasViews.internalFindViewById(R.id.bookmarks_count));
        chaptersButton = ((ImageButton) hasViews.internalFindViewById(R.id.chapters));
        addBookmark = ((ImageButton) hasViews.internalFindViewById(R.id.add_bookmark));
        // Search bar, result list and empty-state views. The player views above share the same
        // screen.
        searchView = hasViews.internalFindViewById(R.id.search_view);
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        noResults = ((LinearLayout) hasViews.internalFindViewById(R.id.no_results));
        noResultsText = ((TextView) hasViews.internalFindViewById(R.id.no_results_text));
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        // The back view is kept only in a local variable because the parent has no field for it.
        // It is needed just to attach its listener.
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onBackClicked();
                }

            }
            );
        }
        // Each listener block forwards a click to one parent method, always invoked on the
        // activity instance.
        if (bookmarks!= null) {
            bookmarks.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onClickViewBookmarks();
                }

            }
            );
        }
        // The mini-player buttons (names ending in Mp) map to methods separate from the
        // full-player buttons. For example, addBookmarkMp calls onClickAddBookmarkMp, while
        // addBookmark calls onClickAddBookmark.
        if (addBookmarkMp!= null) {
            addBookmarkMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onClickAddBookmarkMp();
                }

            }
            );
        }
        if (chaptersMp!= null) {
            chaptersMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onChaptersMp();
                }

            }
            );
        }
        // The chapter label is also clickable, and it leads to onChaptersLabelClick rather than to
        // onChapters.
        if (chapterView!= null) {
            chapterView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onChaptersLabelClick();
                }

            }
            );
        }
        if (forward!= null) {
            forward.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onForward();
                }

            }
            );
        }
        if (forwardMp!= null) {
            forwardMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onForwardMp();
                }

            }
            );
        }
        if (playbackSpeed!= null) {
            playbackSpeed.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onPlaybackSpeedClick();
                }

            }
            );
        }
        if (replay!= null) {
            replay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onReplay();
                }

            }
            );
        }
        if (replayMp!= null) {
            replayMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onReplayMp();
                }

            }
            );
        }
        // backChapter and skipChapter are both the view fields and the names of the parent methods
        // they call. Inside the listener, the call resolves to the method.
        if (backChapter!= null) {
            backChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.backChapter();
                }

            }
            );
        }
        if (skipChapter!= null) {
            skipChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.skipChapter();
                }

            }
            );
        }
        if (sleepTimerButton!= null) {
            sleepTimerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onSleepButtonClick();
                }

            }
            );
        }
        if (volume!= null) {
            volume.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onVolumeClick();
                }

            }
            );
        }
        // The more button opens showOptions.
        if (more!= null) {
            more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.showOptions();
                }

            }
            );
        }
        if (playPause!= null) {
            playPause.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onClickPlayPause();
                }

            }
            );
        }
        if (playPauseMp!= null) {
            playPauseMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onClickPlayPauseMiniPlayer();
                }

            }
            );
        }
        if (addBookmark!= null) {
            addBookmark.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onClickAddBookmark();
                }

            }
            );
        }
        if (chaptersButton!= null) {
            chaptersButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchResultsActivity_.this.onChapters();
                }

            }
            );
        }
        // Runs only after every view field is assigned and every listener is attached, so the
        // parent can rely on both.
        afterViewsInjection();
    }

    /**
     * Copies extras into fields only when each key is present. A missing key leaves the field at
     * its current value rather than resetting it to false or null.
     */
    private void injectExtras_() {
        // getExtras returns null for an intent without extras, which the next check handles.
        android.os.Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(LIBRARY_SEARCH_EXTRA)) {
                // getBoolean only applies when the key exists. A present key whose value is not a
                // boolean yields false.
                librarySearch = ((boolean) extras_.getBoolean(LIBRARY_SEARCH_EXTRA));
            }
            if (extras_.containsKey(TEXT_TO_SEARCH_EXTRA)) {
                textToSearch = extras_.getString(TEXT_TO_SEARCH_EXTRA);
            }
        }
    }

    /**
     * Replacing the intent re-reads the extras, so librarySearch and textToSearch follow the
     * newest intent. Keys that are absent keep their previous values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Posts the parent's showProgress to the main thread with delay 0, so callers on background
     * threads can request it.
     */
    @Override
    void showProgress(final String message) {
        // An empty id means the task is not registered under a name that could be cancelled.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        SearchResultsActivity_.super.showProgress(message);
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    /**
     * Posts the parent's showError to the main thread, so background work such as
     * purchaseAudiobook can report failures on the UI.
     */
    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        SearchResultsActivity_.super.showError(message);
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    /**
     * Posts the parent's sendEvent to the main thread, so the object is handed over from the main
     * thread whatever thread calls this.
     */
    @Override
    void sendEvent(final Object object) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        SearchResultsActivity_.super.sendEvent(object);
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    /**
     * The mini-player is filled in on the main thread because it touches the bound views.
     */
    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchResultsActivity_.super.loadMiniPlayer(libraryAudiobook);
            }

        }
        , 0);
    }

    /**
     * Public entry for player-state changes. The work is moved to the main thread before the
     * parent updates the controls.
     */
    @Override
    public void updatePlayback(final PlayerState state) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchResultsActivity_.super.updatePlayback(state);
            }

        }
        , 0);
    }

    /**
     * Forwards all seven arguments unchanged to the parent on the main thread. The long values are
     * captured as final copies when this is called.
     */
    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState state, final long timeLeft, final long duration, final long position, final Chapter playingChapter, final int numberOfChapters) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchResultsActivity_.super.update(libraryAudiobook, state, timeLeft, duration, position, playingChapter, numberOfChapters);
            }

        }
        , 0);
    }

    /**
     * Main-thread wrapper for the parent's updateTile.
     */
    @Override
    void updateTile() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchResultsActivity_.super.updateTile();
            }

        }
        , 0);
    }

    /**
     * Search results arrive in five lists. The parent applies them to the UI on the main thread,
     * in a later message than the caller's.
     */
    @Override
    void updateUi(final List<?> authors, final List<?> narrators, final List<?> audiobooks, final List<?> publishers, final List<?> bookmarks) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchResultsActivity_.super.updateUi(authors, narrators, audiobooks, publishers, bookmarks);
            }

        }
        , 0);
    }

    /**
     * Refreshes the bookmarks adapter on the main thread for the given library audiobook.
     */
    @Override
    void updateBookmarksAdapter(final LibraryAudiobook libraryAudiobook) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchResultsActivity_.super.updateBookmarksAdapter(libraryAudiobook);
            }

        }
        , 0);
    }

    /**
     * Main-thread wrapper. wishListItemId is an Integer, so it may be null, and it reaches the
     * parent as given.
     */
    @Override
    void updateAdapter(final Audiobook audiobook, final Integer wishListItemId, final boolean library) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchResultsActivity_.super.updateAdapter(audiobook, wishListItemId, library);
            }

        }
        , 0);
    }

    /**
     * Runs the parent's markAs for a library audiobook on a background thread. It returns at once,
     * so callers get no result or exception from it.
     */
    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        // Task with an empty id, zero delay and an empty serial: it is queued right away and is
        // not tied to a named id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchResultsActivity_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    // Any Throwable from the parent is passed to the thread's default
                    // uncaught-exception handler instead of being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Autocomplete lookup on a background thread. The task id load_autocomplete and the 250 ms
     * delay mean each call waits a quarter second before it runs.
     */
    @Override
    void loadAutocomplete(final String textToSearch) {
        // The non-empty id lets BackgroundExecutor.cancelAll with that id cancel pending lookups,
        // for example before they start during the 250 ms delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_autocomplete", 250, "") {


            @Override
            public void execute() {
                try {
                    SearchResultsActivity_.super.loadAutocomplete(textToSearch);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Background load of the screen's data. Results go back through the main-thread wrappers
     * above, such as updateUi.
     */
    @Override
    void loadData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchResultsActivity_.super.loadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Overload of markAs for a catalog Audiobook rather than a LibraryAudiobook, with the same
     * background dispatch and error routing.
     */
    @Override
    void markAs(final Audiobook audiobook, final boolean finished) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchResultsActivity_.super.markAs(audiobook, finished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Purchase runs off the main thread. Failures inside the parent are routed to the default
     * uncaught-exception handler.
     */
    @Override
    void purchaseAudiobook(final Audiobook audiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchResultsActivity_.super.purchaseAudiobook(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Deletes all bookmarks of the given library audiobook on a background thread.
     */
    @Override
    void deleteAllBookmarks(final LibraryAudiobook libraryAudiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchResultsActivity_.super.deleteAllBookmarks(libraryAudiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Adds to the wish list on a background thread, with no named task id.
     */
    @Override
    void addToWishList(final Audiobook audiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchResultsActivity_.super.addToWishList(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Removes from the wish list on a background thread, with no named task id.
     */
    @Override
    void removeFromWishList(final Audiobook audiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SearchResultsActivity_.super.removeFromWishList(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Subscribe
    @Override
    public void onConnectionChanged(final ConnectionChangedEvent connectionChangedEvent) {
        super.onConnectionChanged(connectionChangedEvent);
    }

    @Subscribe
    @Override
    public void onPlaybackSpeedEvent(final PlaybackSpeedEvent playbackSpeedEvent) {
        super.onPlaybackSpeedEvent(playbackSpeedEvent);
    }

    @Subscribe
    @Override
    public void onSleepTimerChanged(final SleepTimerChangedEvent sleepTimerChangedEvent) {
        super.onSleepTimerChanged(sleepTimerChangedEvent);
    }

    @Subscribe
    @Override
    public void onSleepTimerUpdated(final SleepTimerUpdatedEvent sleepTimerUpdatedEvent) {
        super.onSleepTimerUpdated(sleepTimerUpdatedEvent);
    }

    @Subscribe
    @Override
    public void onSampleProgress(final SampleProgressEvent sampleProgressEvent) {
        super.onSampleProgress(sampleProgressEvent);
    }

    @Subscribe
    @Override
    public void onBookmarksModified(final BookmarksModifiedEvent bookmarksModifiedEvent) {
        super.onBookmarksModified(bookmarksModifiedEvent);
    }

    @Subscribe
    @Override
    public void onChapterSelected(final ChapterSelectedEvent chapterSelectedEvent) {
        super.onChapterSelected(chapterSelectedEvent);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookDownloadStatus(final LibraryAudiobookDownloadStatusEvent libraryAudiobookDownloadStatusEvent) {
        super.onLibraryAudiobookDownloadStatus(libraryAudiobookDownloadStatusEvent);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookFinished(final LibraryAudiobookFinishedEvent libraryAudiobookFinishedEvent) {
        super.onLibraryAudiobookFinished(libraryAudiobookFinishedEvent);
    }

    @Subscribe
    @Override
    public void onForwardBackUpdated(final ForwardBackUpdatedEvent forwardBackUpdatedEvent) {
        super.onForwardBackUpdated(forwardBackUpdatedEvent);
    }

    @Subscribe
    @Override
    public void onSampleState(final SampleStateEvent sampleStateEvent) {
        super.onSampleState(sampleStateEvent);
    }

    @Subscribe
    @Override
    public void onCurrentlyPlaying(final CurrentlyPlayingAudiobookEvent currentlyPlayingAudiobookEvent) {
        super.onCurrentlyPlaying(currentlyPlayingAudiobookEvent);
    }

    @Subscribe
    @Override
    public void onUpdateBooksPager(final UpdateBookPagerEvent updateBookPagerEvent) {
        super.onUpdateBooksPager(updateBookPagerEvent);
    }

    @Subscribe
    @Override
    public void onAudiobookPlayerBinded(final AudiobookPlayerBindedEvent audiobookPlayerBindedEvent) {
        super.onAudiobookPlayerBinded(audiobookPlayerBindedEvent);
    }

    @Subscribe
    @Override
    public void onAudioVolumeChanged(final AudioVolumeChangedEvent audioVolumeChangedEvent) {
        super.onAudioVolumeChanged(audioVolumeChangedEvent);
    }

    /**
     * Handles ConnectingChromecast. The method name differs from the event name, but Otto matches
     * handlers by the parameter type.
     */
    @Subscribe
    @Override
    public void updatePlayerState(final ConnectingChromecast chromecast) {
        super.updatePlayerState(chromecast);
    }

    /**
     * Handles ConnectedChromecast events, again matched by parameter type.
     */
    @Subscribe
    @Override
    public void updateCastButtonColor(final ConnectedChromecast chromecast) {
        super.updateCastButtonColor(chromecast);
    }

    /**
     * Buffering events are delegated unchanged to the parent.
     */
    @Subscribe
    @Override
    public void onPlaybackBufferingEvent(final PlaybackBufferingEvent event) {
        super.onPlaybackBufferingEvent(event);
    }

    /**
     * Handlers for account, credit, wish-list and purchase events follow. Each runs on the thread
     * that posts the event.
     */
    @Subscribe
    @Override
    public void onCreditsAvailable(final CreditsAvailableEvent creditsAvailableEvent) {
        super.onCreditsAvailable(creditsAvailableEvent);
    }

    @Subscribe
    @Override
    public void onUserLoggedIn(final UserLoggedInEvent userLoggedInEvent) {
        super.onUserLoggedIn(userLoggedInEvent);
    }

    @Subscribe
    @Override
    public void onAudiobookAddedToWishList(final AudiobookAddedToWishListEvent audiobookAddedToWishListEvent) {
        super.onAudiobookAddedToWishList(audiobookAddedToWishListEvent);
    }

    @Subscribe
    @Override
    public void onAudiobookRemovedFromWishList(final AudiobookRemoveFromWishListEvent audiobookRemoveFromWishListEvent) {
        super.onAudiobookRemovedFromWishList(audiobookRemoveFromWishListEvent);
    }

    @Subscribe
    @Override
    public void onAudiobookPurchased(final AudiobookPurchasedEvent audiobookPurchasedEvent) {
        super.onAudiobookPurchased(audiobookPurchasedEvent);
    }

    /**
     * Fluent builder for intents that open this activity. Extras set here are read back by
     * injectExtras_ under the same keys.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchResultsActivity_.IntentBuilder_>
    {

        /**
         * Set only by the framework-fragment constructor. It is null otherwise.
         */
        private Fragment fragment_;
        /**
         * Set only by the androidx-fragment constructor. It is null otherwise.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;

        /**
         * Plain-context builder, so startForResult falls through to the Context branches.
         */
        public IntentBuilder_(Context context) {
            super(context, SearchResultsActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context. The fragment must be attached when the
         * builder is created.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SearchResultsActivity_.class);
            fragment_ = fragment;
        }

        /**
         * Also takes its context from the fragment's activity, and keeps the fragment so the
         * result is delivered to it.
         */
        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SearchResultsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in a fixed order: androidx fragment, then framework fragment, then
         * Activity context, then any other Context. For example, a builder made from an
         * application Context reaches the last branch.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting through the fragment lets the result come back to that fragment's
            // onActivityResult.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // An Activity context can receive results, so the launch goes through
                    // ActivityCompat with the request code.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the intent is started
                        // without a request code.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returns a starter bound to the same context for any follow-up after the launch.
            return new PostActivityStarter(context);
        }

        /**
         * Sets the boolean extra under LIBRARY_SEARCH_EXTRA and returns the builder for chaining.
         */
        public SearchResultsActivity_.IntentBuilder_ librarySearch(boolean librarySearch) {
            return super.extra(LIBRARY_SEARCH_EXTRA, librarySearch);
        }

        /**
         * Sets the search text under TEXT_TO_SEARCH_EXTRA. When the activity starts, injectExtras_
         * copies it into textToSearch.
         */
        public SearchResultsActivity_.IntentBuilder_ textToSearch(String textToSearch) {
            return super.extra(TEXT_TO_SEARCH_EXTRA, textToSearch);
        }

    }

}
