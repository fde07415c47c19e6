/*
 * Connects MainActivity to its string resources, shared singletons, layout views, threads and
 * launch extras, and leaves all behaviour to the parent class. onCreate installs this activity's
 * view-change notifier and fills resources, singletons and extras through init_. It then runs the
 * parent's onCreate, restores the previous notifier and sets the layout. That setContentView call
 * fires onViewChanged, which binds the views, attaches click listeners and calls
 * afterViewsInjection. UI methods are re-posted to the main thread, three loaders run on a
 * background executor, the @Subscribe methods hand bus events to the parent, and IntentBuilder_
 * writes the extras that injectExtras_ later reads back.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.mediarouter.app.MediaRouteButton;

import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.BillingController_;
import com.solritra.controller.CreditController_;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.SearchController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudioVolumeChangedEvent;
import com.solritra.otto.events.AudiobookDownloaderBindedEvent;
import com.solritra.otto.events.AudiobookPlayerBindedEvent;
import com.solritra.otto.events.AudiobookPurchasedEvent;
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
import com.solritra.otto.events.SubscriptionUpdatedEvent;
import com.solritra.otto.events.UpdateBookPagerEvent;
import com.solritra.otto.events.UploadingStatusUpdateEvent;
import com.solritra.otto.events.UserLoggedInEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.SearchDAO_;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.scanner.MediaScanner_;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.solritra.view.widget.CustomViewPager;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.navigation.NavigationView;
import com.paulrybitskyi.persistentsearchview.PersistentSearchView;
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
 * The app launches this subclass in place of MainActivity. BeanHolder gives it a class-to-object
 * map for this instance. HasViews and OnViewChangedListener let it both supply views by id and be
 * told when its content view changes.
 */
public final class MainActivity_
    extends MainActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Belongs to this instance. Only listeners registered while it is the global notifier are told
     * of content-view changes, and init_ registers this activity during that window.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, holding one entry per class key. Each activity instance has its
     * own map.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * These extra keys are used both by IntentBuilder_ when writing and by injectExtras_ when
     * reading, so a builder call and its matching field always share one key.
     */
    public final static String LIBRARY_SEARCH_EXTRA = "librarySearch";
    public final static String SCANNED_AUDIOBOOKS_COUNT_EXTRA = "scannedAudiobooksCount";
    public final static String SHOW_UPLOAD_DIALOG_EXTRA = "showUploadDialog";
    public final static String SHOW_SIGN_IN_EXTRA = "showSignIn";
    public final static String SHOW_DISCOVER_EXTRA = "showDiscover";
    public final static String DISCOVER_LIST_TYPE_EXTRA = "discoverListType";
    public final static String DISCOVER_SECTION_ID_EXTRA = "discoverSectionId";
    public final static String SHOW_LIBRARY_EXTRA = "showLibrary";
    public final static String SHOW_WISH_LIST_EXTRA = "showWishList";
    public final static String SHOW_BOOKMARKS_EXTRA = "showBookmarks";
    public final static String SHOW_SETTINGS_EXTRA = "showSettings";
    public final static String GIFT_TOKEN_EXTRA = "giftToken";
    public final static String SHOW_GIFT_REDEMPTION_MESSAGE_EXTRA = "showGiftRedemptionMessage";
    public final static String SHOW_GIFT_ALREADY_REDEEMED_MESSAGE_EXTRA = "showGiftAlreadyRedeemedMessage";
    public final static String IS_EXTRA_CREDITS_ACTION_EXTRA = "isExtraCreditsAction";

    /**
     * The order matters. init_ runs before super.onCreate, so the parent already sees the strings,
     * singletons and extras. Views stay unbound until setContentView at the end, so every view
     * field is still null inside the parent's onCreate. The notifier is swapped only around init_
     * and the parent call, so that the registration inside init_ lands on this instance's
     * notifier.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs the given notifier globally and returns the one it replaced,
        // which is kept here for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was global before, so later registrations elsewhere don't
        // attach to this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which calls onViewChanged. The view fields
        // are filled only once this returns.
        setContentView(R.layout.activity_main);
    }

    /**
     * onViewChanged calls this through HasViews. The unchecked cast takes whatever type the
     * receiving field declares. If the layout holds a view of another class than that field, the
     * assignment throws ClassCastException; an id not in the layout yields null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Called once from onCreate before the parent runs. It first registers for view changes, then
     * loads twelve localized strings, then obtains the shared controllers, data-access objects and
     * reporters, and last reads the intent extras.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // This must run while onViewChangedNotifier_ is the global notifier, which onCreate
        // arranges. Registering at any other moment would attach this activity to whichever
        // notifier was global then.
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
        creditsAvailable = resources_.getString(R.string.credits_available);
        giftCreditsAvailable = resources_.getString(R.string.gift_credits_available);
        // This dependency comes from a no-argument getInstance. Every other dependency below is
        // obtained by passing this activity.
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
        accountController = AccountController_.getInstance_(this);
        subscriptionController = SubscriptionController_.getInstance_(this);
        billingController = BillingController_.getInstance_(this);
        mediaScanner = MediaScanner_.getInstance_(this);
        creditController = CreditController_.getInstance_(this);
        // Runs last, so extras are in place before super.onCreate reads any of these fields.
        injectExtras_();
    }

    /**
     * Each of the three setContentView variants notifies after the parent call, so onViewChanged
     * sees the new hierarchy. Calling any of them again looks up every view field anew, attaches
     * fresh listeners and runs afterViewsInjection a second time.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only the listener registered in init_ hears this, because it goes to this instance's own
        // notifier rather than the global one.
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
     * There are three ways to start a builder: from any Context, from a framework fragment or from
     * a support fragment. The fragment kind also decides how startForResult launches the activity.
     */
    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    public static MainActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    /**
     * Returns null when putBean was never called for that class. The cast is unchecked and relies
     * on putBean pairing each class with an instance of it.
     */
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    /**
     * A second put for the same class replaces the earlier bean.
     */
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Runs from notifyViewChanged after each setContentView. Every view field is looked up by id
     * and left null when the current layout lacks that id. Listeners are attached only to views
     * that were found, so a missing button simply gets no handler and no error is raised.
     */
    public void onViewChanged(HasViews hasViews) {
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
        menu = hasViews.internalFindViewById(R.id.menu);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        drawer = hasViews.internalFindViewById(R.id.drawer_layout);
        navigationView = hasViews.internalFindViewById(R.id.nav_view);
        name = hasViews.internalFindViewById(R.id.name);
        plan = hasViews.internalFindViewById(R.id.plan);
        credits = hasViews.internalFindViewById(R.id.credits);
        giftCredits = hasViews.internalFindViewById(R.id.gift_credits);
        // The back view is held only in a local variable, so no field keeps it. Its one use is the
        // click handler below.
        View view_back = hasViews.internalFindViewById(R.id.back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBackClicked();
                }

            }
            );
        }
        // Each listener calls a no-argument parent method, so a handler learns which control was
        // tapped only by which method runs. The full-player and mini-player pairs, such as forward
        // and forwardMp or playPause and playPauseMp, go to separate methods.
        if (bookmarks!= null) {
            bookmarks.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickViewBookmarks();
                }

            }
            );
        }
        if (addBookmarkMp!= null) {
            addBookmarkMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickAddBookmarkMp();
                }

            }
            );
        }
        if (chaptersMp!= null) {
            chaptersMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onChaptersMp();
                }

            }
            );
        }
        if (chapterView!= null) {
            chapterView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onChaptersLabelClick();
                }

            }
            );
        }
        if (forward!= null) {
            forward.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onForward();
                }

            }
            );
        }
        if (forwardMp!= null) {
            forwardMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onForwardMp();
                }

            }
            );
        }
        if (playbackSpeed!= null) {
            playbackSpeed.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onPlaybackSpeedClick();
                }

            }
            );
        }
        if (replay!= null) {
            replay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onReplay();
                }

            }
            );
        }
        if (replayMp!= null) {
            replayMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onReplayMp();
                }

            }
            );
        }
        if (backChapter!= null) {
            backChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    backChapter();
                }

            }
            );
        }
        if (skipChapter!= null) {
            skipChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    skipChapter();
                }

            }
            );
        }
        if (sleepTimerButton!= null) {
            sleepTimerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSleepButtonClick();
                }

            }
            );
        }
        if (volume!= null) {
            volume.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onVolumeClick();
                }

            }
            );
        }
        if (more!= null) {
            more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    showOptions();
                }

            }
            );
        }
        if (playPause!= null) {
            playPause.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickPlayPause();
                }

            }
            );
        }
        if (playPauseMp!= null) {
            playPauseMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickPlayPauseMiniPlayer();
                }

            }
            );
        }
        if (addBookmark!= null) {
            addBookmark.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickAddBookmark();
                }

            }
            );
        }
        if (chaptersButton!= null) {
            chaptersButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onChapters();
                }

            }
            );
        }
        // Called last, after every field and listener above is set, so the parent's setup can use
        // the bound views. A view missing from the layout is still null at this point.
        afterViewsInjection();
    }

    /**
     * A field is assigned only when its key is present, so an absent key leaves the field's
     * current value. For example, launching with showLibrary true and then calling setIntent with
     * an intent that carries only showDiscover true leaves both fields true. An intent with no
     * extras changes nothing.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(LIBRARY_SEARCH_EXTRA)) {
                librarySearch = extras_.getBoolean(LIBRARY_SEARCH_EXTRA);
            }
            // If a key holds a value of another type, containsKey is still true but Bundle's typed
            // getters return false, 0 or null. The field is then overwritten with that default.
            if (extras_.containsKey(SCANNED_AUDIOBOOKS_COUNT_EXTRA)) {
                scannedAudiobooksCount = extras_.getInt(SCANNED_AUDIOBOOKS_COUNT_EXTRA);
            }
            if (extras_.containsKey(SHOW_UPLOAD_DIALOG_EXTRA)) {
                showUploadDialog = extras_.getBoolean(SHOW_UPLOAD_DIALOG_EXTRA);
            }
            if (extras_.containsKey(SHOW_SIGN_IN_EXTRA)) {
                showSignIn = extras_.getBoolean(SHOW_SIGN_IN_EXTRA);
            }
            if (extras_.containsKey(SHOW_DISCOVER_EXTRA)) {
                showDiscover = extras_.getBoolean(SHOW_DISCOVER_EXTRA);
            }
            if (extras_.containsKey(DISCOVER_LIST_TYPE_EXTRA)) {
                discoverListType = extras_.getString(DISCOVER_LIST_TYPE_EXTRA);
            }
            if (extras_.containsKey(DISCOVER_SECTION_ID_EXTRA)) {
                discoverSectionId = extras_.getString(DISCOVER_SECTION_ID_EXTRA);
            }
            if (extras_.containsKey(SHOW_LIBRARY_EXTRA)) {
                showLibrary = extras_.getBoolean(SHOW_LIBRARY_EXTRA);
            }
            if (extras_.containsKey(SHOW_WISH_LIST_EXTRA)) {
                showWishList = extras_.getBoolean(SHOW_WISH_LIST_EXTRA);
            }
            if (extras_.containsKey(SHOW_BOOKMARKS_EXTRA)) {
                showBookmarks = extras_.getBoolean(SHOW_BOOKMARKS_EXTRA);
            }
            if (extras_.containsKey(SHOW_SETTINGS_EXTRA)) {
                showSettings = extras_.getBoolean(SHOW_SETTINGS_EXTRA);
            }
            // A String extra put as null is present, so the field is set to null rather than kept.
            if (extras_.containsKey(GIFT_TOKEN_EXTRA)) {
                giftToken = extras_.getString(GIFT_TOKEN_EXTRA);
            }
            if (extras_.containsKey(SHOW_GIFT_REDEMPTION_MESSAGE_EXTRA)) {
                showGiftRedemptionMessage = extras_.getBoolean(SHOW_GIFT_REDEMPTION_MESSAGE_EXTRA);
            }
            if (extras_.containsKey(SHOW_GIFT_ALREADY_REDEEMED_MESSAGE_EXTRA)) {
                showGiftAlreadyRedeemedMessage = extras_.getBoolean(SHOW_GIFT_ALREADY_REDEEMED_MESSAGE_EXTRA);
            }
            if (extras_.containsKey(IS_EXTRA_CREDITS_ACTION_EXTRA)) {
                isExtraCreditsAction = extras_.getBoolean(IS_EXTRA_CREDITS_ACTION_EXTRA);
            }
        }
    }

    /**
     * Refreshes the extra-backed fields from the new intent, since they are otherwise read only
     * during onCreate. Fields whose keys the new intent lacks keep their old values.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Queued on the main thread with no delay. UiThreadExecutor posts even when already on the
     * main thread, so the caller returns before the parent's showProgress runs.
     */
    @Override
    void showProgress(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showProgress(message);
            }

        }, 0L);
    }

    /**
     * Same hand-off as showProgress. The message is captured and shown later, on the main thread.
     */
    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showError(message);
            }

        }, 0L);
    }

    /**
     * Events sent this way reach the parent's sendEvent on the main thread only after the work
     * already queued there. They are not delivered at the moment of the call.
     */
    @Override
    void sendEvent(final Object object) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.sendEvent(object);
            }

        }, 0L);
    }

    /**
     * The anonymous class captures the audiobook reference. Changes made to that object between
     * the call and the queued run are therefore seen by the parent.
     */
    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.loadMiniPlayer(libraryAudiobook);
            }

        }, 0L);
    }

    /**
     * Calls queued with the same zero delay run on the main looper in the order they were posted,
     * so successive player states arrive in sequence.
     */
    @Override
    public void updatePlayback(final PlayerState state) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.updatePlayback(state);
            }

        }, 0L);
    }

    /**
     * All seven arguments are captured at call time. The primitive ones, such as timeLeft,
     * duration, position and numberOfChapters, reach the parent exactly as passed, even if
     * playback has moved on by the time the task runs.
     */
    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState state, final long timeLeft, final long duration, final long position, final Chapter chapter, final int numberOfChapters) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.update(libraryAudiobook, state, timeLeft, duration, position, chapter, numberOfChapters);
            }

        }, 0L);
    }

    /**
     * Every screen-switching method from here through showDiscover follows the same rule. Each is
     * queued to the main thread, and two calls made one after another reach the parent in call
     * order.
     */
    @Override
    public void showMyLibrary() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showMyLibrary();
            }

        }, 0L);
    }

    @Override
    public void showEmptyLibrary() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showEmptyLibrary();
            }

        }, 0L);
    }

    @Override
    public void showBookmarks() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showBookmarks();
            }

        }, 0L);
    }

    @Override
    public void showSettings() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showSettings();
            }

        }, 0L);
    }

    @Override
    public void showWishList() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showWishList();
            }

        }, 0L);
    }

    @Override
    public void showDiscover() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.showDiscover();
            }

        }, 0L);
    }

    /**
     * The profile values are captured and applied on the main thread. Note that creditsCount
     * arrives as a String while giftCredits arrives as an int.
     */
    @Override
    void updateUi(final String name, final String avatarFilePath, final String plan, final String creditsCount, final int giftCredits) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_.super.updateUi(name, avatarFilePath, plan, creditsCount, giftCredits);
            }

        }, 0L);
    }

    /**
     * Runs the parent's markAs on a background thread with no delay. Any Throwable, including an
     * Error, is passed to the default uncaught exception handler for the current thread, so a
     * failure is not lost inside the executor.
     */
    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Starts 250 milliseconds after the call. The id load_autocomplete names the task, so pending
     * runs can be cancelled by that id before they start. The text is captured at call time.
     */
    @Override
    void loadAutocomplete(final String text) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_autocomplete", 250L, "") {


            @Override
            public void execute() {
                try {
                    MainActivity_.super.loadAutocomplete(text);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadSubscription() {
        // Runs on a background thread, one load at a time in the serial queue of the same name.
        // The id "load_subscription_main" lets pending or running loads be cancelled as a group.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_subscription_main", 0L, "load_subscription_main") {


            @Override
            public void execute() {
                try {
                    MainActivity_.super.loadSubscription();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Subscribe
    public void onConnectionChanged(ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    @Subscribe
    public void onPlaybackSpeedEvent(PlaybackSpeedEvent event) {
        super.onPlaybackSpeedEvent(event);
    }

    @Subscribe
    public void onSleepTimerChanged(SleepTimerChangedEvent event) {
        super.onSleepTimerChanged(event);
    }

    @Subscribe
    public void onSleepTimerUpdated(SleepTimerUpdatedEvent event) {
        super.onSleepTimerUpdated(event);
    }

    @Subscribe
    public void onSampleProgress(SampleProgressEvent event) {
        super.onSampleProgress(event);
    }

    @Subscribe
    public void onBookmarksModified(BookmarksModifiedEvent event) {
        super.onBookmarksModified(event);
    }

    @Subscribe
    public void onChapterSelected(ChapterSelectedEvent event) {
        super.onChapterSelected(event);
    }

    @Subscribe
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent event) {
        super.onLibraryAudiobookDownloadStatus(event);
    }

    @Subscribe
    public void onLibraryAudiobookFinished(LibraryAudiobookFinishedEvent event) {
        super.onLibraryAudiobookFinished(event);
    }

    @Subscribe
    public void onForwardBackUpdated(ForwardBackUpdatedEvent event) {
        super.onForwardBackUpdated(event);
    }

    @Subscribe
    public void onSampleState(SampleStateEvent event) {
        super.onSampleState(event);
    }

    @Subscribe
    public void onCurrentlyPlaying(CurrentlyPlayingAudiobookEvent event) {
        super.onCurrentlyPlaying(event);
    }

    @Subscribe
    public void onUpdateBooksPager(UpdateBookPagerEvent event) {
        super.onUpdateBooksPager(event);
    }

    @Subscribe
    public void onAudiobookPlayerBinded(AudiobookPlayerBindedEvent event) {
        super.onAudiobookPlayerBinded(event);
    }

    @Subscribe
    public void onAudioVolumeChanged(AudioVolumeChangedEvent event) {
        super.onAudioVolumeChanged(event);
    }

    /**
     * The method name doesn't match the event. The bus routes by parameter type, so a posted
     * ConnectingChromecast arrives here.
     */
    @Subscribe
    public void updatePlayerState(ConnectingChromecast event) {
        super.updatePlayerState(event);
    }

    /**
     * Also routed by parameter type: a posted ConnectedChromecast arrives here despite the
     * method's name.
     */
    @Subscribe
    public void updateCastButtonColor(ConnectedChromecast event) {
        super.updateCastButtonColor(event);
    }

    @Subscribe
    public void onPlaybackBufferingEvent(PlaybackBufferingEvent event) {
        super.onPlaybackBufferingEvent(event);
    }

    @Subscribe
    public void onAudiobookDownloaderBinded(AudiobookDownloaderBindedEvent event) {
        super.onAudiobookDownloaderBinded(event);
    }

    @Subscribe
    public void onUploadStatusEvent(UploadingStatusUpdateEvent event) {
        super.onUploadStatusEvent(event);
    }

    @Subscribe
    public void onSubscriptionUpdated(SubscriptionUpdatedEvent event) {
        super.onSubscriptionUpdated(event);
    }

    @Subscribe
    public void onCreditsAvailable(CreditsAvailableEvent event) {
        super.onCreditsAvailable(event);
    }

    @Subscribe
    public void onAudiobookPurchased(AudiobookPurchasedEvent event) {
        super.onAudiobookPurchased(event);
    }

    @Subscribe
    public void onUserLoggedIn(UserLoggedInEvent event) {
        super.onUserLoggedIn(event);
    }

    /**
     * The static intent methods return this builder. Each extra setter returns the same builder so
     * calls can be chained, and startForResult picks its starter based on which constructor
     * created it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two is set, by the matching constructor. Both stay null when the
         * builder is created from a Context.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * The fragment's activity becomes the context, so the fragment must already be attached;
         * getActivity returns null otherwise.
         */
        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Prefers the support fragment, then the framework fragment, so the result goes back to
         * that fragment. With only a Context, an Activity gets its result through ActivityCompat,
         * while any other Context starts the activity plainly and requestCode is dropped.
         * lastOptions holds the options bundle set on the builder, if any.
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
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // Only this branch ignores requestCode, because no activity exists here to
                        // receive a result.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * The Boolean and int setters store primitives. The String setters, such as
         * discoverListType, discoverSectionId and giftToken, accept null, and injectExtras_ reads
         * that null back because the key is present.
         */
        public MainActivity_.IntentBuilder_ librarySearch(boolean librarySearch) {
            return super.extra(LIBRARY_SEARCH_EXTRA, librarySearch);
        }

        public MainActivity_.IntentBuilder_ scannedAudiobooksCount(int scannedAudiobooksCount) {
            return super.extra(SCANNED_AUDIOBOOKS_COUNT_EXTRA, scannedAudiobooksCount);
        }

        public MainActivity_.IntentBuilder_ showUploadDialog(boolean showUploadDialog) {
            return super.extra(SHOW_UPLOAD_DIALOG_EXTRA, showUploadDialog);
        }

        public MainActivity_.IntentBuilder_ showSignIn(boolean showSignIn) {
            return super.extra(SHOW_SIGN_IN_EXTRA, showSignIn);
        }

        public MainActivity_.IntentBuilder_ showDiscover(boolean showDiscover) {
            return super.extra(SHOW_DISCOVER_EXTRA, showDiscover);
        }

        public MainActivity_.IntentBuilder_ discoverListType(String discoverListType) {
            return super.extra(DISCOVER_LIST_TYPE_EXTRA, discoverListType);
        }

        public MainActivity_.IntentBuilder_ discoverSectionId(String discoverSectionId) {
            return super.extra(DISCOVER_SECTION_ID_EXTRA, discoverSectionId);
        }

        public MainActivity_.IntentBuilder_ showLibrary(boolean showLibrary) {
            return super.extra(SHOW_LIBRARY_EXTRA, showLibrary);
        }

        public MainActivity_.IntentBuilder_ showWishList(boolean showWishList) {
            return super.extra(SHOW_WISH_LIST_EXTRA, showWishList);
        }

        public MainActivity_.IntentBuilder_ showBookmarks(boolean showBookmarks) {
            return super.extra(SHOW_BOOKMARKS_EXTRA, showBookmarks);
        }

        public MainActivity_.IntentBuilder_ showSettings(boolean showSettings) {
            return super.extra(SHOW_SETTINGS_EXTRA, showSettings);
        }

        /**
         * The token is stored in the intent like every other extra. It is read back into the
         * giftToken field on creation, or when setIntent is called.
         */
        public MainActivity_.IntentBuilder_ giftToken(String giftToken) {
            return super.extra(GIFT_TOKEN_EXTRA, giftToken);
        }

        public MainActivity_.IntentBuilder_ showGiftRedemptionMessage(boolean showGiftRedemptionMessage) {
            return super.extra(SHOW_GIFT_REDEMPTION_MESSAGE_EXTRA, showGiftRedemptionMessage);
        }

        public MainActivity_.IntentBuilder_ showGiftAlreadyRedeemedMessage(boolean showGiftAlreadyRedeemedMessage) {
            return super.extra(SHOW_GIFT_ALREADY_REDEEMED_MESSAGE_EXTRA, showGiftAlreadyRedeemedMessage);
        }

        public MainActivity_.IntentBuilder_ isExtraCreditsAction(boolean isExtraCreditsAction) {
            return super.extra(IS_EXTRA_CREDITS_ACTION_EXTRA, isExtraCreditsAction);
        }

    }

}
