/*
 * BookDetailActivity_ extends BookDetailActivity and does the wiring the parent relies on: before
 * the parent's onCreate runs it fills string fields, fetches shared singletons and reads the
 * launch extras, then it inflates the layout. Inflation fires onViewChanged, which binds every
 * view field, attaches click listeners and finally calls afterViewsInjection. Selected parent
 * methods are overridden so that UI updates are posted to the main thread through
 * UiThreadExecutor, while loading, purchase and wish-list work runs on BackgroundExecutor. The
 * event-handler overrides forward to the parent unchanged. IntentBuilder_ writes the same extra
 * keys that injectExtras_ reads back.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.BillingController_;
import com.solritra.controller.CatalogController_;
import com.solritra.controller.CreditController_;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.RecommendationController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.controller.enumeration.SectionType;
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
import com.solritra.otto.events.ReviewUpdatedEvent;
import com.solritra.otto.events.SampleProgressEvent;
import com.solritra.otto.events.SampleStateEvent;
import com.solritra.otto.events.SleepTimerChangedEvent;
import com.solritra.otto.events.SleepTimerUpdatedEvent;
import com.solritra.otto.events.SubscriptionUpdatedEvent;
import com.solritra.otto.events.UpdateBookPagerEvent;
import com.solritra.otto.events.UserLoggedInEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.Genre;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Review;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
 * HasViews lets the view notifier ask this activity for views by id, OnViewChangedListener
 * receives the bind-views callback, and BeanHolder gives per-activity storage for objects keyed by
 * their class.
 */
public final class BookDetailActivity_
    extends BookDetailActivity
    implements HasViews, OnViewChangedListener, BeanHolder
{

    /**
     * The extra keys below are shared by IntentBuilder_, which writes them, and injectExtras_,
     * which reads them, so renaming one key breaks both sides unless the constant is used
     * everywhere.
     */
    public final static String LIBRARY_AUDIOBOOK_ID_EXTRA = "libraryAudiobookId";
    public final static String AUDIOBOOK_ID_EXTRA = "audiobookId";
    public final static String STORE_LISTING_EXTRA = "storeListing";
    public final static String SECTION_TYPE_EXTRA = "sectionType";
    public final static String SECTION_INDEX_EXTRA = "sectionIndex";
    /**
     * Notifier owned by this activity. The setContentView overrides fire it, and it reaches
     * onViewChanged because init_ registers this activity while the notifier is installed as the
     * current one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing map for getBean and putBean. It is keyed by class object, so there is at most one
     * stored object per class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    /**
     * The order of steps here matters: fields and extras are ready before the parent's onCreate
     * runs, but views are bound only after that call returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this activity's notifier as the current one and returns the
        // previous one. The registration inside init_ therefore lands on onViewChangedNotifier_
        // rather than on another activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so that the parent's onCreate can already read the
        // strings, singletons and extras injected here.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later view registrations by other components from
        // being attached to this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only now, after the parent's onCreate. View fields are therefore still
        // null while the parent's onCreate runs, and they are filled by onViewChanged, which this
        // call triggers.
        setContentView(R.layout.activity_book_detail);
    }

    /**
     * Called by onViewChanged through the HasViews interface. The return type is inferred from the
     * field being assigned, so a layout view whose class does not match the field type fails with
     * a ClassCastException at that assignment.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Performs all non-view injection in a fixed order: listener registration, string resources,
     * singletons, and lastly the intent extras.
     */
    private void init_(Bundle savedInstanceState) {
        // Resource strings are read once here, so they follow the configuration that was active
        // when this activity instance was created.
        Resources resources_ = this.getResources();
        // Registers this activity on whichever notifier is current. onCreate has installed
        // onViewChangedNotifier_ just before, so later setContentView calls reach onViewChanged.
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
        buy = resources_.getString(R.string.buy);
        dailyDealLabelStr = resources_.getString(R.string.daily_deal_button);
        buyFor = resources_.getString(R.string.buy_for);
        narratedByStr = resources_.getString(R.string.narrated_by);
        writtenByStr = resources_.getString(R.string.written_by);
        ratings = resources_.getString(R.string.ratings);
        buyForMemberPrice = resources_.getString(R.string.buy_for_member_price);
        unabridged = resources_.getString(R.string.unabridged);
        retailPriceStr = resources_.getString(R.string.retail_price);
        abridged = resources_.getString(R.string.abridged);
        genreStr = resources_.getString(R.string.genre);
        publisherStr = resources_.getString(R.string.publisher);
        publisherBoldStr = resources_.getString(R.string.publisher_bold);
        releaseDateStr = resources_.getString(R.string.release_date);
        releaseDateBoldStr = resources_.getString(R.string.release_date_bold);
        purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        itemSuccessfullyAddedToWishList = resources_.getString(R.string.item_successfully_added_to_wish_list);
        itemSuccessfullyRemovedFromWishList = resources_.getString(R.string.item_successfully_removed_from_wish_list);
        dismiss = resources_.getString(R.string.dismiss);
        customerAlsoBought = resources_.getString(R.string.customer_also_bought);
        // Several fields are assigned from the same resource ids as earlier lines; the later
        // assignment wins, and both yield the same resource text.
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        bookNotAvailableTerritory = resources_.getString(R.string.book_not_available_territory);
        freeStr = resources_.getString(R.string.free);
        joinNowStr = resources_.getString(R.string.join_now);
        // solriTra_ is obtained without a context, unlike the singletons below, which each receive
        // this activity.
        solriTra = solriTra_.getInstance();
        // Each getInstance_ call receives this activity as its context. The returned objects are
        // stored in parent fields and used by the parent's background and UI methods.
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryController = LibraryController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        catalogController = CatalogController_.getInstance_(this);
        subscriptionController = SubscriptionController_.getInstance_(this);
        recommendationController = RecommendationController_.getInstance_(this);
        billingController = BillingController_.getInstance_(this);
        creditController = CreditController_.getInstance_(this);
        // Extras are read last so that the intent values are the final word on libraryAudiobookId,
        // audiobookId, storeListing, sectionType and sectionIndex before the parent's onCreate
        // runs.
        injectExtras_();
    }

    /**
     * Each setContentView overload first lets the platform install the content and then notifies.
     * Calling any overload again rebinds every view field, re-attaches all listeners and calls
     * afterViewsInjection another time.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // notifyViewChanged passes this activity as the HasViews source to the registered
        // listener, which is this activity's onViewChanged.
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
     * Starting point for launching this screen from a Context; chain the extra setters on the
     * returned builder, then start it.
     */
    public static BookDetailActivity_.IntentBuilder_ intent(Context context) {
        return new BookDetailActivity_.IntentBuilder_(context);
    }

    /**
     * Variant for a platform Fragment. The builder keeps the fragment so that startForResult
     * delivers the result to that fragment.
     */
    public static BookDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BookDetailActivity_.IntentBuilder_(fragment);
    }

    /**
     * Variant for an androidx Fragment. startForResult checks this kind of fragment before the
     * platform Fragment.
     */
    public static BookDetailActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragmentSupport) {
        return new BookDetailActivity_.IntentBuilder_(fragmentSupport);
    }

    /**
     * Returns whatever putBean stored for exactly this class object, or null when nothing was
     * stored. The unchecked cast is not checked at this point, so a mismatched type surfaces only
     * where the caller uses the result.
     */
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    /**
     * A second putBean call for the same class replaces the earlier object, because HashMap.put
     * overwrites the existing entry.
     */
    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Runs after each setContentView. It looks up every view field by id, attaches click handlers,
     * aliases bookmarksCount, and then calls afterViewsInjection once everything is in place.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // internalFindViewById returns null for an id that is absent from the current layout, so
        // any of these fields can be null. That is why every listener below is attached only
        // behind a null check.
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
        // The daily-deal and regular button containers are separate views; which one the parent
        // shows decides which of the purchase buttons wired below can be reached.
        dailyDealButtonsContainer = hasViews.internalFindViewById(R.id.daily_deal_buttons);
        regularButtonsContainer = hasViews.internalFindViewById(R.id.regular_buttons);
        listAlsoBought = hasViews.internalFindViewById(R.id.list_also_bought);
        customerAlsoBoughtSection = hasViews.internalFindViewById(R.id.customer_also_bought_section);
        seeAllGenre = hasViews.internalFindViewById(R.id.see_all_genre);
        moreByAuthor = hasViews.internalFindViewById(R.id.more_by_author);
        moreByNarrator = hasViews.internalFindViewById(R.id.more_by_narrator);
        seeAllCustomerAlsoBought = hasViews.internalFindViewById(R.id.see_all_customer_also_bought);
        moreReviews = hasViews.internalFindViewById(R.id.more_reviews);
        releaseDate = hasViews.internalFindViewById(R.id.release_date);
        moreFromGenre = hasViews.internalFindViewById(R.id.more_from_genre);
        moreIn = hasViews.internalFindViewById(R.id.more_in);
        genre = hasViews.internalFindViewById(R.id.genre);
        publisher = hasViews.internalFindViewById(R.id.publisher);
        totalRatings = hasViews.internalFindViewById(R.id.total_ratings);
        totalRatingsReview = hasViews.internalFindViewById(R.id.total_ratings_review);
        gridGenre = hasViews.internalFindViewById(R.id.grid_genre);
        reviews = hasViews.internalFindViewById(R.id.reviews);
        reviewsSection = hasViews.internalFindViewById(R.id.reviews_section);
        ratingSection = hasViews.internalFindViewById(R.id.rating_section);
        title = hasViews.internalFindViewById(R.id.title);
        author = hasViews.internalFindViewById(R.id.author);
        narratedBy = hasViews.internalFindViewById(R.id.narrated_by);
        type = hasViews.internalFindViewById(R.id.type);
        retailPriceView = hasViews.internalFindViewById(R.id.retail_price_view);
        retailPrice = hasViews.internalFindViewById(R.id.retail_price);
        time = hasViews.internalFindViewById(R.id.time);
        rateNumber = hasViews.internalFindViewById(R.id.rate_number);
        rate = hasViews.internalFindViewById(R.id.rate);
        rateReview = hasViews.internalFindViewById(R.id.rate_review);
        publisherSummary = hasViews.internalFindViewById(R.id.publisher_summary);
        publisherSummaryLabel = hasViews.internalFindViewById(R.id.publisher_summary_label);
        customerAlsoBoughtLabel = hasViews.internalFindViewById(R.id.customer_also_bought_label);
        customerReviewsLabel = hasViews.internalFindViewById(R.id.customer_reviews_label);
        bookDetailsLabel = hasViews.internalFindViewById(R.id.book_details_label);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        addToWishList = hasViews.internalFindViewById(R.id.add_wishlist);
        removeFromWishList = hasViews.internalFindViewById(R.id.remove_wishlist);
        playSampleButton = hasViews.internalFindViewById(R.id.play_sample_button);
        playButton = hasViews.internalFindViewById(R.id.play_button);
        buttonsWithSubscription = hasViews.internalFindViewById(R.id.buttons_with_subscription);
        readMore = hasViews.internalFindViewById(R.id.read_more);
        readMoreSeparator = hasViews.internalFindViewById(R.id.read_more_separator);
        readyStartPlan = hasViews.internalFindViewById(R.id.ready_start_plan);
        buyWithCredit = hasViews.internalFindViewById(R.id.buy_with_credit);
        buyWithTrialCredit = hasViews.internalFindViewById(R.id.buy_with_trial_credit);
        buyForWithSubscription = hasViews.internalFindViewById(R.id.buy_for_with_subscription);
        buyForWithTrialSubscription = hasViews.internalFindViewById(R.id.buy_for_with_trial_subscription);
        buyForWithTrialSubscriptionNoCreditLeft = hasViews.internalFindViewById(R.id.buy_for_with_trial_subscription_no_credit_left);
        buttonsWithNoSubscription = hasViews.internalFindViewById(R.id.buttons_with_no_subscription);
        joinGetFreeWithTrial = hasViews.internalFindViewById(R.id.join_get_free_with_trial);
        buyForWithNoSubscription = hasViews.internalFindViewById(R.id.buy_for_with_no_subscription);
        buttonsWithSubscriptionNoCreditLeft = hasViews.internalFindViewById(R.id.buttons_with_subscription_no_credit_left);
        buttonsWithTrialSubscription = hasViews.internalFindViewById(R.id.buttons_with_trial_subscription);
        buttonsWithTrialSubscriptionNoCreditLeft = hasViews.internalFindViewById(R.id.buttons_with_trial_subscription_no_credit_left);
        buyNoCreditLeft = hasViews.internalFindViewById(R.id.buy_no_credit_left);
        getExtraCredit = hasViews.internalFindViewById(R.id.get_extra_credit);
        onSaleTag = hasViews.internalFindViewById(R.id.on_sale_tag);
        buyWithGiftCreditNoSubs = hasViews.internalFindViewById(R.id.buy_with_gift_credit_no_subs);
        buyWithCreditNoSubs = hasViews.internalFindViewById(R.id.buy_with_credit_no_subs);
        buyWithGiftCreditAndTrial = hasViews.internalFindViewById(R.id.buy_with_gift_credit_and_trial);
        buyWithGiftCreditAndTrialNoCredit = hasViews.internalFindViewById(R.id.buy_with_gift_credit_and_trial_no_credit);
        buyWithGiftCredit = hasViews.internalFindViewById(R.id.buy_with_gift_credit);
        buyWithGiftCreditAndSubsNoCredit = hasViews.internalFindViewById(R.id.buy_with_gift_credit_and_subs_no_credit);
        dailyDealButton = hasViews.internalFindViewById(R.id.daily_deal_button);
        dailyDealButtonsWithNoSubscription = hasViews.internalFindViewById(R.id.daily_deal_buttons_with_no_subscription);
        dailyDealButtonsWithTrialSubscription = hasViews.internalFindViewById(R.id.daily_deal_trial_subscription_buttons);
        dailyDealButtonsWithSubscription = hasViews.internalFindViewById(R.id.daily_deal_subscription_buttons);
        dailyDealButtonsWithSubscriptionNoCredit = hasViews.internalFindViewById(R.id.daily_deal_subscription_no_credit_buttons);
        dailyDealStartFreeTrial = hasViews.internalFindViewById(R.id.daily_deal_start_free_trial_button);
        dailyDealBuyWithCreditNoSubscription = hasViews.internalFindViewById(R.id.daily_deal_buy_with_credit_no_subs);
        dailyDealStartYourPlan = hasViews.internalFindViewById(R.id.daily_deal_ready_start_plan);
        dailyDealBuyWithTrialCredit = hasViews.internalFindViewById(R.id.daily_deal_buy_with_credit_trial_subs);
        dailyDealBuyWithCredit = hasViews.internalFindViewById(R.id.daily_deal_buy_with_credit);
        dailyDealBuyWithGiftCredit = hasViews.internalFindViewById(R.id.daily_deal_buy_with_gift_credit);
        dailyDealBuyExtraCredits = hasViews.internalFindViewById(R.id.daily_deal_extra_credits);
        dailyDealBuyWithGiftCreditNoCredit = hasViews.internalFindViewById(R.id.daily_deal_buy_with_gift_credit_no_credit);
        // The back view is looked up only to attach its listener and is not kept in a field.
        View view_back = hasViews.internalFindViewById(R.id.back);
        // Each block follows the same pattern: if the view exists in this layout, a click calls
        // one parent handler with no arguments, ignoring which view was clicked.
        if (view_back!= null) {
            view_back.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBackClicked();
                }

            }
            );
        }
        // Opens the bookmark list through the parent's onClickViewBookmarks.
        if (bookmarks!= null) {
            bookmarks.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickViewBookmarks();
                }

            }
            );
        }
        // Mini-player controls such as this one have their own handlers (the ones ending in Mp),
        // separate from the full-player controls bound further down.
        if (addBookmarkMp!= null) {
            addBookmarkMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickAddBookmarkMp();
                }

            }
            );
        }
        // Mini-player chapters button; it uses onChaptersMp, not the onChapters handler that the
        // full player's chapters button uses.
        if (chaptersMp!= null) {
            chaptersMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onChaptersMp();
                }

            }
            );
        }
        // Tapping the chapter label uses a third chapter entry point, onChaptersLabelClick.
        if (chapterView!= null) {
            chapterView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onChaptersLabelClick();
                }

            }
            );
        }
        // Full-player skip forward; the mini-player equivalent below calls onForwardMp.
        if (forward!= null) {
            forward.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onForward();
                }

            }
            );
        }
        if (forwardMp!= null) {
            forwardMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onForwardMp();
                }

            }
            );
        }
        if (playbackSpeed!= null) {
            playbackSpeed.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onPlaybackSpeedClick();
                }

            }
            );
        }
        // Full-player replay; replayMp below calls onReplayMp.
        if (replay!= null) {
            replay.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onReplay();
                }

            }
            );
        }
        if (replayMp!= null) {
            replayMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onReplayMp();
                }

            }
            );
        }
        // Chapter navigation buttons call backChapter and skipChapter on the parent directly.
        if (backChapter!= null) {
            backChapter.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    backChapter();
                }

            }
            );
        }
        if (skipChapter!= null) {
            skipChapter.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    skipChapter();
                }

            }
            );
        }
        if (sleepTimerButton!= null) {
            sleepTimerButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSleepButtonClick();
                }

            }
            );
        }
        if (volume!= null) {
            volume.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onVolumeClick();
                }

            }
            );
        }
        // The overflow view opens showOptions.
        if (more!= null) {
            more.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    showOptions();
                }

            }
            );
        }
        // Play/pause has two handlers: this one for the full player and onClickPlayPauseMiniPlayer
        // for the mini player.
        if (playPause!= null) {
            playPause.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickPlayPause();
                }

            }
            );
        }
        if (playPauseMp!= null) {
            playPauseMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickPlayPauseMiniPlayer();
                }

            }
            );
        }
        if (addBookmark!= null) {
            addBookmark.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickAddBookmark();
                }

            }
            );
        }
        if (chaptersButton!= null) {
            chaptersButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onChapters();
                }

            }
            );
        }
        // Sample playback starts through onPlaySample; progress and state then arrive through
        // onSampleProgress and onSampleState further down.
        if (playSampleButton!= null) {
            playSampleButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onPlaySample();
                }

            }
            );
        }
        // The daily-deal trial-credit button has its own handler, onDailyDealMultipleCredit, and
        // does not share the regular onClickBuyWithTrialCredit.
        if (dailyDealBuyWithTrialCredit!= null) {
            dailyDealBuyWithTrialCredit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onDailyDealMultipleCredit();
                }

            }
            );
        }
        // The main daily-deal purchase button calls onBuyDailyDeal.
        if (dailyDealButton!= null) {
            dailyDealButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBuyDailyDeal();
                }

            }
            );
        }
        if (moreReviews!= null) {
            moreReviews.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickMoreReviews();
                }

            }
            );
        }
        // readyStartPlan and dailyDealStartYourPlan share onClickReadyToStartPlan, so a change to
        // that handler affects both the regular and the daily-deal layouts.
        if (readyStartPlan!= null) {
            readyStartPlan.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickReadyToStartPlan();
                }

            }
            );
        }
        if (dailyDealStartYourPlan!= null) {
            dailyDealStartYourPlan.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickReadyToStartPlan();
                }

            }
            );
        }
        if (buyWithTrialCredit!= null) {
            buyWithTrialCredit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyWithTrialCredit();
                }

            }
            );
        }
        // buyWithCredit, dailyDealBuyWithCredit and buyWithCreditNoSubs all go through
        // onClickBuyWithCredit.
        if (buyWithCredit!= null) {
            buyWithCredit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyWithCredit();
                }

            }
            );
        }
        if (dailyDealBuyWithCredit!= null) {
            dailyDealBuyWithCredit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyWithCredit();
                }

            }
            );
        }
        if (buyWithCreditNoSubs!= null) {
            buyWithCreditNoSubs.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyWithCredit();
                }

            }
            );
        }
        // The gift-credit handler is bound to several buttons, one per subscription and credit
        // state, in both regular and daily-deal layouts.
        if (buyWithGiftCredit!= null) {
            buyWithGiftCredit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyWithGiftCredit();
                }

            }
            );
        }
        if (buyWithGiftCreditNoSubs!= null) {
            buyWithGiftCreditNoSubs.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyWithGiftCredit();
                }

            }
            );
        }
        if (buyWithGiftCreditAndTrial!= null) {
            buyWithGiftCreditAndTrial.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyWithGiftCredit();
                }

            }
            );
        }
        if (buyWithGiftCreditAndTrialNoCredit!= null) {
            buyWithGiftCreditAndTrialNoCredit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyWithGiftCredit();
                }

            }
            );
        }
        if (buyWithGiftCreditAndSubsNoCredit!= null) {
            buyWithGiftCreditAndSubsNoCredit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyWithGiftCredit();
                }

            }
            );
        }
        if (dailyDealBuyWithGiftCreditNoCredit!= null) {
            dailyDealBuyWithGiftCreditNoCredit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyWithGiftCredit();
                }

            }
            );
        }
        if (dailyDealBuyWithGiftCredit!= null) {
            dailyDealBuyWithGiftCredit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyWithGiftCredit();
                }

            }
            );
        }
        if (dailyDealBuyWithCreditNoSubscription!= null) {
            dailyDealBuyWithCreditNoSubscription.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyWithGiftCredit();
                }

            }
            );
        }
        // The purchase variants for subscriptions that have no credit left, trial subscriptions
        // and no subscription each call their own handler, bound in this and the next blocks.
        if (buyNoCreditLeft!= null) {
            buyNoCreditLeft.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyNoCreditLeft();
                }

            }
            );
        }
        if (buyForWithTrialSubscriptionNoCreditLeft!= null) {
            buyForWithTrialSubscriptionNoCreditLeft.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyForTrialSubscriptionNoCreditLeft();
                }

            }
            );
        }
        if (buyForWithTrialSubscription!= null) {
            buyForWithTrialSubscription.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyForTrialSubscription();
                }

            }
            );
        }
        if (buyForWithSubscription!= null) {
            buyForWithSubscription.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyForSubscription();
                }

            }
            );
        }
        if (buyForWithNoSubscription!= null) {
            buyForWithNoSubscription.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBuyForWithNoSubscription();
                }

            }
            );
        }
        // getExtraCredit and dailyDealBuyExtraCredits share onClickGetExtraCredit.
        if (getExtraCredit!= null) {
            getExtraCredit.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickGetExtraCredit();
                }

            }
            );
        }
        if (dailyDealBuyExtraCredits!= null) {
            dailyDealBuyExtraCredits.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickGetExtraCredit();
                }

            }
            );
        }
        // joinGetFreeWithTrial and dailyDealStartFreeTrial share onClickGetFreeWithTrial.
        if (joinGetFreeWithTrial!= null) {
            joinGetFreeWithTrial.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickGetFreeWithTrial();
                }

            }
            );
        }
        if (dailyDealStartFreeTrial!= null) {
            dailyDealStartFreeTrial.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickGetFreeWithTrial();
                }

            }
            );
        }
        // The see-all, publisher, read-more, more-by-author and more-by-narrator views each call a
        // dedicated parent handler.
        if (seeAllCustomerAlsoBought!= null) {
            seeAllCustomerAlsoBought.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickSeeAllCustomerAlsoBought();
                }

            }
            );
        }
        if (publisher!= null) {
            publisher.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickPublisher();
                }

            }
            );
        }
        if (readMore!= null) {
            readMore.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickReadMore();
                }

            }
            );
        }
        if (moreByAuthor!= null) {
            moreByAuthor.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickMoreByAuthor();
                }

            }
            );
        }
        if (moreByNarrator!= null) {
            moreByNarrator.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickMoreByNarrator();
                }

            }
            );
        }
        // bookmarksCount and bookmarksCountText refer to the same view, so the parent can update
        // the count through either field.
        bookmarksCount = bookmarksCountText;
        // Called last, so the parent's after-views code sees all view fields bound and all
        // listeners attached.
        afterViewsInjection();
    }

    /**
     * Copies intent extras into parent fields. A key that is missing leaves its field at its
     * current value; a key that is present but mapped to null sets a reference field to null.
     */
    private void injectExtras_() {
        // getIntent is the intent currently set on the activity, so after setIntent this reads the
        // new one.
        Bundle extras_ = this.getIntent().getExtras();
        // An intent with no extras at all leaves every field unchanged.
        if (extras_!= null) {
            if (extras_.containsKey(LIBRARY_AUDIOBOOK_ID_EXTRA)) {
                libraryAudiobookId = ((Integer) extras_.getSerializable(LIBRARY_AUDIOBOOK_ID_EXTRA));
            }
            if (extras_.containsKey(AUDIOBOOK_ID_EXTRA)) {
                audiobookId = ((Integer) extras_.getSerializable(AUDIOBOOK_ID_EXTRA));
            }
            if (extras_.containsKey(STORE_LISTING_EXTRA)) {
                // storeListing is a Boolean object and can be null when the key is present with a
                // null value, so unboxing it elsewhere could throw.
                storeListing = ((Boolean) extras_.getSerializable(STORE_LISTING_EXTRA));
            }
            if (extras_.containsKey(SECTION_TYPE_EXTRA)) {
                // SectionType is an enum and travels as a Serializable, so the value read back is
                // the constant that was put.
                sectionType = ((SectionType) extras_.getSerializable(SECTION_TYPE_EXTRA));
            }
            if (extras_.containsKey(SECTION_INDEX_EXTRA)) {
                // sectionIndex is a primitive int written with the int overload of extra, so
                // getInt matches. For a key that is present but holds another type, getInt returns
                // 0.
                sectionIndex = extras_.getInt(SECTION_INDEX_EXTRA);
            }
        }
    }

    /**
     * Re-reads extras after the platform stores the new intent. Keys present in the new intent
     * overwrite fields, while absent keys keep values from the earlier intent: a new intent
     * carrying only audiobookId 7 changes audiobookId to 7 and leaves sectionIndex as before.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Can be called from any thread. The work is posted to the main thread, so the caller returns
     * before the progress UI appears.
     */
    @Override
    void showProgress(final String message) {
        // An empty id posts the runnable directly, without tracking it for cancellation by id. The
        // inner call is queued from inside the outer task, so the parent method runs one
        // main-thread turn after this outer task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        BookDetailActivity_.super.showProgress(message);
                    }
                }
                , 0);

            }
        }
        , 0);

    }

    /**
     * Same double hop to the main thread as showProgress; the message is captured in a final
     * parameter so that it is still available when the task runs.
     */
    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        BookDetailActivity_.super.showError(message);
                    }
                }
                , 0);

            }
        }
        , 0);

    }

    /**
     * The parent's sendEvent always runs on the main thread, a turn after this outer task runs, in
     * the order in which the calls were queued.
     */
    @Override
    void sendEvent(final Object object) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        BookDetailActivity_.super.sendEvent(object);
                    }
                }
                , 0);

            }
        }
        , 0);

    }

    /**
     * A single hop: the parent's loadMiniPlayer runs on the main thread with the given library
     * audiobook.
     */
    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.loadMiniPlayer(libraryAudiobook);
            }
        }
        , 0);

    }

    /**
     * Playback state changes may arrive from any thread; the parent's updatePlayback always runs
     * on the main thread after two queued hops.
     */
    @Override
    public void updatePlayback(final PlayerState state) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        BookDetailActivity_.super.updatePlayback(state);
                    }
                }
                , 0);

            }
        }
        , 0);

    }

    /**
     * All seven values are captured when the call is made, so the parent sees the remaining time,
     * length and position from that moment even if playback moves on before the task runs.
     */
    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState state, final long remaining, final long length, final long position, final Chapter currentChapter, final int numberOfChapters) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UiThreadExecutor.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        BookDetailActivity_.super.update(libraryAudiobook, state, remaining, length, position, currentChapter, numberOfChapters);
                    }
                }
                , 0);

            }
        }
        , 0);

    }

    /**
     * Button show or hide changes are applied on the main thread.
     */
    @Override
    void changeFloatingActionButtonVisibility(final FloatingActionButton floatingActionButton, final boolean hide) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.changeFloatingActionButtonVisibility(floatingActionButton, hide);
            }
        }
        , 0);

    }

    /**
     * The visibility value is passed through unchanged to the parent on the main thread.
     */
    @Override
    void updateMoreByAuthorButtonVisibility(final int visibility) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateMoreByAuthorButtonVisibility(visibility);
            }
        }
        , 0);

    }

    @Override
    void updateMoreByNarratorButtonVisibility(final int visibility) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateMoreByNarratorButtonVisibility(visibility);
            }
        }
        , 0);

    }

    @Override
    void changeMoreFromGenreSectionVisibility(final int visibility) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.changeMoreFromGenreSectionVisibility(visibility);
            }
        }
        , 0);

    }

    /**
     * The books list is handed over as is, so changes made to the same list before the task runs
     * are visible to the parent.
     */
    @Override
    void updateMoreFromGenreSection(final List<Audiobook> books, final Genre genre) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateMoreFromGenreSection(books, genre);
            }
        }
        , 0);

    }

    /**
     * Panel hiding is posted to the main thread, so it takes effect after the current main-thread
     * work finishes.
     */
    @Override
    void hidePanels() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.hidePanels();
            }
        }
        , 0);

    }

    /**
     * The customer-also-bought and more-from-genre update methods below each post one call to the
     * parent on the main thread.
     */
    @Override
    void updateCustomerAlsoBoughtSection(final List<Audiobook> audiobooks) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateCustomerAlsoBoughtSection(audiobooks);
            }
        }
        , 0);

    }

    /**
     * wishListItemId is an Integer object and may be null; the value is passed to the parent
     * unchanged.
     */
    @Override
    void updateCustomerAlsoBoughtWishListState(final Audiobook audiobook, final Integer wishListItemId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateCustomerAlsoBoughtWishListState(audiobook, wishListItemId);
            }
        }
        , 0);

    }

    @Override
    void updateMoreFromGenreWishListState(final Audiobook audiobook, final Integer wishListItemId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateMoreFromGenreWishListState(audiobook, wishListItemId);
            }
        }
        , 0);

    }

    @Override
    void updateCustomerAlsoBoughtLibrary(final Audiobook audiobook) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateCustomerAlsoBoughtLibrary(audiobook);
            }
        }
        , 0);

    }

    @Override
    void updateMoreFromGenreLibrary(final Audiobook audiobook) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateMoreFromGenreLibrary(audiobook);
            }
        }
        , 0);

    }

    /**
     * Each of the five subscription-button methods below posts its parent method to the main
     * thread. A quick series of calls runs in the order they were made, so the last one decides
     * the final button state.
     */
    @Override
    void updateSubscriptionButtons() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateSubscriptionButtons();
            }
        }, 0);
    }

    @Override
    void updateTrialSubscriptionButtons() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateTrialSubscriptionButtons();
            }
        }, 0);
    }

    @Override
    void updateTrialSubscriptionNoCreditButtons() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateTrialSubscriptionNoCreditButtons();
            }
        }, 0);
    }

    @Override
    void updateSubscriptionNoCreditButtons() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateSubscriptionNoCreditButtons();
            }
        }, 0);
    }

    @Override
    void updateNoSubscriptionButtons() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateNoSubscriptionButtons();
            }
        }, 0);
    }

    /**
     * Audiobook and reviews are rendered by the parent on the main thread; the method can be
     * called from background tasks such as the ones below.
     */
    @Override
    void updateUi(final Audiobook audiobook, final List<Review> reviews) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BookDetailActivity_.super.updateUi(audiobook, reviews);
            }
        }
        , 0);

    }

    /**
     * Runs the parent's markAs for a library audiobook off the main thread, so the caller does not
     * wait for it.
     */
    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        // An empty id means the task cannot be cancelled by id, an empty serial means it is not
        // queued behind other tasks, and the zero means no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            // The Throwable is passed to the process's default uncaught-exception handler, so a
            // failure goes down the same path as an uncaught crash instead of staying unseen in
            // the executor.
            public void execute() {
                try {
                    BookDetailActivity_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * A non-empty id such as "load_more_by_author" lets BackgroundExecutor.cancelAll target this
     * task by name.
     */
    @Override
    void loadMoreByAuthor() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_more_by_author", 0, "") {


            public void execute() {
                try {
                    BookDetailActivity_.super.loadMoreByAuthor();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadMoreByNarrator() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_more_by_narrator", 0, "") {


            public void execute() {
                try {
                    BookDetailActivity_.super.loadMoreByNarrator();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Wish-list changes run in the background; overlapping add and remove calls are not ordered
     * against each other because no serial is set.
     */
    @Override
    void addToWishList(final Audiobook audiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    BookDetailActivity_.super.addToWishList(audiobook);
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


            public void execute() {
                try {
                    BookDetailActivity_.super.removeFromWishList(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Overload of markAs for a store audiobook rather than a library audiobook; it also runs in
     * the background.
     */
    @Override
    void markAs(final Audiobook audiobook, final boolean finished) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    BookDetailActivity_.super.markAs(audiobook, finished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The purchase runs in the background under its own id, so it can be cancelled by that id; the
     * parent reports its results through the main-thread methods above.
     */
    @Override
    void purchaseAudiobook(final Audiobook audiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("book_detail_purchase_audiobook", 0, "") {


            public void execute() {
                try {
                    BookDetailActivity_.super.purchaseAudiobook(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Loads the book details off the main thread. Two calls can run at the same time because no
     * serial is set.
     */
    @Override
    void loadData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_book_details", 0, "") {


            public void execute() {
                try {
                    BookDetailActivity_.super.loadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The audiobookId argument is captured when the call is made, independent of later changes to
     * the audiobookId field.
     */
    @Override
    void loadReviews(final Integer audiobookId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_reviews", 0, "") {


            public void execute() {
                try {
                    BookDetailActivity_.super.loadReviews(audiobookId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The subscription and promo loads each run as separate named background tasks.
     */
    @Override
    void loadSubscription() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_subscription", 0, "") {


            public void execute() {
                try {
                    BookDetailActivity_.super.loadSubscription();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadBoosterPromo(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_booster_promo", 0, "") {


            public void execute() {
                try {
                    BookDetailActivity_.super.loadBoosterPromo(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Recommendations are fetched in the background for the given audiobook id.
     */
    @Override
    void loadRecommendations(final Integer audiobookId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_recommendations", 0, "") {


            public void execute() {
                try {
                    BookDetailActivity_.super.loadRecommendations(audiobookId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Colour analysis of the bitmap runs off the main thread; the bitmap is shared with the
     * caller, not copied.
     */
    @Override
    void checkImageColor(final Bitmap bitmap) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("check_image_color", 0, "") {


            public void execute() {
                try {
                    BookDetailActivity_.super.checkImageColor(bitmap);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Subscribe
    @Override
    public void onConnectionChanged(final ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    @Subscribe
    @Override
    public void onPlaybackSpeedEvent(final PlaybackSpeedEvent event) {
        super.onPlaybackSpeedEvent(event);
    }

    @Subscribe
    @Override
    public void onSleepTimerChanged(final SleepTimerChangedEvent event) {
        super.onSleepTimerChanged(event);
    }

    @Subscribe
    @Override
    public void onSleepTimerUpdated(final SleepTimerUpdatedEvent event) {
        super.onSleepTimerUpdated(event);
    }

    @Subscribe
    @Override
    public void onSampleProgress(final SampleProgressEvent event) {
        super.onSampleProgress(event);
    }

    @Subscribe
    @Override
    public void onBookmarksModified(final BookmarksModifiedEvent event) {
        super.onBookmarksModified(event);
    }

    @Subscribe
    @Override
    public void onChapterSelected(final ChapterSelectedEvent event) {
        super.onChapterSelected(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookDownloadStatus(final LibraryAudiobookDownloadStatusEvent event) {
        super.onLibraryAudiobookDownloadStatus(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookFinished(final LibraryAudiobookFinishedEvent event) {
        super.onLibraryAudiobookFinished(event);
    }

    @Subscribe
    @Override
    public void onForwardBackUpdated(final ForwardBackUpdatedEvent event) {
        super.onForwardBackUpdated(event);
    }

    @Subscribe
    @Override
    public void onSampleState(final SampleStateEvent event) {
        super.onSampleState(event);
    }

    @Subscribe
    @Override
    public void onCurrentlyPlaying(final CurrentlyPlayingAudiobookEvent event) {
        super.onCurrentlyPlaying(event);
    }

    @Subscribe
    @Override
    public void onUpdateBooksPager(final UpdateBookPagerEvent event) {
        super.onUpdateBooksPager(event);
    }

    @Subscribe
    @Override
    public void onAudiobookPlayerBinded(final AudiobookPlayerBindedEvent event) {
        super.onAudiobookPlayerBinded(event);
    }

    @Subscribe
    @Override
    public void onAudioVolumeChanged(final AudioVolumeChangedEvent event) {
        super.onAudioVolumeChanged(event);
    }

    /**
     * Both handlers react to casting-connection events; one forwards a connecting event to
     * updatePlayerState and the other a connected event to updateCastButtonColor.
     */
    @Subscribe
    @Override
    public void updatePlayerState(final ConnectingChromecast connectingChromecast) {
        super.updatePlayerState(connectingChromecast);
    }

    @Subscribe
    @Override
    public void updateCastButtonColor(final ConnectedChromecast connectedChromecast) {
        super.updateCastButtonColor(connectedChromecast);
    }

    @Subscribe
    @Override
    public void onPlaybackBufferingEvent(final PlaybackBufferingEvent event) {
        super.onPlaybackBufferingEvent(event);
    }

    /**
     * Credit and subscription events feed the parent's choice among the purchase button groups
     * bound in onViewChanged.
     */
    @Subscribe
    @Override
    public void onCreditsAvailable(final CreditsAvailableEvent creditsAvailableEvent) {
        super.onCreditsAvailable(creditsAvailableEvent);
    }

    @Subscribe
    @Override
    public void onSubscriptionUpdated(final SubscriptionUpdatedEvent subscriptionUpdatedEvent) {
        super.onSubscriptionUpdated(subscriptionUpdatedEvent);
    }

    @Subscribe
    @Override
    public void onReviewUpdated(final ReviewUpdatedEvent reviewUpdatedEvent) {
        super.onReviewUpdated(reviewUpdatedEvent);
    }

    /**
     * Purchase and wish-list events arrive through the bus, separately from the background calls
     * above that start those actions.
     */
    @Subscribe
    @Override
    public void onAudiobookPurchased(final AudiobookPurchasedEvent audiobookPurchasedEvent) {
        super.onAudiobookPurchased(audiobookPurchasedEvent);
    }

    @Subscribe
    @Override
    public void onAudiobookAddedToWishList(final AudiobookAddedToWishListEvent audiobookAddedToWishListEvent) {
        super.onAudiobookAddedToWishList(audiobookAddedToWishListEvent);
    }

    @Subscribe
    @Override
    public void onUserLoggedIn(final UserLoggedInEvent userLoggedInEvent) {
        super.onUserLoggedIn(userLoggedInEvent);
    }

    @Subscribe
    @Override
    public void onAudiobookRemovedFromWishList(final AudiobookRemoveFromWishListEvent audiobookRemoveFromWishListEvent) {
        super.onAudiobookRemovedFromWishList(audiobookRemoveFromWishListEvent);
    }

    /**
     * Fluent builder for intents that open BookDetailActivity_. The setters store extras under the
     * class's key constants, and startForResult picks the component that launches the activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BookDetailActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, depending on the constructor used; both stay
         * null for the Context constructor.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BookDetailActivity_.class);
        }

        /**
         * The fragment must be attached, because its getActivity result becomes the builder's
         * context.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BookDetailActivity_.class);
            fragment_ = fragment;
        }

        /**
         * androidx fragment variant; the same requirement to be attached applies.
         */
        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BookDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launches by priority: androidx fragment, then platform fragment, then an Activity
         * context. For any other context it falls back to startActivity, which does not use
         * requestCode, so no result is delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // ActivityCompat is used for the Activity case so that the launch options are
                    // passed in the same way across platform levels.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned PostActivityStarter wraps the builder's context for follow-up calls
            // after the launch.
            return new PostActivityStarter(context);
        }

        /**
         * The Integer is stored as a Serializable, which matches the getSerializable read in
         * injectExtras_; passing null stores the key with a null value, so the field is set to
         * null.
         */
        public BookDetailActivity_.IntentBuilder_ libraryAudiobookId(Integer libraryAudiobookId) {
            return super.extra(LIBRARY_AUDIOBOOK_ID_EXTRA, libraryAudiobookId);
        }

        public BookDetailActivity_.IntentBuilder_ audiobookId(Integer audiobookId) {
            return super.extra(AUDIOBOOK_ID_EXTRA, audiobookId);
        }

        /**
         * The Boolean is stored as a Serializable and read back with getSerializable.
         */
        public BookDetailActivity_.IntentBuilder_ storeListing(Boolean storeListing) {
            return super.extra(STORE_LISTING_EXTRA, storeListing);
        }

        /**
         * The enum travels as a Serializable value.
         */
        public BookDetailActivity_.IntentBuilder_ sectionType(SectionType sectionType) {
            return super.extra(SECTION_TYPE_EXTRA, sectionType);
        }

        /**
         * Takes a primitive int, so this uses the int form of the extra and pairs with the getInt
         * read in injectExtras_.
         */
        public BookDetailActivity_.IntentBuilder_ sectionIndex(int sectionIndex) {
            return super.extra(SECTION_INDEX_EXTRA, sectionIndex);
        }

    }

}
