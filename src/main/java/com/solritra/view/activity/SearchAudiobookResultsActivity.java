/*
 * Shows audiobook search results in a grid, either from a paged store search or from the local
 * library, and lets the user act on each card. afterViewsInjection builds the adapter, wires the
 * card menu and, for store listings, an endless-scroll listener, then calls loadData(1). loadData
 * runs in the background and hands each page to updateUi on the UI thread, which replaces the list
 * on page 1 and appends on later pages. Wish-list, mark-finished and purchase actions call
 * controllers in the background, then update cards through updateAdapter and post bus events,
 * while bus subscriptions apply changes made on other screens to the shown cards. The storeListing
 * flag decides throughout whether a card's library record is found by its library id or by its
 * audiobook id.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.SearchController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.model.Product;
import com.solritra.controller.request.AddToWishListRequest;
import com.solritra.controller.request.DeleteFromWishListRequest;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.request.SearchStoreRequest;
import com.solritra.controller.response.AddToWishListResponse;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.controller.response.PurchaseAudiobookResponse;
import com.solritra.controller.response.SearchStoreResponse;
import com.solritra.otto.events.AudiobookAddedToWishListEvent;
import com.solritra.otto.events.AudiobookPurchasedEvent;
import com.solritra.otto.events.AudiobookRemoveFromWishListEvent;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent;
import com.solritra.otto.events.LibraryAudiobookFinishedEvent;
import com.solritra.otto.events.UserLoggedInEvent;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.User;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.EndlessRecyclerOnScrollListener;
import com.solritra.view.adapter.BookCardAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.PlayerState;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@EActivity(R.layout.search_results_layout)
public class SearchAudiobookResultsActivity extends BaseActivityWithMiniPlayer {

	/**
	 * Set by showProgress and dismissed by showError, markAs and purchaseAudiobook; each
	 * showProgress call replaces the reference with a new dialog, so only the latest one can be
	 * dismissed through this field.
	 */
	private ProgressDialog progressDialog;
	private BookCardAdapter adapter;
	/**
	 * Null means nobody is signed in, in which case addToWishList and purchaseAudiobook open
	 * sign-up instead of calling the server; loaded in afterViewsInjection and replaced by
	 * onUserLoggedIn.
	 */
	private User user;

	@Bean
	SearchController searchController;
	@Bean
	BillingController billingController;
	@Bean
	SubscriptionController subscriptionController;

	@ViewById
	Toolbar toolbar;
	@ViewById
	RecyclerView list;

	/**
	 * Query text, also shown as the toolbar title and passed to the local DAO query for library
	 * listings.
	 */
	@Extra
	String textToSearch;
	/**
	 * True searches the remote store page by page; false searches the local library in a single
	 * load.
	 */
	@Extra
	boolean storeListing;

	@StringRes
	String unexpectedErrorTryAgain;
	/**
	 * Format string that receives the server's response text when a purchase fails with a
	 * response.
	 */
	@StringRes
	String unexpectedErrorTryAgainWithCode;
	@StringRes
	String itemSuccessfullyAddedToWishList;
	@StringRes
	String itemSuccessfullyRemovedFromWishList;
	@StringRes
	String markedAsFinished;
	@StringRes
	String markedAsUnfinished;
	@StringRes
	String markingAsUnfinished;
	@StringRes
	String markingAsFinished;
	@StringRes
	String itemSuccessfullyAddedToYourLibrary;
	@StringRes
	String dismiss;
	@StringRes
	String purchasingAudiobook;
	@StringRes
	String bookNotAvailableTerritory;

	@Override
	@AfterViews
	void afterViewsInjection() {
		super.afterViewsInjection();

		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(textToSearch);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final SharedPreferences sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
		// Credit count cached by purchaseAudiobook; 0 when it was never stored.
		int availableCredit = sharedPreferences.getInt("com.solriTra.AVAILABLE_CREDIT", 0);

		adapter = new BookCardAdapter(this, layout, new ArrayList<Audiobook>(), storeListing);
		adapter.setLibraryDAO(libraryDAO);
		// updateUi clears this flag once the first results arrive.
		adapter.setDummy(true);
		adapter.setCreditsAvailable(availableCredit);
		adapter.setPlayClickListener(new BookCardAdapter.OnPlayClickListener() {
			@Override
			public boolean onPlayClicked(Object item) {
				getAudiobookPlayer().playSample((Audiobook) item);
				return true;
			}
		});
		// Each handled action returns true; the download actions resolve the card's library record
		// (by library id for store results, by audiobook id with the "audiobook" column for
		// library results) and pass its code to the downloader.
		adapter.setMenuItemClickListener(new BookCardAdapter.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem, Object item) {
				switch (menuItem.getItemId()) {
					case R.id.download_to_device:
					case R.id.resume_download:
						if (storeListing) {
							audiobookDownloader.download(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) item).getLibraryAudiobookId()).getCode());
						} else {
							audiobookDownloader.download(libraryDAO.get(LibraryAudiobook.class, "audiobook", ((Audiobook) item).getId()).getCode());
						}
						return true;
					case R.id.remove_from_device:
						if (storeListing) {
							audiobookDownloader.delete(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) item).getLibraryAudiobookId()).getCode());
						} else {
							audiobookDownloader.delete(libraryDAO.get(LibraryAudiobook.class, "audiobook", ((Audiobook) item).getId()).getCode());
						}
						return true;
					case R.id.pause_download:
						if (storeListing) {
							audiobookDownloader.pause(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) item).getLibraryAudiobookId()).getCode());
						} else {
							audiobookDownloader.pause(libraryDAO.get(LibraryAudiobook.class, "audiobook", ((Audiobook) item).getId()).getCode());
						}
						return true;
					case R.id.cancel_download:
						if (storeListing) {
							audiobookDownloader.cancel(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) item).getLibraryAudiobookId()).getCode());
						} else {
							audiobookDownloader.cancel(libraryDAO.get(LibraryAudiobook.class, "audiobook", ((Audiobook) item).getId()).getCode());
						}
						return true;
					case R.id.add_wishlist:
						addToWishList((Audiobook) item);
						return true;
					case R.id.remove_wishlist:
						removeFromWishList((Audiobook) item);
						return true;
					case R.id.preview:
						getAudiobookPlayer().playSample((Audiobook) item);
						return true;
					case R.id.mark_as_finished:
						markAs((Audiobook) item, true);
						return true;
					case R.id.clear_progress:
						markAs((Audiobook) item, false);
						return false;
					default:
						return false;
				}
			}
		});

		// Example: a tablet in landscape gets 6 columns, a tablet in portrait 4, any other device
		// 2.
		int columnCount = 2;
		if (getResources().getBoolean(R.bool.isTablet)) {
			columnCount = 4;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				columnCount = 6;
			}
		}

		GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount);

		list.setLayoutManager(layoutManager);
		list.setAdapter(adapter);
		// Only store results are paged; library results arrive in one load, so no scroll listener
		// is needed.
		if (storeListing) {
			list.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
				@Override
				public void onLoadMore(int current_page) {
					loadData(current_page);
				}
			});
		}

		// Read before the first load; a later sign-in replaces it through onUserLoggedIn.
		user = libraryDAO.getUser();
		loadData(1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow just finishes this activity, returning to whatever screen started
		// it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Store mode requests page pageNumber with 50 items sorted by popularity, and a null or
	 * unsuccessful response leaves the list as it is. Library mode reads every match (offset 0,
	 * limit Integer.MAX_VALUE), honouring the stored offline-mode flag, and always reports page 1
	 * so updateUi replaces the list.
	 */
	@Background
	void loadData(int pageNumber) {
		if (storeListing) {
			Pagination pagination = new Pagination();
			pagination.setPageNumber(pageNumber);
			pagination.setPageSize(50);
			pagination.setSortField(SortField.MOST_POPULAR);

			SearchStoreRequest searchStoreRequest = new SearchStoreRequest(textToSearch, null, null, pagination, null);
			SearchStoreResponse searchStoreResponse = (SearchStoreResponse) searchController.searchStore(searchStoreRequest);

			if (searchStoreResponse != null && searchStoreResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
				updateUi(pageNumber, searchStoreResponse.getAudiobookList());
			}
		} else {
			final SharedPreferences sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
			boolean isOfflineMode = sharedPreferences.getBoolean("com.solriTra.OFFLINE_MODE", false);
			updateUi(1, libraryDAO.getAudiobooks(textToSearch, 0, Integer.MAX_VALUE, isOfflineMode));
		}
	}

	/**
	 * Runs on the UI thread because it touches the adapter. In store mode page 1 replaces the list
	 * and later pages are appended; library mode always replaces the list and refreshes
	 * everything.
	 */
	@UiThread
	void updateUi(int pageNumber, List<Audiobook> audiobookList) {
		if (storeListing) {
			adapter.setDummy(false);
			if (pageNumber == 1) {
				adapter.setAudiobooks(audiobookList);
				adapter.notifyDataSetChanged();
			} else {
				// Taken before addAll so the insertion starts at the old end. Example: 50 cards
				// shown and a page of 50 arriving gives notifyItemRangeInserted(50, 50).
				int previousSize = adapter.getAudiobooks() != null ? adapter.getAudiobooks().size() : 0;
				int delta = audiobookList.size();
				List<Audiobook> list = adapter.getAudiobooks();
				// Appends to the adapter's own list in place, so setAudiobooks receives the same
				// list back.
				list.addAll(audiobookList);
				adapter.setAudiobooks(list);
				adapter.notifyItemRangeInserted(previousSize, delta);
			}
		} else {
			adapter.setAudiobooks(audiobookList);
			adapter.setDummy(false);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * With a signed-in user, sends the audiobook code to the wish-list endpoint; on success shows
	 * a snackbar, stores the new wish-list item id on the card, posts
	 * AudiobookAddedToWishListEvent for other screens and reports the change. A null or failed
	 * response changes nothing. Without a user it opens sign-up instead.
	 */
	@Background
	void addToWishList(Audiobook audiobook) {
		if (user != null) {
			AddToWishListRequest addToWishListRequest = new AddToWishListRequest(audiobook.getCode());
			AddToWishListResponse response = (AddToWishListResponse)
					libraryController.addToWishList(addToWishListRequest);
			if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {

				Snackbar
						.make(findViewById(android.R.id.content), itemSuccessfullyAddedToWishList, Snackbar.LENGTH_LONG)
						.setAction(dismiss, null).show();

				updateAdapter(audiobook, response.getWishListItemId(), false);
				sendEvent(new AudiobookAddedToWishListEvent(audiobook, response.getWishListItemId()));
				localyticsReporter.reportWishListChanged(audiobook, true);
			}
		} else
			SignUpActivity_.intent(this).internalSign(true).start();
	}

	/**
	 * Sends the card's stored wish-list item id rather than the audiobook code; on success the
	 * card's id is cleared to null and AudiobookRemoveFromWishListEvent is posted. No signed-in
	 * user check is made here.
	 */
	@Background
	void removeFromWishList(Audiobook audiobook) {
		DeleteFromWishListRequest deleteFromWishListRequest = new
				DeleteFromWishListRequest(audiobook.getWishListItemId());
		CommonResponse commonResponse =
				libraryController.deleteFromWishList(deleteFromWishListRequest);
		if (commonResponse != null && commonResponse.getResponseStatus() == ResponseStatus.SUCCESS) {

			Snackbar
					.make(findViewById(android.R.id.content), itemSuccessfullyRemovedFromWishList, Snackbar.LENGTH_LONG)
					.setAction(dismiss, null).show();

			updateAdapter(audiobook, null, false);
			sendEvent(new AudiobookRemoveFromWishListEvent(audiobook));
			localyticsReporter.reportWishListChanged(audiobook, false);
		}
	}

	/**
	 * When online the server is told first, and a null or failed response shows an error and
	 * returns before any local change. When offline the record is instead flagged as an update to
	 * sync later. Either way local progress, player state and dates are then adjusted, the record
	 * saved, and LibraryAudiobookFinishedEvent posted.
	 */
	@Background
	void markAs(Audiobook audiobook, boolean finished) {
		// Store results carry a library id; library results are looked up through their audiobook
		// id.
		LibraryAudiobook libraryAudiobook = storeListing ? libraryDAO.get(LibraryAudiobook.class, audiobook.getLibraryAudiobookId()) :
				libraryDAO.get(LibraryAudiobook.class, "audiobook", audiobook.getId());

		if (ConnectivityUtils.isConnected(this)) {

			showProgress(String.format(finished ? markingAsFinished : markingAsUnfinished, audiobook.getTitle()));

			MarkFinishedRequest markFinishedRequest = new MarkFinishedRequest(libraryAudiobook.getCode(), finished);
			LibraryResponse response =
					libraryController.markFinished(markFinishedRequest);
			if (response == null || response.getResponseStatus() != ResponseStatus.SUCCESS) {
				showError(unexpectedErrorTryAgain);
				return;
			}
		} else {
			libraryAudiobook.setActionType(ActionType.ACTION_UPDATE);
			libraryAudiobook.setShouldSyncWithServer(true);
		}
		// Finishing the book currently loaded in the player stops it; the two codes are compared
		// as int values.
		LibraryAudiobook currentlyPlayingAudiobook = getAudiobookPlayer().getCurrentlyPlayingAudiobook();
		if (finished && currentlyPlayingAudiobook != null &&
				currentlyPlayingAudiobook.getCode().intValue() == libraryAudiobook.getCode().intValue())
			getAudiobookPlayer().stop(true);

		localyticsReporter.reportMarkFinished(libraryAudiobook, finished);

		List<Chapter> chapters = libraryAudiobook.getAudiobook().chapters();
		// Finished moves progress to the end of the last chapter, creating a Progress record if
		// none exists. Example: with three chapters, position becomes the third chapter's duration
		// and chapter becomes the third chapter.
		if (finished) {
			if (chapters != null && !chapters.isEmpty()) {
				Progress progress = libraryAudiobook.getProgress();
				if (progress == null) {
					progress = new Progress();
					libraryAudiobook.setProgress(progress);
				}
				final Chapter lastChapter = chapters.get(chapters.size() - 1);

				progress.setCode(libraryAudiobook.getCode());
				progress.setPosition(lastChapter.getDuration());
				progress.setChapter(lastChapter);
				progress.save();
			}
		} else {
			// Unfinished rewinds existing progress to position 0 of the first chapter; no record
			// is created when none exists.
			Progress progress = libraryAudiobook.getProgress();
			if (progress != null && chapters != null && !chapters.isEmpty()) {
				Chapter firstChapter = chapters.get(0);
				progress.setPosition(0L);
				progress.setChapter(firstChapter);
				progress.save();
			}

			// If this book was playing, playback restarts from the rewound progress. If it is loaded
			// but not playing, the player is stopped.
			if (audiobookPlayer.getCurrentlyPlayingAudiobook() != null &&
					audiobookPlayer.getCurrentlyPlayingAudiobook().equals(libraryAudiobook) &&
					audiobookPlayer.getState() == PlayerState.PLAYING) {
				audiobookPlayer.play(libraryAudiobook.getCode());
			} else if (libraryAudiobook.equals(audiobookPlayer.getCurrentlyPlayingAudiobook())) {
				audiobookPlayer.stop(false);
			}
		}
		// A book marked without ever being played still gets a first-play date; the completed date
		// is set to now or cleared.
		if (libraryAudiobook.getFirstPlayDate() == null) {
			libraryAudiobook.setFirstPlayDate(new Date());
		}
		libraryAudiobook.setCompletedDate(finished ? new Date() : null);
		libraryAudiobook.save();

		// Guarded because the offline branch never shows a dialog.
		if (progressDialog != null)
			progressDialog.dismiss();

		Snackbar
				.make(getWindow().findViewById(android.R.id.content), finished ? markedAsFinished : markedAsUnfinished, Snackbar.LENGTH_LONG)
				.show();

		sendEvent(new LibraryAudiobookFinishedEvent(libraryAudiobook, finished));
	}

	/**
	 * Needs a signed-in user (otherwise sign-up opens) and territory availability (otherwise an
	 * error shows). It picks a purchase type, calls billing, and on success refreshes the credit
	 * count, saves the returned library record through libraryTask and marks the card as in the
	 * library.
	 */
	@Background
	void purchaseAudiobook(Audiobook audiobook) {
		if (user != null) {
			if (audiobook.isAvailableInTerritory()) {
				showProgress(String.format(purchasingAudiobook, audiobook.getTitle()));

				// A free credit or retail product is bought as retail
				PurchaseType bestPurchaseType = PurchaseType.CREDIT;
				List<Product> productList = audiobook.getProductList();
				// Starts at CREDIT and ends the loop at the first credit or retail product with a
				// zero member or non-member price, switching to RETAIL. Example: products [credit
				// 1, retail 0] give RETAIL; [credit 1, retail 9.99] keep CREDIT.
				for (Product product : productList) {
					if (product.getPurchaseType() == PurchaseType.CREDIT) {
						if (product.getMemberPrice().floatValue() == 0 || product.getNonMemberPrice().floatValue() == 0)
							bestPurchaseType = PurchaseType.RETAIL;
					} else if (product.getPurchaseType() == PurchaseType.RETAIL) {
						if (product.getMemberPrice().floatValue() == 0 || product.getNonMemberPrice().floatValue() == 0)
							bestPurchaseType = PurchaseType.RETAIL;
					}
					if (bestPurchaseType == PurchaseType.RETAIL)
						break;
				}

				PurchaseAudiobookRequest purchaseAudiobookRequest = new PurchaseAudiobookRequest(audiobook.getCode(), bestPurchaseType);
				PurchaseAudiobookResponse response = (PurchaseAudiobookResponse)
						billingController.purchaseAudiobook(purchaseAudiobookRequest);
				if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {

					// -1 stands for an unknown count: then no CreditsAvailableEvent is posted and
					// the cached value is left unchanged.
					int availableCredit = -1;
					GetSubscriptionDetailsResponse subscriptionDetailsResponse = (GetSubscriptionDetailsResponse)
							subscriptionController.getSubscriptionDetails();
					if (subscriptionDetailsResponse != null && (subscriptionDetailsResponse.getResponseStatus()==ResponseStatus.SUCCESS || subscriptionDetailsResponse.getAvailableCredit() > 0)) {
						// The fetched count is committed to the same preferences key that
						// afterViewsInjection reads on the next start.
						final SharedPreferences sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
						availableCredit = subscriptionDetailsResponse.getAvailableCredit();
						sharedPreferences.edit().putInt("com.solriTra.AVAILABLE_CREDIT", availableCredit).commit();
					}
					if (availableCredit != -1)
						sendEvent(new CreditsAvailableEvent(availableCredit));

					LibraryAudiobook libraryAudiobook = response.getLibraryAudiobook();
					libraryTask.save(libraryAudiobook);

					// The card is replaced by the library record's audiobook, tagged with its
					// library id so store-mode menu actions can find the record.
					audiobook = libraryAudiobook.getAudiobook();
					audiobook.setLibraryAudiobookId(libraryAudiobook.getCode());
					updateAdapter(audiobook, null, true);

					progressDialog.dismiss();

					Snackbar
							.make(findViewById(android.R.id.content), itemSuccessfullyAddedToYourLibrary, Snackbar.LENGTH_LONG)
							.setAction(dismiss, null).show();
				} else {
					// A response that is not a success shows its response text in the error; no
					// response at all shows the generic error.
					showError(response!=null?String.format(unexpectedErrorTryAgainWithCode,
					response.getResponseText().toString()):
					unexpectedErrorTryAgain);
				}
			} else {
				showError(bookNotAvailableTerritory);
			}
		} else
			SignUpActivity_.intent(this).internalSign(true).start();
	}

	/**
	 * Keeps the adapter's credit count in step with purchases made here or on other screens.
	 */
	@Subscribe
	public void onCreditsAvailable(CreditsAvailableEvent creditsAvailableEvent) {
		adapter.setCreditsAvailable(creditsAvailableEvent.getAvailableCredit());
	}

	/**
	 * Tags the event's audiobook with its library id before the adapter refreshes the matching
	 * card.
	 */
	@Override
	@Subscribe
	public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent libraryAudiobookDownloadStatusEvent) {
		LibraryAudiobook libraryAudiobook = libraryAudiobookDownloadStatusEvent.getLibraryAudiobook();

		Audiobook audiobook = libraryAudiobook.getAudiobook();
		audiobook.setLibraryAudiobookId(libraryAudiobook.getCode());
		adapter.updateLibraryItemChanged(audiobook);
	}

	@Subscribe
	public void onUserLoggedIn(UserLoggedInEvent userLoggedInEvent) {
		user = userLoggedInEvent.getUser();
	}

	/**
	 * Applies wish-list changes posted from any screen to the matching card; a null id marks
	 * removal.
	 */
	@Subscribe
	public void onAudiobookAddedToWishList(AudiobookAddedToWishListEvent e) {
		updateAdapter(e.getAudiobook(), e.getWishListItemId(), false);
	}

	@Subscribe
	public void onAudiobookRemovedFromWishList(AudiobookRemoveFromWishListEvent e) {
		updateAdapter(e.getAudiobook(), null, false);
	}

	/**
	 * A purchase made elsewhere marks the matching card as in the library.
	 */
	@Subscribe
	public void onAudiobookPurchased(AudiobookPurchasedEvent e) {
		updateAdapter(e.getLibraryAudiobook().getAudiobook(), null, true);
	}

	/**
	 * Runs on the UI thread so background methods can call it; inLibrary chooses between
	 * refreshing the library state and setting the wish-list id, where null means the book is off
	 * the wish list.
	 */
	@UiThread
	void updateAdapter(Audiobook audiobook, Integer wishListItemId, boolean inLibrary) {
		if (inLibrary)
			adapter.updateLibraryItemChanged(audiobook);
		else
			adapter.updateWishListState(audiobook, wishListItemId);
	}

	/**
	 * Posting on the UI thread lets background methods send events while subscribers still run on
	 * the main thread.
	 */
	@Override
	@UiThread
	void sendEvent(Object o) {
		bus.post(o);
	}

	/**
	 * Indeterminate and not cancelable, so it stays up until showError or the calling action
	 * dismisses it.
	 */
	@Override
	@UiThread
	void showProgress(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);

		progressDialog.show();
	}

	/**
	 * Dismisses any open progress dialog first so the error is not hidden behind it.
	 */
	@Override
	@UiThread
	void showError(String message) {
		if (progressDialog != null)
			progressDialog.dismiss();

		Snackbar.make(getWindow().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
				.show();
	}
}
