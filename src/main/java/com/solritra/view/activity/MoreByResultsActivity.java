/*
 * Shows a grid of audiobooks for one author, narrator or publisher id, read from the remote
 * catalog when storeListing is true and from the local library DAO otherwise. afterViewsInjection
 * builds a BookCardAdapter, wires its play, menu, filter and sort callbacks, and requests page 1.
 * loadData runs on a serial background executor and hands results to updateResultsUi and updateUi
 * on the UI thread. Filter, genre and sort changes all update the shared query fields, cancel
 * pending loads, empty the adapter and restart from page 1. Wish-list, mark-finished and purchase
 * actions run in background methods, and bus subscriptions keep rows in step with changes made
 * elsewhere.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.CatalogController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.model.Product;
import com.solritra.controller.request.AddToWishListRequest;
import com.solritra.controller.request.DeleteFromWishListRequest;
import com.solritra.controller.request.GetAudiobookListRequest;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.response.AddToWishListResponse;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetAudiobookListResponse;
import com.solritra.controller.response.GetGenreListResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.controller.response.PurchaseAudiobookResponse;
import com.solritra.otto.events.AudiobookAddedToWishListEvent;
import com.solritra.otto.events.AudiobookPurchasedEvent;
import com.solritra.otto.events.AudiobookRemoveFromWishListEvent;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent;
import com.solritra.otto.events.LibraryAudiobookFinishedEvent;
import com.solritra.otto.events.UserLoggedInEvent;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.Genre;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.User;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.EndlessRecyclerOnScrollListener;
import com.solritra.util.Utils;
import com.solritra.view.adapter.BookCardAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.PlayerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;

/**
 * AndroidAnnotations generates the MoreByResultsActivity_ subclass that injects the extras, beans,
 * views and string resources declared here, in the same way SignUpActivity_ is used below.
 */
@EActivity(R.layout.activity_search_results)
public class MoreByResultsActivity extends BaseActivityWithMiniPlayerAndSearch {

    /**
     * In library mode only the first non-null of authorId, narratorId and publisherId is queried,
     * in that order; in store mode all three go into the request together, narrowed to int.
     */
    @Extra
    Long authorId;

    @Extra
    Long narratorId;

    @Extra
    Long publisherId;

    /**
     * Selects the data source and turns the store-only features on or off. It is unboxed at first
     * use, so the starter is expected to supply it.
     */
    @Extra
    Boolean storeListing;

    /**
     * Replaced by onFilterSelected with the picked genre's code; Integer.MAX_VALUE marks the "all
     * genres" entry and is sent as no genre filter.
     */
    @Extra
    Integer genreId;

    /**
     * Passed only in the store request; library queries ignore it.
     */
    @Extra
    Integer excludeAudiobookId;

    /**
     * A null title shows as an empty action bar title.
     */
    @Extra
    String title;

    @AfterViews
    @Override
    void afterViewsInjection() {
        // Cached credit count, defaulting to 0 when none is stored, so the adapter can show credit
        // state before any refresh; purchaseAudiobook rewrites this same key.
        SharedPreferences prefs = getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
        int availableCredit = prefs.getInt("com.solriTra.AVAILABLE_CREDIT", 0);

        // Set, with the library hint, before the base setup runs so both are already in place when
        // it does.
        librarySearch = !storeListing;

        if (!storeListing) {
            setSearchHint(R.string.search_library);
        }

        super.afterViewsInjection();

        // The toolbar must be installed as the action bar first, or getSupportActionBar would have
        // nothing to return.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title == null ? "" : title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // storeListing fills four of the adapter's flags, so library mode turns all of them off
        // together. The list starts empty and is filled by updateUi.
        adapter = new BookCardAdapter(this, layout, storeListing, storeListing, new ArrayList<>(), storeListing, storeListing);
        adapter.setLibraryDAO(libraryDAO);
        adapter.setUseWhiteDropDownArrow(true);
        adapter.setCreditsAvailable(availableCredit);

        // Returning true reports the tap as handled.
        adapter.setPlayClickListener(new BookCardAdapter.OnPlayClickListener() {

            @Override
            public boolean onPlayClicked(Object item) {
                getAudiobookPlayer().playSample((Audiobook) item);
                return true;
            }
        });

        // Each download action finds the LibraryAudiobook row and passes its code to the
        // downloader. In store mode the row is found by the book's libraryAudiobookId; in library
        // mode it is found by matching the "audiobook" column against the book id. The result is
        // used directly, so these items assume the row exists.
        adapter.setMenuItemClickListener(new BookCardAdapter.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem, Object object) {
                switch (menuItem.getItemId()) {
                    case R.id.preview:
                        getAudiobookPlayer().playSample((Audiobook) object);
                        return true;

                    case R.id.add_wishlist:
                        addToWishList((Audiobook) object);
                        return true;

                    case R.id.remove_wishlist:
                        removeFromWishList((Audiobook) object);
                        return true;

                    case R.id.resume_download:
                    case R.id.download_to_device:
                        if (storeListing)
                            audiobookDownloader.download((libraryDAO.get(LibraryAudiobook.class, ((Audiobook) object).getLibraryAudiobookId())).getCode());
                        else
                            audiobookDownloader.download((libraryDAO.get(LibraryAudiobook.class, "audiobook", ((Audiobook) object).getId())).getCode());
                        return true;

                    case R.id.pause_download:
                        if (storeListing)
                            audiobookDownloader.pause((libraryDAO.get(LibraryAudiobook.class, ((Audiobook) object).getLibraryAudiobookId())).getCode());
                        else
                            audiobookDownloader.pause((libraryDAO.get(LibraryAudiobook.class, "audiobook", ((Audiobook) object).getId())).getCode());
                        break;

                    case R.id.cancel_download:
                        if (storeListing)
                            audiobookDownloader.cancel((libraryDAO.get(LibraryAudiobook.class, ((Audiobook) object).getLibraryAudiobookId())).getCode());
                        else
                            audiobookDownloader.cancel((libraryDAO.get(LibraryAudiobook.class, "audiobook", ((Audiobook) object).getId())).getCode());
                        return true;

                    case R.id.remove_from_device:
                        if (storeListing)
                            audiobookDownloader.delete((libraryDAO.get(LibraryAudiobook.class, ((Audiobook) object).getLibraryAudiobookId())).getCode());
                        else
                            audiobookDownloader.delete((libraryDAO.get(LibraryAudiobook.class, "audiobook", ((Audiobook) object).getId())).getCode());
                        return true;

                    // Rewinds the book through markAs with finished false; it leaves the switch by
                    // break.
                    case R.id.clear_progress:
                        markAs((Audiobook) object, false);
                        break;
                }

                // Reached by pause_download, clear_progress and any unlisted id, which report the
                // click as unhandled.
                return false;
            }
        });

        // Carries the current filter flags into the new adapter so its controls match the query
        // that loadData will send.
        adapter.setFilterByFree(filterFreeBooks);
        adapter.setFilterByCredit(filterCreditBooks);
        adapter.setSortList(Arrays.asList(getResources().getStringArray(R.array.sort_discover)));
        // All three callbacks follow the same reset. They cancel queued and running loads, change
        // the query field, drop recycled views and adapter data, and reset the endless-scroll page
        // counter. They then request page 1 so the new query starts from scratch.
        adapter.setFilterAndSortListener(new BookCardAdapter.FilterAndSortListener() {

            @Override
            public void onCheckboxSelected(boolean free, boolean credit, boolean onSale) {
                // Passing true interrupts a load already in flight, so a page for the old query
                // cannot be appended after the reset.
                BackgroundExecutor.cancelAll("load_data", true);
                filterFreeBooks = free;
                filterCreditBooks = credit;
                filterOnSaleBooks = onSale;
                list.getRecycledViewPool().clear();
                adapter.setAudiobooks(null);
                adapter.setWishListItems(null);
                adapter.setSectionItemList(null);
                adapter.setFilterByFree(filterFreeBooks);
                adapter.setFilterByCredit(filterCreditBooks);
                adapter.setFilterByOnSale(filterOnSaleBooks);
                endlessRecyclerOnScrollListener.resetState();

                // Posted rather than called directly, so the full refresh runs after this adapter
                // callback has returned instead of inside it.
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

                // Genres are not refetched; the list from the first load stays in use.
                loadData(1, false);
            }

            @Override
            public boolean onFilterSelected(Object object, int position) {
                BackgroundExecutor.cancelAll("load_data", true);
                // The first entry's code is Integer.MAX_VALUE, which loadData turns into no genre
                // filter.
                genreId = ((Genre) object).getCode();
                list.getRecycledViewPool().clear();
                adapter.setAudiobooks(null);
                adapter.setWishListItems(null);
                adapter.setSectionItemList(null);
                adapter.setDefaultFilterIndex(position);

                list.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

                endlessRecyclerOnScrollListener.resetState();
                loadData(1, false);
                return true;
            }

            @Override
            public boolean onSortSelected(Object object, int position) {
                BackgroundExecutor.cancelAll("load_data", true);

                // Positions follow the order of the sort_discover array, so position 4 selects
                // RELEASE_DATE. A position above 5 leaves sortField unchanged, but the index is
                // still stored below.
                switch (position) {
                    case 0:
                        sortField = SortField.ALPHABETICALLY;
                        break;

                    case 1:
                        sortField = SortField.MOST_POPULAR;
                        break;

                    case 2:
                        sortField = SortField.MOST_POPULAR_THIS_WEEK;
                        break;

                    case 3:
                        sortField = SortField.MOST_POPULAR_THIS_MONTH;
                        break;

                    case 4:
                        sortField = SortField.RELEASE_DATE;
                        break;

                    case 5:
                        sortField = SortField.HIGHEST_RATED;
                        break;
                }

                adapter.setDefaultSortIndex(position);
                list.getRecycledViewPool().clear();
                adapter.setAudiobooks(null);
                adapter.setWishListItems(null);
                adapter.setSectionItemList(null);

                list.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

                endlessRecyclerOnScrollListener.resetState();
                loadData(1, false);
                return true;
            }
        });

        // Tablets get 6 columns in landscape and 4 in portrait, and phones get 2. The count is
        // read once here.
        int columns;
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {
            int orientation = this.getResources().getConfiguration().orientation;
            columns = orientation == Configuration.ORIENTATION_LANDSCAPE ? 6 : 4;
        } else
            columns = 2;

        GridLayoutManager layoutManager = new GridLayoutManager(this, columns);

        // Item 0 spans the whole row and every other item takes one column. On a phone, item 0
        // fills both columns and the books below pair up.
        if (storeListing) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 ? columns : 1;
                }
            });
        }

        Utils.setFont(noResultsText, "Georgia-Italic.ttf");
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        if (storeListing) {
            // Starts the list at the first book, with item 0 scrolled above it; updateUi repeats
            // this after each page-1 load.
            list.scrollToPosition(1);
        }

        // Parallax effect: the background moves by a third of each vertical scroll step, using
        // integer division. A dy of 10 shifts it by 3 pixels, and a dy of 2 shifts it by 0.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dx);
                background.setTranslationY(background.getTranslationY() - dy / 3);
            }
        });

        // onLoadMore receives the next page number from the helper and appends it through
        // loadData.
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page) {
                loadData(page, false);
            }
        };

        // Only store mode pages. Library results arrive in one call, so loadData's library branch
        // always sees page 1 and updateUi replaces the list.
        if (storeListing) {
            list.addOnScrollListener(endlessRecyclerOnScrollListener);
        }

        // A null user sends wish-list and purchase actions to sign-up; onUserLoggedIn replaces it.
        user = libraryDAO.getUser();
        refreshAutocomplete("");
        // The first load also fetches genres for the filter menu.
        loadData(1, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending and running page loads and purchases by their ids. Background work that
        // still reaches a UI method is held back by the isBeyingDiscarded checks.
        BackgroundExecutor.cancelAll("load_data", true);
        BackgroundExecutor.cancelAll("purchase_audiobook_more_by_results", true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search_results, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow set in afterViewsInjection simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The id lets cancelAll find these tasks. The serial key runs calls one after another, so
     * pages are appended in the order they were requested.
     */
    @Background(id = "load_data", serial = "load_data_book_list")
    void loadData(int pageNumber, boolean loadGenres) {
        if (storeListing) {
            if (loadGenres) {
                // If the genre call fails, genreList keeps its previous value, which is null
                // before the first success, and the book page is still loaded.
                GetGenreListResponse getGenreListResponse = (GetGenreListResponse) catalogController.getGenreList();

                if (getGenreListResponse != null && getGenreListResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                    genreList = getGenreListResponse.getGenreList();
                    Genre genre = new Genre();
                    // Sentinel entry placed first: its MAX_VALUE code stands for "all genres" and
                    // is stripped from the request below.
                    genre.setCode(Integer.MAX_VALUE);
                    genre.setName(allGenres);
                    genreList.add(0, genre);
                }
            }

            // Page numbers start at 1 and every request asks for 50 books in the current sort
            // order.
            Pagination pagination = new Pagination();
            pagination.setPageNumber(pageNumber);
            pagination.setPageSize(50);
            pagination.setSortField(sortField);

            // Long ids are narrowed with intValue. A genreId equal to MAX_VALUE and any null id
            // are both sent as null.
            GetAudiobookListRequest getAudiobookListRequest = new GetAudiobookListRequest(authorId != null ? authorId.intValue() : null,
                    narratorId != null ? narratorId.intValue() : null, publisherId != null ? publisherId.intValue() : null,
                    genreId != null ? (genreId.intValue() == Integer.MAX_VALUE ? null : genreId) : null, excludeAudiobookId, pagination);

            getAudiobookListRequest.setOnlyForFree(filterFreeBooks);
            getAudiobookListRequest.setOnlyOnSale(filterOnSaleBooks);
            getAudiobookListRequest.setOnlyForCredit(filterCreditBooks);

            GetAudiobookListResponse getAudiobookListResponse = (GetAudiobookListResponse) catalogController.getAudiobookList(getAudiobookListRequest);

            // A failed or null response changes nothing. An empty page shows "no results" only
            // when the adapter holds no items, so running past the last page keeps what is already
            // shown.
            if (getAudiobookListResponse != null && getAudiobookListResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                if (!getAudiobookListResponse.getAudiobookList().isEmpty()) {
                    updateResultsUi(false);
                    updateUi(pageNumber, getAudiobookListResponse.getAudiobookList(), genreList);
                } else if (adapter.getItemCount() == 0) {
                    updateResultsUi(true);
                }
            }
        } else {
            // The offline flag is passed to each DAO query.
            SharedPreferences prefs = getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
            boolean offlineMode = prefs.getBoolean("com.solriTra.OFFLINE_MODE", false);

            // Author takes precedence over narrator, and narrator over publisher. With all three
            // null nothing loads and the view is left as it was.
            if (authorId != null) {
                List<Audiobook> audiobooks = libraryDAO.getAudiobooksByAuthor(authorId, offlineMode);

                if (!audiobooks.isEmpty()) {
                    updateResultsUi(false);
                    updateUi(pageNumber, audiobooks, new ArrayList<Genre>());
                } else if (adapter.getItemCount() == 0) {
                    updateResultsUi(true);
                }
            } else if (narratorId != null) {
                List<Audiobook> audiobooks = libraryDAO.getAudiobooksByNarrator(narratorId, offlineMode);

                if (!audiobooks.isEmpty()) {
                    updateResultsUi(false);
                    updateUi(pageNumber, audiobooks, new ArrayList<Genre>());
                } else if (adapter.getItemCount() == 0) {
                    updateResultsUi(true);
                }
            } else if (publisherId != null) {
                List<Audiobook> audiobooks = libraryDAO.getAudiobooksByPublisher(publisherId, offlineMode);

                if (!audiobooks.isEmpty()) {
                    updateResultsUi(false);
                    updateUi(pageNumber, audiobooks, new ArrayList<Genre>());
                } else if (adapter.getItemCount() == 0) {
                    updateResultsUi(true);
                }
            }
        }
    }

    @UiThread
    void updateResultsUi(boolean showNoResultsFound) {
        if (!isBeyingDiscarded()) {
            if (showNoResultsFound) {
                content.setVisibility(View.GONE);
                noResults.setVisibility(View.VISIBLE);
            } else {
                content.setVisibility(View.VISIBLE);
                noResults.setVisibility(View.GONE);
            }
        }
    }

    @UiThread
    <T> void updateUi(int pageNumber, List<Audiobook> audiobooks, List<T> filterList) {
        if (!isBeyingDiscarded()) {
            // Set on each update; in store mode this is genreList, which is null if no genre fetch
            // has succeeded.
            adapter.setFilterList(filterList);
            adapter.setDummy(false);

            if (pageNumber == 1) {
                adapter.setAudiobooks(audiobooks);
                adapter.notifyDataSetChanged();
                if (storeListing)
                    list.scrollToPosition(1);
            } else {
                int oldSize = adapter.getAudiobooks() != null ? adapter.getAudiobooks().size() : 0;
                int newSize = audiobooks.size();

                // When the adapter already holds a list, the new books are added to that same list
                // object.
                List<Audiobook> allAudiobooks = adapter.getAudiobooks();
                allAudiobooks = allAudiobooks != null ? allAudiobooks : new ArrayList<Audiobook>();
                allAudiobooks.addAll(audiobooks);
                adapter.setAudiobooks(allAudiobooks);
                adapter.notifyItemRangeInserted(oldSize, newSize);
            }
        }
    }

    @Background
    void markAs(Audiobook audiobook, boolean finished) {
        LibraryAudiobook libraryAudiobook = null;

        // Same row lookup as the download menu items: by libraryAudiobookId in store mode, by the
        // "audiobook" column in library mode.
        if (storeListing)
            libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, audiobook.getLibraryAudiobookId());
        else
            libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, "audiobook", audiobook.getId());

        if (ConnectivityUtils.isConnected(this)) {
            showProgress(String.format(finished ? markingAsFinished : markingAsUnfinished, audiobook.getTitle()));
            MarkFinishedRequest markFinishedRequest = new MarkFinishedRequest(libraryAudiobook.getCode(), finished);
            LibraryResponse libraryResponse = libraryController.markFinished(markFinishedRequest);

            // On server failure the error is shown and the method returns before any local state
            // changes.
            if (libraryResponse == null || libraryResponse.getResponseStatus() != ResponseStatus.SUCCESS) {
                showError(unexpectedErrorTryAgain);
                return;
            }
        } else {
            // Offline, the row is flagged for a later update sync; the flags are persisted by the
            // save further down.
            libraryAudiobook.setActionType(ActionType.ACTION_UPDATE);
            libraryAudiobook.setShouldSyncWithServer(true);
        }

        LibraryAudiobook playingLibraryAudioobk = getAudiobookPlayer().getCurrentlyPlayingAudiobook();

        // Finishing the book that is currently loaded stops the player; the match is by code.
        if (finished) {
            if ((playingLibraryAudioobk != null) && (playingLibraryAudioobk.getCode().intValue() == libraryAudiobook.getCode().intValue())) {
                getAudiobookPlayer().stop(true);
            }
        }

        localyticsReporter.reportMarkFinished(libraryAudiobook, finished);
        List<Chapter> chapterList = libraryAudiobook.getAudiobook().chapters();

        // Finishing moves progress to the end of the last chapter, creating a Progress if none
        // exists. With 12 chapters, the position becomes the duration of the chapter at index 11.
        // Books without chapters keep their progress.
        if (finished) {
            if (chapterList != null && !chapterList.isEmpty()) {
                Progress progress = libraryAudiobook.getProgress();

                if (progress == null) {
                    progress = new Progress();
                    libraryAudiobook.setProgress(progress);
                }

                Chapter chapter = chapterList.get(chapterList.size() - 1);

                progress.setCode(libraryAudiobook.getCode());
                progress.setPosition(chapter.getDuration());
                progress.setChapter(chapter);
                progress.save();
            }
        } else {
            // Unfinishing rewinds to position 0 of the first chapter, but only if progress already
            // exists.
            Progress progress = libraryAudiobook.getProgress();

            if (progress != null && chapterList != null && !chapterList.isEmpty()) {
                Chapter chapter = chapterList.get(0);
                progress.setPosition(0l);
                progress.setChapter(chapter);
                progress.save();
            }

            // If this same book is playing, it restarts from the rewound position. If it is loaded
            // but not playing, the player is stopped with false, unlike the stop(true) used when
            // finishing.
            if (audiobookPlayer.getCurrentlyPlayingAudiobook() != null
                    && audiobookPlayer.getCurrentlyPlayingAudiobook().equals(libraryAudiobook)
                    && audiobookPlayer.getState() == PlayerState.PLAYING)
                audiobookPlayer.play(libraryAudiobook.getCode());
            else if (libraryAudiobook.equals(audiobookPlayer.getCurrentlyPlayingAudiobook()))
                audiobookPlayer.stop(false);
        }

        // Books marked finished without ever being played still get a first-play date.
        if (libraryAudiobook.getFirstPlayDate() == null)
            libraryAudiobook.setFirstPlayDate(new Date());

        // The completion date is set to now when finishing and cleared when unfinishing.
        libraryAudiobook.setCompletedDate(finished ? new Date() : null);
        libraryAudiobook.save();

        // Closes the dialog shown in the online path; offline, this is whichever dialog the field
        // last held.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Snackbar snackbar = Snackbar.make(getWindow().findViewById(android.R.id.content), finished ? markedAsFinished : markedAsUnfinished, Snackbar.LENGTH_LONG);
        snackbar.show();
        // Other screens can update their copy of this book from this event.
        sendEvent(new LibraryAudiobookFinishedEvent(libraryAudiobook, finished));
    }

    @Background
    void addToWishList(Audiobook audiobook) {
        if (user != null) {
            AddToWishListRequest addToWishListRequest = new AddToWishListRequest(audiobook.getCode());
            AddToWishListResponse addToWishListResponse = (AddToWishListResponse) libraryController.addToWishList(addToWishListRequest);

            if ((addToWishListResponse != null) && (addToWishListResponse.getResponseStatus() == ResponseStatus.SUCCESS)) {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), itemSuccessfullyAddedToWishList, Snackbar.LENGTH_LONG);
                snackbar.setAction(dismiss, null);
                snackbar.show();
                // The server's new wish-list item id is stored on the row so a later remove has an
                // id to send.
                updateAdapter(audiobook, addToWishListResponse.getWishListItemId(), false);
                sendEvent(new AudiobookAddedToWishListEvent(audiobook, addToWishListResponse.getWishListItemId()));
                localyticsReporter.reportWishListChanged(audiobook, true);
            }
        } else {
            SignUpActivity_.intent(this).internalSign(true).start();
        }
    }

    @Background
    void removeFromWishList(Audiobook audiobook) {
        // Uses the wish-list item id already held by the book, and does not check for a signed-in
        // user.
        DeleteFromWishListRequest deleteFromWishListRequest = new DeleteFromWishListRequest(audiobook.getWishListItemId());
        CommonResponse commonResponse = libraryController.deleteFromWishList(deleteFromWishListRequest);

        if ((commonResponse != null) && (commonResponse.getResponseStatus() == ResponseStatus.SUCCESS)) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), itemSuccessfullyRemovedFromWishList, Snackbar.LENGTH_LONG);
            snackbar.setAction(dismiss, null);
            snackbar.show();
            updateAdapter(audiobook, null, false);
            sendEvent(new AudiobookRemoveFromWishListEvent(audiobook));
            localyticsReporter.reportWishListChanged(audiobook, false);
        }
    }

    @Background(id = "purchase_audiobook_more_by_results")
    void purchaseAudiobook(Audiobook audiobook) {
        if (user != null) {
            if (audiobook.isAvailableInTerritory()) {
                showProgress(String.format(purchasingAudiobook, audiobook.getTitle()));
                // CREDIT is the default. Any credit or retail product with a zero member or
                // non-member price switches the purchase to RETAIL. A credit product with member
                // price 0 gives RETAIL, while products of other types are ignored.
                PurchaseType purchaseType = PurchaseType.CREDIT;

                // a free credit or retail product is purchased as retail
                for (Product product : audiobook.getProductList()) {
                    if (product.getPurchaseType() == PurchaseType.CREDIT && (product.getMemberPrice().floatValue() == 0 || product.getNonMemberPrice().floatValue() == 0)) {
                        purchaseType = PurchaseType.RETAIL;
                        break;
                    } else if (product.getPurchaseType() == PurchaseType.RETAIL && (product.getMemberPrice().floatValue() == 0 || product.getNonMemberPrice().floatValue() == 0)) {
                        purchaseType = PurchaseType.RETAIL;
                        break;
                    }
                }

                PurchaseAudiobookRequest request = new PurchaseAudiobookRequest(audiobook.getCode(), purchaseType);
                PurchaseAudiobookResponse response = (PurchaseAudiobookResponse) billingController.purchaseAudiobook(request);

                if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                    // Refreshes the credit count after a purchase. It is used when the call
                    // succeeded or reported a positive count; otherwise availableCredit stays -1,
                    // and no event is sent.
                    GetSubscriptionDetailsResponse getSubscriptionDetailsResponse = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
                    int availableCredit = -1;

                    if ((getSubscriptionDetailsResponse != null) && ((getSubscriptionDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS) || (getSubscriptionDetailsResponse.getAvailableCredit().intValue() > 0))) {
                        availableCredit = getSubscriptionDetailsResponse.getAvailableCredit().intValue();
                        SharedPreferences prefs = getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
                        // commit writes synchronously, which is acceptable on this background
                        // thread.
                        prefs.edit().putInt("com.solriTra.AVAILABLE_CREDIT", availableCredit).commit();
                    }

                    if (availableCredit != -1) {
                        sendEvent(new CreditsAvailableEvent(availableCredit));
                    }

                    LibraryAudiobook libraryAudiobook = response.getLibraryAudiobook();

                    // Stores the new library row locally before the adapter is updated.
                    libraryTask.save(libraryAudiobook);

                    // Switches to the server's copy of the book and gives it its library id, so
                    // store-mode menu lookups by libraryAudiobookId find the new row.
                    audiobook = libraryAudiobook.getAudiobook();
                    audiobook.setLibraryAudiobookId(libraryAudiobook.getCode());

                    updateAdapter(audiobook, null, true);
                    progressDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), itemSuccessfullyAddedToYourLibrary, Snackbar.LENGTH_LONG);
                    snackbar.setAction(dismiss, null);
                    snackbar.show();
                } else {
                    // Includes the server's response text when a response exists, and falls back
                    // to the generic message otherwise.
                    showError(response != null ? String.format(unexpectedErrorTryAgainWithCode, response.getResponseText().toString()) : unexpectedErrorTryAgain);
                }
            } else {
                showError(bookNotAvailableTerritory);
            }
        } else {
            SignUpActivity_.intent(this).internalSign(true).start();
        }
    }

    @Subscribe
    public void onCreditsAvailable(CreditsAvailableEvent event) {
        adapter.setCreditsAvailable(event.getAvailableCredit());
    }

    @Override
    @Subscribe
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent event) {
        LibraryAudiobook libraryAudiobook = event.getLibraryAudiobook();
        Audiobook audiobook = libraryAudiobook.getAudiobook();
        audiobook.setLibraryAudiobookId(libraryAudiobook.getCode());
        adapter.updateLibraryItemChanged(audiobook);
    }

    @Subscribe
    public void onUserLoggedIn(UserLoggedInEvent event) {
        user = event.getUser();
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

    @UiThread
    void updateAdapter(Audiobook audiobook, Integer wishListItemId, boolean libraryChange) {
        if (!isBeyingDiscarded()) {
            if (libraryChange) {
                adapter.updateLibraryItemChanged(audiobook);
            } else {
                adapter.updateWishListState(audiobook, wishListItemId);
            }
        }
    }

    @Override
    void sendEvent(Object event) {
        bus.post(event);
    }

    @UiThread
    @Override
    void showProgress(String message) {
        if (!isBeyingDiscarded()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @UiThread
    @Override
    void showError(String errorMessage) {
        if (!isBeyingDiscarded()) {
            if (progressDialog != null)
                progressDialog.dismiss();
            Snackbar snackbar = Snackbar.make(getWindow().findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    @Bean
    CatalogController catalogController;

    @Bean
    SubscriptionController subscriptionController;

    @Bean
    BillingController billingController;

    /**
     * Background image moved by the parallax scroll listener.
     */
    @ViewById
    ImageView background;

    @ViewById
    Toolbar toolbar;

    @ViewById
    RecyclerView list;

    /**
     * content and noResults are toggled as a pair by updateResultsUi.
     */
    @ViewById
    FrameLayout content;

    @ViewById
    LinearLayout noResults;

    @ViewById
    TextView noResultsText;

    /**
     * Name of the sentinel genre inserted at the top of genreList.
     */
    @StringRes
    String allGenres;

    /**
     * Format strings that take the book title, as used with String.format in purchaseAudiobook and
     * markAs.
     */
    @StringRes
    String purchasingAudiobook;

    /**
     * Takes the server's response text as its format argument.
     */
    @StringRes
    String unexpectedErrorTryAgainWithCode;

    @StringRes
    String unexpectedErrorTryAgain;

    @StringRes
    String markedAsFinished;

    @StringRes
    String markedAsUnfinished;

    @StringRes
    String markingAsFinished;

    @StringRes
    String markingAsUnfinished;

    @StringRes
    String itemSuccessfullyAddedToYourLibrary;

    @StringRes
    String itemSuccessfullyRemovedFromWishList;

    @StringRes
    String itemSuccessfullyAddedToWishList;

    @StringRes
    String bookNotAvailableTerritory;

    @StringRes
    String dismiss;

    private BookCardAdapter adapter;
    /**
     * Used until a sort is picked; position 1 in onSortSelected maps to this same value.
     */
    SortField sortField = SortField.MOST_POPULAR;
    boolean filterFreeBooks = false;
    boolean filterCreditBooks = false;
    boolean filterOnSaleBooks = false;
    /**
     * Shared by showProgress, showError, markAs and purchaseAudiobook; it holds the most recently
     * created dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until the first successful genre fetch; after that its first entry is the all-genres
     * sentinel.
     */
    List<Genre> genreList;
    /**
     * Created in afterViewsInjection and reset by every filter and sort change so paging restarts
     * from page 1.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private User user;
}
