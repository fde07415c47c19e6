/*
 * Shows the empty-library screen with two grids of catalog books, one free and one premium. On
 * resume it fetches the featured empty-library sections on a background thread, sorts their items
 * into the free or premium list by section id, and hands both lists to their adapters on the UI
 * thread. Card menu actions go to background methods that call the controllers. Those methods send
 * screen changes back through the @UiThread helpers updateAdapter, showProgress, showError and
 * sendEvent. purchaseAudiobook works out a price and purchase type from a book's products, then
 * either buys it for a signed-in user or opens sign-up with those values.
 */
package com.solritra.view.fragment;

import android.app.ProgressDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.CatalogController;
import com.solritra.controller.LibraryController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.Context;
import com.solritra.controller.enumeration.Currency;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.model.Product;
import com.solritra.controller.model.Section;
import com.solritra.controller.model.SectionItem;
import com.solritra.controller.request.AddToWishListRequest;
import com.solritra.controller.request.DeleteFromWishListRequest;
import com.solritra.controller.request.GetSectionItemListRequest;
import com.solritra.controller.request.GetSectionListRequest;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.response.AddToWishListResponse;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetSectionItemListResponse;
import com.solritra.controller.response.GetSectionListResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.controller.response.PurchaseAudiobookResponse;
import com.solritra.otto.events.AudiobookAddedToWishListEvent;
import com.solritra.otto.events.AudiobookPurchasedEvent;
import com.solritra.otto.events.AudiobookRemoveFromWishListEvent;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.otto.events.LibraryAudiobookFinishedEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.User;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.LibraryTask;
import com.solritra.util.Utils;
import com.solritra.view.activity.CarouselResultsActivity_;
import com.solritra.view.activity.MainActivity;
import com.solritra.view.activity.SignUpActivity_;
import com.solritra.view.adapter.BookCardAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.PlayerState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;

@SuppressWarnings("unused")
@EFragment(R.layout.fragment_empty_library)
public class EmptyLibraryFragment extends BaseFragment {

	@ViewById(R.id.get_started_label)
	TextView getStartedLabel;
	@ViewById(R.id.or_label)
	TextView orLabel;
	@ViewById(R.id.choose_over_label)
	TextView chooseOverLabel;
	@ViewById(R.id.first_book_free_label)
	TextView firstBookFreeLabel;
	@ViewById(R.id.free_books_list)
	RecyclerView freeBooksList;
	@ViewById(R.id.premium_books_list)
	RecyclerView premiumBooksList;
	@ViewById(R.id.see_all_free_books_button)
	Button seeAllFreeBooksButton;
	@ViewById(R.id.browse_catalog_button)
	Button browseCatalogButton;

	/**
	 * Shown only when showNoAudiobooksFound is set; onCancelUploadButtonClick hides it again.
	 */
	@ViewById(R.id.upload_progress_top_bar)
	View uploadProgressTopBar;

	/**
	 * Passed in through the generated fragment builder, and read once in afterViewsInjection to
	 * choose the top bar's visibility.
	 */
	@FragmentArg
	boolean showNoAudiobooksFound;

	@StringRes(R.string.book_not_available_territory)
	String bookNotAvailableTerritory;

	/**
	 * Format template that takes the book title; markingAsFinished and markingAsUnfinished are
	 * used the same way in markAs.
	 */
	@StringRes(R.string.purchasing_audiobook)
	String purchasingAudiobook;

	@StringRes(R.string.unexpected_error_try_again)
	String unexpectedErrorTryAgain;

	/**
	 * Format template filled with the failed purchase response's text in purchaseAudiobook.
	 */
	@StringRes(R.string.unexpected_error_try_again_with_code)
	String unexpectedErrorTryAgainWithCode;

	@StringRes(R.string.item_successfully_added_to_wishlist)
	String itemSuccessfullyAddedToWishList;

	@StringRes(R.string.item_successfully_removed_from_your_wishlist)
	String itemSuccessfullyRemovedFromWishList;

	@StringRes(R.string.item_successfully_added_to_your_library)
	String itemSuccessfullyAddedToYourLibrary;

	@StringRes(R.string.dismiss)
	String dismiss;

	@StringRes(R.string.marking_book_as_read)
	String markingAsFinished;

	@StringRes(R.string.marking_book_as_unread)
	String markingAsUnfinished;

	@StringRes(R.string.marked_as_finished)
	String markedAsFinished;

	@StringRes(R.string.marked_as_unfinished)
	String markedAsUnfinished;

	@Bean
	LibraryTask libraryTask;

	@Bean
	CatalogController catalogController;

	@Bean
	BillingController billingController;

	@Bean
	LibraryController libraryController;

	@Bean
	SubscriptionController subscriptionController;

	@Bean
	LibraryDAO libraryDAO;

	/**
	 * Anchor view for every Snackbar.make call in this class, so it must be set before any
	 * wish-list, mark or purchase path reaches its Snackbar.
	 */
	public View root;

	/**
	 * Cached in afterViewsInjection and then read from background threads by loadData, the menu
	 * listener, markAs and purchaseAudiobook.
	 */
	private MainActivity activity;

	/**
	 * Holds the dialog most recently created by showProgress; markAs, showError and
	 * purchaseAudiobook dismiss whichever one it holds.
	 */
	private ProgressDialog progressDialog;

	private BookCardAdapter freeBooksAdapter;

	private BookCardAdapter premiumBooksAdapter;

	/**
	 * Set by loadData when a free section loads. While it is non-null, onResume skips reloading
	 * and the see-all button has a section to open.
	 */
	private Section freeBooksSection;

	/** The section items loadData fetched, handed to the adapters by updateUI. */
	private List<SectionItem> freeBooks, premiumBooks;

	@Override
	void afterViewsInjection() {

		// Reads the injected views, so it depends on AndroidAnnotations having bound them first.
		activity = (MainActivity) getActivity();

		Utils.setFont(getStartedLabel, "MaisonNeue-Bold.otf");

		Utils.setFont(orLabel, "MaisonNeue-Bold.otf");

		Utils.setFont(chooseOverLabel, "MaisonNeue-Bold.otf");

		Utils.setFont(firstBookFreeLabel, "Georgia-Italic.ttf");

		Utils.setFont(seeAllFreeBooksButton, "MaisonNeue-Bold.otf");

		Utils.setFont(browseCatalogButton, "MaisonNeue-Bold.otf");

		// One play listener is shared by both adapters; returning true tells the adapter the click
		// was handled.
		BookCardAdapter.OnPlayClickListener onPlayClickListener = new BookCardAdapter.OnPlayClickListener() {
			@Override
			public boolean onPlayClicked(Object book) {
				((MainActivity) getActivity()).getAudiobookPlayer().playSample((Audiobook) book);
				return true;
			}
		};

		BookCardAdapter.OnMenuItemClickListener onMenuItemClickListener = new BookCardAdapter.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item, Object book) {
				// Each download action looks up the LibraryAudiobook by the card book's
				// libraryAudiobookId and passes that record's code to the downloader.
				// clear_progress and pause_download break out to return false after acting.
				switch (item.getItemId()) {
					case R.id.add_wishlist:
						addToWishList((Audiobook) book);
						return true;
					case R.id.remove_wishlist:
						removeFromWishList((Audiobook) book);
						return true;
					case R.id.mark_as_finished:
						markAs((Audiobook) book, true);
						return true;
					case R.id.clear_progress:
						markAs((Audiobook) book, false);
						break;
					case R.id.download_to_device:
					case R.id.resume_download:
						activity.getAudiobookDownloader().download(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) book).getLibraryAudiobookId()).getCode());
						return true;
					case R.id.pause_download:
						activity.getAudiobookDownloader().pause(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) book).getLibraryAudiobookId()).getCode());
						break;
					case R.id.cancel_download:
						activity.getAudiobookDownloader().cancel(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) book).getLibraryAudiobookId()).getCode());
						return true;
					case R.id.remove_from_device:
						activity.getAudiobookDownloader().delete(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) book).getLibraryAudiobookId()).getCode());
						return true;
					case R.id.preview:
						activity.getAudiobookPlayer().playSample((Audiobook) book);
						return true;
				}

				return false;
			}
		};

		// Both adapters start with zero credits; fill later replaces that with the value read from
		// shared preferences.
		freeBooksAdapter = new BookCardAdapter(getContext(), true, 4);
		freeBooksAdapter.setLibraryDAO(libraryDAO);
		freeBooksAdapter.setCreditsAvailable(0);
		freeBooksAdapter.setLayout(((MainActivity) getActivity()).getLayout());
		freeBooksAdapter.setPlayClickListener(onPlayClickListener);
		freeBooksAdapter.setMenuItemClickListener(onMenuItemClickListener);

		premiumBooksAdapter = new BookCardAdapter(getContext(), true, 4);
		premiumBooksAdapter.setLibraryDAO(libraryDAO);
		premiumBooksAdapter.setCreditsAvailable(0);
		premiumBooksAdapter.setLayout(((MainActivity) getActivity()).getLayout());
		premiumBooksAdapter.setPlayClickListener(onPlayClickListener);
		premiumBooksAdapter.setMenuItemClickListener(onMenuItemClickListener);

		// Each grid has two columns; with six items per page requested in loadData, that gives up
		// to three rows.
		GridLayoutManager freeBooksGridLayoutManager = new GridLayoutManager(getContext(), 2);
		GridLayoutManager premiumBooksGridLayoutManager = new GridLayoutManager(getContext(), 2);

		freeBooksList.setLayoutManager(freeBooksGridLayoutManager);
		freeBooksList.setAdapter(freeBooksAdapter);
		freeBooksList.setNestedScrollingEnabled(false);

		premiumBooksList.setLayoutManager(premiumBooksGridLayoutManager);
		premiumBooksList.setAdapter(premiumBooksAdapter);
		premiumBooksList.setNestedScrollingEnabled(false);

		if (showNoAudiobooksFound) {
			uploadProgressTopBar.setVisibility(View.VISIBLE);
		} else {
			uploadProgressTopBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The reload repeats on every resume until a section whose id contains FREE_BOOKS_US has
		// loaded. If the response never includes one, each resume fetches again.
		if (freeBooksSection == null) {
			loadData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels by the same id as loadData's @Background. Passing true interrupts a running
		// fetch so it does not keep working after the fragment is destroyed.
		BackgroundExecutor.cancelAll("load_data_empty_lib", true);
	}

	@Background(id = "load_data_empty_lib")
	public void loadData() {

		// Get the sections for this fragment
		GetSectionListRequest getSectionListRequest = new GetSectionListRequest(new ArrayList<Context>() {
			{
				// A double-brace initializer: an anonymous ArrayList subclass holding the single
				// FEATURED_EMPTY_LIBRARY context.
				add(Context.FEATURED_EMPTY_LIBRARY);
			}
		});
		GetSectionListResponse getSectionListResponse = (GetSectionListResponse) catalogController.getSectionList(getSectionListRequest);

		if (getSectionListResponse != null && getSectionListResponse.getResponseStatus() == ResponseStatus.SUCCESS) {

			// One Pagination is reused for every section: page 1 with six items each.
			Pagination pagination = new Pagination();
			pagination.setPageNumber(1);
			pagination.setPageSize(6);

			// Defaults to 0 when nothing is stored; purchaseAudiobook writes this same key after a
			// purchase.
			int availableCredit = activity.getSharedPreferences("com.solriTra.PREFERENCES", android.content.Context.MODE_PRIVATE)
					.getInt("com.solriTra.AVAILABLE_CREDIT", 0);

			// Populate each section
			for (Section section : getSectionListResponse.getSectionList()) {

				GetSectionItemListRequest getSectionItemListRequest = new GetSectionItemListRequest(section.getId(), pagination);
				GetSectionItemListResponse getSectionItemListResponse = (GetSectionItemListResponse) catalogController.getSectionItemList(getSectionItemListRequest);

				// A section whose item request fails is skipped, and the list it would have filled
				// keeps its previous value.
				if (getSectionItemListResponse != null && getSectionItemListResponse.getResponseStatus() == ResponseStatus.SUCCESS) {

					// Matching is by substring of the id. Every other section writes premiumBooks,
					// so with sections A and B both succeeding, premiumBooks ends as B's items.
					if (section.getId().contains("FREE_BOOKS_US")) {

						freeBooksSection = section;
						freeBooks = getSectionItemListResponse.getSectionItemList();
					} else {
						premiumBooks = getSectionItemListResponse.getSectionItemList();
					}
				}
			}

			// The adapters are filled and notified on the UI thread, so a layout never sees their
			// lists change, and only when the section list call succeeded.
			updateUI(availableCredit);
		}
	}

	@UiThread
	public void updateUI(int availableCredit) {

		// Guards against a fetch that finishes after the fragment has started going away.
		if (isFragmentBeyingDiscarded())
			return;

		fill(freeBooksAdapter, freeBooks, availableCredit);
		fill(premiumBooksAdapter, premiumBooks, availableCredit);
		freeBooksAdapter.notifyDataSetChanged();
		premiumBooksAdapter.notifyDataSetChanged();
	}

	private void fill(BookCardAdapter adapter, List<SectionItem> items, int availableCredit) {
		// A null list, meaning that section never loaded, leaves the adapter as
		// afterViewsInjection configured it.
		if (items != null) {
			adapter.setDummy(false);
			adapter.setStoreListing(true);
			adapter.setCreditsAvailable(availableCredit);
			adapter.setSectionItemList(items);
		}
	}

	/**
	 * Otto subscriber. The null checks cover an event that arrives before afterViewsInjection has
	 * created the adapters.
	 */
	@SuppressWarnings("unused")
	@Subscribe
	public void onCreditsAvailable(CreditsAvailableEvent event) {

		if (freeBooksAdapter != null)
			freeBooksAdapter.setCreditsAvailable(event.getAvailableCredit());

		if (premiumBooksAdapter != null)
			premiumBooksAdapter.setCreditsAvailable(event.getAvailableCredit());
	}

	@Click(R.id.browse_catalog_button)
	public void onBrowseCatalogClick() {
		((MainActivity) getActivity()).showDiscover();
	}

	@Click(R.id.see_all_free_books_button)
	public void onSeeAllFreeBooksClick() {

		if (freeBooksSection != null) {

			// The title map is keyed by language code. For example, a device in French with an
			// empty "fr" title falls back to the "en" entry.
			String sectionTitle = freeBooksSection.getTitle().get(Locale.getDefault().getLanguage());

			if (sectionTitle == null || sectionTitle.trim().equals("")) {
				sectionTitle = freeBooksSection.getTitle().get("en");
			}

			CarouselResultsActivity_.intent(getContext()).filter(true).sort(true).storeListing(true).sectionId(freeBooksSection.getId()).title(sectionTitle).start();
		}
	}

	/**
	 * Runs off the UI thread; the Snackbar and adapter updates that follow rely on root and on
	 * updateAdapter's hop to the UI thread.
	 */
	@SuppressWarnings("unused")
	@Background
	void addToWishList(Audiobook audiobook) {

		// With no signed-in user or no book, it opens sign-up instead of calling the server.
		if (libraryDAO.getUser() == null || audiobook == null) {

			SignUpActivity_.intent(this).internalSign(true).start();
			return;
		}

		AddToWishListRequest addToWishListRequest = new AddToWishListRequest(audiobook.getCode());
		AddToWishListResponse addToWishListResponse = (AddToWishListResponse) libraryController.addToWishList(addToWishListRequest);

		if (addToWishListResponse != null && addToWishListResponse.getResponseStatus() == ResponseStatus.SUCCESS) {

			Snackbar.make(root, itemSuccessfullyAddedToWishList, Snackbar.LENGTH_LONG)
					.setAction(dismiss, null)
					.show();

			// The new wish-list item id is stored on the matching cards so a later removal can
			// send it back.
			updateAdapter(audiobook, addToWishListResponse.getWishListItemId(), false);
			sendEvent(new AudiobookAddedToWishListEvent(audiobook, addToWishListResponse.getWishListItemId()));
			localyticsReporter.reportWishListChanged(audiobook, true);
		}
	}

	@SuppressWarnings("unused")
	@Background
	void removeFromWishList(Audiobook audiobook) {

		// Uses the wish-list item id already on the book; updateAdapter then receives null to
		// clear it on the cards.
		DeleteFromWishListRequest deleteFromWishListRequest = new DeleteFromWishListRequest(audiobook.getWishListItemId());
		CommonResponse deleteFromWishListResponse = libraryController.deleteFromWishList(deleteFromWishListRequest);

		if (deleteFromWishListResponse != null && deleteFromWishListResponse.getResponseStatus() == ResponseStatus.SUCCESS) {

			Snackbar.make(root, itemSuccessfullyRemovedFromWishList, Snackbar.LENGTH_LONG)
					.setAction(dismiss, null)
					.show();

			updateAdapter(audiobook, null, false);
			sendEvent(new AudiobookRemoveFromWishListEvent(audiobook));
			localyticsReporter.reportWishListChanged(audiobook, false);
		}
	}

	@SuppressWarnings("unused")
	@Background
	void markAs(Audiobook audiobook, boolean finished) {

		// Loaded before the connectivity check because both branches change this record.
		final LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, audiobook.getLibraryAudiobookId());

		// Online, the server is told first, and a failed call returns before any local progress
		// changes. Offline, the record is only flagged for a later sync.
		if (ConnectivityUtils.isConnected(getContext())) {

			showProgress(String.format((finished ? markingAsFinished : markingAsUnfinished), audiobook.getTitle()));

			MarkFinishedRequest markFinishedRequest = new MarkFinishedRequest(libraryAudiobook.getCode(), finished);
			LibraryResponse markFinishedResponse = libraryController.markFinished(markFinishedRequest);

			if (markFinishedResponse == null || markFinishedResponse.getResponseStatus() != ResponseStatus.SUCCESS) {
				showError(unexpectedErrorTryAgain);
				return;
			}
		} else {
			libraryAudiobook.setActionType(ActionType.ACTION_UPDATE);
			libraryAudiobook.setShouldSyncWithServer(true);
		}

		final LibraryAudiobook currentlyPlayingAudiobook = activity.getAudiobookPlayer().getCurrentlyPlayingAudiobook();
		// Codes are compared by intValue, so two distinct Integer objects with the same value
		// still match.
		if (finished && currentlyPlayingAudiobook != null &&
				currentlyPlayingAudiobook.getCode().intValue() == libraryAudiobook.getCode().intValue()) {

			activity.getAudiobookPlayer().stop(true);
		}

		localyticsReporter.reportMarkFinished(libraryAudiobook, finished);

		final List<Chapter> chapterList = libraryAudiobook.getAudiobook().chapters();

		// Finishing moves progress to the end of the last chapter. For example, with three
		// chapters the position becomes chapter index 2's duration. A Progress is created if the
		// book has none.
		if (finished) {

			if (chapterList != null && !chapterList.isEmpty()) {

				Progress progress = libraryAudiobook.getProgress();
				if (progress == null) {

					progress = new Progress();
					libraryAudiobook.setProgress(progress);
				}

				Chapter lastChapter = chapterList.get(chapterList.size() - 1);

				progress.setCode(libraryAudiobook.getCode());
				progress.setPosition(lastChapter.getDuration());
				progress.setChapter(lastChapter);
				progress.save();
			}
		} else {

			// Clearing rewinds only an existing Progress, to position 0 of the first chapter; a
			// book with no progress gets none.
			Progress progress = libraryAudiobook.getProgress();

			if (progress != null) {

				if (chapterList != null && !chapterList.isEmpty()) {

					Chapter firstChapter = chapterList.get(0);

					progress.setPosition(0L);
					progress.setChapter(firstChapter);
					progress.save();
				}
			}

			final LibraryAudiobook playingAudiobook = ((MainActivity) getActivity()).getAudiobookPlayer().getCurrentlyPlayingAudiobook();
			// If this book was playing, it is restarted from the rewound progress. If it is loaded
			// but not playing, the player is stopped with false.
			if (playingAudiobook != null && playingAudiobook.equals(libraryAudiobook) &&
					((MainActivity) getActivity()).getAudiobookPlayer().getState() == PlayerState.PLAYING) {
				((MainActivity) getActivity()).getAudiobookPlayer().play(libraryAudiobook.getCode());

			} else if (playingAudiobook != null && playingAudiobook.equals(libraryAudiobook)) {
				((MainActivity) getActivity()).getAudiobookPlayer().stop(false);
			}
		}

		// Set even when marking unfinished, so the record always ends up with a first play date.
		if (libraryAudiobook.getFirstPlayDate() == null) {
			libraryAudiobook.setFirstPlayDate(new Date());
		}

		// The completed date is cleared when unmarking, and the record is saved after every change
		// above.
		libraryAudiobook.setCompletedDate(finished ? new Date() : null);
		libraryAudiobook.save();

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		Snackbar.make(root, (finished ? markedAsFinished : markedAsUnfinished), Snackbar.LENGTH_LONG).show();

		sendEvent(new LibraryAudiobookFinishedEvent(libraryAudiobook, finished));
	}

	public void onCancelUploadButtonClick() {

		if (isFragmentBeyingDiscarded())
			return;

		uploadProgressTopBar.setVisibility(View.GONE);
	}

	/**
	 * Nothing in this class calls it; it runs on a background thread with whatever Audiobook its
	 * caller passes.
	 */
	@SuppressWarnings("unused")
	@Background
	void purchaseAudiobook(Audiobook audiobook) {

		if (audiobook == null)
			return;

		float audiobookPrice = 0.0f;
		Currency audiobookCurrency = null;
		User user = libraryDAO.getUser();
		PurchaseType purchaseType = PurchaseType.CREDIT;

		// Subscription details are fetched only for a signed-in user, and a non-success response
		// is treated as having none.
		GetSubscriptionDetailsResponse getSubscriptionDetailsResponse = null;
		if (user != null) {

			getSubscriptionDetailsResponse = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
			if (getSubscriptionDetailsResponse != null && getSubscriptionDetailsResponse.getResponseStatus() != ResponseStatus.SUCCESS) {
				getSubscriptionDetailsResponse = null;
			}
		}

		// Later products overwrite the price from earlier ones. The first product with a zero
		// member or non-member price instead sets RETAIL at price 0 and stops the loop.
		for (Product product : audiobook.getProductList()) {

			if (product.getPurchaseType() == PurchaseType.CREDIT) {

				if (product.getMemberPrice() == 0 || product.getNonMemberPrice() == 0) {

					purchaseType = PurchaseType.RETAIL;
					audiobookPrice = 0;
					break;
				}

				// Trial subscribers and users without a subscription pay the non-member price;
				// others pay the member price. For example, member 1 and non-member 2 on a trial
				// gives 2.
				if (getSubscriptionDetailsResponse != null) {

					audiobookPrice = getSubscriptionDetailsResponse.getSubscription().isTrial() ? product.getNonMemberPrice() : product.getMemberPrice();
				} else {

					audiobookPrice = product.getNonMemberPrice();
				}
			} else if (product.getPurchaseType() == PurchaseType.RETAIL) {

				// Currency is taken only from RETAIL products, so a book with only CREDIT products
				// passes a null currency to sign-up.
				audiobookCurrency = product.getCurrency();

				if (product.getMemberPrice() == 0 || product.getNonMemberPrice() == 0) {

					purchaseType = PurchaseType.RETAIL;
					audiobookPrice = 0;
					break;
				}

				if (getSubscriptionDetailsResponse != null) {

					audiobookPrice = getSubscriptionDetailsResponse.getSubscription().isTrial() ? product.getNonMemberPrice() : product.getMemberPrice();
				} else {

					audiobookPrice = product.getNonMemberPrice();
				}
			}
		}

		// A signed-in user buys directly. Without one, control falls through to sign-up, which
		// gets the computed price, currency and a freeBook flag that is true when the price is 0.
		if (user != null) {

			// Book availability for territory
			if (!audiobook.isAvailableInTerritory()) {
				// The territory check comes before the progress dialog, so no dialog is left open
				// on this error.
				showError(bookNotAvailableTerritory);
				return;
			}

			showProgress(String.format(purchasingAudiobook, audiobook.getTitle()));

			PurchaseAudiobookRequest purchaseAudiobookRequest = new PurchaseAudiobookRequest(audiobook.getCode(), purchaseType);
			PurchaseAudiobookResponse purchaseAudiobookResponse = (PurchaseAudiobookResponse) billingController.purchaseAudiobook(purchaseAudiobookRequest);

			if (purchaseAudiobookResponse == null || purchaseAudiobookResponse.getResponseStatus() != ResponseStatus.SUCCESS) {

				// With a response, the message includes its text; with no response, the generic
				// message is used.
				showError(purchaseAudiobookResponse != null ? String.format(unexpectedErrorTryAgainWithCode, purchaseAudiobookResponse.getResponseText().toString()) : unexpectedErrorTryAgain);
				return;
			}

			// -1 marks that no fresh credit count was obtained, so no CreditsAvailableEvent is
			// posted.
			int availableCredit = -1;
			getSubscriptionDetailsResponse = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
			// A positive credit count is accepted even when the status is not SUCCESS.
			if (getSubscriptionDetailsResponse != null && (getSubscriptionDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS || getSubscriptionDetailsResponse.getAvailableCredit() > 0)) {

				availableCredit = getSubscriptionDetailsResponse.getAvailableCredit();

				// commit writes synchronously, which is acceptable here on a background thread;
				// loadData reads the same key.
				activity.getSharedPreferences("com.solriTra.PREFERENCES", android.content.Context.MODE_PRIVATE).edit().putInt("com.solriTra.AVAILABLE_CREDIT", availableCredit).commit();
			}

			if (availableCredit != -1) {
				sendEvent(new CreditsAvailableEvent(availableCredit));
			}

			LibraryAudiobook libraryAudiobook = purchaseAudiobookResponse.getLibraryAudiobook();

			libraryTask.save(libraryAudiobook);

			Audiobook temp = libraryAudiobook.getAudiobook();
			// Stamps the library id onto the purchased book so the adapters can match it to a
			// library entry.
			temp.setLibraryAudiobookId(libraryAudiobook.getCode());

			updateAdapter(temp, null, true);
			// Relies on the showProgress call above having already run on the UI thread and set
			// progressDialog.
			progressDialog.dismiss();

			sendEvent(new AudiobookPurchasedEvent(libraryAudiobook));

			Snackbar.make(root, itemSuccessfullyAddedToYourLibrary, Snackbar.LENGTH_LONG)
					.setAction(dismiss, null)
					.show();
			return;
		}

		// No user signed in, send to SignUpActivity
		SignUpActivity_.intent(this).price(audiobookPrice).currency(audiobookCurrency).audiobookTitle(audiobook.getTitle()).coverUrl(audiobook.getCoverUrl()).audiobookId(audiobook.getCode()).aLaCarte(true).freeBook(audiobookPrice == 0).showMainActivity(false).internalSign(true).start();
	}

	@UiThread
	void updateAdapter(Audiobook audiobook, Integer wishListItemId, boolean libraryItemChanged) {

		if (isFragmentBeyingDiscarded()) {
			return;
		}

		// Both adapters are updated because the same book can appear in either grid.
		if (libraryItemChanged) {

			freeBooksAdapter.updateLibraryItemChanged(audiobook);
			premiumBooksAdapter.updateLibraryItemChanged(audiobook);
		} else {

			freeBooksAdapter.updateWishListState(audiobook, wishListItemId);
			premiumBooksAdapter.updateWishListState(audiobook, wishListItemId);
		}
	}

	@UiThread
	void showProgress(String message) {

		if (isFragmentBeyingDiscarded()) {
			return;
		}

		// Replaces the field each time, so only the newest dialog can be dismissed through it.
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		// Not cancelable, so the user cannot dismiss it while a request is running; each path must
		// dismiss it or show an error.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@UiThread
	void showError(String message) {

		if (isFragmentBeyingDiscarded()) {
			return;
		}

		// Hide progress bar
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		Snackbar.make(root, message, Snackbar.LENGTH_LONG).show();
	}

	@UiThread
	void sendEvent(Object event) {
		// Posting on the UI thread means Otto subscribers such as onCreditsAvailable run there
		// too, whichever thread produced the event.
		bus.post(event);
	}
}
