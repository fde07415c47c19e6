/*
 * Concrete activity class that the intents built here launch. It fills in the fields declared by
 * CarouselResultsActivity and then hands control to that parent's logic. During onCreate it loads
 * string resources, fetches shared controller, DAO and reporter instances, and copies intent
 * extras into fields, all before the parent's onCreate runs. setContentView then triggers
 * onViewChanged, which binds the layout's views, attaches click handlers and finally calls
 * afterViewsInjection. Overridden parent methods are routed by thread: UI updates are posted to
 * the main thread, while loading, marking, purchasing and wish-list work runs on
 * BackgroundExecutor. Event handlers are redeclared with @Subscribe for the Otto bus, and the
 * nested IntentBuilder_ writes the same extra keys that injectExtras_ later reads.
 */
package com.solritra.view.activity;

import android.app.Activity;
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
import com.solritra.controller.CatalogController_;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.RecommendationController_;
import com.solritra.controller.SearchController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.model.SectionItem;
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
 * The results activity, used to show search results/lists.
 */
public final class CarouselResultsActivity_
    extends CarouselResultsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Intent extra keys. IntentBuilder_ writes under these names and injectExtras_ reads under the
     * same names, so changing one string breaks the link between sender and receiver without any
     * compile error.
     */
    public final static String LIBRARY_SEARCH_EXTRA = "librarySearch";

    public final static String TITLE_EXTRA = "title";

    public final static String GENRE_ID_EXTRA = "genreId";

    public final static String SECTION_ID_EXTRA = "sectionId";

    public final static String EXCLUDE_AUDIOBOOK_ID_EXTRA = "excludeAudiobookId";

    /**
     * Recommendation and exclusion ids are separate keys, so a launch can set either, both or
     * neither; each is injected only when its own key is present.
     */
    public final static String RECOMMENDATION_AUDIOBOOK_ID_EXTRA = "recommendationAudiobookId";

    public final static String STORE_LISTING_EXTRA = "storeListing";

    public final static String FILTER_EXTRA = "filter";

    /**
     * SORT_EXTRA carries whether to sort and SORT_FIELD_EXTRA carries which SortField to use. Both
     * are read independently, so sending only one leaves the other field at its existing value.
     */
    public final static String SORT_EXTRA = "sort";

    public final static String SORT_FIELD_EXTRA = "sortField";

    /**
     * Notifier owned by this activity. onCreate installs it as the static current notifier while
     * setup runs, and each setContentView overload fires it so that onViewChanged binds the new
     * views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bean registry behind getBean and putBean, keyed by class. It holds at most one instance per
     * class, and a later put for the same class replaces the earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that registerOnViewChangedListener(this) inside
        // init_, and any registration during the parent's onCreate, attach to this instance rather
        // than to whichever notifier was current. The previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run before super.onCreate so that strings, shared instances and intent extras
        // are already in the fields when the parent's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the listener is registered is what fires onViewChanged. The
        // view fields are bound only by that notification, so code in the parent's onCreate runs
        // before the views of this layout are bound.
        setContentView(R.layout.activity_carousel_results);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever view type the caller's variable expects. A mismatched type
        // shows up as a ClassCastException at the caller, and an id missing from the layout yields
        // null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Registers with the current notifier, which onCreate has just set to this activity's own,
        // so that the later setContentView notification reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Text used by the parent is read from resources once per instance into plain String
        // fields, before the parent's onCreate can use it.
        chapterOf = resources_.getString(R.string.chapter_of);
        partAndChapter = resources_.getString(R.string.part_and_chapter);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        speed = resources_.getString(R.string.speed);
        connectingChromecast = resources_.getString(R.string.connecting_chromecast);
        offlineCatalog = resources_.getString(R.string.offline_catalog);
        itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        itemSuccessfullyAddedToWishList = resources_.getString(R.string.item_successfully_added_to_wish_list);
        itemSuccessfullyRemovedFromWishList = resources_.getString(R.string.item_successfully_removed_from_wish_list);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        dismiss = resources_.getString(R.string.dismiss);
        allSubgenres = resources_.getString(R.string.all_subgenres);
        bookNotAvailableTerritory = resources_.getString(R.string.book_not_available_territory);
        allGenres = resources_.getString(R.string.all_genres);
        // Shared collaborators: solriTra_ comes from a static getInstance with no context, and
        // each of the others comes from getInstance_ given this activity as context.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryController = LibraryController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        searchDAO = SearchDAO_.getInstance_(this);
        searchController = SearchController_.getInstance_(this);
        catalogController = CatalogController_.getInstance_(this);
        recommendationController = RecommendationController_.getInstance_(this);
        billingController = BillingController_.getInstance_(this);
        subscriptionController = SubscriptionController_.getInstance_(this);
        // Extras are injected last, once the other fields are ready; setIntent repeats only this
        // step for a replacement intent.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the superclass has installed the layout, so the
        // findViewById calls inside onViewChanged can already see the new views.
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
     * Entry point for building a launch intent. The three overloads differ only in what the intent
     * is started from, and therefore in where a requested result is delivered (see
     * IntentBuilder_.startForResult).
     */
    public static CarouselResultsActivity_.IntentBuilder_ intent(Context context) {
        return new CarouselResultsActivity_.IntentBuilder_(context);
    }

    public static CarouselResultsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CarouselResultsActivity_.IntentBuilder_(supportFragment);
    }

    public static CarouselResultsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new CarouselResultsActivity_.IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null when no bean was put for this class. The cast is unchecked and relies on
        // putBean having stored the value under a class key of the same type.
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup may return null if the current layout lacks that id. The field then stays
        // null, and the matching click handler below is skipped.
        layout = hasViews.internalFindViewById(R.id.bottom_sheet);
        miniPlayer = hasViews.internalFindViewById(R.id.mini_player);
        miniPlayerAdditionalButtons = hasViews.internalFindViewById(R.id.mini_player_additional_buttons);
        bookTitleMp = hasViews.internalFindViewById(R.id.book_title_mp);
        narratedByMp = hasViews.internalFindViewById(R.id.narrated_by_mp);
        progressMp = hasViews.internalFindViewById(R.id.progress_mp);
        coverMp = hasViews.internalFindViewById(R.id.cover_mp);
        playPauseMp = hasViews.internalFindViewById(R.id.play_pause_mp);
        miniLoadingIndicator = hasViews.internalFindViewById(R.id.mini_loading_indicator);
        chaptersMp = hasViews.internalFindViewById(R.id.chapters_mp);
        forwardMp = hasViews.internalFindViewById(R.id.forward_mp);
        replayMp = hasViews.internalFindViewById(R.id.replay_mp);
        addBookmarkMp = hasViews.internalFindViewById(R.id.add_bookmark_mp);
        card = hasViews.internalFindViewById(R.id.card);
        playerLogo = hasViews.internalFindViewById(R.id.logo);
        playerBackground = hasViews.internalFindViewById(R.id.player_background);
        chapterProgress = hasViews.internalFindViewById(R.id.chapter_progress);
        booksPager = hasViews.internalFindViewById(R.id.cover_pager);
        playerHeader = hasViews.internalFindViewById(R.id.player_header);
        slidingLayout = hasViews.internalFindViewById(R.id.sliding_layout);
        chapterView = hasViews.internalFindViewById(R.id.chapter);
        position = hasViews.internalFindViewById(R.id.position);
        length = hasViews.internalFindViewById(R.id.length);
        playbackSpeed = hasViews.internalFindViewById(R.id.playback_speed);
        playPause = hasViews.internalFindViewById(R.id.play_pause);
        loadingIndicator = hasViews.internalFindViewById(R.id.loading_indicator);
        forward = hasViews.internalFindViewById(R.id.forward);
        replay = hasViews.internalFindViewById(R.id.replay);
        backChapter = hasViews.internalFindViewById(R.id.back_chapter);
        skipChapter = hasViews.internalFindViewById(R.id.skip_chapter);
        bookTitle = hasViews.internalFindViewById(R.id.book_title);
        bookAuthor = hasViews.internalFindViewById(R.id.book_author);
        more = hasViews.internalFindViewById(R.id.more);
        sleepTimerButton = hasViews.internalFindViewById(R.id.sleep_timer_button);
        volume = hasViews.internalFindViewById(R.id.volume);
        topPanel = hasViews.internalFindViewById(R.id.top_panel);
        maxVolumeIcon = hasViews.internalFindViewById(R.id.max_volume_icon);
        volumeSeekBar = hasViews.internalFindViewById(R.id.volume_seek_bar);
        mediaRouteButton = hasViews.internalFindViewById(R.id.media_route_button);
        cover = hasViews.internalFindViewById(R.id.cover);
        sleepTimer = hasViews.internalFindViewById(R.id.sleep_timer);
        sleepLeft = hasViews.internalFindViewById(R.id.sleep_left);
        progress = hasViews.internalFindViewById(R.id.progress);
        timeLeft = hasViews.internalFindViewById(R.id.time_left);
        bookmarks = hasViews.internalFindViewById(R.id.bookmarks);
        bookmarksCountText = hasViews.internalFindViewById(R.id.bookmarks_count);
        chaptersButton = hasViews.internalFindViewById(R.id.chapters);
        addBookmark = hasViews.internalFindViewById(R.id.add_bookmark);
        searchView = hasViews.internalFindViewById(R.id.search_view);
        list = hasViews.internalFindViewById(R.id.list);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        // The back view is kept only in a local variable because nothing but its click handler
        // needs it.
        View view_back = hasViews.internalFindViewById(R.id.back);
        // Null checks let the same binding code run against layouts that omit some controls. For
        // example, a layout without a back view simply gets no back handler, and no exception is
        // thrown.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onBackClicked();
                }

            }
            );
        }
        // Each listener only forwards to a parent method on click, so behaviour changes belong in
        // the parent, not in these handlers.
        if (bookmarks!= null) {
            bookmarks.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onClickViewBookmarks();
                }

            }
            );
        }
        // Mini-player controls (the ...Mp views) and full-player controls get separate parent
        // handlers, even where the action looks the same, such as forward versus forwardMp.
        if (addBookmarkMp!= null) {
            addBookmarkMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onClickAddBookmarkMp();
                }

            }
            );
        }
        if (chaptersMp!= null) {
            chaptersMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onChaptersMp();
                }

            }
            );
        }
        if (chapterView!= null) {
            chapterView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onChaptersLabelClick();
                }

            }
            );
        }
        if (forward!= null) {
            forward.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onForward();
                }

            }
            );
        }
        if (forwardMp!= null) {
            forwardMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onForwardMp();
                }

            }
            );
        }
        if (playbackSpeed!= null) {
            playbackSpeed.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onPlaybackSpeedClick();
                }

            }
            );
        }
        if (replay!= null) {
            replay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onReplay();
                }

            }
            );
        }
        if (replayMp!= null) {
            replayMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onReplayMp();
                }

            }
            );
        }
        if (backChapter!= null) {
            backChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.backChapter();
                }

            }
            );
        }
        if (skipChapter!= null) {
            skipChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.skipChapter();
                }

            }
            );
        }
        if (sleepTimerButton!= null) {
            sleepTimerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onSleepButtonClick();
                }

            }
            );
        }
        if (volume!= null) {
            volume.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onVolumeClick();
                }

            }
            );
        }
        if (more!= null) {
            more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.showOptions();
                }

            }
            );
        }
        // The two play/pause buttons route to different parent methods, onClickPlayPause and
        // onClickPlayPauseMiniPlayer, so each can react to its own panel.
        if (playPause!= null) {
            playPause.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onClickPlayPause();
                }

            }
            );
        }
        if (playPauseMp!= null) {
            playPauseMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onClickPlayPauseMiniPlayer();
                }

            }
            );
        }
        if (addBookmark!= null) {
            addBookmark.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onClickAddBookmark();
                }

            }
            );
        }
        if (chaptersButton!= null) {
            chaptersButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CarouselResultsActivity_.this.onChapters();
                }

            }
            );
        }
        // Called last so that the parent's setup sees every view field and click handler already
        // in place; calling it earlier would expose fields that are still null.
        afterViewsInjection();
    }

    private void injectExtras_() {
        // A launch without any extras leaves every field at the value the parent declares.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            // Each key is applied only if present, so an absent key never overwrites a field. A
            // key that is present with a null value does set the field to null.
            if (extras_.containsKey(LIBRARY_SEARCH_EXTRA)) {
                // librarySearch is read with getBoolean, so the sender must put a primitive
                // boolean, which the builder's librarySearch setter does.
                librarySearch = extras_.getBoolean(LIBRARY_SEARCH_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(GENRE_ID_EXTRA)) {
                // Numeric ids travel as Serializable Integer values, matching the builder. A value
                // of another type stored under this key fails here with a ClassCastException.
                genreId = ((Integer) extras_.getSerializable(GENRE_ID_EXTRA));
            }
            if (extras_.containsKey(SECTION_ID_EXTRA)) {
                // sectionId is a String rather than a number, so it is read with getString and no
                // cast.
                sectionId = extras_.getString(SECTION_ID_EXTRA);
            }
            if (extras_.containsKey(EXCLUDE_AUDIOBOOK_ID_EXTRA)) {
                excludeAudiobookId = ((Integer) extras_.getSerializable(EXCLUDE_AUDIOBOOK_ID_EXTRA));
            }
            if (extras_.containsKey(RECOMMENDATION_AUDIOBOOK_ID_EXTRA)) {
                recommendationAudiobookId = ((Integer) extras_.getSerializable(RECOMMENDATION_AUDIOBOOK_ID_EXTRA));
            }
            if (extras_.containsKey(STORE_LISTING_EXTRA)) {
                // The flags are boxed Booleans, so each can end up null if the sender explicitly
                // put null; the parent has to allow for that when it reads them.
                storeListing = ((Boolean) extras_.getSerializable(STORE_LISTING_EXTRA));
            }
            if (extras_.containsKey(FILTER_EXTRA)) {
                filter = ((Boolean) extras_.getSerializable(FILTER_EXTRA));
            }
            if (extras_.containsKey(SORT_EXTRA)) {
                sort = ((Boolean) extras_.getSerializable(SORT_EXTRA));
            }
            if (extras_.containsKey(SORT_FIELD_EXTRA)) {
                // SortField is read back as the same enum constant that the builder serialized.
                sortField = ((SortField) extras_.getSerializable(SORT_FIELD_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-runs extra injection, but keys missing from the new intent keep
        // their old values. For example, a first intent with title "Fiction" followed by one
        // carrying only GENRE_ID_EXTRA keeps the title and replaces genreId.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void showProgress(final String message) {
        // Posts to the main thread, and the posted task posts again. The parent's showProgress
        // therefore runs only after two passes through the main message queue, even when called
        // from the main thread, and anything queued in between runs first.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        CarouselResultsActivity_.super.showProgress(message);
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    @Override
    void showError(final String message) {
        // Same two-step posting as showProgress, so an error message appears after work already
        // queued on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        CarouselResultsActivity_.super.showError(message);
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    @Override
    void sendEvent(final Object object) {
        // The parent's sendEvent always runs on the main thread after two queue passes, so callers
        // on a background thread can use it, but delivery is never immediate.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    @Override
                    public void run() {
                        CarouselResultsActivity_.super.sendEvent(object);
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        // A single post to the main thread: the parent's loadMiniPlayer always runs on the UI
        // thread, one queue turn after the call, whatever thread the caller was on.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CarouselResultsActivity_.super.loadMiniPlayer(libraryAudiobook);
            }

        }
        , 0);
    }

    @Override
    public void updatePlayback(final PlayerState state) {
        // The player state is captured when the call is made. When several updates are posted
        // quickly, they run on the main thread in posting order.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CarouselResultsActivity_.super.updatePlayback(state);
            }

        }
        , 0);
    }

    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState state, final long left, final long duration, final long position, final Chapter chapter, final int chaptersCount) {
        // The primitive values left, duration, position and chaptersCount are fixed at call time.
        // The audiobook, state and chapter references are passed as they are and read only when
        // the posted task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CarouselResultsActivity_.super.update(libraryAudiobook, state, left, duration, position, chapter, chaptersCount);
            }

        }
        , 0);
    }

    @Override
    <T >void updateUi(final int page, final List<Audiobook> listAudiobooks, final List<SectionItem> listSections, final List<T> listItems) {
        // T is erased at run time, so any list of items passes through unchanged to the parent's
        // updateUi on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CarouselResultsActivity_.super.updateUi(page, listAudiobooks, listSections, listItems);
            }

        }
        , 0);
    }

    @Override
    void updateAdapter(final Audiobook audiobook, final Integer wishListItemId, final boolean library) {
        // Adapter changes must happen on the main thread, so background work such as purchases or
        // wish-list edits can call this safely from its worker thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CarouselResultsActivity_.super.updateAdapter(audiobook, wishListItemId, library);
            }

        }
        , 0);
    }

    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        // Runs the parent's markAs on a BackgroundExecutor thread, so that code must not touch
        // views directly; the main-thread overrides above are the way back to the UI.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CarouselResultsActivity_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    // Any failure, including Errors, is handed to the default uncaught-exception
                    // handler together with the worker thread. It is therefore reported like a
                    // crash instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadAutocomplete(final String textToSearch) {
        // A named task delayed by 250 ms before the parent's autocomplete runs. The name
        // load_autocomplete identifies it to BackgroundExecutor, which can cancel pending tasks by
        // id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_autocomplete", 250, "") {


            @Override
            public void execute() {
                try {
                    CarouselResultsActivity_.super.loadAutocomplete(textToSearch);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadData(final int pageNumber, final boolean loadSubGenreList) {
        // Page loads run in the background without delay under the id load_data_carousel.
        // pageNumber and loadSubGenreList are passed to the parent unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_data_carousel", 0, "") {


            @Override
            public void execute() {
                try {
                    CarouselResultsActivity_.super.loadData(pageNumber, loadSubGenreList);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void markAs(final Audiobook audiobook, final boolean finished) {
        // Overload for a catalog Audiobook rather than a LibraryAudiobook. Java picks the overload
        // from the argument's static type, and both run in the background the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CarouselResultsActivity_.super.markAs(audiobook, finished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void purchaseAudiobook(final Audiobook audiobook) {
        // Purchasing runs as an unnamed background task with no delay, so results must reach the
        // screen through the main-thread methods such as showError or updateAdapter.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CarouselResultsActivity_.super.purchaseAudiobook(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void addToWishList(final Audiobook audiobook) {
        // The wish-list add and remove calls each run as their own background task, with the same
        // failure reporting as the other background methods.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CarouselResultsActivity_.super.addToWishList(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void removeFromWishList(final Audiobook audiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CarouselResultsActivity_.super.removeFromWishList(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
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
     * The method name does not match its event type. Otto dispatches by parameter type, so
     * ConnectingChromecast events arrive here.
     */
    @Subscribe
    @Override
    public void updatePlayerState(ConnectingChromecast event) {
        super.updatePlayerState(event);
    }

    /**
     * Likewise, ConnectedChromecast events are delivered by type to this differently named
     * handler.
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

    @Subscribe
    @Override
    public void onCreditsAvailable(CreditsAvailableEvent event) {
        super.onCreditsAvailable(event);
    }

    @Subscribe
    @Override
    public void onUserLoggedIn(UserLoggedInEvent event) {
        super.onUserLoggedIn(event);
    }

    @Subscribe
    @Override
    public void onAudiobookAddedToWishList(AudiobookAddedToWishListEvent event) {
        super.onAudiobookAddedToWishList(event);
    }

    @Subscribe
    @Override
    public void onAudiobookRemovedFromWishList(AudiobookRemoveFromWishListEvent event) {
        super.onAudiobookRemovedFromWishList(event);
    }

    @Subscribe
    @Override
    public void onAudiobookPurchased(AudiobookPurchasedEvent event) {
        super.onAudiobookPurchased(event);
    }

    /**
     * Fluent builder for launching this activity. Each setter stores an extra under the key that
     * injectExtras_ reads back, and returns the builder for chaining.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CarouselResultsActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, depending on the constructor, and both
         * stay null when the builder is made from a Context.
         */
        private android.app.Fragment fragment_;

        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CarouselResultsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the context, so the fragment must be attached
            // when the builder is created, or a null context is passed on.
            super(fragment.getActivity(), CarouselResultsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CarouselResultsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence, then a framework fragment, then an Activity
            // context. The result reaches the onActivityResult of whichever of these started the
            // intent.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode,lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the intent
                        // is started plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            // The returned starter wraps the builder's context, which for the fragment
            // constructors is the host activity, not the fragment.
            return new PostActivityStarter(context);
        }

        /**
         * If the action to be performed is a search on library audiobooks.
         * 
         * @param librarySearch
         *     If the action to be performed is a search
         *     on library audiobooks.
         */
        public CarouselResultsActivity_.IntentBuilder_ librarySearch(boolean librarySearch) {
            // Stored as a primitive boolean, matching the getBoolean read in injectExtras_.
            return super.extra(LIBRARY_SEARCH_EXTRA, librarySearch);
        }

        /**
         * The title of the result page.
         * 
         * @param title
         *     The title of the result page.
         */
        public CarouselResultsActivity_.IntentBuilder_ title(String title) {
            // A null title is stored as a present key, so injectExtras_ will set the field to null
            // rather than keep an earlier value.
            return super.extra(TITLE_EXTRA, title);
        }

        /**
         * The id of the genre.
         * 
         * @param genreId
         *     The id of the genre.
         */
        public CarouselResultsActivity_.IntentBuilder_ genreId(Integer genreId) {
            // The boxed Integer is stored as a Serializable; a null id is stored as a present key
            // with a null value, which injectExtras_ then copies into genreId.
            return super.extra(GENRE_ID_EXTRA, genreId);
        }

        /**
         * The section's id.
         * 
         * @param sectionId
         *     The section's id.
         */
        public CarouselResultsActivity_.IntentBuilder_ sectionId(String sectionId) {
            // The section id is stored as a String, matching the getString read.
            return super.extra(SECTION_ID_EXTRA, sectionId);
        }

        /**
         * An audiobook's id to exclude from the search results.
         * 
         * @param excludeAudiobookId
         *     An audiobook's id to exclude from the
         *     search results.
         */
        public CarouselResultsActivity_.IntentBuilder_ excludeAudiobookId(Integer excludeAudiobookId) {
            // Read back with an Integer cast; a null argument arrives as a null
            // excludeAudiobookId.
            return super.extra(EXCLUDE_AUDIOBOOK_ID_EXTRA, excludeAudiobookId);
        }

        /**
         * Audiobook's id to search recommendations for.
         * 
         * @param recommendationAudiobookId
         *     Audiobook's id to search recommendations for.
         */
        public CarouselResultsActivity_.IntentBuilder_ recommendationAudiobookId(Integer recommendationAudiobookId) {
            // Read back with an Integer cast into recommendationAudiobookId under its own key,
            // separate from the exclusion id.
            return super.extra(RECOMMENDATION_AUDIOBOOK_ID_EXTRA, recommendationAudiobookId);
        }

        /**
         * If the action to be performed is a store listing.
         * 
         * @param storeListing
         *     If the action to be performed is a store listing.
         */
        public CarouselResultsActivity_.IntentBuilder_ storeListing(Boolean storeListing) {
            // Boxed, so passing null yields a present key with a null value on the receiving side.
            return super.extra(STORE_LISTING_EXTRA, storeListing);
        }

        /**
         * Specify if the passed list needs to be filtered.
         * 
         * @param filter
         *     Specify if the passed list needs to be filtered.
         */
        public CarouselResultsActivity_.IntentBuilder_ filter(Boolean filter) {
            // Read back into the Boolean field filter with a Serializable cast.
            return super.extra(FILTER_EXTRA, filter);
        }

        /**
         * Specify if the passed list needs to be sorted.
         * 
         * @param sort
         *     Specify if the passed list needs to be sorted.
         */
        public CarouselResultsActivity_.IntentBuilder_ sort(Boolean sort) {
            // Only the flag is set here; the field to sort by is a separate extra set through
            // sortField.
            return super.extra(SORT_EXTRA, sort);
        }

        /**
         * Specify the field to sort the passed list with.
         * 
         * @param sortField
         *     Specify the field to sort the passed list with.
         */
        public CarouselResultsActivity_.IntentBuilder_ sortField(SortField sortField) {
            // The enum constant is serialized and read back as the same SortField constant in
            // injectExtras_.
            return super.extra(SORT_FIELD_EXTRA, sortField);
        }

    }

}
