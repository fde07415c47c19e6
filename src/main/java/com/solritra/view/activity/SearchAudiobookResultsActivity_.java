/*
 * Adds the setup and threading that SearchAudiobookResultsActivity relies on. On creation it loads
 * localized strings, fetches controller, reporter, DAO and bus singletons, and copies the search
 * text and store-listing flag from the launching Intent, all before the superclass onCreate runs.
 * Once the layout is set, it binds the view fields, attaches click handlers and calls
 * afterViewsInjection. Display methods are sent to the main thread through UiThreadExecutor, and
 * loading, wish-list, mark-as and purchase work is sent to BackgroundExecutor. Bus handlers are
 * redeclared with @Subscribe and pass straight to the superclass, and IntentBuilder_ writes the
 * same extra keys that injectExtras_ reads back.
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
import com.solritra.persistence.model.Audiobook;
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
 * Each override keeps the superclass logic and only wraps it with setup, thread switching or bus
 * annotations. The beans_ map and the notifier are fields of each instance. The controllers and
 * reporters come from getInstance_ factories, so they are not held in beans_.
 */
public final class SearchAudiobookResultsActivity_
    extends SearchAudiobookResultsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ and injectExtras_. If the two sides stop matching, the
     * extra is simply not found and the field keeps its superclass default, with no error.
     */
    public final static String STORE_LISTING_EXTRA = "storeListing";
    public final static String TEXT_TO_SEARCH_EXTRA = "textToSearch";
    /**
     * Collects listeners registered during init_ and fires them whenever a content view is set. In
     * the code shown, the activity registers only itself.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored through putBean, keyed by their class. One value is kept per class, and a
     * second put for the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the static current one and returns the
        // old one. This lets the registerOnViewChangedListener call inside init_ attach to
        // onViewChangedNotifier_ instead of the notifier that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so strings, singletons, textToSearch and storeListing
        // are already set when the superclass onCreate body reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier, so registrations made later by other components don't
        // land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView overrides below notify listeners, so this call triggers
        // onViewChanged, the view binding and afterViewsInjection. Code that needs bound views can
        // only run after this line.
        setContentView(R.layout.activity_search_audiobook_results);
    }

    /**
     * Returns findViewById cast to whatever type the caller expects. A missing id gives null. A
     * view of another type fails at the caller's explicit cast in onViewChanged, not here.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Strings are copied into superclass fields once per creation from this activity's
        // Resources, so they follow the locale in effect at that moment.
        Resources resources_ = this.getResources();
        // This works only while onCreate has this instance's notifier installed. Called outside
        // that window, the listener would attach to whichever notifier is current.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.chapterOf = resources_.getString(R.string.chapter_of);
        this.partAndChapter = resources_.getString(R.string.part_and_chapter);
        this.markingAsFinished = resources_.getString(R.string.marking_as_finished);
        this.markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        this.markedAsFinished = resources_.getString(R.string.marked_as_finished);
        this.markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        this.unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        this.speed = resources_.getString(R.string.speed);
        this.connectingChromecast = resources_.getString(R.string.connecting_chromecast);
        this.itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        this.purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        this.itemSuccessfullyAddedToWishList = resources_.getString(R.string.item_successfully_added_to_wish_list);
        this.itemSuccessfullyRemovedFromWishList = resources_.getString(R.string.item_successfully_removed_from_wish_list);
        this.markingAsFinished = resources_.getString(R.string.marking_as_finished);
        this.markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        this.markedAsFinished = resources_.getString(R.string.marked_as_finished);
        this.markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        this.unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        this.unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        this.dismiss = resources_.getString(R.string.dismiss);
        this.bookNotAvailableTerritory = resources_.getString(R.string.book_not_available_territory);
        // solriTra is fetched without a context. Each getInstance_ call below receives this
        // activity as its context.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryController = LibraryController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        searchController = SearchController_.getInstance_(this);
        billingController = BillingController_.getInstance_(this);
        subscriptionController = SubscriptionController_.getInstance_(this);
        // Runs last in init_, reading getIntent(), which is the Intent that launched this
        // activity.
        injectExtras_();
    }

    /**
     * Each setContentView overload calls the superclass first and notifies afterwards, so the
     * views are already in the hierarchy when onViewChanged looks them up. Setting a content view
     * again re-runs binding, reattaches every click listener and calls afterViewsInjection again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same order as above: the view is attached first, then listeners are told, so lookups by id
     * resolve inside the new view.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Same attach-then-notify order as the other overloads, for a view with default layout params.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Starts an IntentBuilder_ whose launches go through this Context. If it is an Activity,
     * startForResult delivers the result back to it.
     */
    public static SearchAudiobookResultsActivity_ .IntentBuilder_ intent(Context context) {
        return new SearchAudiobookResultsActivity_ .IntentBuilder_(context);
    }

    /**
     * Builder tied to a platform Fragment, so startForResult returns the result to that fragment
     * instead of its activity.
     */
    public static SearchAudiobookResultsActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SearchAudiobookResultsActivity_ .IntentBuilder_(fragment);
    }

    /**
     * Builder tied to an androidx Fragment. It takes priority in startForResult, so the result
     * goes to that fragment.
     */
    public static SearchAudiobookResultsActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SearchAudiobookResultsActivity_ .IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for a class that was never put. The cast is unchecked, so a value stored under
     * the wrong class fails where the caller uses it.
     */
    @SuppressWarnings("unchecked")
    public<T > T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Called by onViewChangedNotifier_ after every setContentView. It looks up each id in the
     * current layout and casts it to the field's type. Ids absent from the layout leave the field
     * null, while a view of a different class throws ClassCastException here and stops the rest of
     * the binding, including afterViewsInjection.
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
        // Assigned without a cast; the target type comes from the generic return of
        // internalFindViewById.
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
        // R.id.bookmarks is bound to this field and also gets the onClickViewBookmarks listener
        // further down.
        bookmarks = ((RelativeLayout) hasViews.internalFindViewById(R.id.bookmarks));
        bookmarksCountText = ((TextView) hasViews.internalFindViewById(R.id.bookmarks_count));
        chaptersButton = ((ImageButton) hasViews.internalFindViewById(R.id.chapters));
        addBookmark = ((ImageButton) hasViews.internalFindViewById(R.id.add_bookmark));
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        {
            // Each block looks its id up again and sets a listener only when the view exists, so a
            // layout without that control simply has no handler for it.
            View view = hasViews.internalFindViewById(R.id.back);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onBackClicked();
                    }

                });
            }
        }
        {
            // The bookmarks row as a whole is clickable and opens the bookmark list, separate from
            // the add_bookmark buttons.
            View view = hasViews.internalFindViewById(R.id.bookmarks);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickViewBookmarks();
                    }

                });
            }
        }
        {
            // Mini-player controls (ids ending in _mp) get their own handlers, distinct from the
            // full player's forward, replay, play_pause and add_bookmark handlers below.
            View view = hasViews.internalFindViewById(R.id.add_bookmark_mp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickAddBookmarkMp();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.chapters_mp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onChaptersMp();
                    }

                });
            }
        }
        {
            // The chapter label TextView is clickable too and calls onChaptersLabelClick, not the
            // chapters button handler.
            View view = hasViews.internalFindViewById(R.id.chapter);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onChaptersLabelClick();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.forward);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onForward();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.forward_mp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onForwardMp();
                    }

                });
            }
        }
        {
            // The playback speed label acts as a button that calls onPlaybackSpeedClick.
            View view = hasViews.internalFindViewById(R.id.playback_speed);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onPlaybackSpeedClick();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.replay);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onReplay();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.replay_mp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onReplayMp();
                    }

                });
            }
        }
        {
            // back_chapter and skip_chapter call superclass methods whose names match the
            // ImageButton fields bound above.
            View view = hasViews.internalFindViewById(R.id.back_chapter);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        backChapter();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.skip_chapter);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        skipChapter();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.sleep_timer_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onSleepButtonClick();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.volume);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onVolumeClick();
                    }

                });
            }
        }
        {
            // The more button calls showOptions.
            View view = hasViews.internalFindViewById(R.id.more);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showOptions();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.play_pause);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickPlayPause();
                    }

                });
            }
        }
        {
            // The mini player's play/pause has its own handler, separate from the full player's
            // onClickPlayPause above.
            View view = hasViews.internalFindViewById(R.id.play_pause_mp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickPlayPauseMiniPlayer();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.add_bookmark);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickAddBookmark();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.chapters);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onChapters();
                    }

                });
            }
        }
        // Called after all view fields and click listeners are set, so the superclass hook can use
        // any bound view.
        afterViewsInjection();
    }

    /**
     * Copies extras from the current Intent into superclass fields. getExtras returns null for an
     * Intent with no extras, in which case nothing changes. Each key is checked on its own, so
     * only keys that are present overwrite a field. For example, an Intent with only textToSearch
     * set to "tolkien" changes textToSearch and leaves storeListing at its current value.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TEXT_TO_SEARCH_EXTRA)) {
                // A key that is present but mapped to null still assigns null.
                textToSearch = extras_.getString(TEXT_TO_SEARCH_EXTRA);
            }
            if (extras_.containsKey(STORE_LISTING_EXTRA)) {
                // Bundle.getBoolean returns false when the stored value is not a boolean.
                storeListing = extras_.getBoolean(STORE_LISTING_EXTRA);
            }
        }
    }

    /**
     * After the stored Intent is replaced, its extras are re-read so textToSearch and storeListing
     * match it. This only updates fields; it does not reload results.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * The superclass showProgress body runs on the main thread through UiThreadExecutor with zero
     * delay, so the background methods below can report progress without touching views from a
     * worker thread.
     */
    @Override
    void showProgress(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        SearchAudiobookResultsActivity_.super.showProgress(message);
                    }

                }
                , 0L);
            }

        }
        , 0L);
    }

    /**
     * The error display is routed to the main thread in the same way as showProgress, so failures
     * in background tasks can be shown from there.
     */
    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        SearchAudiobookResultsActivity_.super.showError(message);
                    }

                }
                , 0L);
            }

        }
        , 0L);
    }

    @Override
    void sendEvent(final Object object) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        SearchAudiobookResultsActivity_.super.sendEvent(object);
                    }

                }
                , 0L);
            }

        }
        , 0L);
    }

    /**
     * Mini-player loading runs on the main thread because it writes to the mini player views bound
     * in onViewChanged.
     */
    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAudiobookResultsActivity_.super.loadMiniPlayer(libraryAudiobook);
            }

        }
        , 0L);
    }

    /**
     * Playback state changes may come from any thread and are routed to the main thread before the
     * superclass updates the player views.
     */
    @Override
    public void updatePlayback(final PlayerState playerState) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAudiobookResultsActivity_.super.updatePlayback(playerState);
            }

        }
        , 0L);
    }

    /**
     * All seven values are captured in final parameters and passed unchanged to the superclass on
     * the main thread. Time values keep the units the caller used.
     */
    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState playerState, final long timeLeft, final long duration, final long position, final Chapter chapter, final int chapterCount) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAudiobookResultsActivity_.super.update(libraryAudiobook, playerState, timeLeft, duration, position, chapter, chapterCount);
            }

        }
        , 0L);
    }

    /**
     * Moves a page of search results and its page number to the main thread before the superclass
     * updates the list and adapter.
     */
    @Override
    void updateUi(final int pageNumber, final List<Audiobook> audiobookList) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAudiobookResultsActivity_.super.updateUi(pageNumber, audiobookList);
            }

        }
        , 0L);
    }

    /**
     * Adapter changes after a wish-list or library change run on the main thread. The boxed
     * wishListItemId may be null, and it is passed through as given.
     */
    @Override
    void updateAdapter(final Audiobook audiobook, final Integer wishListItemId, final boolean library) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchAudiobookResultsActivity_.super.updateAdapter(audiobook, wishListItemId, library);
            }

        }
        , 0L);
    }

    /**
     * Runs the superclass markAs for a library item on a BackgroundExecutor thread with zero
     * delay. Because there is no caller waiting to receive an exception, the catch hands any
     * Throwable to the thread's default uncaught exception handler. View updates from this body
     * must go through the main-thread methods above.
     */
    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean isFinished) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchAudiobookResultsActivity_.super.markAs(libraryAudiobook, isFinished);
                } catch (Throwable e) {
                    // Uses the process-wide default handler for the current worker thread, so
                    // failures here are treated like any other uncaught exception in the app.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Loading a page of results runs off the main thread. Whatever it shows must go through
     * main-thread methods such as updateUi, which take the page number and list across.
     */
    @Override
    void loadData(final int pageNumber) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchAudiobookResultsActivity_.super.loadData(pageNumber);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Adding to the wish list runs in the background with the same exception forwarding as markAs.
     */
    @Override
    void addToWishList(final Audiobook audiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchAudiobookResultsActivity_.super.addToWishList(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Removing from the wish list runs in the background. Its result reaches the screen through
     * main-thread calls such as updateAdapter or sendEvent.
     */
    @Override
    void removeFromWishList(final Audiobook audiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchAudiobookResultsActivity_.super.removeFromWishList(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Overload for a catalogue Audiobook instead of a LibraryAudiobook; it runs in the background
     * with identical exception handling.
     */
    @Override
    void markAs(final Audiobook audiobook, final boolean isFinished) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchAudiobookResultsActivity_.super.markAs(audiobook, isFinished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The purchase flow runs on a background thread, so any screen feedback must go through
     * showProgress, showError or sendEvent.
     */
    @Override
    void purchaseAudiobook(final Audiobook audiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchAudiobookResultsActivity_.super.purchaseAudiobook(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    @Subscribe
    public void onConnectionChanged(final ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    @Override
    @Subscribe
    public void onPlaybackSpeedEvent(final PlaybackSpeedEvent event) {
        super.onPlaybackSpeedEvent(event);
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
     * The handler name differs from the event type: ConnectingChromecast events go to
     * updatePlayerState.
     */
    @Override
    @Subscribe
    public void updatePlayerState(final ConnectingChromecast event) {
        super.updatePlayerState(event);
    }

    /**
     * ConnectedChromecast events go to updateCastButtonColor.
     */
    @Override
    @Subscribe
    public void updateCastButtonColor(final ConnectedChromecast event) {
        super.updateCastButtonColor(event);
    }

    @Override
    @Subscribe
    public void onPlaybackBufferingEvent(final PlaybackBufferingEvent event) {
        super.onPlaybackBufferingEvent(event);
    }

    @Override
    @Subscribe
    public void onCreditsAvailable(final CreditsAvailableEvent event) {
        super.onCreditsAvailable(event);
    }

    @Override
    @Subscribe
    public void onUserLoggedIn(final UserLoggedInEvent event) {
        super.onUserLoggedIn(event);
    }

    @Override
    @Subscribe
    public void onAudiobookAddedToWishList(final AudiobookAddedToWishListEvent event) {
        super.onAudiobookAddedToWishList(event);
    }

    /**
     * The parameter type is AudiobookRemoveFromWishListEvent, so only that event class reaches
     * this handler.
     */
    @Override
    @Subscribe
    public void onAudiobookRemovedFromWishList(final AudiobookRemoveFromWishListEvent event) {
        super.onAudiobookRemovedFromWishList(event);
    }

    @Override
    @Subscribe
    public void onAudiobookPurchased(final AudiobookPurchasedEvent event) {
        super.onAudiobookPurchased(event);
    }

    /**
     * Builds the Intent that opens this activity. It keeps the Fragment, if any, that should
     * receive the result. Each constructor sets at most one of the two fragment fields.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, SearchAudiobookResultsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from the fragment's host activity, taken when the builder is
            // created.
            super(fragment.getActivity(), SearchAudiobookResultsActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SearchAudiobookResultsActivity_.class);
            fragmentSupport = fragment;
        }

        /**
         * Chooses who launches, in this order: androidx fragment, then platform fragment, then an
         * Activity context, then a plain Context. For example, a builder made with
         * intent(supportFragment) sends the result to that fragment's onActivityResult. A plain
         * non-Activity Context falls back to startActivity, and requestCode is dropped, so no
         * result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        // ActivityCompat passes lastOptions through, so options set on the builder
                        // reach the launch.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned after the launch has been requested and wraps the builder's context.
            return new PostActivityStarter(context);
        }

        /**
         * Stores the search text under the key injectExtras_ reads into textToSearch.
         */
        public SearchAudiobookResultsActivity_ .IntentBuilder_ textToSearch(String textToSearch) {
            return super.extra(TEXT_TO_SEARCH_EXTRA, textToSearch);
        }

        /**
         * Stores the flag under the key injectExtras_ reads into storeListing. Leaving it unset
         * keeps the superclass default.
         */
        public SearchAudiobookResultsActivity_ .IntentBuilder_ storeListing(boolean storeListing) {
            return super.extra(STORE_LISTING_EXTRA, storeListing);
        }

    }

}
