/*
 * Shows audiobooks as cover cards in a RecyclerView, with an optional first row of filter
 * spinners, sort spinners and checkboxes. Items come from one of three lists: audiobooks, wish
 * list items or section items, checked in that order, and the first non-empty one is used.
 * getItemCount, getItemViewType and onBindViewHolder all shift data indexes by one whenever filter
 * or sort is set, to make room for that header row. In dummy mode the cards are unbound
 * placeholders. Each card's overflow button or long press builds a menu from the item's library,
 * download and wish list state, shown as a popup on tablets or in a bottom sheet on phones. Menu
 * choices go first to the external menu listener and then to onMenuItemClick.
 */
package com.solritra.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.controller.enumeration.SectionType;
import com.solritra.controller.model.SectionItem;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.WishListItem;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.Utils;
import com.solritra.view.activity.BookDetailActivity_;
import com.solritra.view.dialog.RateAndReviewDialog_;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter and sort flags, the dummy flag and the three candidate lists together decide the row
 * count and what each row shows. Setters change this state without notifying the RecyclerView, so
 * callers must trigger a refresh themselves after changing lists or flags.
 */
public class BookCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Spinner positions used as sort indexes. Only MOST_POPULAR_SORT_INDEX is read here, as the
	 * starting defaultSortIndex.
	 */
	public static final int TITLE_SORT_INDEX = 0;
	public static final int MOST_POPULAR_SORT_INDEX = 1;
	public static final int MOST_POPULAR_THIS_WEEK_SORT_INDEX = 2;
	public static final int RELEASE_DATE_SORT_INDEX = 5;
	/**
	 * Card sizes in dp, used by the section-list constructor: 150 by 480 on phones and 180 by 240
	 * on tablets. DEFAULT_HEIGHT also goes into the cover image request.
	 */
	public static final int DEFAULT_WIDTH = 150;
	public static final int DEFAULT_WIDTH_TABLET = 180;
	public static final int DEFAULT_HEIGHT = 480;
	public static final int DEFAULT_HEIGHT_TABLET = 240;
	public static final int DEFAULT_MARGIN = 5;

	private final Context context;
	/**
	 * Only one of these three lists feeds the rows: the first that is non-null and non-empty, in
	 * field order. Constructors overwrite these initial empty lists with whatever is passed in,
	 * which may be null.
	 */
	private List<Audiobook> audiobooks = new ArrayList<>();
	private List<SectionItem> sectionItemList = new ArrayList<>();
	private List<WishListItem> wishListItems = new ArrayList<>();
	private FilterAndSortListener filterAndSortListener;
	private LocalyticsReporter localyticsReporter;
	private OnPlayClickListener playClickListener;
	private OnMenuItemClickListener menuItemClickListener;
	/**
	 * Bottom sheet host for the phone menu. It is needed whenever a phone user opens a card menu.
	 */
	private BottomSheetLayout layout;
	private boolean storeListing;
	/**
	 * While true, getItemCount reports dummyCount and binding leaves every card untouched, so the
	 * layout's placeholder views stay visible.
	 */
	private boolean dummy;
	private int dummyCount = 10;
	/**
	 * Either flag on reserves adapter position 0 for the filter and sort header.
	 */
	private boolean filter;
	private boolean sort;
	private NameSpinnerAdapter filterArrayAdapter;
	private NameSpinnerAdapter sortArrayAdapter;
	private boolean filterByFree = false;
	private boolean filterByCredit = false;
	private boolean filterByOnSale;
	private boolean showOnSaleFilter = true;
	private boolean showFilterByFreeAndCredit = true;
	private List sortList;
	private List filterList;
	/**
	 * Despite the names, these values are passed to applyDimension as dp. Zero in either one means
	 * the card's own layout size is kept.
	 */
	private int widthInPx;
	private int heightInPx;
	private int defaultSortIndex = MOST_POPULAR_SORT_INDEX;
	private int defaultFilterIndex = 0;
	/**
	 * Needed during binding when an audiobook has no in-memory author or narrator list, and for
	 * every library-state menu lookup.
	 */
	private LibraryDAO libraryDAO;
	private SectionType sectionType;
	private int sectionIndex;
	private int creditsAvailable;
	private boolean useWhiteDropDownArrow;

	/**
	 * Plain audiobook list: no header and no fixed card size.
	 */
	public BookCardAdapter(Context context, BottomSheetLayout layout, List<Audiobook> audiobooks,
						   boolean storeListing) {
		this(context, layout, false, false, audiobooks, storeListing);
	}

	/**
	 * Wish list rows with sort set to true, so position 0 is the header and wish list items start
	 * at position 1.
	 */
	public BookCardAdapter(Context context, BottomSheetLayout layout, List<WishListItem> wishListItems,
						   boolean storeListing, boolean dummy) {
		this(context, layout, false, true, 0, 0, null, wishListItems, null, storeListing, dummy);
	}

	/**
	 * Section list in store mode. It starts in dummy mode, so placeholders show until
	 * setDummy(false) is called and the adapter is refreshed. On tablets isTablet chooses 180 by
	 * 240, and on phones 150 by 480.
	 */
	public BookCardAdapter(Context context, BottomSheetLayout layout, List<SectionItem> sectionItemList) {
		this(context, layout, false, false,
				context.getResources().getBoolean(R.bool.isTablet) ? DEFAULT_WIDTH_TABLET : DEFAULT_WIDTH,
				context.getResources().getBoolean(R.bool.isTablet) ? DEFAULT_HEIGHT_TABLET : DEFAULT_HEIGHT,
				null, null, sectionItemList, true, true);
	}

	public BookCardAdapter(Context context, BottomSheetLayout layout, boolean filter, boolean sort,
						   List<Audiobook> audiobooks, boolean storeListing) {
		this(context, layout, filter, sort,
				0, 0, audiobooks, null, null, storeListing, false);
	}

	public BookCardAdapter(Context context, BottomSheetLayout layout, boolean filter, boolean sort,
						   List<Audiobook> audiobooks, boolean storeListing, boolean dummy) {
		this(context, layout, filter, sort,
				0, 0, audiobooks, null, null, storeListing, dummy);
	}

	public BookCardAdapter(Context context, BottomSheetLayout layout, int widthInPx, int heightInPx,
						   List<Audiobook> audiobooks, boolean storeListing) {
		this(context, layout, false, false,
				widthInPx, heightInPx, audiobooks, null, null, storeListing, false);
	}

	public BookCardAdapter(Context context, BottomSheetLayout layout, int widthInPx, int heightInPx,
						   List<Audiobook> audiobooks, boolean storeListing, boolean dummy) {
		this(context, layout, false, false,
				widthInPx, heightInPx, audiobooks, null, null, storeListing, dummy);
	}

	/**
	 * Placeholder adapter with a fixed card size and no bottom sheet.
	 */
	public BookCardAdapter(Context context, int widthInPx, int heightInPx, boolean dummy) {
		this(context, null, false, false,
				widthInPx, heightInPx, null, null, null, false, dummy);
	}

	/**
	 * Placeholder-only adapter. dummyCount is set after delegation because the main constructor
	 * does not take a count.
	 */
	public BookCardAdapter(Context context, boolean dummy, int dummyCount) {
		this(context, null, false, false,
				0, 0, null, null, null, false, dummy);
		this.dummyCount = dummyCount;
	}

	/**
	 * Every other constructor ends here. The lists are kept as the same objects that were passed
	 * in, so later removals and updates change the caller's lists too.
	 */
	public BookCardAdapter(Context context, BottomSheetLayout layout, boolean filter, boolean sort,
						   int widthInPx, int heightInPx, List<Audiobook> audiobooks, List<WishListItem> wishListItems,
						   List<SectionItem> sectionItemList, boolean storeListing, boolean dummy) {
		this.context = context;
		this.layout = layout;
		this.filter = filter;
		this.sort = sort;
		this.widthInPx = widthInPx;
		this.heightInPx = heightInPx;
		this.audiobooks = audiobooks;
		this.wishListItems = wishListItems;
		this.sectionItemList = sectionItemList;
		this.storeListing = storeListing;
		this.dummy = dummy;
	}

	/**
	 * Builds the view for view type 0 (header) or 1 (book card). Any other view type returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch(viewType) {
			case 0: {
				View view = LayoutInflater.from(context).inflate(R.layout.list_item_filter_sort, parent, false);
				return new FilterSortViewHolder(context, view, useWhiteDropDownArrow);
			}
			case 1: {
				View view = LayoutInflater.from(context).inflate(R.layout.list_item_book, parent, false);
				final CardView card = (CardView) view.findViewById(R.id.card_view);
				// With a fixed size, the card's width, height and 5 dp margins are converted to
				// pixels. The cover is made a square whose side is the card width. For example,
				// widthInPx 150 on a display with density 2 gives a 300 by 300 pixel cover.
				if (widthInPx != 0 && heightInPx != 0) {
					RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) card.getLayoutParams();
					layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							heightInPx,
							context.getResources().getDisplayMetrics());
					layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							widthInPx,
							context.getResources().getDisplayMetrics());
					int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							DEFAULT_MARGIN,
							context.getResources().getDisplayMetrics());
					layoutParams.setMargins(margin, margin, margin, margin);
					ImageView cover = (ImageView) card.findViewById(R.id.cover);
					cover.setLayoutParams(new RelativeLayout.LayoutParams(
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
									widthInPx,
									context.getResources().getDisplayMetrics()),
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
									widthInPx,
									context.getResources().getDisplayMetrics())
					));
					cover.setAdjustViewBounds(true);
				} else {
					// With no fixed size, the card's width is not known until layout runs. The
					// listener waits for the first layout, makes the cover a square of that
					// measured width, and then removes itself so the resize happens only once per
					// card.
					card.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							ImageView cover = (ImageView) card.findViewById(R.id.cover);
							cover.setLayoutParams(new RelativeLayout.LayoutParams(card.getWidth(), card.getWidth()));
							cover.setAdjustViewBounds(true);
							card.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
				}
				return new SimpleViewHolder(context, view);
			}
		}
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 can be the header, and only when a header is enabled and the adapter is
		// not showing placeholders. In dummy mode every row is a card.
		if ((filter || sort) && position == 0 && !dummy) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Binds a card or the header. In dummy mode nothing is bound.
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (!dummy) {
			if (holder instanceof SimpleViewHolder) {
				final Audiobook audiobook;
				final WishListItem wishListItem;
				// Uses the same list priority as getItemCount. The header offset turns adapter
				// position p into list index p - 1. For example, with sort on, position 3 reads
				// wishListItems.get(2).
				if (audiobooks != null && !audiobooks.isEmpty()) {
					audiobook = audiobooks.get((filter || sort) ? position - 1 : position);
					wishListItem = null;
				} else if (wishListItems != null && !wishListItems.isEmpty()) {
					wishListItem = wishListItems.get((filter || sort) ? position - 1 : position);
					audiobook = wishListItem.getAudiobook();
				} else if (sectionItemList != null && !sectionItemList.isEmpty()) {
					audiobook = sectionItemList.get((filter || sort) ? position - 1 : position).getAudiobook();
					wishListItem = null;
				} else {
					audiobook = null;
					wishListItem = null;
				}

				// Fonts and animations are applied again on every bind because recycled holders
				// may carry state from an earlier item.
				final SimpleViewHolder view = (SimpleViewHolder) holder;
				Utils.setFont(view.title, "Roboto-Medium.ttf");
				Utils.setFont(view.author, "MaisonNeue-Book.otf");

				// The real title and author fade in while the placeholder text views fade out.
				// Both views in each pair share one loaded Animation instance.
				view.title.clearAnimation();
				view.author.clearAnimation();
				Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				view.title.startAnimation(fadeInAnimation);
				view.author.startAnimation(fadeInAnimation);
				view.title.setVisibility(View.VISIBLE);
				view.author.setVisibility(View.VISIBLE);

				view.titleDummy.clearAnimation();
				view.authorDummy.clearAnimation();
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
				view.titleDummy.startAnimation(fadeOutAnimation);
				view.authorDummy.startAnimation(fadeOutAnimation);
				view.titleDummy.setVisibility(View.GONE);
				view.authorDummy.setVisibility(View.GONE);

				// audiobook must be non-null here. The final else above only leaves it null when
				// every list is empty, and getItemCount then has no card rows to bind.
				view.title.setText(audiobook.getTitle());

				String authorName = "";
				// In-memory author list first. Otherwise the first author linked to this audiobook
				// id in the database is used. If neither source finds an author, the text view
				// keeps whatever text it already had.
				if (audiobook.getAuthorList() != null && !audiobook.getAuthorList().isEmpty()) {
					authorName = audiobook.getAuthorList().get(0).getName();
					view.author.setText(authorName);
				} else if (audiobook.getId() != null) {
					List<AuthorAudiobook> authorAudiobooks = libraryDAO.getAll(AuthorAudiobook.class, "audiobook", audiobook.getId());
					if (!authorAudiobooks.isEmpty()) {
						authorName = authorAudiobooks.get(0).getAuthor().getName();
						view.author.setText(authorName);
					}
				}

				// first narrator that is not the "Not Yet Available" placeholder
				String narratorName = "";
				// The in-memory branch takes the first narrator as is. The placeholder name is
				// only skipped in the database branch below.
				if (audiobook.getNarratorList() != null && !audiobook.getNarratorList().isEmpty())
					narratorName = audiobook.getNarratorList().get(0).getName();
				else if (audiobook.getId() != null) {
					List<NarratorAudiobook> narratorAudiobooks = libraryDAO.getAll(NarratorAudiobook.class, "audiobook", audiobook.getId());
					if (!narratorAudiobooks.isEmpty()) {
						for (NarratorAudiobook na : narratorAudiobooks) {
							String name = na.getNarrator().getName();
							if (!name.equalsIgnoreCase("Not Yet Available")) {
								narratorName = name;
								break;
							}
						}
					}
				}

				// Covers load through the application context. The height parameter is appended
				// with "&", so the URL is expected to carry a query string already. The same
				// drawable is used for both the placeholder and the error image.
				String coverUrl = audiobook.getCoverUrl();
				if (coverUrl != null) {
					Glide.with(context.getApplicationContext())
							.load(coverUrl + "&height=" + DEFAULT_HEIGHT)
							.error(R.drawable.cfd8dc)
							.placeholder(R.drawable.cfd8dc)
							.into(view.cover);
				}
				// Opens book details by audiobook code, passing along the store flag and section
				// context.
				view.card.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shared-element transitions need API 21 or later. The cast requires the
						// context to be an Activity.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							view.cover.setTransitionName(context.getString(R.string.cover_transition_name));
							Pair<View, String> pair = Pair.create((View)view.cover, view.cover.getTransitionName());
							ActivityOptionsCompat transitionActivityOptions =
									ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)context,
									pair);

							BookDetailActivity_.intent(context).audiobookId(audiobook.getCode())
									.storeListing(storeListing)
									.sectionIndex(sectionIndex)
									.sectionType(sectionType)
									.withOptions(transitionActivityOptions.toBundle()).start();
						} else {
							BookDetailActivity_.intent(context).audiobookId(audiobook.getCode())
									.storeListing(storeListing)
									.sectionIndex(sectionIndex)
									.sectionType(sectionType).start();
						}

						// The card tap is reported with only the audiobook and no other search
						// details.
						if (localyticsReporter != null)
							localyticsReporter.reportSearchSelect(audiobook, null, null, null);
					}
				});

				// Copies into final locals so the menu callbacks below can capture the resolved
				// author and narrator names.
				final String finalAuthorName = authorName;
				final String finalNarratorName = narratorName;
				// One listener serves both the overflow button and a long press on the card. It
				// builds a fresh menu on each open, so the menu reflects the current state.
				final View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Both a PopupMenu and a MenuSheetView are created and inflated on every
						// open. menuToUse points at the one that will be shown, so visibility
						// changes below only affect that menu.
						final PopupMenu menu = new PopupMenu(context, view.more);

						final MenuSheetView menuSheetView =
								new MenuSheetView(context, MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										// The sheet is dismissed before the action runs, so any
										// screen the action opens is not covered by the sheet.
										if (layout.isSheetShowing())
											layout.dismissSheet();

										// Whenever a wish list is attached, the callback receives
										// the wish list item, which is null for rows drawn from
										// another list. Otherwise it receives the audiobook.
										Object object = wishListItems != null ? wishListItem : audiobook;
										return BookCardAdapter.this.onMenuItemClick(item, object, audiobook, view, finalAuthorName, finalNarratorName);
									}
								});

						final Menu menuToUse;
						if (context.getResources().getBoolean(R.bool.isTablet)) {
							menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									Object object = wishListItems != null ? wishListItem : audiobook;
									return BookCardAdapter.this.onMenuItemClick(item, object, audiobook, view, finalAuthorName, finalNarratorName);
								}
							});
							menuToUse = menu.getMenu();
						} else {
							menuToUse = menuSheetView.getMenu();
						}

						// Menu choice: a wish list row shows the store menu with remove visible. A
						// store book not in the library shows the store menu, with add or remove
						// picked by whether it already has a wish list id. Every other case shows
						// the audiobook menu, driven by the book's library record.
						if (wishListItem != null) {
							menuSheetView.inflateMenu(R.menu.long_press_store);
							menu.inflate(R.menu.long_press_store);
							menuToUse.findItem(R.id.add_wishlist).setVisible(false);
							menuToUse.findItem(R.id.remove_wishlist).setVisible(true);

						} else if (audiobook.getLibraryAudiobookId() == null && storeListing) {
							if (audiobook.getWishListItemId() != null) {
								menuSheetView.inflateMenu(R.menu.long_press_store);
								menu.inflate(R.menu.long_press_store);
								menuToUse.findItem(R.id.add_wishlist).setVisible(false);
								menuToUse.findItem(R.id.remove_wishlist).setVisible(true);
							} else {
								menuSheetView.inflateMenu(R.menu.long_press_store);
								menu.inflate(R.menu.long_press_store);
								menuToUse.findItem(R.id.add_wishlist).setVisible(true);
								menuToUse.findItem(R.id.remove_wishlist).setVisible(false);
							}

						} else {
							// Store rows carry their own ids, so the local audiobook is found by
							// code, and -1 stands for not found. Library rows already hold the
							// local id.
							long audiobookId;
							if (storeListing) {
								Audiobook a = libraryDAO.get(Audiobook.class, "code", audiobook.getCode());
								audiobookId = (a != null) ? a.getId() : -1;
							} else
								audiobookId = audiobook.getId();

							LibraryAudiobook libraryAudiobook =
									libraryDAO.get(LibraryAudiobook.class, "audiobook", audiobookId);
							menuSheetView.inflateMenu(R.menu.menu_audiobook);
							menu.inflate(R.menu.menu_audiobook);

							// Each download status shows only the actions that make sense for it.
							// For example, PAUSED shows resume and cancel and hides download,
							// pause and remove.
							if (libraryAudiobook != null) {
								switch (libraryAudiobook.getDownloadStatus()) {
									case NOT_DOWNLOADED:
										menuToUse.findItem(R.id.download_to_device).setVisible(true);
										menuToUse.findItem(R.id.pause_download).setVisible(false);
										menuToUse.findItem(R.id.resume_download).setVisible(false);
										menuToUse.findItem(R.id.cancel_download).setVisible(false);
										menuToUse.findItem(R.id.remove_from_device).setVisible(false);
										break;
									case DOWNLOADING:
										menuToUse.findItem(R.id.download_to_device).setVisible(false);
										menuToUse.findItem(R.id.pause_download).setVisible(true);
										menuToUse.findItem(R.id.resume_download).setVisible(false);
										menuToUse.findItem(R.id.cancel_download).setVisible(true);
										menuToUse.findItem(R.id.remove_from_device).setVisible(false);
										break;
									case PAUSED:
										menuToUse.findItem(R.id.download_to_device).setVisible(false);
										menuToUse.findItem(R.id.pause_download).setVisible(false);
										menuToUse.findItem(R.id.resume_download).setVisible(true);
										menuToUse.findItem(R.id.cancel_download).setVisible(true);
										menuToUse.findItem(R.id.remove_from_device).setVisible(false);
										break;
									case DOWNLOADED:
										menuToUse.findItem(R.id.download_to_device).setVisible(false);
										menuToUse.findItem(R.id.resume_download).setVisible(false);
										menuToUse.findItem(R.id.pause_download).setVisible(false);
										menuToUse.findItem(R.id.cancel_download).setVisible(false);
										menuToUse.findItem(R.id.remove_from_device).setVisible(true);
										break;
								}

								Progress progress = libraryAudiobook.getProgress();
								// Requires the audiobook to have at least one chapter.
								Chapter firstChapter = libraryAudiobook.getAudiobook().chapters().get(0);
								// Clear progress is hidden when there is no saved chapter, or when
								// the saved spot is still the first chapter with position under
								// 1000. For example, a position of 500 in the first chapter hides
								// it, while 1500 in that chapter, or any position in a later
								// chapter, shows it.
								if (progress == null || progress.getChapter() == null ||
										((progress.getChapter().getPartNumber().intValue() == firstChapter.getPartNumber().intValue()
												&& progress.getChapter().getChapterNumber().intValue() == firstChapter.getChapterNumber().intValue()
												&& progress.getPosition() < 1000))) {
									menuToUse.findItem(R.id.clear_progress).setVisible(false);
								} else {
									menuToUse.findItem(R.id.clear_progress).setVisible(true);
								}

								if (libraryAudiobook.getCompletedDate() != null) {
									menuToUse.findItem(R.id.mark_as_finished).setVisible(false);
								} else {
									menuToUse.findItem(R.id.mark_as_finished).setVisible(true);
								}

								// Library listings hide play and share. Store listings hide view
								// details.
								if (!storeListing) {
									menuToUse.findItem(R.id.play_audiobook).setVisible(false);
									menuToUse.findItem(R.id.share).setVisible(false);
								} else {
									menuToUse.findItem(R.id.view_book_details).setVisible(false);
								}
							} else {
								// Without a library record, the actions that need one are hidden.
								// The remaining items stay as inflated.
								menuToUse.findItem(R.id.download_to_device).setVisible(false);
								menuToUse.findItem(R.id.remove_from_device).setVisible(false);
								menuToUse.findItem(R.id.pause_download).setVisible(false);
								menuToUse.findItem(R.id.resume_download).setVisible(false);
								menuToUse.findItem(R.id.rate_review).setVisible(false);
								menuToUse.findItem(R.id.mark_as_finished).setVisible(false);
								menuToUse.findItem(R.id.clear_progress).setVisible(false);
							}
						}
						// On tablets, MenuPopupHelper is used rather than menu.show() so that item
						// icons can be forced visible. The cast to MenuBuilder relies on the
						// support PopupMenu's menu type.
						if (context.getResources().getBoolean(R.bool.isTablet)) {
							MenuPopupHelper helper = new MenuPopupHelper(context, (MenuBuilder) menu.getMenu(), view.more);
							helper.setForceShowIcon(true);
							helper.show();
						} else {
							// updateMenu must run after the visibility changes so the sheet lists
							// the current items before it is shown.
							menuSheetView.updateMenu();
							layout.showWithSheetView(menuSheetView);
						}
					}
				};

				view.more.setOnClickListener(listener);
				view.card.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						listener.onClick(v);
						// Returning true consumes the long press, so the card's normal click does
						// not also open book details.
						return true;
					}
				});

				// handle play button
				if (audiobook.getProviderSampleUrl() != null) {
					// The play button is shown only when the book has a sample URL.
					view.play.setVisibility(View.VISIBLE);
				} else {
					view.play.setVisibility(View.GONE);
				}

				// The click handler is replaced on each bind, so it always forwards the audiobook
				// currently bound to this holder.
				view.play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (playClickListener != null)
							playClickListener.onPlayClicked(audiobook);
					}
				});


			} else if (holder instanceof FilterSortViewHolder) {
				final FilterSortViewHolder viewHolder = ((FilterSortViewHolder)holder);
				// The checkboxes are set from the stored filter flags before this bind attaches
				// its change listener. Any change to one box then reports all three current states
				// together.
				if (showFilterByFreeAndCredit) {
					viewHolder.checkboxContainer.setVisibility(View.VISIBLE);
					viewHolder.divider2.setVisibility(View.VISIBLE);
					viewHolder.divider.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE keeps the on-sale box's space, so the other
					// checkboxes stay where they are.
					viewHolder.onSaleFilter.setVisibility(showOnSaleFilter ? View.VISIBLE : View.INVISIBLE);
					Utils.setFont(viewHolder.creditFilter, "MaisonNeue-Bold.otf");
					Utils.setFont(viewHolder.onSaleFilter, "MaisonNeue-Bold.otf");
					Utils.setFont(viewHolder.freeFilter, "MaisonNeue-Bold.otf");
					viewHolder.freeFilter.setChecked(filterByFree);
					viewHolder.onSaleFilter.setChecked(filterByOnSale);
					viewHolder.creditFilter.setChecked(filterByCredit);
					if (filterAndSortListener != null) {
						CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								filterAndSortListener.onCheckboxSelected(viewHolder.freeFilter.isChecked(),
										viewHolder.creditFilter.isChecked(), viewHolder.onSaleFilter.isChecked());
							}
						};
						viewHolder.freeFilter.setOnCheckedChangeListener(checkedChangeListener);
						viewHolder.creditFilter.setOnCheckedChangeListener(checkedChangeListener);
						viewHolder.onSaleFilter.setOnCheckedChangeListener(checkedChangeListener);
					}
				} else {
					viewHolder.checkboxContainer.setVisibility(View.GONE);
					viewHolder.divider2.setVisibility(View.GONE);
					viewHolder.divider.setVisibility(View.GONE);
				}

				// This block runs after the checkbox block, so a missing filter list hides the
				// divider even when the checkboxes are showing.
				if (filterList != null) {
					viewHolder.filter.setVisibility(View.VISIBLE);
					viewHolder.divider.setVisibility(View.VISIBLE);
					// The spinner adapter is assigned only the first time the holder is bound.
					// Later binds just restore defaultFilterIndex. The false argument means the
					// selection change is not animated.
					if (viewHolder.filter.getAdapter() == null) {
						viewHolder.filter.setAdapter(filterArrayAdapter);
						viewHolder.filter.setSelection(defaultFilterIndex, false);
						if (filterAndSortListener != null) {
							// The selection listener is registered in a posted runnable, so it is
							// attached after this bind returns rather than while the initial
							// selection is applied.
							viewHolder.filter.post(new Runnable() {
								@Override
								public void run() {
									viewHolder.filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											// The selected position indexes filterList directly,
											// so filterList and the spinner adapter must list the
											// same items in the same order.
											filterAndSortListener.onFilterSelected(filterList.get(position), position);
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {

										}
									});
								}
							});
						}
					} else {
						viewHolder.filter.setSelection(defaultFilterIndex, false);
					}
				} else {
					viewHolder.divider.setVisibility(View.GONE);
				}

				// Sort spinner handling mirrors the filter spinner, using sortArrayAdapter,
				// defaultSortIndex and onSortSelected.
				if (sortList != null) {
					viewHolder.sort.setVisibility(View.VISIBLE);
					if (viewHolder.sort.getAdapter() == null) {
						viewHolder.sort.setAdapter(sortArrayAdapter);
						viewHolder.sort.setSelection(defaultSortIndex, false);
						if (filterAndSortListener != null) {
							viewHolder.sort.post(new Runnable() {
								@Override
								public void run() {
									viewHolder.sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											filterAndSortListener.onSortSelected(sortList.get(position), position);
										}

										@Override
										public void onNothingSelected(AdapterView<?> parent) {

										}
									});
								}
							});
						}
					} else {
						viewHolder.sort.setSelection(defaultSortIndex, false);
					}
				}
			}
		}
	}

	/**
	 * Shared handler for both menu styles. The external listener gets the first chance, and any
	 * item it does not consume falls through to the built-in actions here. Unknown item ids return
	 * false.
	 */
	public boolean onMenuItemClick(MenuItem item, Object object, Audiobook audiobook,
								   SimpleViewHolder view, String finalAuthorName,
								   String finalNarratorName) {
		// menuItemClickListener must be set before any menu item can be clicked.
		if (menuItemClickListener.onMenuItemClick(item, object))
			return true;

		switch (item.getItemId()) {
			case R.id.view_book_details:
				// Store rows find the library record by their library id, and library rows by
				// audiobook id. With no record found, nothing opens, but the click still counts as
				// handled.
				LibraryAudiobook libraryAudiobook = storeListing ?
						libraryDAO.get(LibraryAudiobook.class, audiobook.getLibraryAudiobookId()) :
						libraryDAO.get(LibraryAudiobook.class, "audiobook", audiobook.getId());
				if (libraryAudiobook != null) {
					view.showBookDetails(libraryAudiobook.getCode(), audiobook, sectionType, sectionIndex, storeListing,
							localyticsReporter);
				}
				return true;
			// Shares the title as the subject and the book's share link as plain text, through a
			// system chooser.
			case R.id.share:
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				share.putExtra(Intent.EXTRA_SUBJECT, audiobook.getTitle());
				share.putExtra(Intent.EXTRA_TEXT, Utils.getShareURL(audiobook));
				share.setType("text/plain");
				// Getting the chooser title from resources fails only if the string is missing.
				// startActivity needs an Activity context unless the intent is flagged otherwise.
				context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share)));
				return true;
			case R.id.rate_review: {
				// The subtitle joins the names captured at bind time. If both are empty, it is
				// just " - ". The dialog needs the context to be an AppCompatActivity.
				LibraryAudiobook rateLibraryAudiobook = storeListing ?
						libraryDAO.get(LibraryAudiobook.class, audiobook.getLibraryAudiobookId()) :
						libraryDAO.get(LibraryAudiobook.class, "audiobook", audiobook.getId());

				RateAndReviewDialog_.builder().titleStr(audiobook.getTitle())
						.libraryAudiobook(rateLibraryAudiobook)
						.subtitleStr(finalAuthorName + " - " + finalNarratorName)
						.build()
						.show(((AppCompatActivity) context).getSupportFragmentManager(), "rate_and_review");
				return true;
			}
			default:
				return false;
		}
	}

	@Override
	public int getItemCount() {
		// Placeholder mode ignores the lists and the header. dummyCount is 10 unless set through
		// the count constructor.
		if (dummy) {
			return dummyCount;
		}

		// Counts the same list that onBindViewHolder reads, then adds one for the header. For
		// example, 5 audiobooks with sort on gives 6 rows, and an empty source with sort on gives
		// 1, the header alone.
		int itemCount = 0;
		if (audiobooks != null && !audiobooks.isEmpty()) {
			itemCount = audiobooks.size();
		} else if (wishListItems != null && !wishListItems.isEmpty()) {
			itemCount = wishListItems.size();
		} else if (sectionItemList != null && !sectionItemList.isEmpty()) {
			itemCount = sectionItemList.size();
		}


		if (filter || sort) {
			itemCount++;
		}
		return itemCount;
	}

	/**
	 * Changing this does not notify the RecyclerView, so the caller must refresh it afterwards.
	 */
	public void setDummy(boolean dummy) {
		this.dummy = dummy;
	}

	public boolean isDummy() {
		return this.dummy;
	}

	/**
	 * Read on each header bind, so it takes effect the next time the header is bound.
	 */
	public void setShowFilterByFreeAndCredit(boolean showFilterByFreeAndCredit) {
		this.showFilterByFreeAndCredit = showFilterByFreeAndCredit;
	}

	/**
	 * Holds a book card's views. The card field is the item root view itself.
	 */
	public static class SimpleViewHolder extends RecyclerView.ViewHolder {

		public View card;
		public TextView title;
		public TextView author;
		public TextView titleDummy;
		public TextView authorDummy;
		public ImageView cover;
		public ImageButton play;
		public Button more;
		public Context context;

		public SimpleViewHolder(Context context, View view) {
			super(view);
			this.context = context;
			card = view;
			title = (TextView)view.findViewById(R.id.title);
			author = (TextView)view.findViewById(R.id.author);
			titleDummy = (TextView)view.findViewById(R.id.title_dummy);
			authorDummy = (TextView)view.findViewById(R.id.author_dummy);
			play = (ImageButton)view.findViewById(R.id.play);
			cover = (ImageView)view.findViewById(R.id.cover);
			more = (Button) view.findViewById(R.id.more);
		}

		/**
		 * Opens book details the same way a card tap does, and also passes the library audiobook
		 * id. The stored context must be an Activity for the transition options.
		 */
		public void showBookDetails(Integer libraryAudiobookId, Audiobook audiobook, SectionType sectionType,
									int sectionIndex, boolean storeListing, LocalyticsReporter localyticsReporter) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cover.setTransitionName(context.getString(R.string.cover_transition_name));
				Pair<View, String> pair = Pair.create((View)cover, cover.getTransitionName());
				ActivityOptionsCompat transitionActivityOptions =
						ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)context,
								pair);

				BookDetailActivity_.intent(context).audiobookId(audiobook.getCode())
						.libraryAudiobookId(libraryAudiobookId)
						.storeListing(storeListing)
						.sectionIndex(sectionIndex)
						.sectionType(sectionType)
						.withOptions(transitionActivityOptions.toBundle()).start();
			} else {
				BookDetailActivity_.intent(context).audiobookId(audiobook.getCode())
						.libraryAudiobookId(libraryAudiobookId)
						.storeListing(storeListing)
						.sectionIndex(sectionIndex)
						.sectionType(sectionType).start();
			}

			// The selection is reported only when a reporter is supplied.
			if (localyticsReporter != null)
				localyticsReporter.reportSearchSelect(audiobook, null, null, null);
		}
	}

	/**
	 * Holds the header views. The tint choice is made once, when the holder is created.
	 */
	public static class FilterSortViewHolder extends RecyclerView.ViewHolder {
		public final CheckBox onSaleFilter;
		public AppCompatSpinner filter;
		public AppCompatSpinner sort;
		public final CheckBox creditFilter;
		public final CheckBox freeFilter;
		public View checkboxContainer;
		public View divider2;
		public View divider;

		public FilterSortViewHolder(Context context, View view, boolean useWhiteDropDownArrow) {
			super(view);
			filter = (AppCompatSpinner)view.findViewById(R.id.filter);
			sort = (AppCompatSpinner)view.findViewById(R.id.sort);
			creditFilter = (CheckBox) view.findViewById(R.id.credit_filter);
			onSaleFilter = (CheckBox) view.findViewById(R.id.on_sale_filter);
			freeFilter = (CheckBox) view.findViewById(R.id.free_filter);
			checkboxContainer = view.findViewById(R.id.checkbox_container);
			divider2 = view.findViewById(R.id.divider2);
			divider = view.findViewById(R.id.divider);

			// The white styling comes from the adapter flag at creation time. Setting that flag
			// after holders exist does not restyle them.
			if (useWhiteDropDownArrow) {
				// Tint lists need API 21. Below that, only the text and divider colours change.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// The same opaque white is used for both checked and unchecked states, so the
					// tint does not change with the check state.
					int[][] states = {
							new int[] { -android.R.attr.state_checked},
							new int[] { android.R.attr.state_checked},
					};

					int[] colors = {
							0xffffffff,
							0xffffffff,
					};

					ColorStateList colorStateList = new ColorStateList(states, colors);
					sort.setBackgroundTintList(colorStateList);
					filter.setBackgroundTintList(colorStateList);
					creditFilter.setButtonTintList(colorStateList);
					onSaleFilter.setButtonTintList(colorStateList);
					freeFilter.setButtonTintList(colorStateList);
				}
				creditFilter.setTextColor(ContextCompat.getColor(context, android.R.color.white));
				onSaleFilter.setTextColor(ContextCompat.getColor(context, android.R.color.white));
				freeFilter.setTextColor(ContextCompat.getColor(context, android.R.color.white));
				divider.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
				divider2.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
			}
		}
	}

	/**
	 * Replaces the source list without notifying. A non-empty audiobook list takes priority over
	 * the other two lists.
	 */
	public void setAudiobooks(List<Audiobook> audiobooks) {
		this.audiobooks = audiobooks;
	}

	public void setWishListItems(List<WishListItem> wishListItems) {
		this.wishListItems = wishListItems;
	}

	public void setSectionItemList(List<SectionItem> sectionItemList) {
		this.sectionItemList = sectionItemList;
	}

	public void setStoreListing(boolean storeListing) {
		this.storeListing = storeListing;
	}

	/**
	 * Turning the header on or off shifts every data position by one, so a full refresh is needed
	 * after changing this flag or setSort.
	 */
	public void setFilter(boolean filter) {
		this.filter = filter;
	}

	public void setSort(boolean sort) {
		this.sort = sort;
	}

	/**
	 * Must be non-null before a card menu is opened on a phone.
	 */
	public void setLayout(BottomSheetLayout layout) {
		this.layout = layout;
	}

	/**
	 * Required: onMenuItemClick calls this listener on every menu click.
	 */
	public void setMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
		this.menuItemClickListener = menuItemClickListener;
	}

	public void setFilterAndSortListener(FilterAndSortListener filterAndSortListener) {
		this.filterAndSortListener = filterAndSortListener;
	}

	public void setPlayClickListener(OnPlayClickListener playClickListener) {
		this.playClickListener = playClickListener;
	}

	/**
	 * Remove an item from the wish list
	 */
	public void removeWishListItem(WishListItem wishListItem) {
		// Nothing happens when no wish list is attached or the item is not found. indexOf matches
		// by equals.
		if (wishListItems == null)
			return;

		// The item is removed from the list the adapter holds, which is the list the caller passed
		// in.
		int position = wishListItems.indexOf(wishListItem);
		if (position != -1) {
			wishListItems.remove(position);
			// An emptied list refreshes everything, because the source may now fall back to
			// another list or to the header alone. Otherwise the removal is animated at the
			// adapter position. For example, list index 2 becomes position 3 when a header is
			// shown.
			if (wishListItems.isEmpty()) {
				notifyDataSetChanged();
			} else {
				notifyItemRemoved((filter || sort) ? position + 1 : position);
			}
		}
	}

	/**
	 * Remove a wish list item if it's audiobook matches the target audiobook
	 */
	public void removeWishListItemForAudiobook(Audiobook targetAudiobook) {
		// Matches on the audiobook code's int value, not on object identity.
		if (wishListItems == null)
			return;

		// Only the first match is removed. The break is also required because removing from the
		// list during this for-each loop would make the next iteration throw a
		// ConcurrentModificationException.
		for (WishListItem wishListItem : wishListItems) {
			if (wishListItem.getAudiobook().getCode().intValue() == targetAudiobook.getCode().intValue()) {
				removeWishListItem(wishListItem);
				break;
			}
		}
	}

	/**
	 * A null list is ignored. A non-null list always builds a new spinner adapter, but a header
	 * spinner that already has an adapter keeps it, since binding only assigns one when none is
	 * set.
	 */
	public void setSortList(List sortList) {
		if (sortList != null) {
			this.sortList = sortList;
			// The adapter copies the white-arrow flag now, so setUseWhiteDropDownArrow must come
			// first.
			sortArrayAdapter = new NameSpinnerAdapter(context, sortList,
					useWhiteDropDownArrow);
		}
	}

	/**
	 * The spinner adapter is rebuilt only when the new list differs from the current one by
	 * equals. Passing null keeps the existing list.
	 */
	public void setFilterList(List filterList) {
		if (filterList != null) {
			if (this.filterList == null || !this.filterList.equals(filterList)) {
				this.filterList = filterList;
				filterArrayAdapter = new NameSpinnerAdapter(context, filterList,
						useWhiteDropDownArrow);
			}
		}
	}

	/**
	 * Stores the new wish list id on the matching book and redraws that row. An audiobook list is
	 * searched with indexOf (equals), and a section list by code. If neither list has the book,
	 * nothing is redrawn.
	 */
	public void updateWishListState(Audiobook audiobook, Integer newWishListItemId) {
		int position = -1;
		if (audiobooks != null && !audiobooks.isEmpty()) {
			position = audiobooks.indexOf(audiobook);
			if (position != -1) {
				audiobooks.get(position).setWishListItemId(newWishListItemId);
			}
		} else if (sectionItemList != null && !sectionItemList.isEmpty()) {
			// Tracks the index by hand so the matched row can be notified. The break leaves
			// position at the first match.
			int i = 0;
			for (SectionItem sectionItem : sectionItemList) {
				if (sectionItem.getAudiobook().getCode().intValue() == audiobook.getCode().intValue()) {
					position = i;
					sectionItem.getAudiobook().setWishListItemId(newWishListItemId);
					break;
				}
				i++;
			}
		}

		if (position != -1) {
			// Applies the header offset: a match at index 0 redraws position 1 when the header is
			// shown.
			notifyItemChanged((filter || sort) ? position + 1 : position);
		}
	}

	/**
	 * Puts the given audiobook object into the matching slot and redraws that row. Matching works
	 * as in updateWishListState.
	 */
	public void updateLibraryItemChanged(Audiobook audiobook) {
		int position = -1;
		if (audiobooks != null && !audiobooks.isEmpty()) {
			position = audiobooks.indexOf(audiobook);
			if (position != -1) {
				// indexOf uses equals, so the stored element can be a different object from the
				// one passed in. The set swaps in the new one.
				audiobooks.set(position, audiobook);
			}
		} else if (sectionItemList != null && !sectionItemList.isEmpty()) {
			int i = 0;
			for (SectionItem sectionItem : sectionItemList) {
				if (sectionItem.getAudiobook().getCode().intValue() == audiobook.getCode().intValue()) {
					position = i;
					// Section items are matched by code and get the new audiobook object.
					sectionItem.setAudiobook(audiobook);
					break;
				}
				i++;
			}
		}

		if (position != -1) {
			notifyItemChanged((filter || sort) ? position + 1 : position);
		}
	}

	/**
	 * Returns the held list itself, not a copy.
	 */
	public List<Audiobook> getAudiobooks() {
		return audiobooks;
	}

	public List<SectionItem> getSectionItemList() {
		return sectionItemList;
	}

	public List<WishListItem> getWishListItems() {
		return wishListItems;
	}

	/**
	 * Used when the header binds the sort spinner. It must be a valid position in sortList.
	 */
	public void setDefaultSortIndex(int defaultSortIndex) {
		this.defaultSortIndex = defaultSortIndex;
	}

	/**
	 * Used when the header binds the filter spinner. It must be a valid position in filterList.
	 */
	public void setDefaultFilterIndex(int defaultFilterIndex) {
		this.defaultFilterIndex = defaultFilterIndex;
	}

	public void setFilterByFree(boolean filterByFree) {
		this.filterByFree = filterByFree;
	}

	public void setFilterByCredit(boolean filterByCredit) {
		this.filterByCredit = filterByCredit;
	}

	public void setFilterByOnSale(boolean filterByOnSale) {
		this.filterByOnSale = filterByOnSale;
	}

	public void setShowOnSaleFilter(boolean showOnSaleFilter) {
		this.showOnSaleFilter = showOnSaleFilter;
	}

	/**
	 * Must be set before binding or opening menus for any book that needs a database lookup.
	 */
	public void setLibraryDAO(LibraryDAO libraryDAO) {
		this.libraryDAO = libraryDAO;
	}

	public void setSectionType(SectionType sectionType) {
		this.sectionType = sectionType;
	}

	public void setSectionIndex(int sectionIndex) {
		this.sectionIndex = sectionIndex;
	}

	public int getSectionIndex() {
		return sectionIndex;
	}

	public void setCreditsAvailable(int creditsAvailable) {
		this.creditsAvailable = creditsAvailable;
	}

	/**
	 * Read when header holders are created and when spinner adapters are built, so it should be
	 * set before either happens.
	 */
	public void setUseWhiteDropDownArrow(boolean useWhiteDropDownArrow) {
		this.useWhiteDropDownArrow = useWhiteDropDownArrow;
	}

	public void setLocalyticsReporter(LocalyticsReporter localyticsReporter) {
		this.localyticsReporter = localyticsReporter;
	}

	/**
	 * Returning true means the item was handled, which stops the adapter's built-in handling.
	 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item, Object object);
	}

	/**
	 * Filter and sort callbacks receive the chosen list element and its position. The checkbox
	 * callback receives all three box states on any single change.
	 */
	public interface FilterAndSortListener {
		boolean onFilterSelected(Object filter, int position);
		boolean onSortSelected(Object sort, int position);
		void onCheckboxSelected(boolean freeChecked, boolean creditChecked, boolean filterByOnSale);
	}

	/**
	 * Receives the audiobook whose play button was tapped. The return value is not read here.
	 */
	public interface OnPlayClickListener {
		boolean onPlayClicked(Object object);
	}
}
