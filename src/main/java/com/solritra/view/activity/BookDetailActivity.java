/*
 * Shows one audiobook and the actions open to the user for it. A background loader resolves the
 * book from either the local library tables or the catalog. loadData fills the audiobook and
 * libraryAudiobook fields, then starts separate background loads for reviews, recommendations, the
 * first genre's books and the more-by checks, plus the subscription and credits when the book is
 * not owned; each hands its result to a @UiThread method that does nothing once isBeyingDiscarded
 * is true. The shared fields audiobook, libraryAudiobook, subscription, availableCredit and
 * giftCredits are what updateOwnedState and updateButtons read to choose which play, wish-list and
 * buy controls show. Purchases, wish-list changes and progress marks go out as bus events through
 * sendEvent, and the @Subscribe handlers apply those events, from this or other screens, to the
 * shown book and the two book lists; onDestroy cancels the loads by their background ids.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.CatalogController;
import com.solritra.controller.CreditController;
import com.solritra.controller.RecommendationController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.PromotionType;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.ResponseText;
import com.solritra.controller.enumeration.SectionType;
import com.solritra.controller.enumeration.SubscriptionStatus;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.model.Product;
import com.solritra.controller.model.Promotion;
import com.solritra.controller.model.Subscription;
import com.solritra.controller.request.AddToWishListRequest;
import com.solritra.controller.request.DeleteFromWishListRequest;
import com.solritra.controller.request.GetAudiobookListRequest;
import com.solritra.controller.request.GetAudiobookRequest;
import com.solritra.controller.request.GetAudiobookReviewListRequest;
import com.solritra.controller.request.GetPromoDetailsRequest;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.controller.request.MembersBoughtRequest;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.response.AddToWishListResponse;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetAudiobookListResponse;
import com.solritra.controller.response.GetAudiobookResponse;
import com.solritra.controller.response.GetAudiobookReviewListResponse;
import com.solritra.controller.response.GetCreditDetailsResponse;
import com.solritra.controller.response.GetPromoDetailsResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.controller.response.MembersBoughtResponse;
import com.solritra.controller.response.PurchaseAudiobookResponse;
import com.solritra.otto.events.AudiobookAddedToWishListEvent;
import com.solritra.otto.events.AudiobookPurchasedEvent;
import com.solritra.otto.events.AudiobookRemoveFromWishListEvent;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.otto.events.LibraryAudiobookFinishedEvent;
import com.solritra.otto.events.ReviewUpdatedEvent;
import com.solritra.otto.events.SubscriptionUpdatedEvent;
import com.solritra.otto.events.UserLoggedInEvent;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.Genre;
import com.solritra.persistence.model.GenreAudiobook;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.Review;
import com.solritra.persistence.model.User;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.persistence.model.enumeration.ProviderType;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.Utils;
import com.solritra.view.adapter.BookCardAdapter;
import com.solritra.view.adapter.NameAdapter;
import com.solritra.view.adapter.ReviewAdapter;
import com.solritra.view.dialog.ListAuthorOrNarratorDialog_;
import com.solritra.view.dialog.PurchaseAudiobookNoSubscriberDialog_;
import com.solritra.view.dialog.PurchaseAudiobookSubscriberNoCreditDialog_;
import com.solritra.view.dialog.PurchaseAudiobookSubscriberWithCreditDialog_;
import com.solritra.view.dialog.PurchaseAudiobookSubscriberWithMoneyDialog_;
import com.solritra.view.dialog.RateAndReviewDialog_;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.PlayerState;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Details of one audiobook. A store listing loads it from the catalog; a library listing
 * (storeListing false) shows the local library row. Below the book come its reviews, what other
 * members bought, more from its first genre, and the buy buttons that the user's subscription,
 * credits, gift credits and the book's territory allow.
 */
@EActivity(R.layout.activity_book_detail)
public class BookDetailActivity extends BaseActivityWithMiniPlayer {

    /**
     * Local library row id. In a library listing it is tried first; audiobookId is used only when
     * this extra is null.
     */
    @Extra
    Integer libraryAudiobookId;

    /**
     * Catalog code of the book. In a library listing it finds the local Audiobook row through its
     * "code" column; in a store listing it is sent to the catalog as the book to fetch.
     */
    @Extra
    Integer audiobookId;

    /**
     * Only an explicit false selects the library path. Both null and true load the book from the
     * catalog, as isLibraryListing shows.
     */
    @Extra
    Boolean storeListing;

    /**
     * The section the screen was opened from. It is passed with sectionIndex into the purchase
     * dialogs and into the purchase and wish-list events for the shown book, so the list that
     * opened this screen can update its row.
     */
    @Extra
    SectionType sectionType;

    @Extra
    int sectionIndex;

    @Bean
    CatalogController catalogController;

    @Bean
    SubscriptionController subscriptionController;

    @Bean
    RecommendationController recommendationController;

    @Bean
    BillingController billingController;

    @Bean
    CreditController creditController;

    /**
     * updateOwnedState shows this container instead of regularButtonsContainer when the book is
     * not owned and its promotion type is DAILY_DEAL; hidePanels hides both.
     */
    @ViewById(R.id.daily_deal_buttons)
    View dailyDealButtonsContainer;

    @ViewById(R.id.regular_buttons)
    View regularButtonsContainer;

    /**
     * Horizontal list filled by loadRecommendations with up to 10 books that other members bought.
     */
    @ViewById
    RecyclerView listAlsoBought;

    /**
     * Hidden whenever the recommendations call fails or returns no books.
     */
    @ViewById
    View customerAlsoBoughtSection;

    /**
     * Opens the full genre results for moreFromGenreShown; before the grid is filled that field is
     * null and the click does nothing.
     */
    @ViewById
    TextView seeAllGenre;

    /**
     * Starts out as the layout sets it. loadMoreByAuthor makes it visible once any author of the
     * book has another book.
     */
    @ViewById
    TextView moreByAuthor;

    @ViewById
    TextView moreByNarrator;

    @ViewById
    TextView seeAllCustomerAlsoBought;

    @ViewById
    TextView moreReviews;

    @ViewById
    TextView releaseDate;

    @ViewById
    View moreFromGenre;

    @ViewById
    TextView moreIn;

    @ViewById
    TextView genre;

    @ViewById
    TextView publisher;

    /**
     * Filled together with totalRatingsReview, both with the same "count label" text built in
     * updateUi.
     */
    @ViewById
    TextView totalRatings;

    @ViewById
    TextView totalRatingsReview;

    /**
     * Grid of up to 10 books from the book's first genre, with 2 columns on phones and 4 on
     * tablets.
     */
    @ViewById
    RecyclerView gridGenre;

    /**
     * Shares its name with updateUi's reviews parameter, which is why updateUi reaches the view
     * through this.reviews.
     */
    @ViewById
    RecyclerView reviews;

    @ViewById
    View reviewsSection;

    @ViewById
    View ratingSection;

    @ViewById
    TextView title;

    @ViewById
    TextView author;

    @ViewById
    TextView narratedBy;

    @ViewById
    TextView type;

    /**
     * Holds the list price line; it is hidden for an owned book or a book without a RETAIL
     * product.
     */
    @ViewById
    View retailPriceView;

    @ViewById
    TextView retailPrice;

    @ViewById
    TextView time;

    @ViewById
    TextView rateNumber;

    @ViewById
    AppCompatRatingBar rate;

    /**
     * Visible only for an owned book whose provider type is not USER.
     */
    @ViewById
    Button rateReview;

    @ViewById
    TextView publisherSummary;

    @ViewById
    TextView publisherSummaryLabel;

    @ViewById
    TextView customerAlsoBoughtLabel;

    @ViewById
    TextView customerReviewsLabel;

    @ViewById
    TextView bookDetailsLabel;

    @ViewById
    Toolbar toolbar;

    /**
     * The add and remove wish-list views are never both visible: updateWishListButtons picks one
     * from the book's wishListItemId, and hides both for an owned book.
     */
    @ViewById(R.id.add_wishlist)
    View addToWishList;

    @ViewById(R.id.remove_wishlist)
    View removeFromWishList;

    /**
     * Hidden for an owned book and for a book without a provider sample URL.
     */
    @ViewById
    FloatingActionButton playSampleButton;

    @ViewById
    FloatingActionButton playButton;

    /**
     * One of five regular button groups. showButtons makes exactly one of the five visible, chosen
     * by updateButtons from the subscription and credit state.
     */
    @ViewById
    View buttonsWithSubscription;

    @ViewById
    TextView readMore;

    @ViewById
    View readMoreSeparator;

    @ViewById
    Button readyStartPlan;

    /**
     * Spends a regular credit through the credit dialog; its click is shared with the daily-deal
     * credit button and buyWithCreditNoSubs.
     */
    @ViewById
    Button buyWithCredit;

    /**
     * Spends the trial's credit; its click passes trial true and no gift credits.
     */
    @ViewById
    Button buyWithTrialCredit;

    /**
     * Labelled with the member price by setMoneyButton, since it belongs to a paid plan.
     */
    @ViewById
    Button buyForWithSubscription;

    /**
     * A trial pays the non-member price, so setMoneyButton labels this button without the member
     * wording.
     */
    @ViewById
    Button buyForWithTrialSubscription;

    @ViewById
    Button buyForWithTrialSubscriptionNoCreditLeft;

    @ViewById
    View buttonsWithNoSubscription;

    /**
     * Starts a trial through the payment screens, or through sign-up for a guest.
     */
    @ViewById
    Button joinGetFreeWithTrial;

    @ViewById
    Button buyForWithNoSubscription;

    @ViewById
    View buttonsWithSubscriptionNoCreditLeft;

    @ViewById
    View buttonsWithTrialSubscription;

    @ViewById
    View buttonsWithTrialSubscriptionNoCreditLeft;

    @ViewById
    Button buyNoCreditLeft;

    /**
     * Keeps its layout text unless loadBoosterPromo finds a promotion with a call to action, which
     * then replaces it.
     */
    @ViewById
    Button getExtraCredit;

    /**
     * Shown for a book that is on sale and not owned.
     */
    @ViewById
    TextView onSaleTag;

    /**
     * Each gift-credit button is shown only while giftCredits is above 0; every one of them goes
     * to onClickBuyWithGiftCredit.
     */
    @ViewById
    Button buyWithGiftCreditNoSubs;

    /**
     * Shown without a subscription when availableCredit is above 0, for example credit left from
     * an ended plan.
     */
    @ViewById
    Button buyWithCreditNoSubs;

    @ViewById
    Button buyWithGiftCreditAndTrial;

    @ViewById
    Button buyWithGiftCreditAndTrialNoCredit;

    @ViewById
    Button buyWithGiftCredit;

    @ViewById
    Button buyWithGiftCreditAndSubsNoCredit;

    /**
     * Its text is set by showButtons from the RETAIL price for the user, or to the free text when
     * that price is 0 or missing.
     */
    @ViewById
    Button dailyDealButton;

    /**
     * The four daily-deal groups mirror the regular ones, except that both trial states share
     * dailyDealButtonsWithTrialSubscription.
     */
    @ViewById
    View dailyDealButtonsWithNoSubscription;

    @ViewById(R.id.daily_deal_trial_subscription_buttons)
    View dailyDealButtonsWithTrialSubscription;

    @ViewById(R.id.daily_deal_subscription_buttons)
    View dailyDealButtonsWithSubscription;

    @ViewById(R.id.daily_deal_subscription_no_credit_buttons)
    View dailyDealButtonsWithSubscriptionNoCredit;

    @ViewById(R.id.daily_deal_start_free_trial_button)
    Button dailyDealStartFreeTrial;

    @ViewById(R.id.daily_deal_buy_with_credit_no_subs)
    Button dailyDealBuyWithCreditNoSubscription;

    /**
     * Swapped with dailyDealBuyWithTrialCredit: a trial with credit shows the credit button, and a
     * trial with no credit shows this one.
     */
    @ViewById(R.id.daily_deal_ready_start_plan)
    Button dailyDealStartYourPlan;

    @ViewById(R.id.daily_deal_buy_with_credit_trial_subs)
    Button dailyDealBuyWithTrialCredit;

    @ViewById
    Button dailyDealBuyWithCredit;

    @ViewById
    Button dailyDealBuyWithGiftCredit;

    /**
     * Like getExtraCredit, it opens BuyExtraCreditActivity and may take the promotion's call to
     * action as its text.
     */
    @ViewById(R.id.daily_deal_extra_credits)
    Button dailyDealBuyExtraCredits;

    @ViewById
    Button dailyDealBuyWithGiftCreditNoCredit;

    /**
     * The same view as the base's bookmarksCountText; the generated subclass sets it.
     */
    TextView bookmarksCount;

    @StringRes
    String buy;

    /**
     * Put before the formatted price on the daily-deal button, separated by a space.
     */
    @StringRes(R.string.daily_deal_button)
    String dailyDealLabelStr;

    /**
     * Concatenated directly with the price without a space, so any spacing must come from the
     * string resource itself.
     */
    @StringRes
    String buyFor;

    @StringRes(R.string.narrated_by)
    String narratedByStr;

    /**
     * A format with one %s for the comma-joined author names; the result goes through
     * Html.fromHtml, so the resource may carry markup.
     */
    @StringRes(R.string.written_by)
    String writtenByStr;

    @StringRes
    String ratings;

    /**
     * Put before the price with a space, on buttons of a paid plan.
     */
    @StringRes
    String buyForMemberPrice;

    @StringRes
    String unabridged;

    /**
     * Precedes the list price, or the free text, in retailPrice.
     */
    @StringRes(R.string.retail_price)
    String retailPriceStr;

    @StringRes
    String abridged;

    @StringRes(R.string.genre)
    String genreStr;

    @StringRes(R.string.publisher)
    String publisherStr;

    @StringRes(R.string.publisher_bold)
    String publisherBoldStr;

    @StringRes(R.string.release_date)
    String releaseDateStr;

    /**
     * Used through labelled, which bolds the label and HTML-escapes both the label and the value.
     */
    @StringRes(R.string.release_date_bold)
    String releaseDateBoldStr;

    /**
     * A format with one %s for the book title, shown in the progress dialog during a direct
     * purchase.
     */
    @StringRes
    String purchasingAudiobook;

    @StringRes
    String itemSuccessfullyAddedToYourLibrary;

    @StringRes
    String itemSuccessfullyAddedToWishList;

    @StringRes
    String itemSuccessfullyRemovedFromWishList;

    @StringRes
    String dismiss;

    @StringRes
    String customerAlsoBought;

    /**
     * A format with one %s that receives the server's response text when a purchase is refused.
     */
    @StringRes
    String unexpectedErrorTryAgainWithCode;

    @StringRes
    String bookNotAvailableTerritory;

    /**
     * Shown instead of a price whenever the chosen price is null or 0.
     */
    @StringRes(R.string.free)
    String freeStr;

    @StringRes(R.string.join_now)
    String joinNowStr;

    /**
     * Null until loadData resolves a book. Handlers that can run earlier check for null before
     * using it.
     */
    private Audiobook audiobook;
    /**
     * Null while the user does not own the book.
     */
    private LibraryAudiobook libraryAudiobook;
    /**
     * Read from the local database when the views are bound, and replaced by UserLoggedInEvent. A
     * null user makes the wish-list and purchase actions open sign-up.
     */
    private User user;
    /**
     * Null when there is no plan or the details call failed; hasSubscription and
     * hasTrialSubscription read only this field.
     */
    private Subscription subscription;
    /**
     * Set by loadSubscription and by CreditsAvailableEvent, and handed to both adapters and to the
     * credit dialogs.
     */
    private int availableCredit;
    /**
     * Written only by loadSubscription, which resets it to 0 before each credit call.
     */
    private int giftCredits;
    /**
     * Null until loadBoosterPromo succeeds, and set back to null for an expired code;
     * BuyExtraCreditActivity receives whatever it holds at click time.
     */
    private Promotion promotion;
    /**
     * Written on the UI thread in the same step that fills the grid, so seeAllGenre opens the
     * genre whose books are shown.
     */
    private Genre moreFromGenreShown;
    private BookCardAdapter customerAlsoBoughtAdapter;
    private BookCardAdapter moreFromGenreAdapter;
    /**
     * Only the most recent dialog is held. A new showProgress replaces the reference, and success
     * paths and showError dismiss what it points to.
     */
    private ProgressDialog progressDialog;
    /**
     * Held in a field so the picker's item listener can dismiss the dialog it belongs to.
     */
    private DialogFragment dialog;

    /**
     * Runs once the views are bound. It configures the toolbar, fonts, lists and click listeners
     * before it starts loadData, because the background results call into the adapters and views
     * created here.
     */
    @AfterViews
    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        // The toolbar title is cleared, since the book title is shown in the title view of the
        // content.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Utils.setFont keeps each typeface in a static map keyed by file name, so the repeated
        // font names here are read from assets only once per process.
        Utils.setFont(title, "Georgia.ttf");
        Utils.setFont(author, "MaisonNeue-Light.otf");
        Utils.setFont(narratedBy, "MaisonNeue-Light.otf");
        Utils.setFont(publisherSummary, "Georgia.ttf");
        Utils.setFont(publisherSummaryLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(customerAlsoBoughtLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(customerReviewsLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(bookDetailsLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(moreByAuthor, "MaisonNeue-Bold.otf");
        Utils.setFont(moreByNarrator, "MaisonNeue-Bold.otf");

        // The last stored credit balance is used until loadSubscription reads the current one.
        SharedPreferences prefs = getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
        availableCredit = prefs.getInt("com.solriTra.AVAILABLE_CREDIT", 0);
        // Must come before any wish-list or purchase action can run, since those check this field
        // to choose between the request and sign-up.
        user = libraryDAO.getUser();

        // Tablets get larger carousel cards and a four-column genre grid.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        customerAlsoBoughtAdapter = new BookCardAdapter(this, layout,
                isTablet ? BookCardAdapter.DEFAULT_WIDTH_TABLET : BookCardAdapter.DEFAULT_WIDTH,
                isTablet ? BookCardAdapter.DEFAULT_HEIGHT_TABLET : BookCardAdapter.DEFAULT_HEIGHT,
                new ArrayList<Audiobook>(), true);
        // setUpAdapter hands the adapter the credit count read just above, so the preference read
        // has to come first.
        setUpAdapter(customerAlsoBoughtAdapter);
        listAlsoBought.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Nested scrolling is turned off for all three lists here, which sit inside the page's own
        // scrolling layout.
        listAlsoBought.setNestedScrollingEnabled(false);
        listAlsoBought.setAdapter(customerAlsoBoughtAdapter);

        // Built without a card size, unlike the carousel adapter above, so the adapter uses its
        // own sizing.
        moreFromGenreAdapter = new BookCardAdapter(this, layout, new ArrayList<Audiobook>(), true);
        setUpAdapter(moreFromGenreAdapter);
        gridGenre.setLayoutManager(new GridLayoutManager(this, isTablet ? 4 : 2));
        gridGenre.setNestedScrollingEnabled(false);
        gridGenre.setAdapter(moreFromGenreAdapter);

        // Gets a new ReviewAdapter each time updateUi receives reviews.
        reviews.setLayoutManager(new LinearLayoutManager(this));
        reviews.setNestedScrollingEnabled(false);

        // The audiobook field is read at click time. A click before loading passes null, and
        // addToWishList then opens sign-up, because it needs both a user and a book.
        addToWishList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToWishList(audiobook);
            }
        });
        // Passes the shown book, whose wishListItemId the delete request sends.
        removeFromWishList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromWishList(audiobook);
            }
        });
        // Plays by the library row's code, so nothing happens for a book that is not owned or when
        // no player is available.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (libraryAudiobook != null && getAudiobookPlayer() != null) {
                    getAudiobookPlayer().play(libraryAudiobook.getCode());
                }
            }
        });
        rateReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateAndReview();
            }
        });
        // The results exclude the shown book and allow filtering and sorting, unlike the
        // members-bought results.
        seeAllGenre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreFromGenreShown != null) {
                    CarouselResultsActivity_.intent(BookDetailActivity.this).genreId(moreFromGenreShown.getCode())
                            .excludeAudiobookId(audiobook.getCode()).title(moreFromGenreShown.getName())
                            .storeListing(true).filter(true).sort(true).start();
                }
            }
        });

        // As a @Background method, loadData runs on the background executor, so this method
        // returns before the book is loaded.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads still running for a closed screen are dropped.
        BackgroundExecutor.cancelAll("load_book_details", true);
        BackgroundExecutor.cancelAll("load_reviews", true);
        BackgroundExecutor.cancelAll("load_recommendations", true);
        BackgroundExecutor.cancelAll("load_subscription", true);
        BackgroundExecutor.cancelAll("load_booster_promo", true);
        BackgroundExecutor.cancelAll("load_more_by_author", true);
        BackgroundExecutor.cancelAll("load_more_by_narrator", true);
        // The ids match the @Background ids of the loads; passing true interrupts a task that is
        // already running. The purchase, wish-list and marking tasks have no id here and run to
        // the end after the screen closes.
        BackgroundExecutor.cancelAll("check_image_color", true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_book_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sharing needs a store book. Marking applies to an owned book: finished when not yet
     * completed, otherwise clearing the progress.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean owned = libraryAudiobook != null;
        // A book whose provider type is USER cannot be shared, because the share text is the store
        // page address from Utils.getShareURL.
        menu.findItem(R.id.share).setVisible(audiobook != null && audiobook.getProviderType() != ProviderType.USER);
        // updateOwnedState calls invalidateOptionsMenu, so these items follow the latest library
        // row and completed date.
        menu.findItem(R.id.mark_as_finished).setVisible(owned && libraryAudiobook.getCompletedDate() == null);
        menu.findItem(R.id.clear_progress).setVisible(owned && libraryAudiobook.getCompletedDate() != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // The link is the store URL with a slug from the title and first author. For example,
            // the title "Sea & Sky!" with no author lowercases, turns each non-alphanumeric run
            // into "-" and trims the ends, giving ".../audiobook/{code}/sea-sky".
            case R.id.share:
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, audiobook.getTitle());
                share.putExtra(Intent.EXTRA_TEXT, Utils.getShareURL(audiobook));
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
                return true;
            case R.id.mark_as_finished:
                // markAs runs in the background and returns early when the book has no library
                // row, so this is safe to reach only for owned books.
                markAs(audiobook, true);
                return true;
            case R.id.clear_progress:
                markAs(audiobook, false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ========================================================================
    //	Loading
    // ========================================================================

    /**
     * Resolves the book, then starts the other loads. The catalog sections need a connection and
     * a store book; an uploaded book or an offline device gets the local data only.
     */
    @Background(id = "load_book_details")
    void loadData() {
        // Results are kept in locals and copied to the fields only after a book is found, so a
        // failed load leaves the fields as they were.
        Audiobook loadedAudiobook = null;
        LibraryAudiobook loadedLibraryAudiobook = null;

        if (isLibraryListing()) {
            if (libraryAudiobookId != null) {
                // Looks up the library row by its own id.
                loadedLibraryAudiobook = libraryDAO.get(LibraryAudiobook.class, libraryAudiobookId);
            } else if (audiobookId != null) {
                // Fallback: the local Audiobook row is found by its "code" column, and its local
                // id then finds the library row through the "audiobook" column.
                Audiobook localAudiobook = libraryDAO.get(Audiobook.class, "code", audiobookId);
                if (localAudiobook != null) {
                    loadedLibraryAudiobook = libraryDAO.get(LibraryAudiobook.class, "audiobook", localAudiobook.getId());
                }
            }

            if (loadedLibraryAudiobook != null) {
                loadedAudiobook = loadedLibraryAudiobook.getAudiobook();
                // A stored book keeps its people and genres in join rows, not in its lists.
                Long localId = loadedAudiobook.getId();
                List<Author> authors = new ArrayList<>();
                for (AuthorAudiobook authorAudiobook : libraryDAO.<AuthorAudiobook>getAll(AuthorAudiobook.class, "audiobook", localId)) {
                    authors.add(authorAudiobook.getAuthor());
                }
                List<Narrator> narrators = new ArrayList<>();
                for (NarratorAudiobook narratorAudiobook : libraryDAO.<NarratorAudiobook>getAll(NarratorAudiobook.class, "audiobook", localId)) {
                    narrators.add(narratorAudiobook.getNarrator());
                }
                List<Genre> genres = new ArrayList<>();
                for (GenreAudiobook genreAudiobook : libraryDAO.<GenreAudiobook>getAll(GenreAudiobook.class, "audiobook", localId)) {
                    genres.add(genreAudiobook.getGenre());
                }
                loadedAudiobook.setAuthorList(authors);
                loadedAudiobook.setNarratorList(narrators);
                loadedAudiobook.setGenreList(genres);
                // markAs and the download menu look up the library row by this value, so it has to
                // be set for a locally loaded book as well.
                loadedAudiobook.setLibraryAudiobookId(loadedLibraryAudiobook.getCode());
            }
        } else if (audiobookId != null) {
            // The catalog copy is used even when the book is owned; the local row only supplies
            // libraryAudiobook.
            GetAudiobookResponse response = (GetAudiobookResponse) catalogController.getAudiobook(new GetAudiobookRequest(audiobookId));
            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                loadedAudiobook = response.getAudiobook();
                // The catalog marks an owned book with its library id.
                if (loadedAudiobook != null && loadedAudiobook.getLibraryAudiobookId() != null) {
                    loadedLibraryAudiobook = libraryDAO.get(LibraryAudiobook.class, loadedAudiobook.getLibraryAudiobookId());
                }
            }
        }

        // Covers a missing library row, a failed catalog call and a null book in a successful
        // response. The screen then keeps its layout defaults and shows an error.
        if (loadedAudiobook == null) {
            showError(unexpectedErrorTryAgain);
            return;
        }

        audiobook = loadedAudiobook;
        libraryAudiobook = loadedLibraryAudiobook;
        // Runs only once a book was resolved, so every opened book is reported exactly once for
        // each successful load.
        localyticsReporter.reportAudiobook(audiobook);

        // Both checks run for local and catalog books alike; personId picks the matching kind of
        // id.
        loadMoreByAuthor();
        loadMoreByNarrator();

        // Only a store book on a connected device reaches the catalog sections. For a USER book,
        // or when offline, the else branch shows the local data with the catalog panels hidden.
        if (audiobook.getProviderType() != ProviderType.USER && ConnectivityUtils.isConnected(this)) {
            // loadReviews shows the book once its reviews are in (or failed).
            loadReviews(audiobook.getCode());
            loadRecommendations(audiobook.getCode());
            // The buy buttons matter only while the book is not owned.
            if (libraryAudiobook == null) {
                loadSubscription();
            }

            // Only the first genre is used; its books are fetched synchronously in this task,
            // unlike the reviews and recommendations.
            List<Genre> genres = audiobook.getGenreList();
            List<Audiobook> genreBooks = null;
            Genre firstGenre = null;
            if (genres != null && !genres.isEmpty()) {
                firstGenre = genres.get(0);
                Pagination pagination = new Pagination();
                pagination.setPageNumber(1);
                pagination.setPageSize(10);
                // Asks for the first 10 books of the genre, with the shown book's code sent along
                // with the genre.
                GetAudiobookListRequest request = new GetAudiobookListRequest(firstGenre.getCode(), audiobook.getCode(), pagination);
                GetAudiobookListResponse response = (GetAudiobookListResponse) catalogController.getAudiobookList(request);
                if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                    genreBooks = response.getAudiobookList();
                }
            }

            // A missing genre, a failed call and an empty page all hide the section.
            if (genreBooks != null && !genreBooks.isEmpty()) {
                updateMoreFromGenreSection(genreBooks, firstGenre);
            } else {
                changeMoreFromGenreSectionVisibility(View.GONE);
            }
        } else {
            // Both calls are posted to the UI thread in this order. hidePanels therefore runs
            // after updateUi's updateOwnedState has shown a button container, and hides it again.
            updateUi(audiobook, null);
            hidePanels();
        }
    }

    /**
     * The first page of reviews, newest first. The whole book view is refreshed with them; a
     * failed call shows the book without reviews.
     */
    @Background(id = "load_reviews")
    void loadReviews(Integer audiobookId) {
        // Three reviews, newest first; MoreReviewsActivity shows the rest.
        Pagination pagination = new Pagination();
        pagination.setPageNumber(1);
        pagination.setPageSize(3);
        pagination.setDescending(true);
        GetAudiobookReviewListRequest request = new GetAudiobookReviewListRequest(audiobookId, pagination);
        GetAudiobookReviewListResponse response = (GetAudiobookReviewListResponse) catalogController.getAudiobookReviewList(request);

        List<Review> reviewList = null;
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            reviewList = response.getReviewList();
        }
        // Passes the audiobook field, so the view shows the book as it is when the reviews arrive,
        // including wish-list changes made meanwhile.
        updateUi(audiobook, reviewList);
    }

    @Background(id = "load_recommendations")
    void loadRecommendations(Integer audiobookId) {
        // Ten members-bought books. A failed call passes null, which hides the section.
        Pagination pagination = new Pagination();
        pagination.setPageNumber(1);
        pagination.setPageSize(10);
        MembersBoughtResponse response = (MembersBoughtResponse) recommendationController.membersBought(new MembersBoughtRequest(audiobookId, pagination));

        updateCustomerAlsoBoughtSection(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS ? response.getAudiobookList() : null);
    }

    /**
     * Gift credits are reset first, so a failed credit call shows none rather than a stale count.
     * The subscription is accepted when the call succeeded, or when it still reports credit.
     */
    @Background(id = "load_subscription")
    void loadSubscription() {
        giftCredits = 0;
        GetCreditDetailsResponse creditDetailsResponse = creditController.getCreditDetails();
        if (creditDetailsResponse != null && creditDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
            giftCredits = creditDetailsResponse.getGiftDetails().getAvailableCredit();
        }

        subscription = null;
        GetSubscriptionDetailsResponse response = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
        // Example: a response whose status is not SUCCESS but which still reports 2 credits is
        // accepted, and its credit and subscription are used.
        if (response != null && (response.getResponseStatus() == ResponseStatus.SUCCESS || (response.getAvailableCredit() != null && response.getAvailableCredit() > 0))) {
            availableCredit = response.getAvailableCredit();
            subscription = response.getSubscription();
        }

        // Also runs for an owned book when SubscriptionUpdatedEvent arrives; the chosen groups
        // stay out of sight there, because updateOwnedState has hidden both containers.
        updateButtons();
    }

    /**
     * Shows the promotion's call to action on the extra-credit buttons. An expired code is
     * removed, and the buttons keep their own text.
     */
    @Background(id = "load_booster_promo")
    void loadBoosterPromo(String code) {
        GetPromoDetailsResponse response = (GetPromoDetailsResponse) billingController.getPromoDetails(new GetPromoDetailsRequest(code, null, true));

        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            promotion = response.getPromotion();
            // The purchase screen receives the promotion, not the code.
            promotion.setPromoCode(code);
            final String callToAction = promotion.getCallToActionCopy();
            if (callToAction != null) {
                // The call to action is applied on the UI thread, and only while the screen is not
                // being discarded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isBeyingDiscarded()) {
                            getExtraCredit.setText(callToAction);
                            dailyDealBuyExtraCredits.setText(callToAction);
                        }
                    }
                });
            }
        } else if (response != null && response.getResponseText() == ResponseText.PROMO_EXPIRED) {
            promotion = null;
            // Clearing the stored code stops updateButtons from asking for the promotion again;
            // commit writes it synchronously on this background thread.
            getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE).edit().putString("com.solriTra.CURRENT_PROMO_CODE", null).commit();
        }
    }

    @Background(id = "load_more_by_author")
    void loadMoreByAuthor() {
        // Authors are checked one at a time and the loop stops at the first author with other
        // books, since each check in a store listing is a catalog call.
        int visibility = View.GONE;
        if (audiobook.getAuthorList() != null) {
            for (Author bookAuthor : audiobook.getAuthorList()) {
                if (hasMoreBooks(personId(bookAuthor.getId(), bookAuthor.getCode()), null)) {
                    visibility = View.VISIBLE;
                    break;
                }
            }
        }
        updateMoreByAuthorButtonVisibility(visibility);
    }

    @Background(id = "load_more_by_narrator")
    void loadMoreByNarrator() {
        int visibility = View.GONE;
        if (audiobook.getNarratorList() != null) {
            for (Narrator narrator : audiobook.getNarratorList()) {
                // Narrators named "Not Yet Available", in any letter case, are skipped, as in
                // updateUi and showRateAndReview.
                if (!narrator.getName().equalsIgnoreCase("Not Yet Available") && hasMoreBooks(null, personId(narrator.getId(), narrator.getCode()))) {
                    visibility = View.VISIBLE;
                    break;
                }
            }
        }
        updateMoreByNarratorButtonVisibility(visibility);
    }

    /**
     * Picks the cover's dominant colour for the toolbar. Transparent is used when the palette has
     * no dominant swatch.
     */
    @Background(id = "check_image_color")
    void checkImageColor(Bitmap bitmap) {
        // Generating the palette works on the whole bitmap synchronously, which is why it runs in
        // the background and only the colour is posted to the UI thread.
        Palette palette = Palette.from(bitmap).generate();
        final int color = palette.getDominantColor(ContextCompat.getColor(this, android.R.color.transparent));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isBeyingDiscarded()) {
                    toolbar.setBackgroundColor(color);
                }
            }
        });
    }

    // ========================================================================
    //	Wish list, purchase and progress
    // ========================================================================

    @Background
    void addToWishList(Audiobook audiobook) {
        // Wish-list changes need a signed-in user; without one, sign-up opens instead.
        if (user != null && audiobook != null) {
            // The request carries only the catalog code, and the response's wish-list item id is
            // what a later removal sends.
            AddToWishListResponse response = (AddToWishListResponse) libraryController.addToWishList(new AddToWishListRequest(audiobook.getCode()));

            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                Snackbar.make(findViewById(android.R.id.content), itemSuccessfullyAddedToWishList, Snackbar.LENGTH_LONG)
                        .setAction(dismiss, null).show();
                // Both lists are updated whether or not the book is the shown one; the event below
                // updates the shown book's buttons through onAudiobookAddedToWishList.
                updateCustomerAlsoBoughtWishListState(audiobook, response.getWishListItemId());
                updateMoreFromGenreWishListState(audiobook, response.getWishListItemId());
                // The shown book carries the section it was opened from, so that row updates too.
                sendEvent(isShownBook(audiobook)
                        ? new AudiobookAddedToWishListEvent(audiobook, response.getWishListItemId(), sectionType, sectionIndex)
                        : new AudiobookAddedToWishListEvent(audiobook, response.getWishListItemId()));
                localyticsReporter.reportWishListChanged(audiobook, true);
            }
        } else {
            SignUpActivity_.intent(this).internalSign(true).start();
        }
    }

    @Background
    void removeFromWishList(Audiobook audiobook) {
        // Deletes by the wish-list item id the book got when it was added.
        CommonResponse response = libraryController.deleteFromWishList(new DeleteFromWishListRequest(audiobook.getWishListItemId()));

        // A failed removal changes nothing and shows no message.
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            Snackbar.make(findViewById(android.R.id.content), itemSuccessfullyRemovedFromWishList, Snackbar.LENGTH_LONG)
                    .setAction(dismiss, null).show();
            // A null item id marks the book as not on the wish list in both lists.
            updateCustomerAlsoBoughtWishListState(audiobook, null);
            updateMoreFromGenreWishListState(audiobook, null);
            sendEvent(isShownBook(audiobook)
                    ? new AudiobookRemoveFromWishListEvent(audiobook, sectionType, sectionIndex)
                    : new AudiobookRemoveFromWishListEvent(audiobook));
            localyticsReporter.reportWishListChanged(audiobook, false);
        }
    }

    /**
     * Direct purchase, used for a book whose price is 0. CREDIT is the default; a product with a
     * zero member or non-member price is bought as RETAIL.
     */
    @Background(id = "book_detail_purchase_audiobook")
    void purchaseAudiobook(Audiobook audiobook) {
        if (user != null && audiobook != null) {
            if (audiobook.isAvailableInTerritory()) {
                // The title is formatted into the message before it is posted to the UI thread.
                showProgress(String.format(purchasingAudiobook, audiobook.getTitle()));
                // Example: a CREDIT product whose member price is 0 turns the purchase into
                // RETAIL; only when no CREDIT or RETAIL product has a zero price does it stay
                // CREDIT.
                PurchaseType purchaseType = PurchaseType.CREDIT;

                for (Product product : audiobook.getProductList()) {
                    if ((product.getPurchaseType() == PurchaseType.CREDIT || product.getPurchaseType() == PurchaseType.RETAIL)
                            && (product.getMemberPrice() == 0f || product.getNonMemberPrice() == 0f)) {
                        purchaseType = PurchaseType.RETAIL;
                        break;
                    }
                }

                PurchaseAudiobookResponse response = (PurchaseAudiobookResponse) billingController.purchaseAudiobook(new PurchaseAudiobookRequest(audiobook.getCode(), purchaseType));
                if (response == null || response.getResponseStatus() != ResponseStatus.SUCCESS) {
                    // Refused purchases show the server's response text in the message; a null
                    // response shows the generic error.
                    showError(response != null ? String.format(unexpectedErrorTryAgainWithCode, response.getResponseText().toString()) : unexpectedErrorTryAgain);
                    return;
                }

                // -1 means the credit could not be refreshed: the stored value and the event stay
                // as they were.
                int credit = -1;
                GetSubscriptionDetailsResponse subscriptionDetailsResponse = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
                if (subscriptionDetailsResponse != null && (subscriptionDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS || subscriptionDetailsResponse.getAvailableCredit() > 0)) {
                    credit = subscriptionDetailsResponse.getAvailableCredit();
                    getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE).edit().putInt("com.solriTra.AVAILABLE_CREDIT", credit).commit();
                }
                if (credit != -1) {
                    sendEvent(new CreditsAvailableEvent(credit));
                }

                LibraryAudiobook purchased = response.getLibraryAudiobook();
                // The new row goes to libraryTask.save, and its audiobook then receives the
                // library code, so listeners of the event see it as owned.
                libraryTask.save(purchased);
                purchased.getAudiobook().setLibraryAudiobookId(purchased.getCode());

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // onAudiobookPurchased turns this screen into the owned view.
                sendEvent(new AudiobookPurchasedEvent(purchased, sectionType, sectionIndex));
                Snackbar.make(findViewById(android.R.id.content), itemSuccessfullyAddedToYourLibrary, Snackbar.LENGTH_LONG)
                        .setAction(dismiss, null).show();
            } else {
                showError(bookNotAvailableTerritory);
            }
        } else {
            SignUpActivity_.intent(this).internalSign(true).start();
        }
    }

    /**
     * Online, the server must accept the change first; a failure returns before anything local
     * changes. Offline, the row is flagged for a later sync.
     */
    @Background
    void markAs(Audiobook audiobook, boolean finished) {
        // Returns without any message when the book is not in the library.
        LibraryAudiobook markedAudiobook = audiobook.getLibraryAudiobookId() != null
                ? libraryDAO.get(LibraryAudiobook.class, audiobook.getLibraryAudiobookId()) : null;
        if (markedAudiobook == null) {
            return;
        }

        if (ConnectivityUtils.isConnected(this)) {
            // The progress dialog is shown only on the online path; offline marking shows no
            // dialog.
            showProgress(String.format(finished ? markingAsFinished : markingAsUnfinished, audiobook.getTitle()));
            LibraryResponse response = libraryController.markFinished(new MarkFinishedRequest(markedAudiobook.getCode(), finished));
            if (response == null || response.getResponseStatus() != ResponseStatus.SUCCESS) {
                showError(unexpectedErrorTryAgain);
                return;
            }
        } else {
            // Offline, the changes below are made locally and the row is flagged with
            // ACTION_UPDATE.
            markedAudiobook.setActionType(ActionType.ACTION_UPDATE);
            markedAudiobook.setShouldSyncWithServer(true);
        }

        LibraryAudiobook playingAudiobook = getAudiobookPlayer().getCurrentlyPlayingAudiobook();
        // Finishing the book loaded in the player stops it.
        if (finished && playingAudiobook != null && playingAudiobook.getCode().intValue() == markedAudiobook.getCode().intValue()) {
            getAudiobookPlayer().stop(true);
        }

        localyticsReporter.reportMarkFinished(markedAudiobook, finished);

        List<Chapter> chapterList = markedAudiobook.getAudiobook().chapters();
        if (finished) {
            // Finished means positioned at the end of the last chapter.
            if (chapterList != null && !chapterList.isEmpty()) {
                Progress progress = markedAudiobook.getProgress();
                if (progress == null) {
                    progress = new Progress();
                    markedAudiobook.setProgress(progress);
                }
                // Example: with 12 chapters, index 11 is used and the position becomes that
                // chapter's duration. A book without chapters gets no progress change.
                Chapter chapter = chapterList.get(chapterList.size() - 1);
                progress.setCode(markedAudiobook.getCode());
                progress.setPosition(chapter.getDuration());
                progress.setChapter(chapter);
                progress.save();
            }
        } else {
            // Clearing rewinds an existing progress to the start of the first chapter.
            Progress progress = markedAudiobook.getProgress();
            if (progress != null && chapterList != null && !chapterList.isEmpty()) {
                // A book without saved progress keeps none; only existing progress is rewound.
                progress.setPosition(0L);
                progress.setChapter(chapterList.get(0));
                progress.save();
            }
            // A cleared book that is playing is started again through play, and one that is loaded
            // but not playing is stopped with stop(false).
            if (playingAudiobook != null && playingAudiobook.equals(markedAudiobook)
                    && getAudiobookPlayer().getState() == PlayerState.PLAYING) {
                getAudiobookPlayer().play(markedAudiobook.getCode());
            } else if (playingAudiobook != null && playingAudiobook.equals(markedAudiobook)) {
                getAudiobookPlayer().stop(false);
            }
        }

        // A book marked without ever being played gets its first play date here.
        if (markedAudiobook.getFirstPlayDate() == null) {
            markedAudiobook.setFirstPlayDate(new Date());
        }
        // Clearing the progress also clears the completed date, so the menu offers marking as
        // finished again.
        markedAudiobook.setCompletedDate(finished ? new Date() : null);
        markedAudiobook.save();

        // The options menu reads the completed date of the shown book.
        if (isShownBook(audiobook)) {
            libraryAudiobook = markedAudiobook;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Snackbar.make(getWindow().findViewById(android.R.id.content), finished ? markedAsFinished : markedAsUnfinished, Snackbar.LENGTH_LONG).show();
        // Sent for both directions, with the finished flag telling listeners which.
        sendEvent(new LibraryAudiobookFinishedEvent(markedAudiobook, finished));
    }

    // ========================================================================
    //	Clicks
    // ========================================================================

    @Click(R.id.play_sample_button)
    void onPlaySample() {
        // Does nothing until a book is loaded.
        if (audiobook != null && getAudiobookPlayer() != null) {
            getAudiobookPlayer().playSample(audiobook);
        }
    }

    @Click(R.id.daily_deal_button)
    void onBuyDailyDeal() {
        // A trial counts as a subscriber here but pays the non-member price. Example: a trial
        // gives buyWithMoney(true, true), which chooses the non-member price and the subscriber
        // dialogs.
        buyWithMoney(hasSubscription() || hasTrialSubscription(), hasTrialSubscription());
    }

    /**
     * A trial user on a daily deal may hold both a trial credit and gift credits; the dialog asks
     * which to use.
     */
    @Click(R.id.daily_deal_buy_with_credit_trial_subs)
    void onDailyDealMultipleCredit() {
        buyWithCredit(true, false, availableCredit, giftCredits);
    }

    @Click(R.id.more_reviews)
    void onClickMoreReviews() {
        // Opens the full review list for the book's catalog code.
        MoreReviewsActivity_.intent(this).audiobookId(audiobook.getCode()).title(audiobook.getTitle()).start();
    }

    @Click({R.id.ready_start_plan, R.id.daily_deal_ready_start_plan})
    void onClickReadyToStartPlan() {
        // Opens the plans screen with updatePlan set.
        PlansActivity_.intent(this).updatePlan(true).start();
    }

    @Click(R.id.buy_with_trial_credit)
    void onClickBuyWithTrialCredit() {
        // Passes the regular credit count and no gift credits, so the dialog does not ask which
        // kind to spend.
        buyWithCredit(true, false, availableCredit, 0);
    }

    @Click({R.id.buy_with_credit, R.id.daily_deal_buy_with_credit, R.id.buy_with_credit_no_subs})
    void onClickBuyWithCredit() {
        // Shared by the regular, daily-deal and no-subscription credit buttons, all with trial
        // false.
        buyWithCredit(false, false, availableCredit, 0);
    }

    @Click({R.id.buy_with_gift_credit, R.id.buy_with_gift_credit_no_subs, R.id.buy_with_gift_credit_and_trial,
            R.id.buy_with_gift_credit_and_trial_no_credit, R.id.buy_with_gift_credit_and_subs_no_credit,
            R.id.daily_deal_buy_with_gift_credit_no_credit, R.id.daily_deal_buy_with_gift_credit,
            R.id.daily_deal_buy_with_credit_no_subs})
    void onClickBuyWithGiftCredit() {
        // Passes the gift credits only, with 0 regular credits. The daily-deal no-subscription
        // credit button is also routed here.
        buyWithCredit(false, true, 0, giftCredits);
    }

    @Click(R.id.buy_no_credit_left)
    void onClickBuyNoCreditLeft() {
        // A paid plan with no credit left pays the member price.
        buyWithMoney(true, false);
    }

    @Click(R.id.buy_for_with_trial_subscription_no_credit_left)
    void onClickBuyForTrialSubscriptionNoCreditLeft() {
        buyWithMoney(true, true);
    }

    @Click(R.id.buy_for_with_trial_subscription)
    void onClickBuyForTrialSubscription() {
        buyWithMoney(true, true);
    }

    @Click(R.id.buy_for_with_subscription)
    void onClickBuyForSubscription() {
        buyWithMoney(true, false);
    }

    @Click(R.id.buy_for_with_no_subscription)
    void onClickBuyForWithNoSubscription() {
        // Goes through the non-subscriber dialog, which also shows the member price.
        buyWithMoney(false, false);
    }

    @Click({R.id.get_extra_credit, R.id.daily_deal_extra_credits})
    void onClickGetExtraCredit() {
        // The promotion may be null when none was loaded or the code expired.
        BuyExtraCreditActivity_.intent(this).promotion(promotion).start();
    }

    /**
     * A user with a saved payment method starts the trial directly; a guest signs up first.
     */
    @Click({R.id.join_get_free_with_trial, R.id.daily_deal_start_free_trial_button})
    void onClickGetFreeWithTrial() {
        if (user != null) {
            if (user.isPaymentMethodSaved()) {
                TrialWithPaymentInfoActivity_.intent(this).start();
            } else {
                TrialPaymentInfoActivity_.intent(this).start();
            }
        } else {
            // A guest signs up with the trial flag set and aLaCarte turned off.
            SignUpActivity_.intent(this).aLaCarte(false).internalSign(true).trial(true).start();
        }
    }

    @Click(R.id.see_all_customer_also_bought)
    void onClickSeeAllCustomerAlsoBought() {
        // Members-bought results are shown without filtering or sorting.
        CarouselResultsActivity_.intent(this).recommendationAudiobookId(audiobook.getCode()).title(customerAlsoBought)
                .storeListing(true).filter(false).sort(false).start();
    }

    @Click(R.id.publisher)
    void onClickPublisher() {
        if (audiobook != null && audiobook.getPublisher() != null) {
            // The publisher id follows the listing kind, as for authors and narrators, and the
            // results exclude the shown book.
            MoreByResultsActivity_.intent(this).publisherId(personId(audiobook.getPublisher().getId(), audiobook.getPublisher().getCode()))
                    .title(audiobook.getPublisher().getName()).excludeAudiobookId(audiobook.getCode())
                    .storeListing(!isLibraryListing()).start();
        }
    }

    @Click(R.id.read_more)
    void onClickReadMore() {
        // Passes the description as it is, including its HTML.
        PublisherSummaryActivity_.intent(this).audiobookTitle(audiobook.getTitle()).publisherSummary(audiobook.getDescription()).start();
    }

    /**
     * More than one author opens a picker. Exactly one goes straight to the results.
     */
    @Click(R.id.more_by_author)
    void onClickMoreByAuthor() {
        final List<Author> authors = audiobook.getAuthorList();
        if (authors == null || authors.isEmpty()) {
            return;
        }
        if (authors.size() > 1) {
            // The list is copied into a new ArrayList for the dialog builder.
            dialog = ListAuthorOrNarratorDialog_.builder()
                    .authors(new ArrayList<>(authors))
                    .build()
                    .setListener(new NameAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            dialog.dismiss();
                            // The dialog field is the one just shown, so it is dismissed before
                            // the results open.
                            showMoreBy(personId(authors.get(position).getId(), authors.get(position).getCode()), null, authors.get(position).getName());
                        }
                    });
            dialog.show(getSupportFragmentManager(), "list_author_or_narrator_dialog");
        } else {
            // Exactly one author: no picker.
            showMoreBy(personId(authors.get(0).getId(), authors.get(0).getCode()), null, authors.get(0).getName());
        }
    }

    @Click(R.id.more_by_narrator)
    void onClickMoreByNarrator() {
        final List<Narrator> narrators = audiobook.getNarratorList();
        if (narrators == null || narrators.isEmpty()) {
            return;
        }
        if (narrators.size() > 1) {
            dialog = ListAuthorOrNarratorDialog_.builder()
                    .narrators(new ArrayList<>(narrators))
                    .build()
                    .setListener(new NameAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            dialog.dismiss();
                            showMoreBy(null, personId(narrators.get(position).getId(), narrators.get(position).getCode()), narrators.get(position).getName());
                        }
                    });
            dialog.show(getSupportFragmentManager(), "list_author_or_narrator_dialog");
        } else {
            showMoreBy(null, personId(narrators.get(0).getId(), narrators.get(0).getCode()), narrators.get(0).getName());
        }
    }

    // ========================================================================
    //	Bus events
    // ========================================================================

    @Subscribe
    public void onCreditsAvailable(CreditsAvailableEvent creditsAvailableEvent) {
        // Both adapters always take the new count, but the buy buttons are refreshed only for a
        // loaded book that is not owned.
        availableCredit = creditsAvailableEvent.getAvailableCredit();
        customerAlsoBoughtAdapter.setCreditsAvailable(availableCredit);
        moreFromGenreAdapter.setCreditsAvailable(availableCredit);
        if (audiobook != null && libraryAudiobook == null) {
            updateButtons();
        }
    }

    @Subscribe
    public void onSubscriptionUpdated(SubscriptionUpdatedEvent subscriptionUpdatedEvent) {
        // Reloads the credits and the subscription, and with them the buttons.
        loadSubscription();
    }

    /**
     * A review of the shown book reloads the reviews and with them the book view.
     */
    @Subscribe
    public void onReviewUpdated(ReviewUpdatedEvent reviewUpdatedEvent) {
        // Only an event for the shown book counts. Its library row replaces the field, and the
        // reviews and book view are reloaded.
        if (audiobook != null && reviewUpdatedEvent.getLibraryAudiobook() != null
                && isShownBook(reviewUpdatedEvent.getLibraryAudiobook().getAudiobook())) {
            libraryAudiobook = reviewUpdatedEvent.getLibraryAudiobook();
            loadReviews(audiobook.getCode());
        }
    }

    @Subscribe
    public void onAudiobookPurchased(AudiobookPurchasedEvent audiobookPurchasedEvent) {
        // The event may come from this screen or another one. Both lists are marked as owning the
        // book, whichever book it is.
        LibraryAudiobook purchased = audiobookPurchasedEvent.getLibraryAudiobook();
        Audiobook purchasedAudiobook = purchased.getAudiobook();
        purchasedAudiobook.setLibraryAudiobookId(purchased.getCode());
        updateCustomerAlsoBoughtLibrary(purchasedAudiobook);
        updateMoreFromGenreLibrary(purchasedAudiobook);

        if (isShownBook(purchasedAudiobook)) {
            libraryAudiobook = purchased;
            audiobook.setLibraryAudiobookId(purchased.getCode());
            // Events sent through sendEvent are posted on the UI thread, so the views can be
            // touched directly here.
            updateOwnedState();
        }
    }

    @Subscribe
    public void onAudiobookAddedToWishList(AudiobookAddedToWishListEvent audiobookAddedToWishListEvent) {
        // The add event carries the new item id; the removal handler below passes null for the
        // same update.
        updateWishListState(audiobookAddedToWishListEvent.getAudiobook(), audiobookAddedToWishListEvent.getWishListItemId());
    }

    @Subscribe
    public void onUserLoggedIn(UserLoggedInEvent userLoggedInEvent) {
        // The user changes what the book's library and wish-list state is, so the whole book is
        // loaded again.
        user = userLoggedInEvent.getUser();
        // Wish-list and library state of the book depend on the user.
        loadData();
    }

    @Subscribe
    public void onAudiobookRemovedFromWishList(AudiobookRemoveFromWishListEvent audiobookRemoveFromWishListEvent) {
        updateWishListState(audiobookRemoveFromWishListEvent.getAudiobook(), null);
    }

    // ========================================================================
    //	UI updates
    // ========================================================================

    @UiThread
    void changeFloatingActionButtonVisibility(FloatingActionButton floatingActionButton, boolean hide) {
        // hide and show animate the button; a null button or a closing screen is skipped.
        if (!isBeyingDiscarded() && floatingActionButton != null) {
            if (hide) {
                floatingActionButton.hide();
            } else {
                floatingActionButton.show();
            }
        }
    }

    @UiThread
    void updateMoreByAuthorButtonVisibility(int visibility) {
        if (!isBeyingDiscarded()) {
            moreByAuthor.setVisibility(visibility);
        }
    }

    @UiThread
    void updateMoreByNarratorButtonVisibility(int visibility) {
        if (!isBeyingDiscarded()) {
            moreByNarrator.setVisibility(visibility);
        }
    }

    @UiThread
    void changeMoreFromGenreSectionVisibility(int visibility) {
        if (!isBeyingDiscarded()) {
            moreFromGenre.setVisibility(visibility);
        }
    }

    @UiThread
    void updateMoreFromGenreSection(List<Audiobook> books, Genre genre) {
        if (!isBeyingDiscarded()) {
            // The genre is stored with the books it belongs to, for seeAllGenre.
            moreFromGenreShown = genre;
            moreIn.setText(genre.getName());
            moreFromGenreAdapter.setAudiobooks(books);
            moreFromGenreAdapter.notifyDataSetChanged();
            moreFromGenre.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the sections that come from the catalog, for a book shown from local data only.
     */
    @UiThread
    void hidePanels() {
        if (!isBeyingDiscarded()) {
            reviewsSection.setVisibility(View.GONE);
            customerAlsoBoughtSection.setVisibility(View.GONE);
            moreFromGenre.setVisibility(View.GONE);
            dailyDealButtonsContainer.setVisibility(View.GONE);
            regularButtonsContainer.setVisibility(View.GONE);
        }
    }

    @UiThread
    void updateCustomerAlsoBoughtSection(List<Audiobook> audiobooks) {
        if (!isBeyingDiscarded()) {
            // Null and empty lists both hide the section.
            if (audiobooks != null && !audiobooks.isEmpty()) {
                customerAlsoBoughtAdapter.setAudiobooks(audiobooks);
                customerAlsoBoughtAdapter.notifyDataSetChanged();
                customerAlsoBoughtSection.setVisibility(View.VISIBLE);
            } else {
                customerAlsoBoughtSection.setVisibility(View.GONE);
            }
        }
    }

    @UiThread
    void updateCustomerAlsoBoughtWishListState(Audiobook audiobook, Integer wishListItemId) {
        if (!isBeyingDiscarded()) {
            customerAlsoBoughtAdapter.updateWishListState(audiobook, wishListItemId);
        }
    }

    @UiThread
    void updateMoreFromGenreWishListState(Audiobook audiobook, Integer wishListItemId) {
        if (!isBeyingDiscarded()) {
            moreFromGenreAdapter.updateWishListState(audiobook, wishListItemId);
        }
    }

    @UiThread
    void updateCustomerAlsoBoughtLibrary(Audiobook audiobook) {
        if (!isBeyingDiscarded()) {
            // The adapter receives the book with its library id set, so the row can show as owned.
            customerAlsoBoughtAdapter.updateLibraryItemChanged(audiobook);
        }
    }

    @UiThread
    void updateMoreFromGenreLibrary(Audiobook audiobook) {
        if (!isBeyingDiscarded()) {
            moreFromGenreAdapter.updateLibraryItemChanged(audiobook);
        }
    }

    /**
     * A paid subscription (ACTIVE or DELINQUENT, not a trial) with credit left.
     */
    @UiThread
    void updateSubscriptionButtons() {
        if (!isBeyingDiscarded()) {
            // showButtons runs first, because it also prices the daily-deal button from
            // hasSubscription.
            showButtons(buttonsWithSubscription, dailyDealButtonsWithSubscription);
            setMoneyButton(buyForWithSubscription, true);
            // Gift credits can be spent alongside the plan's credit.
            buyWithGiftCredit.setVisibility(giftCredits > 0 ? View.VISIBLE : View.GONE);
            dailyDealBuyWithGiftCredit.setVisibility(giftCredits > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A trial with its credit left. Trial users pay the non-member price.
     */
    @UiThread
    void updateTrialSubscriptionButtons() {
        if (!isBeyingDiscarded()) {
            showButtons(buttonsWithTrialSubscription, dailyDealButtonsWithTrialSubscription);
            // The trial daily-deal group is shared with the no-credit trial state, so both buttons
            // are set on every call.
            dailyDealBuyWithTrialCredit.setVisibility(View.VISIBLE);
            dailyDealStartYourPlan.setVisibility(View.GONE);
            setMoneyButton(buyForWithTrialSubscription, false);
            buyWithGiftCreditAndTrial.setVisibility(giftCredits > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A trial whose credit is spent: the plan can be started now.
     */
    @UiThread
    void updateTrialSubscriptionNoCreditButtons() {
        if (!isBeyingDiscarded()) {
            // The same daily-deal group as a trial with credit, with the credit and plan buttons
            // swapped.
            showButtons(buttonsWithTrialSubscriptionNoCreditLeft, dailyDealButtonsWithTrialSubscription);
            dailyDealBuyWithTrialCredit.setVisibility(View.GONE);
            dailyDealStartYourPlan.setVisibility(View.VISIBLE);
            setMoneyButton(buyForWithTrialSubscriptionNoCreditLeft, false);
            buyWithGiftCreditAndTrialNoCredit.setVisibility(giftCredits > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A paid subscription with no credit left: extra credits can be bought.
     */
    @UiThread
    void updateSubscriptionNoCreditButtons() {
        if (!isBeyingDiscarded()) {
            showButtons(buttonsWithSubscriptionNoCreditLeft, dailyDealButtonsWithSubscriptionNoCredit);
            // A paid plan, so the member price is shown.
            setMoneyButton(buyNoCreditLeft, true);
            buyWithGiftCreditAndSubsNoCredit.setVisibility(giftCredits > 0 ? View.VISIBLE : View.GONE);
            dailyDealBuyWithGiftCreditNoCredit.setVisibility(giftCredits > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * No subscription: a trial can be started, and the book bought at the non-member price. Gift
     * credits and credits left from an ended plan can still be spent.
     */
    @UiThread
    void updateNoSubscriptionButtons() {
        if (!isBeyingDiscarded()) {
            showButtons(buttonsWithNoSubscription, dailyDealButtonsWithNoSubscription);
            setMoneyButton(buyForWithNoSubscription, false);
            buyWithGiftCreditNoSubs.setVisibility(giftCredits > 0 ? View.VISIBLE : View.GONE);
            // This daily-deal button follows giftCredits rather than availableCredit, and its
            // click goes to the gift-credit handler.
            dailyDealBuyWithCreditNoSubscription.setVisibility(giftCredits > 0 ? View.VISIBLE : View.GONE);
            buyWithCreditNoSubs.setVisibility(availableCredit > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the book views. reviews may be null when they could not be loaded.
     */
    @UiThread
    void updateUi(Audiobook audiobook, List<Review> reviews) {
        // A null book is ignored, since loadReviews may run before the field is set on another
        // path.
        if (isBeyingDiscarded() || audiobook == null) {
            return;
        }

        title.setText(audiobook.getTitle());

        if (audiobook.getAuthorList() != null && !audiobook.getAuthorList().isEmpty()) {
            StringBuilder authors = new StringBuilder();
            for (Author bookAuthor : audiobook.getAuthorList()) {
                // Names are joined with ", ", for example two authors give "A, B".
                authors.append(authors.length() > 0 ? ", " : "").append(bookAuthor.getName());
            }
            author.setText(Html.fromHtml(String.format(writtenByStr, authors.toString())));
        }

        // The first narrator whose name is known.
        if (audiobook.getNarratorList() != null) {
            for (Narrator narrator : audiobook.getNarratorList()) {
                // Only the first narrator with a known name is shown; with none, the text keeps
                // what it had.
                if (!narrator.getName().equalsIgnoreCase("Not Yet Available")) {
                    narratedBy.setText(Html.fromHtml(String.format(narratedByStr, narrator.getName())));
                    break;
                }
            }
        }

        type.setText(audiobook.isAbridged() ? abridged : unabridged);
        // Example: a runtime of 3,900,000 ms is 3900 s, which is 1 hour and 300 s left over, so 5
        // minutes, and the view shows "1h 05m".
        time.setText(Utils.formatMillisecondsToHoursMinutesAndSeconds(audiobook.getRuntime(), Utils.Format.SHORT_FORMAT));

        if (audiobook.getReleaseDate() != null) {
            // The pattern uses the default locale, with an abbreviated month name, a two-digit day
            // and a four-digit year.
            releaseDate.setText(labelled(releaseDateBoldStr, new SimpleDateFormat("MMM dd, yyyy").format(audiobook.getReleaseDate())));
            releaseDate.setVisibility(View.VISIBLE);
        } else {
            releaseDate.setVisibility(View.GONE);
        }

        if (audiobook.getGenreList() != null && !audiobook.getGenreList().isEmpty()) {
            // Only the first genre is shown, the same one the genre grid uses.
            genre.setText(labelled(genreStr, audiobook.getGenreList().get(0).getName()));
            genre.setVisibility(View.VISIBLE);
        } else {
            genre.setVisibility(View.GONE);
        }

        if (audiobook.getPublisher() != null) {
            publisher.setText(labelled(publisherBoldStr, audiobook.getPublisher().getName()));
            publisher.setVisibility(View.VISIBLE);
        } else {
            publisher.setVisibility(View.GONE);
        }

        if (audiobook.getDescription() != null) {
            // The summary is rendered as HTML, and read more shows the full text in
            // PublisherSummaryActivity.
            publisherSummary.setText(Html.fromHtml(audiobook.getDescription()));
            readMore.setVisibility(View.VISIBLE);
            readMoreSeparator.setVisibility(View.VISIBLE);
        } else {
            readMore.setVisibility(View.GONE);
            readMoreSeparator.setVisibility(View.GONE);
        }

        if (audiobook.getRating() != null) {
            rate.setRating(audiobook.getRating());
            // One decimal in the default locale; for example, a rating of 3.75 shows as "3.8".
            rateNumber.setText(String.format("%.1f", audiobook.getRating()));
            // A missing count shows as 0 ratings.
            int numberOfRatings = audiobook.getNumberOfRatings() != null ? audiobook.getNumberOfRatings() : 0;
            totalRatings.setText(String.format("%d %s", numberOfRatings, ratings));
            totalRatingsReview.setText(String.format("%d %s", numberOfRatings, ratings));
            ratingSection.setVisibility(View.VISIBLE);
        } else {
            ratingSection.setVisibility(View.GONE);
        }

        if (reviews != null && !reviews.isEmpty()) {
            // A new adapter each time, so an updated review replaces the old list.
            this.reviews.setAdapter(new ReviewAdapter(this, reviews));
            reviewsSection.setVisibility(View.VISIBLE);
            moreReviews.setVisibility(View.VISIBLE);
        } else {
            reviewsSection.setVisibility(View.GONE);
        }

        // The cover URL already carries a query string, so the height is appended with "&".
        if (cover != null) {
            // Loaded through the application context at a height of 480. Example: a cover URL
            // ending "?id=5" becomes "?id=5&height=480".
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(audiobook.getCoverUrl().concat("&height=").concat(String.valueOf(480)))
                    .error(R.drawable.cfd8dc)
                    .placeholder(R.drawable.cfd8dc)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            cover.setImageBitmap(resource);
                            // The bitmap is shown first, then handed to the background colour
                            // check for the toolbar.
                            checkImageColor(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }

        // Called last, so the buttons reflect the library row that is current when the reviews
        // arrive.
        updateOwnedState();
    }

    @UiThread
    @Override
    void showProgress(String message) {
        if (!isBeyingDiscarded()) {
            // A new dialog is made on each call and the field points to the newest one.
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message);
            // It cannot be cancelled, so the user waits for the background call to finish.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @UiThread
    @Override
    void showError(String errorMessage) {
        if (!isBeyingDiscarded()) {
            // Any running progress is closed before the error shows, so every failing background
            // step ends the wait.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Snackbar.make(getWindow().findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG).show();
        }
    }

    @UiThread
    @Override
    void sendEvent(Object event) {
        // Posted from the UI thread, so @Subscribe handlers reached through this method run there.
        bus.post(event);
    }

    // ========================================================================
    //	Helpers
    // ========================================================================

    /**
     * The library listing is asked for explicitly; a missing extra means the store.
     */
    private boolean isLibraryListing() {
        // Examples: false gives the library listing; true and null give the store.
        return storeListing != null && !storeListing;
    }

    private boolean isShownBook(Audiobook other) {
        // Compares int values, because the codes are Integer objects and == on them would compare
        // references.
        return audiobook != null && other != null && audiobook.getCode().intValue() == other.getCode().intValue();
    }

    /**
     * A paid plan: ACTIVE or DELINQUENT and not a trial.
     */
    private boolean hasSubscription() {
        return subscription != null && !subscription.isTrial()
                && (subscription.getStatus() == SubscriptionStatus.ACTIVE || subscription.getStatus() == SubscriptionStatus.DELINQUENT);
    }

    private boolean hasTrialSubscription() {
        // A trial counts only while ACTIVE; a DELINQUENT trial falls through to the
        // no-subscription buttons.
        return subscription != null && subscription.isTrial() && subscription.getStatus() == SubscriptionStatus.ACTIVE;
    }

    /**
     * Picks the buy buttons for the subscription and credit. The extra-credit buttons of a paid
     * plan with no credit show a promotion when one is stored.
     */
    private void updateButtons() {
        // Example: an ACTIVE trial with 0 credit gets the trial no-credit buttons; a DELINQUENT
        // paid plan with 3 credits gets the subscription buttons.
        if (hasSubscription()) {
            if (availableCredit > 0) {
                updateSubscriptionButtons();
            } else {
                updateSubscriptionNoCreditButtons();
                // The code is read from the same preferences file that loadBoosterPromo clears
                // when the code has expired.
                String promoCode = getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE).getString("com.solriTra.CURRENT_PROMO_CODE", null);
                if (promoCode != null && !promoCode.isEmpty()) {
                    loadBoosterPromo(promoCode);
                }
            }
        } else if (hasTrialSubscription()) {
            if (availableCredit > 0) {
                updateTrialSubscriptionButtons();
            } else {
                updateTrialSubscriptionNoCreditButtons();
            }
        } else {
            updateNoSubscriptionButtons();
        }
    }

    /**
     * Shows one regular and one daily-deal button group and hides the others, and prices the
     * daily-deal button for the user.
     */
    private void showButtons(View regularButtons, View dailyDealButtons) {
        View[] regular = {buttonsWithSubscription, buttonsWithTrialSubscription, buttonsWithTrialSubscriptionNoCreditLeft,
                buttonsWithSubscriptionNoCreditLeft, buttonsWithNoSubscription};
        View[] dailyDeal = {dailyDealButtonsWithSubscription, dailyDealButtonsWithTrialSubscription,
                dailyDealButtonsWithSubscriptionNoCredit, dailyDealButtonsWithNoSubscription};
        // Identity comparison against the groups listed above; a view outside the arrays would
        // leave them all hidden.
        for (View group : regular) {
            group.setVisibility(group == regularButtons ? View.VISIBLE : View.GONE);
        }
        for (View group : dailyDeal) {
            group.setVisibility(group == dailyDealButtons ? View.VISIBLE : View.GONE);
        }

        // The daily deal is bought with money by everyone: members at the member price.
        Product retail = getProduct(PurchaseType.RETAIL);
        if (retail != null) {
            Float price = price(retail, hasSubscription());
            // Example: a member price of 9.99 in USD gives the daily-deal label followed by "
            // $9.99".
            dailyDealButton.setText(price == null || price == 0 ? freeStr : String.format("%s %s", dailyDealLabelStr, formatPrice(retail, price)));
        }
    }

    /**
     * Labels a buy-with-money button with the member price (paid plan) or the non-member price.
     * A book without a retail product hides it.
     */
    private void setMoneyButton(Button button, boolean memberPrice) {
        // Shared by all five money buttons; which price shows depends on memberPrice only.
        Product retail = getProduct(PurchaseType.RETAIL);
        if (retail == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        Float price = price(retail, memberPrice);
        if (price == null || price == 0) {
            button.setText(freeStr);
        } else if (memberPrice) {
            // Member price text has a space between label and price; the non-member form relies on
            // the resource, as buyFor is concatenated directly.
            button.setText(String.format("%s %s", buyForMemberPrice, formatPrice(retail, price)));
        } else {
            button.setText(buyFor.concat(formatPrice(retail, price)));
        }
    }

    /**
     * The member or non-member price; an on-sale product gives its promo price.
     */
    private Float price(Product product, boolean memberPrice) {
        Float promoPrice = memberPrice ? product.getMemberPromoPrice() : product.getNonMemberPromoPrice();
        // Example: on sale with a member promo price of 4.99 gives 4.99; a promo price of 0 or
        // null falls back to the regular price.
        if (product.isOnSale() && promoPrice != null && promoPrice > 0) {
            return promoPrice;
        }
        return memberPrice ? product.getMemberPrice() : product.getNonMemberPrice();
    }

    /**
     * Example: 1234.5 USD gives "$1,234.50".
     */
    private String formatPrice(Product product, Float price) {
        // Both the currency symbol and the number grouping follow the default locale.
        String symbol = java.util.Currency.getInstance(product.getCurrency().toString()).getSymbol();
        return String.format("%s%s", symbol, new DecimalFormat("#,###,###,##0.00").format(price));
    }

    /**
     * A bold label followed by its value, e.g. "<b>Genre</b> Fiction".
     */
    private CharSequence labelled(String label, String value) {
        // Both parts are HTML-escaped, so a name with & or < shows literally; a null value shows
        // as an empty string.
        return Html.fromHtml(String.format("<b>%s</b> %s", TextUtils.htmlEncode(label), TextUtils.htmlEncode(value != null ? value : "")));
    }

    /**
     * Returns the first product of the type, or null when there is no book or no product list.
     */
    private Product getProduct(PurchaseType purchaseType) {
        if (audiobook != null && audiobook.getProductList() != null) {
            for (Product product : audiobook.getProductList()) {
                if (product.getPurchaseType() == purchaseType) {
                    return product;
                }
            }
        }
        return null;
    }

    /**
     * The owned book offers play, review and marking; a book not owned offers the sample, the wish
     * list and the buy buttons of its kind (daily deal or regular).
     */
    private void updateOwnedState() {
        boolean owned = libraryAudiobook != null;
        // A daily deal swaps the whole regular button area for the daily-deal one.
        boolean dailyDeal = audiobook.getPromotionType() == PromotionType.DAILY_DEAL;

        dailyDealButtonsContainer.setVisibility(!owned && dailyDeal ? View.VISIBLE : View.GONE);
        regularButtonsContainer.setVisibility(!owned && !dailyDeal ? View.VISIBLE : View.GONE);

        Product retail = getProduct(PurchaseType.RETAIL);
        if (!owned && retail != null) {
            // The list price, without member or promotional discount.
            Float price = retail.getNonMemberPrice();
            retailPrice.setText(String.format("%s %s", retailPriceStr, price == null || price == 0 ? freeStr : formatPrice(retail, price)));
            retailPriceView.setVisibility(View.VISIBLE);
        } else {
            retailPriceView.setVisibility(View.GONE);
        }
        onSaleTag.setVisibility(!owned && audiobook.isOnSale() ? View.VISIBLE : View.GONE);

        updateWishListButtons();
        rateReview.setVisibility(owned && audiobook.getProviderType() != ProviderType.USER ? View.VISIBLE : View.GONE);

        // The sample button is hidden for an owned book and for a book without a sample URL; the
        // play button is shown only when the book is owned.
        changeFloatingActionButtonVisibility(playSampleButton, owned || audiobook.getProviderSampleUrl() == null);
        changeFloatingActionButtonVisibility(playButton, !owned);
        // Makes onPrepareOptionsMenu run again, so share and the marking items follow the new
        // owned state.
        invalidateOptionsMenu();
    }

    private void updateWishListButtons() {
        boolean owned = libraryAudiobook != null;
        // A non-null wish-list item id means the book is on the wish list.
        boolean wishListed = audiobook.getWishListItemId() != null;
        addToWishList.setVisibility(!owned && !wishListed ? View.VISIBLE : View.GONE);
        removeFromWishList.setVisibility(!owned && wishListed ? View.VISIBLE : View.GONE);
    }

    /**
     * A null wishListItemId means removed. The lists below the book and, for the shown book, its
     * own buttons follow.
     */
    private void updateWishListState(Audiobook changed, Integer wishListItemId) {
        updateCustomerAlsoBoughtWishListState(changed, wishListItemId);
        updateMoreFromGenreWishListState(changed, wishListItemId);
        // For the shown book, the item id is stored on the field, so a later removal sends the
        // right id.
        if (isShownBook(changed)) {
            audiobook.setWishListItemId(wishListItemId);
            updateWishListButtons();
        }
    }

    /**
     * Buying with money goes through the purchase dialogs; a free book is bought directly.
     * Subscribers with credit or gift credit left are offered to use it instead.
     */
    private void buyWithMoney(boolean subscriber, boolean trial) {
        if (audiobook == null) {
            return;
        }
        // The territory check comes before any price or dialog.
        if (!audiobook.isAvailableInTerritory()) {
            showError(bookNotAvailableTerritory);
            return;
        }
        Product retail = getProduct(PurchaseType.RETAIL);
        if (retail == null) {
            return;
        }
        // Example: a RETAIL product with a non-member price of 0 is bought directly through
        // purchaseAudiobook with no dialog.
        if (retail.getMemberPrice() == 0 || retail.getNonMemberPrice() == 0) {
            purchaseAudiobook(audiobook);
            return;
        }

        // Trial users pay the non-member price.
        boolean memberPrice = subscriber && !trial;
        // Trial users get the non-member price, as memberPrice is false for them.
        Float price = memberPrice ? retail.getMemberPrice() : retail.getNonMemberPrice();
        // The promo price is passed only for an on-sale product, otherwise null.
        Float promoPrice = retail.isOnSale() ? (memberPrice ? retail.getMemberPromoPrice() : retail.getNonMemberPromoPrice()) : null;

        // Non-subscribers see a dialog that also shows the member price, with the member promo
        // price when the book is on sale.
        if (!subscriber) {
            PurchaseAudiobookNoSubscriberDialog_.builder().sectionType(sectionType).sectionIndex(sectionIndex)
                    .audiobookTitle(audiobook.getTitle()).audiobookId(audiobook.getCode())
                    .price(price).promoPrice(promoPrice).memberPrice(retail.getMemberPrice())
                    .memberPromoPrice(retail.isOnSale() ? retail.getMemberPromoPrice() : null).bookIsOnSale(retail.isOnSale())
                    .currency(retail.getCurrency()).coverUrl(audiobook.getCoverUrl())
                    .build().show(getSupportFragmentManager(), "dialog_purchase_audiobook_no_subscriber");
        } else if (getProduct(PurchaseType.CREDIT) != null && (availableCredit > 0 || giftCredits > 0)) {
            // A subscriber with regular or gift credit, and a book that can be bought with credit,
            // is shown the money dialog together with both credit counts.
            PurchaseAudiobookSubscriberWithMoneyDialog_.builder().sectionType(sectionType).sectionIndex(sectionIndex)
                    .audiobookTitle(audiobook.getTitle()).audiobookId(audiobook.getCode())
                    .price(price).promoPrice(promoPrice).currency(retail.getCurrency()).coverUrl(audiobook.getCoverUrl())
                    .availableCredits(availableCredit).giftCreditsLeft(giftCredits).isTrial(trial)
                    .build().show(getSupportFragmentManager(), "dialog_purchase_audiobook_subscriber_with_money");
        } else {
            // Subscribers with no credit of either kind, or a book with no CREDIT product, get the
            // plain money dialog.
            PurchaseAudiobookSubscriberNoCreditDialog_.builder().sectionType(sectionType).sectionIndex(sectionIndex)
                    .audiobookTitle(audiobook.getTitle()).audiobookId(audiobook.getCode())
                    .price(price).promoPrice(promoPrice).currency(retail.getCurrency()).coverUrl(audiobook.getCoverUrl())
                    .build().show(getSupportFragmentManager(), "dialog_purchase_audiobook_subscriber_no_credit");
        }
    }

    /**
     * With both kinds of credit passed, the dialog first asks which one to spend.
     */
    private void buyWithCredit(boolean trial, boolean giftCredit, int regularCredits, int giftCreditCount) {
        if (audiobook == null) {
            return;
        }
        if (!audiobook.isAvailableInTerritory()) {
            showError(bookNotAvailableTerritory);
            return;
        }
        // The credit counts are passed as given, so the callers decide which kinds are on offer.
        PurchaseAudiobookSubscriberWithCreditDialog_.builder().sectionType(sectionType).sectionIndex(sectionIndex)
                .audiobookTitle(audiobook.getTitle()).audiobookId(audiobook.getCode()).coverUrl(audiobook.getCoverUrl())
                .trial(trial).isGiftCredit(giftCredit).regularCredits(regularCredits).giftCredits(giftCreditCount)
                .build().show(getSupportFragmentManager(), "dialog_purchase_audiobook_subscriber_with_credit");
    }

    private void showRateAndReview() {
        // Only an owned book can be rated.
        if (libraryAudiobook == null) {
            return;
        }
        // "Author - Narrator", or just the one that is known.
        String subtitle = "";
        if (audiobook.getAuthorList() != null && !audiobook.getAuthorList().isEmpty()) {
            subtitle = audiobook.getAuthorList().get(0).getName();
        }
        if (audiobook.getNarratorList() != null) {
            for (Narrator narrator : audiobook.getNarratorList()) {
                if (!narrator.getName().equalsIgnoreCase("Not Yet Available")) {
                    // Example: author "A" and a known narrator "B" give "A - B"; with no author,
                    // just "B".
                    subtitle = subtitle.isEmpty() ? narrator.getName() : subtitle.concat(" - ").concat(narrator.getName());
                    break;
                }
            }
        }
        // The dialog receives the library row, which onReviewUpdated later compares against the
        // shown book.
        RateAndReviewDialog_.builder().titleStr(audiobook.getTitle()).libraryAudiobook(libraryAudiobook).subtitleStr(subtitle)
                .build().show(getSupportFragmentManager(), "rate_and_review");
    }

    private void showMoreBy(Long authorId, Long narratorId, String name) {
        // The shown book is excluded, and the listing kind carries over to the results.
        MoreByResultsActivity_.IntentBuilder_ builder = MoreByResultsActivity_.intent(this)
                .excludeAudiobookId(audiobook.getCode()).title(name).storeListing(!isLibraryListing());
        // Exactly one of the two ids is set by the callers; the author id wins when both are
        // given.
        if (authorId != null) {
            builder.authorId(authorId);
        } else {
            builder.narratorId(narratorId);
        }
        builder.start();
    }

    /**
     * The id the library screens look an author, narrator or publisher up by is the local row's;
     * the store's is the catalog's.
     */
    private Long personId(Long localId, Integer code) {
        // Example: in the library, an author with local id 7 and catalog code 120 gives 7; in the
        // store it gives 120.
        return isLibraryListing() ? localId : Long.valueOf(code);
    }

    /**
     * Whether the author or narrator has other books: in the library (which includes this one),
     * or in the catalog with this book excluded.
     */
    private boolean hasMoreBooks(Long authorId, Long narratorId) {
        if (isLibraryListing()) {
            List<Audiobook> books = authorId != null
                    ? libraryDAO.getAudiobooksByAuthor(authorId, false)
                    : libraryDAO.getAudiobooksByNarrator(narratorId, false);
            // The library query includes the shown book, so another book means more than one.
            return books.size() > 1;
        }
        Pagination pagination = new Pagination();
        pagination.setPageNumber(1);
        // A page of one book is enough, since only whether any other book exists matters.
        pagination.setPageSize(1);
        GetAudiobookListRequest request = new GetAudiobookListRequest(authorId != null ? authorId.intValue() : null,
                narratorId != null ? narratorId.intValue() : null, null, audiobook.getCode(), pagination);
        GetAudiobookListResponse response = (GetAudiobookListResponse) catalogController.getAudiobookList(request);
        return response != null && response.getResponseStatus() == ResponseStatus.SUCCESS
                && response.getAudiobookList() != null && !response.getAudiobookList().isEmpty();
    }

    /**
     * The lists below the book are store listings: their menus sample, change the wish list,
     * download owned books and clear progress.
     */
    private void setUpAdapter(BookCardAdapter adapter) {
        // The adapter takes the current availableCredit, which is why afterViewsInjection reads
        // the stored credit first.
        adapter.setLibraryDAO(libraryDAO);
        adapter.setCreditsAvailable(availableCredit);
        adapter.setPlayClickListener(new BookCardAdapter.OnPlayClickListener() {
            @Override
            public boolean onPlayClicked(Object item) {
                // Tapping play on a card plays that book's sample, never the full book.
                getAudiobookPlayer().playSample((Audiobook) item);
                return true;
            }
        });
        adapter.setMenuItemClickListener(new BookCardAdapter.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem, Object object) {
                Audiobook item = (Audiobook) object;
                switch (menuItem.getItemId()) {
                    case R.id.preview:
                        getAudiobookPlayer().playSample(item);
                        return true;
                    case R.id.add_wishlist:
                        addToWishList(item);
                        return true;
                    case R.id.remove_wishlist:
                        removeFromWishList(item);
                        return true;
                    case R.id.resume_download:
                    case R.id.download_to_device:
                        // The download actions find the library row by the item's library id and
                        // pass its code to the downloader, so they apply only to owned items.
                        audiobookDownloader.download(libraryDAO.get(LibraryAudiobook.class, item.getLibraryAudiobookId()).getCode());
                        return true;
                    case R.id.pause_download:
                        audiobookDownloader.pause(libraryDAO.get(LibraryAudiobook.class, item.getLibraryAudiobookId()).getCode());
                        return true;
                    case R.id.cancel_download:
                        audiobookDownloader.cancel(libraryDAO.get(LibraryAudiobook.class, item.getLibraryAudiobookId()).getCode());
                        return true;
                    case R.id.remove_from_device:
                        audiobookDownloader.delete(libraryDAO.get(LibraryAudiobook.class, item.getLibraryAudiobookId()).getCode());
                        return true;
                    case R.id.mark_as_finished:
                        // Goes through the same markAs as the options menu, which updates
                        // libraryAudiobook only when the item is the shown book.
                        markAs(item, true);
                        return true;
                    case R.id.clear_progress:
                        markAs(item, false);
                        return true;
                }
                return false;
            }
        });
    }
}
