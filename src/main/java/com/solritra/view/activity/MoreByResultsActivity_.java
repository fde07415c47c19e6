/*
 * Fills the fields of the parent activity from string resources, shared per-context instances and
 * launch-intent extras, then finds the full player, mini-player, search and result-list views once
 * a layout is set. It also attaches click listeners that forward to the parent's handlers. Control
 * runs onCreate, then init_, then the parent's onCreate, then setContentView; setContentView fires
 * the notifier, whose onViewChanged binds views and ends in afterViewsInjection. Several parent
 * methods are overridden only to move their bodies onto the main thread or onto AndroidAnnotations
 * background tasks. IntentBuilder_ writes the extras that injectExtras_ reads back and chooses how
 * the screen is started for a result.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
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
import com.solritra.controller.SearchController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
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
 * Intents built through IntentBuilder_ target this class rather than its parent. It keeps the
 * parent's behaviour and only sets the parent's package-visible fields, binds views, and decides
 * which thread selected parent methods run on.
 */
public final class MoreByResultsActivity_
    extends MoreByResultsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These are the launch-intent extra keys. injectExtras_ reads the same keys as string literals
     * and the IntentBuilder_ setters write them as literals, so a renamed key must change in all
     * three places.
     */
    public final static String LIBRARY_SEARCH_EXTRA = "librarySearch";
    public final static String AUTHOR_ID_EXTRA = "authorId";
    public final static String NARRATOR_ID_EXTRA = "narratorId";
    public final static String PUBLISHER_ID_EXTRA = "publisherId";
    public final static String EXCLUDE_AUDIOBOOK_ID_EXTRA = "excludeAudiobookId";
    public final static String STORE_LISTING_EXTRA = "storeListing";
    public final static String TITLE_EXTRA = "title";
    public final static String FILTER_FREE_BOOKS_EXTRA = "filterFreeBooks";
    public final static String FILTER_CREDIT_BOOKS_EXTRA = "filterCreditBooks";
    /**
     * onCreate installs this notifier while init_ registers the activity with it. Each
     * setContentView overload then fires it, which calls onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * This map backs BeanHolder with one object per class key. A second putBean for the same class
     * replaces the first, and getBean returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in so that the registration inside init_ lands on this
        // activity's own notifier. The previous notifier is restored right after the parent's
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so strings, collaborators and extras are already set
        // when the parent's onCreate runs. View fields stay unset until setContentView below.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires the notifier, which runs onViewChanged to bind views and
        // listeners and then afterViewsInjection. All of this happens after the parent's onCreate
        // has returned.
        setContentView(R.layout.activity_more_by_results);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The notifier uses this plain findViewById lookup, which yields null for an id the layout
        // lacks.
        return findViewById(id);
    }

    /**
     * Registers the activity with the current notifier, loads strings, takes shared instances
     * keyed on this context, and reads extras last. No view exists yet at this point.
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
        allGenres = resources_.getString(R.string.all_genres);
        bookNotAvailableTerritory = resources_.getString(R.string.book_not_available_territory);
        // This instance is fetched without a context, unlike the getInstance_(this) calls that
        // follow.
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
        billingController = BillingController_.getInstance_(this);
        subscriptionController = SubscriptionController_.getInstance_(this);
        // Extras come from the intent that launched the activity. setIntent repeats this step for
        // any later intent.
        injectExtras_();
    }

    /**
     * Each overload notifies only after the parent has set the content, so any way of setting a
     * layout re-runs the view binding.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A launch can start from a Context, a platform Fragment or a support Fragment. The fragment
     * forms decide where startForResult sends the result.
     */
    public static MoreByResultsActivity_ .IntentBuilder_ intent(Context context) {
        return new MoreByResultsActivity_ .IntentBuilder_(context);
    }

    public static MoreByResultsActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new MoreByResultsActivity_ .IntentBuilder_(fragment);
    }

    public static MoreByResultsActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MoreByResultsActivity_ .IntentBuilder_(supportFragment);
    }

    /**
     * Returns whatever was stored under beanClass through an unchecked cast, or null if nothing
     * was stored.
     */
    @Override
    public<T > T getBean(Class<T> beanClass) {
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T > void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field is assigned even when its id is absent from the layout, so a missing view
        // leaves its field null.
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
        // playerBackground is stored as a plain View with no cast.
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
        searchView = ((PersistentSearchView) hasViews.internalFindViewById(R.id.search_view));
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        background = ((ImageView) hasViews.internalFindViewById(R.id.background));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        content = ((FrameLayout) hasViews.internalFindViewById(R.id.content));
        noResults = ((LinearLayout) hasViews.internalFindViewById(R.id.no_results));
        noResultsText = ((TextView) hasViews.internalFindViewById(R.id.no_results_text));
        {
            // Each block looks its id up again and attaches a listener only when the view exists.
            // A click calls the parent handler with no arguments.
            View view = hasViews.internalFindViewById(R.id.back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onBackClicked();
                    }

                }
                );
            }
        }
        {
            // bookmarks is also stored in a field above; the same holds for add_bookmark_mp in the
            // next block.
            View view = hasViews.internalFindViewById(R.id.bookmarks);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickViewBookmarks();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.add_bookmark_mp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickAddBookmarkMp();
                    }

                }
                );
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

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.chapter);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onChaptersLabelClick();
                    }

                }
                );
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

                }
                );
            }
        }
        {
            // The full player and the mini-player use separate buttons bound to separate handlers:
            // forward and forward_mp, replay and replay_mp, play_pause and play_pause_mp, chapters
            // and chapters_mp.
            View view = hasViews.internalFindViewById(R.id.forward_mp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onForwardMp();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.playback_speed);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onPlaybackSpeedClick();
                    }

                }
                );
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

                }
                );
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

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.back_chapter);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        backChapter();
                    }

                }
                );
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

                }
                );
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

                }
                );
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

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.more);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showOptions();
                    }

                }
                );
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

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.play_pause_mp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickPlayPauseMiniPlayer();
                    }

                }
                );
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

                }
                );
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

                }
                );
            }
        }
        // This runs only after every field above is assigned and every listener is attached, so
        // the parent's hook can rely on them.
        afterViewsInjection();
    }

    private void injectExtras_() {
        // When the intent carries no extras bundle, every field keeps its earlier value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // A key is read only when present, so an absent key leaves the parent's default
            // untouched. A key that is present with a null value sets the boxed fields to null.
            if (extras_.containsKey("librarySearch")) {
                librarySearch = extras_.getBoolean("librarySearch");
            }
            if (extras_.containsKey("authorId")) {
                // getSerializable is cast directly, so a value stored under this key as another
                // type throws ClassCastException during onCreate.
                authorId = ((Long) extras_.getSerializable("authorId"));
            }
            if (extras_.containsKey("narratorId")) {
                narratorId = ((Long) extras_.getSerializable("narratorId"));
            }
            if (extras_.containsKey("publisherId")) {
                publisherId = ((Long) extras_.getSerializable("publisherId"));
            }
            if (extras_.containsKey("excludeAudiobookId")) {
                excludeAudiobookId = ((Integer) extras_.getSerializable("excludeAudiobookId"));
            }
            if (extras_.containsKey("storeListing")) {
                storeListing = ((Boolean) extras_.getSerializable("storeListing"));
            }
            if (extras_.containsKey("title")) {
                title = extras_.getString("title");
            }
            if (extras_.containsKey("filterFreeBooks")) {
                // Bundle.getBoolean returns false when the stored value is not a boolean.
                filterFreeBooks = extras_.getBoolean("filterFreeBooks");
            }
            if (extras_.containsKey("filterCreditBooks")) {
                filterCreditBooks = extras_.getBoolean("filterCreditBooks");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Extras are reloaded after the parent stores the new intent. A key missing from the new
        // intent keeps its old value: for example, a first intent with authorId 5 followed by one
        // with only narratorId 7 leaves authorId 5 and narratorId 7.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void showProgress(final String message) {
        // One task posts the next, so the parent's showProgress runs on the main thread whichever
        // thread called this. The message is captured as a final parameter.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    public void run() {
                        MoreByResultsActivity_.super.showProgress(message);
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    @Override
    void showError(final String message) {
        // Like showProgress, this passes through two UiThreadExecutor posts before the parent's
        // showError runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    public void run() {
                        MoreByResultsActivity_.super.showError(message);
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    @Override
    void sendEvent(final Object object) {
        // The event object is handed to the parent's sendEvent only on the main thread, after two
        // posts.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {


                    public void run() {
                        MoreByResultsActivity_.super.sendEvent(object);
                    }

                }
                , 0);
            }

        }
        , 0);
    }

    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        // This is posted once to the main thread, so the caller returns before the parent method
        // runs.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MoreByResultsActivity_.super.loadMiniPlayer(libraryAudiobook);
            }

        }
        , 0);
    }

    @Override
    public void updatePlayback(final PlayerState state) {
        // The state is captured at call time, and the parent applies it later on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MoreByResultsActivity_.super.updatePlayback(state);
            }

        }
        , 0);
    }

    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState state, final long timeLeft, final long chapterDuration, final long position, final Chapter chapter, final int lastChapterNumber) {
        // All seven values are captured when the call is made. Each call posts its own task, and
        // the tasks run in order on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MoreByResultsActivity_.super.update(libraryAudiobook, state, timeLeft, chapterDuration, position, chapter, lastChapterNumber);
            }

        }
        , 0);
    }

    @Override
    void updateResultsUi(final boolean noResults) {
        // This moves the parent's empty-result toggle onto the main thread; the flag is captured
        // as passed.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MoreByResultsActivity_.super.updateResultsUi(noResults);
            }

        }
        , 0);
    }

    @Override
    <T >void updateUi(final int maxPageNumber, final List<Audiobook> visibleAudiobookList, final List<T> dataList) {
        // The page count and both lists are captured as references, so a list changed by the
        // caller before the task runs is seen in its changed form.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MoreByResultsActivity_.super.updateUi(maxPageNumber, visibleAudiobookList, dataList);
            }

        }
        , 0);
    }

    @Override
    void updateAdapter(final Audiobook audiobook, final Integer wishListItemId, final boolean added) {
        // The wish-list change is applied to the adapter on the main thread with the values
        // captured at call time.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MoreByResultsActivity_.super.updateAdapter(audiobook, wishListItemId, added);
            }

        }
        , 0);
    }

    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        // This runs the parent's markAs on a background thread with no delay and no serial queue,
        // so two calls may run at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    MoreByResultsActivity_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadAutocomplete(final String searchText) {
        // The task waits 250 ms before the parent runs; a call at 0 ms starts no earlier than 250
        // ms. Its id load_autocomplete lets BackgroundExecutor cancel a lookup that is still
        // pending.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_autocomplete", 250L, "") {


            public void execute() {
                try {
                    MoreByResultsActivity_.super.loadAutocomplete(searchText);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadData(final int attempt, final boolean hideLoading) {
        // The id "load_data" lets callers cancel a pending load through BackgroundExecutor, and
        // the serial queue "load_data_book_list" runs loads one at a time. attempt and
        // hideLoading pass through unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_data", 0L, "load_data_book_list") {


            public void execute() {
                try {
                    MoreByResultsActivity_.super.loadData(attempt, hideLoading);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void markAs(final Audiobook audiobook, final boolean finished) {
        // This overload takes a catalog Audiobook rather than a LibraryAudiobook, but it runs on a
        // background thread in the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    MoreByResultsActivity_.super.markAs(audiobook, finished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void addToWishList(final Audiobook audiobook) {
        // Runs the parent's addToWishList on a background thread with no id or serial queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    MoreByResultsActivity_.super.addToWishList(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void removeFromWishList(final Audiobook audiobook) {
        // Runs the parent's removeFromWishList on a background thread with no id or serial queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    MoreByResultsActivity_.super.removeFromWishList(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void purchaseAudiobook(final Audiobook audiobook) {
        // The purchase has its own task id, so a pending purchase can be cancelled by that id.
        // There is no serial queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("purchase_audiobook_more_by_results", 0L, "") {


            public void execute() {
                try {
                    MoreByResultsActivity_.super.purchaseAudiobook(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    @Subscribe
    public void onConnectionChanged(com.solritra.otto.events.ConnectionChangedEvent event) {
        // Each handler below re-declares @Subscribe on this class and passes the event unchanged
        // to the parent's handler.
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

    @Override
    @Subscribe
    public void updatePlayerState(com.solritra.otto.events.ConnectingChromecast event) {
        // The handler is picked by the event type in its parameter, not by its name; this one
        // receives ConnectingChromecast.
        super.updatePlayerState(event);
    }

    @Override
    @Subscribe
    public void updateCastButtonColor(com.solritra.otto.events.ConnectedChromecast event) {
        // This one receives ConnectedChromecast and forwards it to the parent.
        super.updateCastButtonColor(event);
    }

    @Override
    @Subscribe
    public void onPlaybackBufferingEvent(com.solritra.otto.events.PlaybackBufferingEvent event) {
        super.onPlaybackBufferingEvent(event);
    }

    @Override
    @Subscribe
    public void onCreditsAvailable(com.solritra.otto.events.CreditsAvailableEvent event) {
        super.onCreditsAvailable(event);
    }

    @Override
    @Subscribe
    public void onUserLoggedIn(com.solritra.otto.events.UserLoggedInEvent event) {
        super.onUserLoggedIn(event);
    }

    @Override
    @Subscribe
    public void onAudiobookAddedToWishList(com.solritra.otto.events.AudiobookAddedToWishListEvent event) {
        super.onAudiobookAddedToWishList(event);
    }

    @Override
    @Subscribe
    public void onAudiobookRemovedFromWishList(com.solritra.otto.events.AudiobookRemoveFromWishListEvent event) {
        super.onAudiobookRemovedFromWishList(event);
    }

    @Override
    @Subscribe
    public void onAudiobookPurchased(com.solritra.otto.events.AudiobookPurchasedEvent event) {
        super.onAudiobookPurchased(event);
    }

    /**
     * Builds the launch intent for this class and records which kind of caller made it, so
     * startForResult can return the result to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MoreByResultsActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MoreByResultsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), MoreByResultsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MoreByResultsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence goes support fragment, then platform fragment, then an Activity context.
            // Any other context, such as an application context, starts the intent with no request
            // code, so no result comes back.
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
            // The returned starter wraps the same context that was used to launch.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra under the key that injectExtras_ reads and returns this
         * builder for chaining. For example, intent(ctx).authorId(5L).title("x") sets two extras
         * and leaves the rest absent, so those parent fields keep their defaults.
         */
        public MoreByResultsActivity_ .IntentBuilder_ librarySearch(boolean librarySearch) {
            return super.extra("librarySearch", librarySearch);
        }

        /**
         * The boxed Long is stored as a Serializable and read back with a matching cast. Passing
         * null still adds the key, which sets authorId to null on arrival.
         */
        public MoreByResultsActivity_ .IntentBuilder_ authorId(Long authorId) {
            return super.extra("authorId", authorId);
        }

        public MoreByResultsActivity_ .IntentBuilder_ narratorId(Long narratorId) {
            return super.extra("narratorId", narratorId);
        }

        public MoreByResultsActivity_ .IntentBuilder_ publisherId(Long publisherId) {
            return super.extra("publisherId", publisherId);
        }

        public MoreByResultsActivity_ .IntentBuilder_ excludeAudiobookId(Integer excludeAudiobookId) {
            return super.extra("excludeAudiobookId", excludeAudiobookId);
        }

        /**
         * Unlike librarySearch, this flag is a boxed Boolean read through getSerializable, so it
         * can arrive as null.
         */
        public MoreByResultsActivity_ .IntentBuilder_ storeListing(Boolean storeListing) {
            return super.extra("storeListing", storeListing);
        }

        public MoreByResultsActivity_ .IntentBuilder_ title(String title) {
            return super.extra("title", title);
        }

        /**
         * This is a primitive boolean read back with getBoolean, so it arrives as true or false
         * and never as null.
         */
        public MoreByResultsActivity_ .IntentBuilder_ filterFreeBooks(boolean filterFreeBooks) {
            return super.extra("filterFreeBooks", filterFreeBooks);
        }

        public MoreByResultsActivity_ .IntentBuilder_ filterCreditBooks(boolean filterCreditBooks) {
            return super.extra("filterCreditBooks", filterCreditBooks);
        }

    }

}
