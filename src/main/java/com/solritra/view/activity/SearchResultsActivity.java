/*
 * Shows search results for textToSearch, taken either from the remote store or from the local
 * library, depending on the inherited librarySearch flag. Once the views are injected, loadData
 * runs on a background thread to run the search, then hands the lists to updateUi on the UI
 * thread, which picks a layout and builds a SearchResultsAdapter whose card menu sends actions to
 * background methods. Those methods (marking finished, buying, deleting bookmarks, wish list
 * changes) call controllers and update stored records, then return to the UI thread through
 * updateAdapter, showProgress, showError and sendEvent. Otto subscriptions keep the adapter in
 * step with changes made on other screens.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.model.Product;
import com.solritra.controller.request.AddToWishListRequest;
import com.solritra.controller.request.DeleteAllBookmarksRequest;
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
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.Publisher;
import com.solritra.persistence.model.User;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.Utils;
import com.solritra.view.adapter.BookCardAdapter;
import com.solritra.view.adapter.SearchResultsAdapter;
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

import java.util.Date;
import java.util.List;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

@EActivity(R.layout.activity_search_results)
public class SearchResultsActivity extends BaseActivityWithMiniPlayerAndSearch {

    /**
     * Created anew by each showProgress call and dismissed by markAs, purchaseAudiobook or
     * showError, so only the most recent dialog is tracked.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned only when a LinearLayoutManager is chosen; the tablet landscape grid is not stored
     * here.
     */
    private RecyclerView.LayoutManager manager;
    /**
     * Stays null until updateUi runs with at least one non-empty result list, so every event
     * handler checks it first.
     */
    private SearchResultsAdapter adapter;
    /**
     * Read from the DAO at start and replaced on login; null means nobody is signed in, which
     * sends purchases and wish list additions to sign-up instead.
     */
    private User user;
    @ViewById
    Toolbar toolbar;
    @ViewById
    RecyclerView list;
    @ViewById
    LinearLayout noResults;
    @ViewById
    TextView noResultsText;
    @Bean
    BillingController billingController;
    @Bean
    SubscriptionController subscriptionController;
    @StringRes
    String dismiss;
    @Extra
    String textToSearch;
    @StringRes
    String bookNotAvailableTerritory;
    @StringRes
    String purchasingAudiobook;
    @StringRes
    String itemSuccessfullyAddedToYourLibrary;
    @StringRes
    String itemSuccessfullyRemovedFromWishList;
    @StringRes
    String itemSuccessfullyAddedToWishList;
    @StringRes
    String unexpectedErrorTryAgainWithCode;
    @StringRes
    String unexpectedErrorTryAgain;
    @StringRes
    String markingAsFinished;
    @StringRes
    String markingAsUnfinished;
    @StringRes
    String markedAsFinished;
    @StringRes
    String markedAsUnfinished;

    /**
     * The parent setup runs before the toolbar is installed as the action bar, because
     * getSupportActionBar is used right after. The hint tells the user whether they are searching
     * the store or their own library. loadData is a background method, so this returns before any
     * results arrive.
     */
    @AfterViews
    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        user = libraryDAO.getUser();

        if(! librarySearch)
            setSearchHint(R.string.search_store);
        else
            setSearchHint(R.string.search_library);

        Utils.setFont(noResultsText, "Georgia-Italic.ttf");

        refreshAutocomplete("");

        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search_results, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onCreditsAvailable(CreditsAvailableEvent event) {
        if(adapter != null)
            adapter.setCreditsAvailable(event.getAvailableCredit());
    }

    @Override
    @Subscribe
    public void onLibraryAudiobookFinished(LibraryAudiobookFinishedEvent event) {
        if(adapter != null)
            adapter.updateBookmark(event.getLibraryAudiobook());
    }

    @Override
    @Subscribe
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent event) {
        if(adapter != null)
            adapter.updateDownloadState(event.getLibraryAudiobook());
    }

    @Subscribe
    public void onUserLoggedIn(UserLoggedInEvent event) {
        this.user = event.getUser();
    }

    @Subscribe
    public void onAudiobookAddedToWishList(AudiobookAddedToWishListEvent event) {
        updateAdapter(event.getAudiobook(), event.getWishListItemId(), false);
    }

    @Subscribe
    public void onAudiobookRemovedFromWishList(AudiobookRemoveFromWishListEvent event) {
        updateAdapter(event.getAudiobook(), null, false);
    }

    @Subscribe
    public void onAudiobookPurchased(AudiobookPurchasedEvent event) {
        updateAdapter(event.getLibraryAudiobook().getAudiobook(), null, true);
    }

    @Background
    void loadData() {
        updateTile();

        // Store search asks for page 1 sorted by popularity: 3 authors, 3 narrators, 3 publishers
        // and 12 audiobooks.
        if(! librarySearch) {
            Pagination authorPagination = new Pagination();
            authorPagination.setPageNumber(1);
            authorPagination.setPageSize(3);
            authorPagination.setSortField(SortField.MOST_POPULAR);

            Pagination narratorPagination = new Pagination();
            narratorPagination.setPageNumber(1);
            narratorPagination.setPageSize(3);
            narratorPagination.setSortField(SortField.MOST_POPULAR);

            Pagination audiobookPagination = new Pagination();
            audiobookPagination.setPageNumber(1);
            audiobookPagination.setPageSize(12);
            audiobookPagination.setSortField(SortField.MOST_POPULAR);

            Pagination publisherPagination = new Pagination();
            publisherPagination.setPageNumber(1);
            publisherPagination.setPageSize(3);
            publisherPagination.setSortField(SortField.MOST_POPULAR);

            // The paginations are passed in the order narrator, publisher, audiobook, author,
            // which the request constructor must match.
            SearchStoreRequest request = new SearchStoreRequest(textToSearch,
                    narratorPagination, publisherPagination, audiobookPagination, authorPagination);

            SearchStoreResponse response = (SearchStoreResponse) searchController.searchStore(request);

            // Only a SUCCESS response reaches updateUi, so on a null or failed response neither
            // the no-results view nor the analytics report appears. Store results carry no
            // bookmark list, hence null.
            if(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                updateUi(response.getAuthorList(), response.getNarratorList(), response.getAudiobookList(),
                        response.getPublisherList(), null);
            }
        } else {
            // Library search reads the offline mode flag and passes it to the audiobook and
            // bookmark queries. Every type, audiobooks included, is limited to 3 rows starting at
            // offset 0.
            boolean isOfflineModeEnabled = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE).
                    getBoolean("com.solriTra.OFFLINE_MODE", false);
            List<Author> authors = libraryDAO.get(Author.class, textToSearch, 0, 3);
            List<Narrator> narrators = libraryDAO.get(Narrator.class, textToSearch, 0, 3);
            List<Publisher> publishers = libraryDAO.get(Publisher.class, textToSearch, 0, 3);
            List<Audiobook> audiobooks = libraryDAO.getAudiobooks(textToSearch, 0, 3, isOfflineModeEnabled);
            List<LibraryAudiobook> bookmarks = libraryDAO.getAudiobooksWithBookmarks(textToSearch, 0, 3, isOfflineModeEnabled);

            updateUi(authors, narrators, audiobooks, publishers, bookmarks);
        }
    }

    @UiThread
    void updateTile() {
        if (!isBeyingDiscarded() && !isFinishing())
            getSupportActionBar().setTitle(textToSearch);
    }

    @UiThread
    void updateUi(final List<?> authors, final List<?> narrators, final List<?> audiobooks, final List<?> publishers, final List<?> bookmarks) {
        if(! isBeyingDiscarded() && ! isFinishing()) {
            if(authors.isEmpty() && narrators.isEmpty() && audiobooks.isEmpty() && publishers.isEmpty()) {
                noResults.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            } else {
                noResults.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);

                // Credits start at 0 when nothing has been stored yet; purchaseAudiobook writes
                // this key after a successful purchase.
                SharedPreferences sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
                int availableCredit = sharedPreferences.getInt("com.solriTra.AVAILABLE_CREDIT", 0);

                // Only a tablet in landscape gets a two-column grid; phones and tablets in
                // portrait get a single-column list.
                if(getResources().getBoolean(R.bool.isTablet)) {
                    if (getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
                        final GridLayoutManager gridLayoutManager = new GridLayoutManager(SearchResultsActivity.this, 2);

                        // Exactly one position spans both columns and all others take one column.
                        // headerCount is 1 with no authors and 2 with authors, and the full-width
                        // position is one less when there are no narrators. With authors and
                        // narrators both present it is position 2; with no authors but some
                        // narrators, position 1; with neither, position 0.
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                int headerCount = authors.isEmpty() ? 1 : 2;
                                return position == (narrators.isEmpty() ? headerCount - 1 : headerCount) ? 2 : 1;
                            }
                        });

                        list.setLayoutManager(gridLayoutManager);
                    } else {
                        list.setLayoutManager(manager = new LinearLayoutManager(SearchResultsActivity.this));
                    }
                } else {
                    list.setLayoutManager(manager = new LinearLayoutManager(SearchResultsActivity.this));
                }

                // The adapter is told whether this is a store search through the inverted
                // librarySearch flag. The wildcard lists are cast to raw List to fit its typed
                // constructor parameters.
                adapter = new SearchResultsAdapter(SearchResultsActivity.this, layout,
                        !librarySearch, textToSearch, (List) authors, (List) narrators, (List) audiobooks, (List) publishers, (List) bookmarks);
                adapter.setLibraryDAO(libraryDAO);
                adapter.setAudiobookPlayer(audiobookPlayer);
                adapter.setLocalyticsReporter(localyticsReporter);
                adapter.setCreditsAvailable(availableCredit);
                // Tapping play on a card plays the book's sample instead of the full book.
                adapter.setPlayClickListener(new BookCardAdapter.OnPlayClickListener() {
                    @Override
                    public boolean onPlayClicked(Object book) {
                        getAudiobookPlayer().playSample((Audiobook) book);

                        return true;
                    }
                });

                // The boolean returned here goes back to SearchResultsAdapter: clear_progress and
                // delete_bookmarks return false, every other handled id returns true, and unknown
                // ids return false.
                adapter.setMenuItemClickListener(new SearchResultsAdapter.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item, Object book) {
                        switch(item.getItemId()) {
                            case R.id.clear_progress:
                                markAs((LibraryAudiobook) book, false);
                                return false;
                            case R.id.mark_as_finished:
                                // The finish action can come from a library card or a store card,
                                // so the Audiobook is unwrapped from a LibraryAudiobook when
                                // needed.
                                Audiobook audiobook = book instanceof LibraryAudiobook ?
                                        ((LibraryAudiobook) book).getAudiobook() : (Audiobook) book;
                                markAs(audiobook, true);
                                return true;
                            case R.id.delete_bookmarks:
                                deleteAllBookmarks((LibraryAudiobook) book);
                                return false;
                            // Every download action finds the owned record the same way. Store
                            // results point to it through getLibraryAudiobookId, which
                            // purchaseAudiobook sets; library results look it up by the book's id
                            // in the audiobook column. The downloader is then keyed by the
                            // record's code.
                            case R.id.download_to_device:
                            case R.id.resume_download:
                                if(! librarySearch) {
                                    LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class,
                                            ((Audiobook) book).getLibraryAudiobookId());
                                    audiobookDownloader.download(libraryAudiobook.getCode());
                                } else {
                                    LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class,
                                            "audiobook", ((Audiobook) book).getId());
                                    audiobookDownloader.download(libraryAudiobook.getCode());
                                }
                                return true;
                            case R.id.remove_from_device:
                                if(!librarySearch) {
                                    LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class,
                                            ((Audiobook) book).getLibraryAudiobookId());
                                    audiobookDownloader.delete(libraryAudiobook.getCode());
                                } else {
                                    LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class,
                                            "audiobook", ((Audiobook) book).getId());
                                    audiobookDownloader.delete(libraryAudiobook.getCode());
                                }
                                return true;
                            case R.id.cancel_download:
                                if(!librarySearch) {
                                    LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class,
                                            ((Audiobook) book).getLibraryAudiobookId());
                                    audiobookDownloader.cancel(libraryAudiobook.getCode());
                                } else {
                                    LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class,
                                            "audiobook", ((Audiobook) book).getId());

                                    // On this path alone, a missing library record is skipped
                                    // instead of being passed to the downloader.
                                    if(libraryAudiobook != null) {
                                        audiobookDownloader.cancel(libraryAudiobook.getCode());
                                    }
                                }

                                return true;
                            case R.id.pause_download:
                                if(!librarySearch) {
                                    LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class,
                                            ((Audiobook) book).getLibraryAudiobookId());
                                    audiobookDownloader.pause(libraryAudiobook.getCode());
                                } else {
                                    LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class,
                                            "audiobook", ((Audiobook) book).getId());
                                    audiobookDownloader.pause(libraryAudiobook.getCode());
                                }

                                return true;
                            case R.id.add_wishlist:
                                addToWishList((Audiobook) book);

                                return true;
                            case R.id.remove_wishlist:
                                removeFromWishList((Audiobook) book);

                                return true;
                            case R.id.preview:
                                getAudiobookPlayer().playSample((Audiobook) book);

                                return true;
                        }

                        return false;
                    }
                });

                list.setAdapter(adapter);
            }

            // The search is reported even when nothing was found, with each list's size as its
            // count; bookmarks are not counted.
            if(! librarySearch) {
                localyticsReporter.reportSearch(LocalyticsReporter.SearchedType.CATALOG, textToSearch,
                        audiobooks.size(), authors.size(), narrators.size(), publishers.size());
            } else {
                localyticsReporter.reportSearch(LocalyticsReporter.SearchedType.PERSONAL_LIBRARY, textToSearch,
                        audiobooks.size(), authors.size(), narrators.size(), publishers.size());
            }
        }
    }

    @Background
    void markAs(Audiobook audiobook, boolean isFinished) {
        com.solritra.persistence.model.LibraryAudiobook libraryAudiobook = null;

        if(! librarySearch)
            libraryAudiobook = libraryDAO.get(com.solritra.persistence.model.LibraryAudiobook.class, audiobook.getLibraryAudiobookId());
        else
            libraryAudiobook = libraryDAO.get(com.solritra.persistence.model.LibraryAudiobook.class, "audiobook", audiobook.getId());

        // Online, the server is told first. A failed call shows the error, which also dismisses
        // the dialog, and returns before any local change.
        if(ConnectivityUtils.isConnected(SearchResultsActivity.this)) {
            showProgress(String.format(isFinished ? markingAsFinished : markingAsUnfinished, audiobook.getTitle()));

            MarkFinishedRequest request = new MarkFinishedRequest(libraryAudiobook.getCode(), isFinished);
            LibraryResponse response = libraryController.markFinished(request);

            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                // Good
            } else {
                showError(unexpectedErrorTryAgain);

                return;
            }
        } else {
            // Offline, the record is flagged as an update waiting for server sync; the flag is
            // persisted by the save further down.
            libraryAudiobook.setActionType(ActionType.ACTION_UPDATE);
            libraryAudiobook.setShouldSyncWithServer(true);
        }

        LibraryAudiobook currentlyPlayingAudiobook = getAudiobookPlayer().getCurrentlyPlayingAudiobook();

        // Finishing the book that is loaded in the player stops it. Codes are compared by int
        // value because comparing Integer objects with == can fail for equal numbers.
        if(isFinished && currentlyPlayingAudiobook != null && currentlyPlayingAudiobook.getCode().intValue() == libraryAudiobook.getCode().intValue())
            getAudiobookPlayer().stop(true);

        localyticsReporter.reportMarkFinished(libraryAudiobook, isFinished);

        List<Chapter> chapters = libraryAudiobook.getAudiobook().chapters();

        // Finished means progress at the end of the last chapter. With 10 chapters, chapter index
        // 9 is used and the position is set to that chapter's duration. A missing Progress is
        // created so the end point can be saved.
        if(isFinished) {
            if (chapters != null && !chapters.isEmpty()) {
                Progress progress = libraryAudiobook.getProgress();

                if (progress == null) {
                    progress = new Progress();
                    libraryAudiobook.setProgress(progress);
                }

                Chapter chapter = chapters.get(chapters.size() - 1);

                progress.setCode(libraryAudiobook.getCode());
                progress.setPosition(chapter.getDuration());
                progress.setChapter(chapter);
                progress.save();
            }
        } else {
            // Unfinished rewinds to chapter index 0 at position 0, but only when a Progress
            // already exists; nothing is created.
            Progress progress = libraryAudiobook.getProgress();

            if (progress != null && chapters != null && !chapters.isEmpty()) {
                Chapter chapter = chapters.get(0);

                progress.setPosition(0L);
                progress.setChapter(chapter);
                progress.save();
            }

            // If this book is the one playing, play() is called again for its code after the
            // rewind. If it is loaded but not playing, the player is stopped with false.
            if (audiobookPlayer.getCurrentlyPlayingAudiobook() != null &&
                    audiobookPlayer.getCurrentlyPlayingAudiobook().equals(libraryAudiobook) &&
                    audiobookPlayer.getState() == PlayerState.PLAYING)
                audiobookPlayer.play(libraryAudiobook.getCode());
            else if (libraryAudiobook.equals(audiobookPlayer.getCurrentlyPlayingAudiobook()))
                audiobookPlayer.stop(false);
        }

        // A book marked finished or unfinished without ever being played still gets a first play
        // date. The completion date is set to now when finishing and cleared otherwise.
        if(libraryAudiobook.getFirstPlayDate() == null)
            libraryAudiobook.setFirstPlayDate(new Date());

        libraryAudiobook.setCompletedDate(isFinished ? new Date() : null);
        libraryAudiobook.save();

        if(progressDialog != null)
            progressDialog.dismiss();

        Snackbar.make(getWindow().findViewById(android.R.id.content), isFinished ? markedAsFinished : markedAsUnfinished, Snackbar.LENGTH_LONG).show();

        // The event goes to other screens and also to this activity's onLibraryAudiobookFinished,
        // which refreshes the card.
        sendEvent(new LibraryAudiobookFinishedEvent(libraryAudiobook, isFinished));
    }

    @Background
    void purchaseAudiobook(final Audiobook audiobook) {
        if(user == null) {
            SignUpActivity_.intent(this).internalSign(true).start();

            return;
        }

        if(! audiobook.isAvailableInTerritory()) {
            showError(bookNotAvailableTerritory);

            return;
        }

        showProgress(String.format(purchasingAudiobook, audiobook.getTitle()));

        // The purchase defaults to CREDIT and switches to RETAIL as soon as any CREDIT or RETAIL
        // product has a member or non-member price of exactly 0. A CREDIT product whose member
        // price is 0 gives RETAIL; if no price is 0, CREDIT is sent.
        PurchaseType purchaseType = PurchaseType.CREDIT;

        for(Product product : audiobook.getProductList()) {
            if(product.getPurchaseType() == PurchaseType.CREDIT) {
                if(product.getMemberPrice().floatValue() == 0.0F || product.getNonMemberPrice().floatValue() == 0.0F) {
                    purchaseType = PurchaseType.RETAIL;

                    break;
                }
            } else if(product.getPurchaseType() == PurchaseType.RETAIL) {
                if(product.getMemberPrice().floatValue() == 0.0F || product.getNonMemberPrice().floatValue() == 0.0F) {
                    purchaseType = PurchaseType.RETAIL;

                    break;
                }
            }
        }

        PurchaseAudiobookRequest request = new PurchaseAudiobookRequest(audiobook.getCode(), purchaseType);
        PurchaseAudiobookResponse response = (PurchaseAudiobookResponse) billingController.purchaseAudiobook(request);

        // After a successful purchase the credit balance is fetched again. -1 marks it as unknown,
        // so it is saved and announced only when that fetch succeeds.
        if(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            GetSubscriptionDetailsResponse subscriptionDetailsResponse = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
            int availableCredit = -1;

            if(subscriptionDetailsResponse != null && subscriptionDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                availableCredit = subscriptionDetailsResponse.getAvailableCredit();

                SharedPreferences sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
                // commit writes the value synchronously, which is acceptable on this background
                // thread, so the next updateUi reads the new balance.
                sharedPreferences.edit().putInt("com.solriTra.AVAILABLE_CREDIT", availableCredit).commit();
            }

            if(availableCredit != -1)
                sendEvent(new CreditsAvailableEvent(availableCredit));

            // The owned record is saved locally, and its code is copied onto the book so that
            // store-result menu actions can find it through getLibraryAudiobookId.
            LibraryAudiobook libraryAudiobook = response.getLibraryAudiobook();
            libraryTask.save(libraryAudiobook);

            Audiobook purchasedAudiobook = libraryAudiobook.getAudiobook();
            purchasedAudiobook.setLibraryAudiobookId(libraryAudiobook.getCode());

            updateAdapter(purchasedAudiobook, null, true);

            progressDialog.dismiss();

            Snackbar.make(findViewById(android.R.id.content), itemSuccessfullyAddedToYourLibrary, Snackbar.LENGTH_LONG)
                    .setAction(dismiss, null).show();
        } else {
            // The error text includes the server's response text when a response came back,
            // otherwise the generic message.
            showError(response != null ? String.format(unexpectedErrorTryAgainWithCode, response.getResponseText().
                    toString()) : unexpectedErrorTryAgain);
        }
    }

    @Background
    void deleteAllBookmarks(LibraryAudiobook libraryAudiobook) {
        if(ConnectivityUtils.isConnected(this)) {
            DeleteAllBookmarksRequest request = new DeleteAllBookmarksRequest(libraryAudiobook.getCode());
            LibraryResponse response = libraryController.deleteAllBookmarks(request);

            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS)
                libraryDAO.deleteAllBookmarks(libraryAudiobook);
            else
                return;
        } else {
            // Offline, each bookmark is kept but flagged for deletion and server sync instead of
            // being removed right away.
            List<Bookmark> bookmarks = libraryAudiobook.getAudiobook().bookmarks();

            for(Bookmark bookmark : bookmarks) {
                bookmark.setActionType(ActionType.ACTION_DELETE);
                bookmark.setShouldSyncWithServer(true);
                bookmark.save();
            }
        }

        // The card is removed from the bookmark section in both the online and offline cases.
        updateBookmarksAdapter(libraryAudiobook);
    }

    @Background
    void addToWishList(Audiobook audiobook) {
        if(user != null) {
            AddToWishListRequest request = new AddToWishListRequest(audiobook.getCode());
            AddToWishListResponse response = (AddToWishListResponse) libraryController.addToWishList(request);

            if(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                Snackbar.make(findViewById(android.R.id.content), itemSuccessfullyAddedToWishList, Snackbar.LENGTH_LONG)
                        .setAction(dismiss, null).show();

                // The local card is updated directly, and the posted event tells other screens
                // about the new wish list item id.
                updateAdapter(audiobook, response.getWishListItemId(), false);

                sendEvent(new AudiobookAddedToWishListEvent(audiobook, response.getWishListItemId()));
                localyticsReporter.reportWishListChanged(audiobook, true);
            }
        } else {
            SignUpActivity_.intent(this).internalSign(true).start();
        }
    }

    @Background
    void removeFromWishList(Audiobook audiobook) {
        DeleteFromWishListRequest request = new DeleteFromWishListRequest(audiobook.getWishListItemId());
        CommonResponse response = libraryController.deleteFromWishList(request);

        if(response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            Snackbar.make(findViewById(android.R.id.content), itemSuccessfullyRemovedFromWishList, Snackbar.LENGTH_LONG)
                    .setAction(dismiss, null).show();

            updateAdapter(audiobook, null, false);
            sendEvent(new AudiobookRemoveFromWishListEvent(audiobook));
            localyticsReporter.reportWishListChanged(audiobook, false);
        }
    }

    @UiThread
    void updateBookmarksAdapter(com.solritra.persistence.model.LibraryAudiobook libraryAudiobook) {
        if(! isBeyingDiscarded() && ! isFinishing())
            adapter.removeBookmark(libraryAudiobook);
    }

    @UiThread
    void updateAdapter(Audiobook audiobook, Integer wishListItemId, boolean isLibraryStateChanged) {
        if(! isBeyingDiscarded() && ! isFinishing()) {
            if (adapter != null && adapter.getBookCardAdapter() != null) {
                if (isLibraryStateChanged) {
                    adapter.getBookCardAdapter().updateLibraryItemChanged(audiobook);
                } else {
                    adapter.getBookCardAdapter().updateWishListState(audiobook, wishListItemId);
                }
            }
        }
    }

    @Override
    @UiThread
    void sendEvent(Object event) {
        bus.post(event);
    }

    @Override
    @UiThread
    void showProgress(String text) {
        if(! isBeyingDiscarded() && ! isFinishing()) {
            progressDialog = new ProgressDialog(SearchResultsActivity.this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(text);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    @UiThread
    void showError(String error) {
        if(! isBeyingDiscarded() && ! isFinishing()) {
            if (progressDialog != null)
                progressDialog.dismiss();

            Snackbar.make(getWindow().findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG).show();
        }
    }
}
