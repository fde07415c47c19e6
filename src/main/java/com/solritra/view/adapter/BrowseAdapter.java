/*
 * Feeds the browse screen's vertical RecyclerView with one row per Section, choosing among five
 * row layouts by section type: a plain carousel, an auto-scrolling showcase, a featured card
 * (three covers on phones, a one-book detail card with purchase buttons on tablets), an end cap
 * with a background and up to three covers, and a daily deal with a live countdown. Binding a row
 * asks catalogController for the first page of that section's items and, on success, sends the
 * holder to the matching update method. A failed daily-deal fetch removes the row. The adapter
 * holds the shared state (the section list, available credits, the cached subscription and user,
 * and the inner BookCardAdapters) and pushes it down to the rows. setUp must run after context is
 * assigned and before the first bind, because binding reads the id lists it loads.
 */
package com.solritra.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solritra.R;
import com.solritra.controller.AccountController;
import com.solritra.controller.CatalogController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.ResponseText;
import com.solritra.controller.enumeration.SectionType;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.enumeration.SubscriptionStatus;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.model.Product;
import com.solritra.controller.model.Section;
import com.solritra.controller.model.SectionItem;
import com.solritra.controller.model.Subscription;
import com.solritra.controller.request.GetSectionItemListRequest;
import com.solritra.controller.response.GetSectionItemListResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.User;
import com.solritra.util.CustomTypefaceSpan;
import com.solritra.util.Utils;
import com.solritra.view.activity.BaseActivity;
import com.solritra.view.activity.BookDetailActivity_;
import com.solritra.view.activity.BuyExtraCreditActivity_;
import com.solritra.view.activity.CarouselResultsActivity_;
import com.solritra.view.activity.PlansActivity_;
import com.solritra.view.activity.SignUpActivity_;
import com.solritra.view.activity.TrialPaymentInfoActivity_;
import com.solritra.view.activity.TrialWithPaymentInfoActivity_;
import com.solritra.view.dialog.PurchaseAudiobookNoSubscriberDialog_;
import com.solritra.view.dialog.PurchaseAudiobookSubscriberNoCreditDialog_;
import com.solritra.view.dialog.PurchaseAudiobookSubscriberWithCreditDialog_;
import com.solritra.view.dialog.PurchaseAudiobookSubscriberWithMoneyDialog_;
import com.solritra.view.layout.SmoothLinearLayoutManager;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class BrowseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * These package-private fields are never assigned in this class. The controllers, libraryDAO,
	 * context and bookNotAvailableTerritory must be filled in by the owner before setUp or any
	 * bind, or the first use throws a NullPointerException.
	 */
	CatalogController catalogController;
	AccountController accountController;
	SubscriptionController subscriptionController;
	LibraryDAO libraryDAO;

	Context context;
	/**
	 * Message shown in a Snackbar when a purchase button is pressed for an audiobook that is not
	 * available in the user's territory.
	 */
	String bookNotAvailableTerritory;

	/**
	 * Upper bound on the covers drawn by updateRotatingUi. It equals the three ImageViews in
	 * RotatingViewHolder.covers; a larger value would index past that array.
	 */
	private final int STATIC_END_CAP_MAX_SIZE = 3;

	/**
	 * Each bind appends one entry: the RegularViewHolder's adapter for carousel rows, null for
	 * showcase, featured and end-cap rows, and nothing at all for daily-deal rows. Rebinding a row
	 * appends again, so the same adapter can appear more than once. Credit and download updates
	 * walk every entry and skip the nulls.
	 */
	private List<BookCardAdapter> bookCardAdapters = new ArrayList<>();
	/**
	 * The rows themselves. setSectionList keeps the list object it is given, so removeSection and
	 * the daily-deal removal also change the caller's list.
	 */
	private List<Section> sectionList;
	/**
	 * Sort used for carousels and their see-all screens, unless the section id is listed in
	 * sectionsNewReleases, which forces RELEASE_DATE.
	 */
	private SortField defaultSortField = SortField.MOST_POPULAR_THIS_WEEK;
	private BottomSheetLayout layout;
	private OnMenuItemClickListener menuItemClickListener;
	private BookCardAdapter.OnPlayClickListener playClickListener;
	private BaseActivity activity;
	/**
	 * Last value passed to setCreditsAvailable. It decides which purchase buttons the tablet card
	 * shows and which dialog buyNow opens.
	 */
	private int creditsAvailable;
	/**
	 * Index of the audiobook shown by the tablet featured card. It lives on the adapter, not on
	 * each row, so every tablet card bound later starts from the same index. The back and forward
	 * buttons keep it between 0 and the section's item count minus one.
	 */
	private int audiobookIndex;

	/**
	 * Section ids are read from string-array resources in setUp. Ids in this list are sorted by
	 * RELEASE_DATE; ids in the next list hide the see-all button; ids in the third get no sort
	 * field on the landing request; ids in the last turn off both filter and sort on the see-all
	 * screen.
	 */
	private ArrayList<String> sectionsNewReleases;
	private ArrayList<String> sectionsWithNoSeeAll;
	private ArrayList<String> sectionsWithNoLandingSort;
	private ArrayList<String> sectionsWithNoSeeAllSortFilter;

	/**
	 * Cached by loadSubscription only when the status is ACTIVE. A delinquent or absent
	 * subscription leaves it null, and the tablet card then treats the user as a non-subscriber.
	 */
	private Subscription subscription;
	/**
	 * Read from libraryDAO in setCreditsAvailable while still null. When it is null, the
	 * free-trial button sends the user to sign-up.
	 */
	private User user;
    /**
     * Set after the first reload on deal expiry, so that a second expiry removes the daily-deal
     * row instead of reloading again.
     */
    private boolean alreadyRefreshedDailyDeal;

    public BrowseAdapter() {
    }

    /**
     * Copies each resource array into an ArrayList so that section ids can be checked with
     * contains; context must already be set. It also resets the daily-deal refresh flag, so
     * calling setUp again allows one more reload on expiry.
     */
    public void setUp() {
        this.alreadyRefreshedDailyDeal = false;
        this.sectionsNewReleases = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.sections_new_releases)));
        this.sectionsWithNoSeeAll = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.sections_no_see_all)));
		this.sectionsWithNoLandingSort = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.sections_with_no_landing_sort)));
		this.sectionsWithNoSeeAllSortFilter = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.sections_with_no_see_all_sort_filter)));
	}

    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// View types come only from getItemViewType, which returns 0 to 4, so the final null is
		// not reached for this adapter's own types.
		switch (viewType) {
			case 0:
				return new ShowcaseViewHolder(context, LayoutInflater.from(context).inflate(R.layout.browse_showcase_element, parent, false));
			case 1:
				return new RegularViewHolder(context, LayoutInflater.from(context).inflate(R.layout.browse_element, parent, false), layout, libraryDAO);
			case 2:
				return new RotatingViewHolder(LayoutInflater.from(context).inflate(R.layout.browse_featured_card, parent, false));
            case 3:
                // The same layout feeds two holders. On tablets the card shows one audiobook at a
                // time with purchase buttons; elsewhere it shows three covers and a count.
                if (context.getResources().getBoolean(R.bool.isTablet)) {
                    return new TabletFeaturedViewHolder(LayoutInflater.from(context).inflate(R.layout.browse_featured_element, parent, false));
                } else {
                    return new FeaturedViewHolder(LayoutInflater.from(context).inflate(R.layout.browse_featured_element, parent, false));
                }
            case 4:
                return new DailyDealViewHolder(LayoutInflater.from(context).inflate(R.layout.browse_daily_on_sale, parent, false));
		}
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps section type to view type. Both feature types share the showcase row (0);
		// STATIC_END_CAP gets the holder with up to three covers (2); ROTATING_END_CAP gets the
		// featured card (3); END_CAP_DEAL gets the daily deal (4); every other type is a plain
		// carousel (1).
		switch (sectionList.get(position).getSectionType()) {
			case FEATURE_SINGLE_AUDIOBOOK:
			case FEATURE_LINK:
				return 0;
            case STATIC_END_CAP:
                return 2;
			case ROTATING_END_CAP:
                return 3;
            case END_CAP_DEAL:
                return 4;
            default:
                return 1;
		}
	}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RegularViewHolder) {
            final RegularViewHolder currentHolder = (RegularViewHolder) holder;
            final Section section = sectionList.get(position);
            // Titles are keyed by language code. A missing or blank entry for the device language
            // falls back to English; for example, a device set to German with only an English
            // title shows the English one, upper-cased.
            String sectionTitle = section.getTitle().get(Locale.getDefault().getLanguage());
            if (sectionTitle == null || sectionTitle.trim().equals("")) {
                sectionTitle = section.getTitle().get("en");
            }

            currentHolder.name.setText(sectionTitle.toUpperCase());
            Utils.setFont(currentHolder.name, "MaisonNeue-Bold.otf");
            Utils.setFont(currentHolder.more, "MaisonNeue-Bold.otf");

            final String _sectionTitle = sectionTitle;
            // Fetches the items and fills the inner adapter before the see-all button and
            // listeners are set. The call hands back its response directly, so the carousel is
            // filled during the bind itself.
            loadCarouselData(currentHolder, position, section);
            if (sectionsWithNoSeeAll.contains(section.getId())) {
                currentHolder.more.setVisibility(View.GONE);
            } else {
                currentHolder.more.setVisibility(View.VISIBLE);
            }
            currentHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Filter and sort are both taken from the same id list, so a section's see-all
                    // screen is either both sortable and filterable or neither.
                    boolean filter = !(sectionsWithNoSeeAllSortFilter.contains(section.getId()));
                    boolean sort = !(sectionsWithNoSeeAllSortFilter.contains(section.getId()));
                    SortField sortField = defaultSortField;
                    if (sectionsNewReleases.contains(section.getId())) {
                        sortField = SortField.RELEASE_DATE;
                    }
                    CarouselResultsActivity_.intent(context).storeListing(true).sortField(sortField).filter(filter).sort(sort).title(_sectionTitle).sectionId(section.getId()).start();
                }
            });
            // Wraps the card's menu callback to add the section and its row position, which the
            // outer listener needs to tell rows apart.
            currentHolder.adapter.setMenuItemClickListener(new BookCardAdapter.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item, Object audiobook) {
                    return menuItemClickListener.onMenuItemClick(item, audiobook, section, position);
                }
            });
            currentHolder.adapter.setSectionType(section.getSectionType());
            // The row position is stored on the inner adapter so that
            // getBookCardAdapterForSectionIndex can find it later by section index.
            currentHolder.adapter.setSectionIndex(position);
            // Pushes the current credit count now. Later changes reach this adapter through
            // setCreditsAvailable, which walks bookCardAdapters.
            currentHolder.adapter.setCreditsAvailable(creditsAvailable);
            currentHolder.adapter.setPlayClickListener(playClickListener);
            bookCardAdapters.add(currentHolder.adapter);
        } else if (holder instanceof ShowcaseViewHolder) {
            ShowcaseViewHolder currentHolder = (ShowcaseViewHolder) holder;
			// The showcase needs no fetch: its adapter reads the Section directly and is redrawn
			// here.
			currentHolder.adapter.setDummy(false);
			currentHolder.adapter.setSection(sectionList.get(position));
			currentHolder.adapter.notifyDataSetChanged();
			// A null entry stands for this row so that the walks over bookCardAdapters skip it.
			bookCardAdapters.add(null);
        } else if (holder instanceof FeaturedViewHolder) {
            Section section = sectionList.get(position);
            FeaturedViewHolder currentHolder = (FeaturedViewHolder) holder;
            Utils.setFont(currentHolder.title, "MaisonNeue-Demi.otf");
            Utils.setFont(currentHolder.subtitle, "Georgia.ttf");
            Utils.setFont(currentHolder.count, "MaisonNeue-Book.otf");
            // The section is passed through because updateFeaturedUi reads the covers and the
            // count from section.getSectionItemList(), not from the fetched response.
            loadCarouselData(currentHolder, position, section);
            bookCardAdapters.add(null);
        } else if (holder instanceof TabletFeaturedViewHolder) {
            final Section section = sectionList.get(position);
            final TabletFeaturedViewHolder currentHolder = (TabletFeaturedViewHolder) holder;
            Utils.setFont(currentHolder.title, "MaisonNeue-Bold.otf");
            Utils.setFont(currentHolder.count, "Georgia-Italic.ttf");
            Utils.setFont(currentHolder.seeAll, "MaisonNeue-Bold.otf");
            Utils.setFont(currentHolder.audiobookTitle, "MaisonNeue-Bold.otf");
            Utils.setFont(currentHolder.writtenBy, "MaisonNeue-Demi.otf");
            Utils.setFont(currentHolder.narratedBy, "MaisonNeue-Demi.otf");
            Utils.setFont(currentHolder.description, "Georgia.ttf");
            Utils.setFont(currentHolder.sample, "MaisonNeue-Book.otf");
            Utils.setFont(currentHolder.addToWishList, "MaisonNeue-Book.otf");
            Utils.setFont(currentHolder.freeTrial, "MaisonNeue-Book.otf");
            Utils.setFont(currentHolder.buyNow, "MaisonNeue-Book.otf");
            loadCarouselData(currentHolder, position, section);
            bookCardAdapters.add(null);
        } else if (holder instanceof RotatingViewHolder) {
            RotatingViewHolder currentHolder = (RotatingViewHolder) holder;
            Utils.setFont(currentHolder.title, "MaisonNeue-Demi.otf");
            Utils.setFont(currentHolder.description, "MaisonNeue-Light.otf");
            // Passes null as the section; loadCarouselData looks the section up again by position
            // for this holder type.
            loadCarouselData(currentHolder, position, null);
            bookCardAdapters.add(null);
        } else if (holder instanceof DailyDealViewHolder) {
            final DailyDealViewHolder currentHolder = (DailyDealViewHolder) holder;
            Utils.setFont(currentHolder.saleTag, "Georgia-Italic.ttf");
            Utils.setFont(currentHolder.buyNow, "MaisonNeue-Bold.otf");
            Utils.setFont(currentHolder.bookTitle, "MaisonNeue-Demi.otf");
            Utils.setFont(currentHolder.bookAuthor, "MaisonNeue-Book.otf");
            Utils.setFont(currentHolder.remainingTime, "MaisonNeue-Mono.otf");
            Utils.setFont(currentHolder.dailyDealLabel, "MaisonNeue-Bold.otf");
            Utils.setFont(currentHolder.dealIsGoneLabel, "MaisonNeue-DemiItalic.otf");
            // Nothing is added to bookCardAdapters for this row.
            loadCarouselData(currentHolder, position, sectionList.get(position));
        }
    }

	@Override
	public int getItemCount() {
		// Returns zero until setSectionList is called, so the RecyclerView shows nothing before
		// then.
		return sectionList != null ? sectionList.size() : 0;
	}

	/**
	 * Requests page 1 with 20 items for the section at position. A section id listed in
	 * sectionsNewReleases but not in sectionsWithNoLandingSort is fetched sorted by RELEASE_DATE;
	 * one listed in sectionsWithNoLandingSort is fetched with no sort field at all. On success the
	 * holder type picks the update method. On a null or non-SUCCESS response only a daily-deal row
	 * is removed; other rows keep what they already showed.
	 */
	void loadCarouselData(RecyclerView.ViewHolder holder, int position, Section section) {
        Pagination pagination;
	    // The id comes from sectionList, not from the section argument, because that argument is
	    // null for the end-cap holder.
	    String sectionId = sectionList.get(position).getId();
		SortField sortField = defaultSortField;
		if (sectionsNewReleases.contains(sectionId)) {
			sortField = SortField.RELEASE_DATE;
		}
		pagination = new Pagination();
		pagination.setPageNumber(1);
		pagination.setPageSize(20);
		if (!sectionsWithNoLandingSort.contains(sectionId)) {
			pagination.setSortField(sortField);
		}
		GetSectionItemListRequest request = new GetSectionItemListRequest(sectionId, pagination);
		GetSectionItemListResponse sectionItemListResponse = (GetSectionItemListResponse) catalogController.getSectionItemList(request);
		if (sectionItemListResponse != null && sectionItemListResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
		    if (holder instanceof RegularViewHolder) {
		        updateRegularUi((RegularViewHolder) holder, sectionItemListResponse);
            } else if (holder instanceof FeaturedViewHolder) {
                updateFeaturedUi((FeaturedViewHolder) holder, section);
            } else if (holder instanceof TabletFeaturedViewHolder) {
                updateTabletFeaturedUi((TabletFeaturedViewHolder) holder, position, section);
            } else if (holder instanceof RotatingViewHolder) {
                updateRotatingUi((RotatingViewHolder) holder, sectionItemListResponse, sectionList.get(position));
            } else if (holder instanceof DailyDealViewHolder) {
                // Member prices apply only for ACTIVE or DELINQUENT non-trial subscriptions, which
                // are checked with a fresh call on each load.
                boolean hasSubscription = userHasSubscription();
                updateDailyDealUi((DailyDealViewHolder) holder, sectionItemListResponse, hasSubscription, position, section);
            }
		} else {
		    // The size check avoids removing past the end when the list has already shrunk, for
		    // example after the countdown timer removed rows.
		    if (holder instanceof DailyDealViewHolder && sectionList.size() > position) {
		        removeSection(position);
            }
        }
	}

	/**
	 * Removes the row and notifies at once, so every row after it moves up by one position.
	 */
	public void removeSection(int position) {
		sectionList.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * Unlike loadSubscription, which keeps only ACTIVE, this counts DELINQUENT as subscribed too
	 * and excludes trials. Any failed or empty response gives false.
	 */
	private boolean userHasSubscription() {
        boolean hasSubscription = false;

        GetSubscriptionDetailsResponse subscriptionDetailsResponse = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();

        if (subscriptionDetailsResponse != null && subscriptionDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
            Subscription subscription = subscriptionDetailsResponse.getSubscription();
            if (subscription != null) {
                if((subscription.getStatus() == SubscriptionStatus.ACTIVE || subscription.getStatus() == SubscriptionStatus.DELINQUENT) && !subscription.isTrial()) {
                    hasSubscription = true;
                }
            }
        }

        return hasSubscription;
    }

    void updateDailyDealUi(final DailyDealViewHolder holder, GetSectionItemListResponse response, boolean hasSubscription, final int sectionIndex, final Section section) {
                // Only the first item of the response is shown. An empty list, or a null first
                // item, leaves the row as it was.
                if(response.getSectionItemList() != null && !response.getSectionItemList().isEmpty() && response.getSectionItemList().get(0) != null) {
                    final Audiobook audiobook = response.getSectionItemList().get(0).getAudiobook();
                    final Date expirationDate = response.getSectionItemList().get(0).getExpirationDate();
                    // Tapping anywhere on the card opens book details with the row's index and
                    // section type.
                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BookDetailActivity_.intent(context).audiobookId(audiobook.getCode()).storeListing(true).sectionIndex(sectionIndex).sectionType(section.getSectionType()).start();
                        }
                    });

                    holder.bookTitle.setText(audiobook.getTitle());
                    // With no authors, the author view keeps whatever text it had before.
                    if (audiobook.getAuthorList() != null && audiobook.getAuthorList().size() > 0) {
                        holder.bookAuthor.setText(audiobook.getAuthorList().get(0).getName());
                    }

                    List<Product> productList = audiobook.getProductList();
                    for (Product product : productList) {
                        // Every RETAIL product rewrites the sale tag, so the last one in the list
                        // wins. The tag shows the original price struck through, in the tag's
                        // current text color and Georgia italic, then a space and the promo price;
                        // for example, 1234.5 and 999 format as 1,234.50 and 999.00 after the
                        // currency symbol. Any exception, such as an unknown currency code, leaves
                        // the tag text unchanged.
                        if (product.getPurchaseType() == PurchaseType.RETAIL) {
                                try {
                                    DecimalFormat df = new DecimalFormat("#,###,###,##0.00");
                                    Typeface font = Typeface.createFromAsset(context.getAssets(), "Georgia-Italic.ttf");
                                    String symbol = Currency.getInstance(product.getCurrency().toString()).getSymbol();
                                    Float originalPrice;
                                    Float discountedPrice;
                                    // Subscribers see the member price and member promo price;
                                    // everyone else sees the non-member pair.
                                    if (hasSubscription) {
                                        originalPrice = product.getMemberPrice();
                                        discountedPrice = product.getMemberPromoPrice();
                                    } else {
                                        originalPrice = product.getNonMemberPrice();
                                        discountedPrice = product.getNonMemberPromoPrice();
                                    }

                                    SpannableStringBuilder saleBuilder = new SpannableStringBuilder();
                                    SpannableString originalPriceString = new SpannableString(String.format("%s%s", symbol, df.format(originalPrice)));
                                    originalPriceString.setSpan(new ForegroundColorSpan(holder.saleTag.getTextColors().getDefaultColor()), 0, originalPriceString.length(), 0);
                                    originalPriceString.setSpan(new StrikethroughSpan(), 0, originalPriceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    originalPriceString.setSpan(new CustomTypefaceSpan("", font), 0, originalPriceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    saleBuilder.append(originalPriceString);
                                    saleBuilder.append(String.format(" %s%s", symbol, df.format(discountedPrice)));

                                    holder.saleTag.setText(saleBuilder);
                                } catch (Exception e) {
                                }
                        }
                    }

                    // Ticks once a second from now on, on a timer thread. While time remains it
                    // posts an HH:MM:SS countdown to the main thread. Once the expiration has
                    // passed it cancels itself, then either reloads the deal once or, if a reload
                    // already happened, removes the row.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            long timeDifference = -1;
                            if (expirationDate != null) {
                                // Remaining milliseconds; negative once the deal has expired.
                                timeDifference = expirationDate.getTime() - (new Date()).getTime();
                            } else {
                                alreadyRefreshedDailyDeal = false;
                            }

                            if(timeDifference < 0) {
                                this.cancel();
                                timer.cancel();
                                // On the first expiry the flag is set and the holder is fetched
                                // and bound again with whatever the new response holds; a failed
                                // fetch removes the row. On a second expiry in a row the flag is
                                // cleared and the row is removed.
                                if (!alreadyRefreshedDailyDeal) {
                                    alreadyRefreshedDailyDeal = true;
                                    loadCarouselData(holder, sectionIndex, section);
                                } else {
                                    alreadyRefreshedDailyDeal = false;
                                    // Removal runs on the main thread because it changes the list
                                    // and notifies the RecyclerView. The size check skips an index
                                    // that is no longer in range.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(sectionList.size() > sectionIndex) {
                                                sectionList.remove(sectionIndex);
                                                notifyItemRemoved(sectionIndex);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Hours are not capped at 24. For example, 3,723,000 ms gives 1
                                // hour, 62 - 60 = 2 minutes and 3,723 - 3,720 = 3 seconds, shown
                                // as 01:02:03; 90,000,000 ms shows 25:00:00.
                                final String remainingTimeText = String.format("%02d:%02d:%02d",
                                        TimeUnit.MILLISECONDS.toHours(timeDifference),
                                        TimeUnit.MILLISECONDS.toMinutes(timeDifference) -
                                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeDifference)),
                                        TimeUnit.MILLISECONDS.toSeconds(timeDifference) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeDifference)));
                                // TextViews may only be changed on the main thread, so the text is
                                // posted there from the timer thread.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.remainingTime.setText(remainingTimeText);
                                    }
                                });
                            }
                        }
                    }, 0, 1000);

                    // The cover is requested with a height of 480 appended after an ampersand. The
                    // card content is shown only once the load ends: a failure falls back to the
                    // blue background, and a success goes through checkImageColor. Returning false
                    // from both callbacks lets Glide still place the image or the error drawable
                    // into the view.
                    Glide.with(context.getApplicationContext())
                            .load(audiobook.getCoverUrl().concat("&height=").concat(String.valueOf(480)))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    holder.background.setBackgroundResource(R.drawable.sale_blue_bg);
                                    holder.content.setVisibility(View.VISIBLE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    checkImageColor(holder);
                                    return false;
                                }
                            })
                            .placeholder(R.drawable.cfd8dc)
                            .error(R.drawable.cfd8dc)
                            .into(holder.cover);
                }
    }

    /**
     * Picks a theme from the cover's dominant color. Brightness is y = (0.299 r + 0.587 g + 0.114
     * b) / 255, and result = 1 - y; above 0.5 the cover counts as dark and gets the yellow theme,
     * otherwise the blue one. For example, a dominant (40, 40, 40) gives y of about 0.16 and a
     * result of 0.84, so yellow; white gives 0, so blue. With no dominant swatch, the transparent
     * default has zero RGB and counts as dark.
     */
    private void checkImageColor(final DailyDealViewHolder holder) {
	    try {
            // The cast throws for a drawable that is not a BitmapDrawable. The catch then prints
            // the trace, and the content's visibility is not changed here.
            Bitmap bitmap = ((BitmapDrawable) holder.cover.getDrawable()).getBitmap();
            // generate works in the background and calls onGenerated on the main thread, so the
            // view changes below happen on the UI thread.
            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                public void onGenerated(Palette palette) {
                    int defaultPaletteColor = ContextCompat.getColor(context, android.R.color.transparent);
                    int color = palette.getDominantColor(defaultPaletteColor);
                    int r = Color.red(color);
                    int g = Color.green(color);
                    int b = Color.blue(color);
                    double y = (0.299*r + 0.587*g + 0.114*b) / 255;
                    double result = 1 - y;
                    if (result > 0.5) {
                        // Yellow background
                        holder.background.setBackgroundResource(R.drawable.sale_yellow_bg);
                        holder.dealIsGoneLabel.setTextColor(Color.BLACK);
                        holder.dailyDealLabel.setTextColor(Color.BLACK);
                        holder.remainingTime.setTextColor(Color.BLACK);
                        holder.divider.setBackgroundColor(Color.WHITE);
                        holder.saleTag.setTextColor(Color.WHITE);
                        holder.saleTag.setBackgroundResource(R.drawable.sale_tag_blue);
                    } else {
                        // Blue background
                        holder.background.setBackgroundResource(R.drawable.sale_blue_bg);
                        holder.dealIsGoneLabel.setTextColor(Color.WHITE);
                        holder.dailyDealLabel.setTextColor(Color.WHITE);
                        holder.remainingTime.setTextColor(Color.WHITE);
                        holder.divider.setBackgroundColor(ContextCompat.getColor(context, R.color.solriTra_orange));
                        holder.saleTag.setTextColor(Color.BLACK);
                        holder.saleTag.setBackgroundResource(R.drawable.sale_tag_yellow);
                    }
                    // Adds a span in the newly chosen text color across the whole sale text,
                    // because the struck-through price was built with a span in the color the tag
                    // had back then.
                    SpannableString originalPriceString = new SpannableString(holder.saleTag.getText());
                    originalPriceString.setSpan(new ForegroundColorSpan(holder.saleTag.getTextColors().getDefaultColor()), 0, originalPriceString.length(), 0);
                    holder.saleTag.setText(originalPriceString);
                    // Content is revealed only after the theme is applied, so the card is not
                    // shown with the previous colors.
                    holder.content.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
	        e.printStackTrace();
        }
    }

	/**
	 * Replaces the inner carousel's items with the fetched page and redraws it.
	 */
	void updateRegularUi(RegularViewHolder holder, GetSectionItemListResponse response) {
		holder.adapter.setDummy(false);
		holder.adapter.setSectionItemList(response.getSectionItemList());
		holder.adapter.notifyDataSetChanged();
	}

	/**
	 * Fills the phone featured card from the Section object itself: the localized title and
	 * description (each falling back to English), the item count through the books_count format,
	 * and the covers of the first three items. Tapping the card opens the section's list with the
	 * same sort and filter rules as the see-all button.
	 */
	void updateFeaturedUi(final FeaturedViewHolder holder, final Section section) {
		String sectionTitle = section.getTitle().get(Locale.getDefault().getLanguage());
		if (sectionTitle == null || sectionTitle.trim().equals("")) {
			sectionTitle = section.getTitle().get("en");
		}
		// Without a description map, the subtitle keeps whatever text the recycled view already
		// had.
		if (section.getDescription() != null) {
			String sectionDescription = section.getDescription().get(Locale.getDefault().getLanguage());
			if (sectionDescription == null || sectionDescription.trim().equals("")) {
				sectionDescription = section.getDescription().get("en");
			}
			holder.subtitle.setText(sectionDescription);
		}
		holder.title.setText(sectionTitle);
		holder.count.setText(String.format(context.getString(R.string.books_count), String.valueOf(section.getSectionItemList().size())));
		Glide.with(context.getApplicationContext())
                .load(section.getSectionItemList().get(0).getAudiobook().getCoverUrl().concat("&height=").concat(String.valueOf(480)))
                .placeholder(R.drawable.cfd8dc)
                .error(R.drawable.cfd8dc)
                .into(holder.cover1);
        Glide.with(context.getApplicationContext())
                .load(section.getSectionItemList().get(1).getAudiobook().getCoverUrl().concat("&height=").concat(String.valueOf(480)))
                .placeholder(R.drawable.cfd8dc)
                .error(R.drawable.cfd8dc)
                .into(holder.cover2);
        Glide.with(context.getApplicationContext())
                .load(section.getSectionItemList().get(2).getAudiobook().getCoverUrl().concat("&height=").concat(String.valueOf(480)))
                .placeholder(R.drawable.cfd8dc)
                .error(R.drawable.cfd8dc)
                .into(holder.cover3);
		final String _sectionTitle = sectionTitle;
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean filter = !(sectionsWithNoSeeAllSortFilter.contains(section.getId()));
				boolean sort = !(sectionsWithNoSeeAllSortFilter.contains(section.getId()));
				SortField sortField = defaultSortField;
				if (sectionsNewReleases.contains(section.getId())) {
					sortField = SortField.RELEASE_DATE;
				}
				CarouselResultsActivity_.intent(context).sortField(sortField).filter(filter).sort(sort).storeListing(true).sectionId(section.getId()).title(_sectionTitle).start();
			}
		});
	}

	/**
	 * Shows the audiobook at audiobookIndex with its details and purchase buttons, then sets every
	 * listener. Back and forward change the index and call this method again, which rebinds
	 * everything for the new book. The count shows the index plus one against the size; for
	 * example, index 0 of 5 items passes 1 and 5 to the x_of_y format.
	 */
	void updateTabletFeaturedUi(final TabletFeaturedViewHolder holder, final int sectionIndex, final Section section) {
        String sectionTitle = section.getTitle().get(Locale.getDefault().getLanguage());
        if (sectionTitle == null || sectionTitle.trim().equals("")) {
            sectionTitle = section.getTitle().get("en");
        }
        final Audiobook audiobook = section.getSectionItemList().get(audiobookIndex).getAudiobook();
        holder.title.setText(sectionTitle.toUpperCase());
        holder.count.setText(String.format(context.getString(R.string.x_of_y),  String.valueOf(audiobookIndex + 1), String.valueOf(section.getSectionItemList().size())));
        Glide.with(context.getApplicationContext())
                .load(audiobook.getCoverUrl().concat("&height=").concat(String.valueOf(480)))
                .placeholder(R.drawable.cfd8dc)
                .error(R.drawable.cfd8dc)
                .into(holder.cover);
        holder.audiobookTitle.setText(audiobook.getTitle());
        // Only the first author and the first narrator are shown. The strings go through
        // Html.fromHtml so the format resources can carry markup.
        holder.writtenBy.setText(Html.fromHtml(String.format(context.getString(R.string.written_by), audiobook.getAuthorList().get(0).getName())));
        holder.narratedBy.setText(Html.fromHtml(String.format(context.getString(R.string.narrated_by), audiobook.getNarratorList().get(0).getName())));
        holder.description.setText(Html.fromHtml(audiobook.getDescription()));

        // A library id on the audiobook marks it as owned. Owned books hide every purchase, sample
        // and wish-list button.
        boolean isOwned = !(audiobook.getLibraryAudiobookId() == null);
        Product productRetail = null;
        Product productCredit = null;
        if (!isOwned) {
            // Buttons for a book that is not owned: a trial subscriber with no credits sees
            // readyStartPlan, and with credits sees buyWithTrialCredit. A paid subscriber with no
            // credits sees getExtraCredit, and with credits sees buyWithCredit. With no cached
            // subscription, freeTrial is the only one of these shown.
            if (subscription != null) {
                if (subscription.isTrial()) {
                    if (creditsAvailable == 0) {
                        holder.readyStartPlan.setVisibility(View.VISIBLE);
                        holder.buyWithTrialCredit.setVisibility(View.GONE);
                    } else {
                        holder.buyWithTrialCredit.setVisibility(View.VISIBLE);
                    }
                    holder.getExtraCredit.setVisibility(View.GONE);
                    holder.buyWithCredit.setVisibility(View.GONE);
                } else {
                    // Hides all three first, then shows the one that fits the credit count.
                    holder.buyWithTrialCredit.setVisibility(View.GONE);
                    holder.buyWithCredit.setVisibility(View.GONE);
                    holder.getExtraCredit.setVisibility(View.GONE);
                    if (creditsAvailable == 0) {
                        holder.readyStartPlan.setVisibility(View.GONE);
                        holder.getExtraCredit.setVisibility(View.VISIBLE);
                        holder.buyWithTrialCredit.setVisibility(View.GONE);
                    } else {
                        holder.buyWithCredit.setVisibility(View.VISIBLE);
                    }
                }
                holder.freeTrial.setVisibility(View.GONE);
            } else {
                holder.freeTrial.setVisibility(View.VISIBLE);
                holder.readyStartPlan.setVisibility(View.GONE);
                holder.buyWithTrialCredit.setVisibility(View.GONE);
                holder.buyWithCredit.setVisibility(View.GONE);
                holder.getExtraCredit.setVisibility(View.GONE);
            }

            // The sample button appears only when the book has a sample URL; its click passes the
            // audiobook to playClickListener when one is set.
            if (audiobook.getProviderSampleUrl() != null) {
                holder.sample.setVisibility(View.VISIBLE);
            } else {
                holder.sample.setVisibility(View.GONE);
            }
            holder.addToWishList.setVisibility(View.VISIBLE);
            List<Product> productList = audiobook.getProductList();
            if(productList != null) {
                holder.buyNow.setVisibility(View.VISIBLE);
                // The last RETAIL product sets the buy label: the buy_for text, the currency
                // symbol, then the raw float, using the member price when a subscription is cached
                // (for example, 9.99f prints as 9.99 with no grouping). The last CREDIT product is
                // kept for the buyNow click.
                for (Product product : productList) {
                    if (product.getPurchaseType() == PurchaseType.RETAIL) {
                            productRetail = product;
                            holder.buyNow.setText(String.format("%s%s%s", context.getString(R.string.buy_for), Currency.getInstance(product.getCurrency().toString()).getSymbol(), String.valueOf(subscription != null ? product.getMemberPrice() : product.getNonMemberPrice())));
                    } else if (product.getPurchaseType() == PurchaseType.CREDIT) {
                            productCredit = product;
                    }
                }
            } else {
                holder.buyNow.setVisibility(View.GONE);
            }
            // Shows a filled icon when the book already has a wish-list item id and an outline
            // otherwise. The click handler reads the same field to choose between remove and add.
            if (audiobook.getWishListItemId() != null) {
                holder.addToWishList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wishlist_filled, 0, 0, 0);
            } else {
                holder.addToWishList.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wishlist_outline, 0, 0, 0);
            }
        } else {
            holder.freeTrial.setVisibility(View.GONE);
            holder.getExtraCredit.setVisibility(View.GONE);
            holder.readyStartPlan.setVisibility(View.GONE);
            holder.sample.setVisibility(View.GONE);
            holder.buyWithTrialCredit.setVisibility(View.GONE);
            holder.buyWithCredit.setVisibility(View.GONE);
            holder.buyNow.setVisibility(View.GONE);
            holder.addToWishList.setVisibility(View.GONE);
        }



        // On Lollipop and later the cover becomes a shared element for the transition into book
        // details; older versions start the same activity without options. The cast requires
        // context to be an Activity.
        View.OnClickListener bookDetailsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.cover.setTransitionName(context.getString(R.string.cover_transition_name));
                    Pair<View, String> coverPair = Pair.create((View) holder.cover, holder.cover.getTransitionName());
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, coverPair);
                    BookDetailActivity_.intent(context).audiobookId(audiobook.getCode()).storeListing(true).sectionIndex(sectionIndex).sectionType(section.getSectionType()).withOptions(options.toBundle()).start();
                } else {
                    BookDetailActivity_.intent(context).audiobookId(audiobook.getCode()).storeListing(true).sectionIndex(sectionIndex).sectionType(section.getSectionType()).start();
                }
            }
        };
        holder.audiobookTitle.setOnClickListener(bookDetailsListener);
        holder.writtenBy.setOnClickListener(bookDetailsListener);
        holder.narratedBy.setOnClickListener(bookDetailsListener);
        holder.description.setOnClickListener(bookDetailsListener);
        holder.cover.setOnClickListener(bookDetailsListener);

        // See-all visibility follows the same id list as the carousel rows.
        if (sectionsWithNoSeeAll.contains(section.getId())) {
            holder.seeAll.setVisibility(View.GONE);
        } else {
            holder.seeAll.setVisibility(View.VISIBLE);
        }

        final String _sectionTitle = sectionTitle;
        holder.seeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean filter = !(sectionsWithNoSeeAllSortFilter.contains(section.getId()));
                boolean sort = !(sectionsWithNoSeeAllSortFilter.contains(section.getId()));
                SortField sortField = defaultSortField;
                if (sectionsNewReleases.contains(section.getId())) {
                    sortField = SortField.RELEASE_DATE;
                }
                CarouselResultsActivity_.intent(context).sortField(sortField).filter(filter).sort(sort).storeListing(true).sectionId(section.getId()).title(_sectionTitle).start();
            }
        });
        holder.sample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playClickListener != null) {
                    playClickListener.onPlayClicked(audiobook);
                }
            }
        });
        // Sends a bare menu id through the int overload of the listener: remove when a wish-list
        // id exists, add otherwise.
        holder.addToWishList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int menuItemId = audiobook.getWishListItemId() != null ? R.id.remove_wishlist : R.id.add_wishlist;
                menuItemClickListener.onMenuItemClick(menuItemId, audiobook, section, sectionIndex);
            }
        });
        holder.getExtraCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyExtraCreditActivity_.intent(context).start();
            }
        });
        holder.readyStartPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlansActivity_.intent(context).updatePlan(true).start();
            }
        });
        // Both credit buttons open the same dialog and differ only in the trial flag. Books
        // outside the user's territory get a Snackbar instead.
        holder.buyWithCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audiobook.isAvailableInTerritory()) {
                    PurchaseAudiobookSubscriberWithCreditDialog_.builder().trial(false).sectionType(section.getSectionType()).sectionIndex(sectionIndex).audiobookTitle(audiobook.getTitle()).audiobookId(audiobook.getCode()).coverUrl(audiobook.getCoverUrl()).build().show(activity.getSupportFragmentManager(), "dialog_purchase_audiobook_subscriber_with_credit");
                } else {
                    Snackbar.make(activity.getWindow().findViewById(android.R.id.content), bookNotAvailableTerritory, Snackbar.LENGTH_LONG).show();
                }
            }
        });
        holder.buyWithTrialCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audiobook.isAvailableInTerritory()) {
                    PurchaseAudiobookSubscriberWithCreditDialog_.builder().trial(true).sectionType(section.getSectionType()).sectionIndex(sectionIndex).audiobookTitle(audiobook.getTitle()).audiobookId(audiobook.getCode()).coverUrl(audiobook.getCoverUrl()).build().show(activity.getSupportFragmentManager(), "dialog_purchase_audiobook_subscriber_with_credit");
                } else {
                    Snackbar.make(activity.getWindow().findViewById(android.R.id.content), bookNotAvailableTerritory, Snackbar.LENGTH_LONG).show();
                }
            }
        });
        // A stored user with a saved payment method goes straight to the trial; one without goes
        // to the payment form. With no stored user, the button opens sign-up in trial mode.
        holder.freeTrial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    if (user.isPaymentMethodSaved()) {
                        TrialWithPaymentInfoActivity_.intent(context).start();
                    } else {
                        TrialPaymentInfoActivity_.intent(context).start();
                    }
                } else {
                    SignUpActivity_.intent(context).aLaCarte(false).internalSign(true).trial(true).start();
                }
            }
        });
        // Final copies so the click handler can capture the products found above.
        final Product productCredit_ = productCredit;
        final Product productRetail_ = productRetail;
        // Territory is checked first in both branches. Subscribers get the with-money dialog only
        // when they have credits and a CREDIT product exists, and the no-credit dialog otherwise,
        // both at the member price. Non-subscribers get a dialog with the non-member price plus
        // the member price.
        holder.buyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subscription != null) {
                    if (audiobook.isAvailableInTerritory()) {
                        if (creditsAvailable != 0 && productCredit_ != null) {
                            PurchaseAudiobookSubscriberWithMoneyDialog_.builder().sectionType(section.getSectionType()).sectionIndex(sectionIndex).audiobookTitle(audiobook.getTitle()).audiobookId(audiobook.getCode()).price(productRetail_.getMemberPrice()).currency(productRetail_.getCurrency()).coverUrl(audiobook.getCoverUrl()).build().show(activity.getSupportFragmentManager(), "dialog_purchase_audiobook_subscriber_with_money");
                        } else {
                            PurchaseAudiobookSubscriberNoCreditDialog_.builder().sectionType(section.getSectionType()).sectionIndex(sectionIndex).audiobookTitle(audiobook.getTitle()).audiobookId(audiobook.getCode()).price(productRetail_.getMemberPrice()).currency(productRetail_.getCurrency()).coverUrl(audiobook.getCoverUrl()).build().show(activity.getSupportFragmentManager(), "dialog_purchase_audiobook_subscriber_no_credit");
                        }
                    } else {
                        Snackbar.make(activity.getWindow().findViewById(android.R.id.content), bookNotAvailableTerritory, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    if (audiobook.isAvailableInTerritory()) {
                        PurchaseAudiobookNoSubscriberDialog_.builder().sectionType(section.getSectionType()).sectionIndex(sectionIndex).audiobookTitle(audiobook.getTitle()).audiobookId(audiobook.getCode()).price(productRetail_.getNonMemberPrice()).memberPrice(productRetail_.getMemberPrice()).currency(productRetail_.getCurrency()).coverUrl(audiobook.getCoverUrl()).build().show(activity.getSupportFragmentManager(), "dialog_purchase_audiobook_no_subscriber");
                    } else {
                        Snackbar.make(activity.getWindow().findViewById(android.R.id.content), bookNotAvailableTerritory, Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
        // The checks keep audiobookIndex inside the list: back stops at 0 and forward at size - 1.
        // For example, with 4 items, forward at index 3 does nothing.
        holder.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audiobookIndex > 0) {
                    audiobookIndex--;
                    updateTabletFeaturedUi(holder, sectionIndex, section);
                }
            }
        });
        holder.forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audiobookIndex + 1 < section.getSectionItemList().size()) {
                    audiobookIndex++;
                    updateTabletFeaturedUi(holder, sectionIndex, section);
                }
            }
        });
    }

	/**
	 * Draws the end cap from the Section, not from the fetched response: the background image, the
	 * localized title with English fallback, the description in the device language only, and
	 * covers for up to three items. Tapping the row opens the section's list.
	 */
	void updateRotatingUi(RotatingViewHolder holder, GetSectionItemListResponse response, final Section section) {
		Glide.with(context.getApplicationContext())
                .load(section.getBackgroundUrl().concat("&height=").concat(String.valueOf(480)))
                .placeholder(R.drawable.cfd8dc)
                .error(R.drawable.cfd8dc)
                .into(holder.background);
		String sectionTitle = section.getTitle().get(Locale.getDefault().getLanguage());
		if (sectionTitle == null || sectionTitle.trim().equals("")) {
			sectionTitle = section.getTitle().get("en");
		}
		holder.title.setText(sectionTitle);
		holder.description.setText(section.getDescription().get(Locale.getDefault().getLanguage()));
		final String _sectionTitle = sectionTitle;
		holder.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean filter = !(sectionsWithNoSeeAllSortFilter.contains(section.getId()));
				boolean sort = !(sectionsWithNoSeeAllSortFilter.contains(section.getId()));
				SortField sortField = defaultSortField;
				if (sectionsNewReleases.contains(section.getId())) {
					sortField = SortField.RELEASE_DATE;
				}
				CarouselResultsActivity_.intent(context).sortField(sortField).filter(filter).sort(sort).storeListing(true).sectionId(section.getId()).title(_sectionTitle).start();
			}
		});
		List<SectionItem> sectionItemList = section.getSectionItemList();
		// Caps the cover count at three; for example, 5 items draw 3 covers and 2 items draw 2.
		// Covers are only made visible here, never hidden, so an unused slot stays as the layout
		// or an earlier bind left it.
		int size = sectionItemList.size() > STATIC_END_CAP_MAX_SIZE ? STATIC_END_CAP_MAX_SIZE : sectionItemList.size();
		for (int i = 0; i < size; i++) {
			SectionItem sectionItem = sectionItemList.get(i);
            holder.covers[i].setVisibility(View.VISIBLE);
            Glide.with(context.getApplicationContext())
                    .load(sectionItem.getAudiobook().getCoverUrl().concat("&height=").concat(String.valueOf(480)))
                    .placeholder(R.drawable.cfd8dc)
                    .error(R.drawable.cfd8dc)
                    .into(holder.covers[i]);
		}
	}

	/**
	 * Affects only rows bound and see-all clicks made afterwards, since both read the field at
	 * that moment.
	 */
	public void setDefaultSortField(SortField defaultSortField) {
		this.defaultSortField = defaultSortField;
	}

	/**
	 * Replaces the section and rebinds that row, which fetches its items again.
	 */
	public void updateSection(int adapterPosition, Section section) {
		sectionList.set(adapterPosition, section);
		notifyItemChanged(adapterPosition);
	}

	/**
	 * Rebinds only the first ROTATING_END_CAP row; the rebind fetches its data again and rebuilds
	 * the featured card.
	 */
	public void refreshRotatingEndCap() {
		if (sectionList != null) {
			for (int i = 0; i < sectionList.size(); i++) {
				if (sectionList.get(i).getSectionType() == SectionType.ROTATING_END_CAP) {
					notifyItemChanged(i);
					break;
				}
			}
		}
	}

	/**
	 * The adapter is not notified here, so the view changes only on the next notify call.
	 */
	public void setSectionList(List<Section> sectionList) {
		this.sectionList = sectionList;
	}

	public void setLayout(BottomSheetLayout layout) {
		this.layout = layout;
	}

	public void setMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	public void setPlayClickListener(BookCardAdapter.OnPlayClickListener listener) {
		this.playClickListener = listener;
	}

	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}

	/**
	 * Indexes bookCardAdapters by bind order, not by row. The entry can be null for non-carousel
	 * rows, and an index past the end throws IndexOutOfBoundsException.
	 */
	public BookCardAdapter getBookCardAdapterAt(Integer sectionIndex) {
		return bookCardAdapters.get(sectionIndex);
	}

	/**
	 * Returns the first non-null adapter whose stored section index matches, or null if none does.
	 * Unlike getBookCardAdapterAt, it does not depend on bind order.
	 */
	public BookCardAdapter getBookCardAdapterForSectionIndex(int sectionIndex) {
		for (BookCardAdapter adapter : bookCardAdapters) {
			if (adapter != null && adapter.getSectionIndex() == sectionIndex) {
				return adapter;
			}
		}
		return null;
	}

	/**
	 * Marks the audiobook as owned by copying the library code into its library id, then lets
	 * every carousel adapter update its cards. The same audiobook object is set on each pass
	 * through the loop.
	 */
	public void updateDownloadState(LibraryAudiobook libraryAudiobook) {
		for (int index = 0; index < bookCardAdapters.size(); index++) {
			BookCardAdapter bookCardAdapter = bookCardAdapters.get(index);
			if (bookCardAdapter != null) {
				Audiobook audiobook = libraryAudiobook.getAudiobook();
				audiobook.setLibraryAudiobookId(libraryAudiobook.getCode());
				bookCardAdapter.updateLibraryItemChanged(audiobook);
			}
		}
	}

	/**
	 * Loads the user and subscription on the first call, and again on later calls while they are
	 * still null. It then pushes the new count to every carousel adapter. Tablet buttons chosen at
	 * an earlier bind stay until that row is rebound.
	 */
	public void setCreditsAvailable(int creditsAvailable) {
		this.creditsAvailable = creditsAvailable;
		if (user == null) {
            user = libraryDAO.getUser();
        }
        if (subscription == null) {
            loadSubscription();
        }
		for (int i = 0; i < bookCardAdapters.size(); i++) {
			BookCardAdapter bookCardAdapter = bookCardAdapters.get(i);
			if (bookCardAdapter != null) {
				bookCardAdapter.setCreditsAvailable(creditsAvailable);
			}
		}
	}

    /**
     * Caches the subscription only when the call succeeds and the status is ACTIVE; any other
     * result leaves the field as it was.
     */
    void loadSubscription() {
        GetSubscriptionDetailsResponse subscriptionResponse = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
        if (subscriptionResponse != null && subscriptionResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
            Subscription subscription = subscriptionResponse.getSubscription();
            if (subscription != null && subscription.getStatus() == SubscriptionStatus.ACTIVE) {
                this.subscription = subscription;
            }
        } else if (subscriptionResponse != null && subscriptionResponse.getResponseText() != ResponseText.SUBSCRIPTION_NOT_FOUND) {
            if(subscriptionResponse.getResponseText() == ResponseText.NO_SESSION) {
                ResponseText responseText = subscriptionResponse.getResponseText();
            }
        }
    }

	/**
	 * Each carousel row owns one BookCardAdapter in a horizontal list; onBindViewHolder later
	 * gives it its listeners and section index.
	 */
	public static class RegularViewHolder extends RecyclerView.ViewHolder {
        private BookCardAdapter adapter;
        private Context context;

		public final TextView name;
		public final Button more;
		public final RecyclerView elements;

		public RegularViewHolder(Context c, View itemView, BottomSheetLayout layout, LibraryDAO libraryDAO) {
			super(itemView);
            context = c;
			name = (TextView) itemView.findViewById(R.id.name);
			more = (Button) itemView.findViewById(R.id.more);
			elements = (RecyclerView) itemView.findViewById(R.id.elements);
			// Nested scrolling is off so the inner horizontal list does not take part in nested
			// scrolling with the vertical browse list.
			elements.setNestedScrollingEnabled(false);
			adapter = new BookCardAdapter(context, layout, new ArrayList<>());
            adapter.setLibraryDAO(libraryDAO);
			elements.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
			elements.setAdapter(adapter);
		}
	}

	/**
	 * Auto-advances the showcase every 6 s, starting 6 s after the row is attached, and wraps after
	 * the last item. Example with 3 items: 1, 2, 0, 1 and so on.
	 */
	public static class ShowcaseViewHolder extends RecyclerView.ViewHolder {
        private BrowseShowcaseAdapter adapter;
        private Context context;
        /**
         * Index the showcase last scrolled to; it is read and written from the timer thread.
         */
        private int position = 0;

		public final RecyclerView elements;

		public ShowcaseViewHolder(final Context c, View itemView) {
			super(itemView);
            context = c;
			elements = (RecyclerView) itemView.findViewById(R.id.elements);
			elements.setNestedScrollingEnabled(false);
			adapter = new BrowseShowcaseAdapter(context, true);
            elements.setLayoutManager(new SmoothLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
			elements.setAdapter(adapter);
			// The timer runs while the row is in a window, ends when it is detached, as when the
			// screen closes, and starts again when it is attached. Scrolls go to the UI thread.
			elements.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				private Timer timer;

				@Override
				public void onViewAttachedToWindow(View view) {
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// Nothing scrolls while the attached adapter is empty.
							if (elements.getAdapter().getItemCount() > 0) {
								if (position + 1 >= adapter.getItemCount()) {
									// Set to -1 so the pre-increment below yields 0 and the
									// showcase returns to the first item.
									position = -1;
								}
								final int next = ++position;
								elements.post(() -> elements.smoothScrollToPosition(next));
							}
						}
					}, 6000, 6000);
				}

				@Override
				public void onViewDetachedFromWindow(View view) {
					timer.cancel();
				}
			});
		}
	}

	/**
	 * Phone layout of the featured card: title, subtitle, count and three cover slots filled from
	 * the first three section items.
	 */
	public static class FeaturedViewHolder extends RecyclerView.ViewHolder {
		public final View container;
		public final TextView title;
        public final TextView subtitle;
		public final TextView count;
		public final ImageView cover1;
		public final ImageView cover2;
		public final ImageView cover3;

		public FeaturedViewHolder(View container) {
			super(container);
			this.container = container;
			title = (TextView) container.findViewById(R.id.title);
            subtitle = (TextView) container.findViewById(R.id.subtitle);
			count = (TextView) container.findViewById(R.id.count);
			cover1 = (ImageView) container.findViewById(R.id.cover_1);
			cover2 = (ImageView) container.findViewById(R.id.cover_2);
			cover3 = (ImageView) container.findViewById(R.id.cover_3);
		}
	}

	/**
	 * Tablet layout: one audiobook at a time, with back and forward buttons and every purchase
	 * button; updateTabletFeaturedUi decides which buttons are visible.
	 */
	public static class TabletFeaturedViewHolder extends RecyclerView.ViewHolder {
		public final View container;
		public final TextView title;
		public final TextView count;
		public final Button seeAll;
        public final Button sample;
		public final Button addToWishList;
		public final AppCompatButton freeTrial;
        public final AppCompatButton buyWithTrialCredit;
        public final AppCompatButton buyWithCredit;
        public final AppCompatButton readyStartPlan;
        public final AppCompatButton getExtraCredit;
        public final Button buyNow;
        public final ImageButton back;
        public final ImageButton forward;
		public final ImageView cover;
		public final TextView audiobookTitle;
		public final TextView writtenBy;
		public final TextView narratedBy;
		public final TextView description;

		public TabletFeaturedViewHolder(View container) {
			super(container);
			this.container = container;
			title = (TextView) container.findViewById(R.id.title);
			count = (TextView) container.findViewById(R.id.count);
			seeAll = (Button) container.findViewById(R.id.see_all);
            sample = (Button) container.findViewById(R.id.sample);
			addToWishList = (Button) container.findViewById(R.id.add_wishlist);
			freeTrial = (AppCompatButton) container.findViewById(R.id.join_get_free_with_trial);
            buyWithTrialCredit = (AppCompatButton) container.findViewById(R.id.buy_with_trial_credit);
            buyWithCredit = (AppCompatButton) container.findViewById(R.id.buy_with_credit);
            readyStartPlan = (AppCompatButton) container.findViewById(R.id.ready_start_plan);
            getExtraCredit = (AppCompatButton) container.findViewById(R.id.get_extra_credit);
            buyNow = (Button) container.findViewById(R.id.buy_now);
            back = (ImageButton) container.findViewById(R.id.back);
            forward = (ImageButton) container.findViewById(R.id.forward);
			cover = (ImageView) container.findViewById(R.id.cover);
			audiobookTitle = (TextView) container.findViewById(R.id.audiobook_title);
			writtenBy = (TextView) container.findViewById(R.id.written_by);
			narratedBy = (TextView) container.findViewById(R.id.narrated_by);
			description = (TextView) container.findViewById(R.id.description);
		}
	}

	public static class DailyDealViewHolder extends RecyclerView.ViewHolder {
        /**
         * content is made visible only once the cover load fails or the palette theme has been
         * applied.
         */
        public View content;
        public View background;
        public ImageView cover;
        public TextView saleTag;
        public View divider;
        public TextView dailyDealLabel;
        public TextView remainingTime;
        public TextView dealIsGoneLabel;
        public TextView bookTitle;
        public TextView bookAuthor;
        public Button buyNow;
        public View view;

        public DailyDealViewHolder(View container) {
			super(container);
			this.view = container;
			this.content = container.findViewById(R.id.content);
			this.background = container.findViewById(R.id.background);
			this.cover = container.findViewById(R.id.cover);
			this.saleTag = container.findViewById(R.id.sale_tag);
			this.divider = container.findViewById(R.id.divider);
			this.dailyDealLabel = container.findViewById(R.id.daily_deal);
			this.remainingTime = container.findViewById(R.id.remaining_time);
			this.dealIsGoneLabel = container.findViewById(R.id.deal_is_gone);
			this.bookTitle = container.findViewById(R.id.book_title);
			this.bookAuthor = container.findViewById(R.id.book_author);
			this.buyNow = container.findViewById(R.id.buy_now);
		}
	}

	public static class RotatingViewHolder extends RecyclerView.ViewHolder {
		public final View view;
		public final ImageView background;
		public final TextView title;
		public final TextView description;
		public final ImageView cover1;
		public final ImageView cover2;
		public final ImageView cover3;
		/**
		 * The three covers as an array, so updateRotatingUi can fill them by index.
		 */
		public final ImageView[] covers;

		public RotatingViewHolder(View itemView) {
			super(itemView);
			view = itemView;
			background = (ImageView) itemView.findViewById(R.id.background);
			title = (TextView) itemView.findViewById(R.id.title);
			description = (TextView) itemView.findViewById(R.id.description);
			cover1 = (ImageView) itemView.findViewById(R.id.cover_1);
			cover2 = (ImageView) itemView.findViewById(R.id.cover_2);
			cover3 = (ImageView) itemView.findViewById(R.id.cover_3);
			covers = new ImageView[]{cover1, cover2, cover3};
		}
	}

	/**
	 * Receives card menu clicks from carousel rows with their MenuItem, and wish-list clicks from
	 * the tablet card with a bare menu id; both calls also carry the section and its row position.
	 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item, Object obj, Section section, Integer position);
		boolean onMenuItemClick(int menuItemId, Object obj, Section section, Integer position);
	}
}
