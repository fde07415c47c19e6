/*
 * Shows a paged grid of audiobook cards for one source and handles the actions on each card. The
 * source is a genre (optionally narrowed to a subgenre), a catalog section, or the books bought by
 * members who bought a given audiobook. afterViewsInjection builds the adapter, its card menu, the
 * filter and sort callbacks and the grid, then loads page 1. Later pages come from the scroll
 * listener, and loadData hands each successful page to updateUi, which replaces the list on page 1
 * and appends on later pages. Filter, sort and checkbox changes cancel pending loads, empty the
 * adapter and reload from page 1, while library, wishlist and credit changes from this screen or
 * the event bus reach the cards through updateAdapter.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.CatalogController;
import com.solritra.controller.RecommendationController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.model.Product;
import com.solritra.controller.model.Section;
import com.solritra.controller.model.SectionItem;
import com.solritra.controller.request.AddToWishListRequest;
import com.solritra.controller.request.DeleteFromWishListRequest;
import com.solritra.controller.request.GetAudiobookListRequest;
import com.solritra.controller.request.GetSectionItemListRequest;
import com.solritra.controller.request.GetSectionRequest;
import com.solritra.controller.request.GetSubgenreListRequest;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.controller.request.MembersBoughtRequest;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.response.AddToWishListResponse;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetAudiobookListResponse;
import com.solritra.controller.response.GetGenreListResponse;
import com.solritra.controller.response.GetSectionItemListResponse;
import com.solritra.controller.response.GetSectionResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.controller.response.MembersBoughtResponse;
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
import com.solritra.view.adapter.BookCardAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.PlayerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.api.BackgroundExecutor;

/**
 * Uses libraryDAO, libraryController, audiobookDownloader, audiobookPlayer, libraryTask,
 * localyticsReporter and bus, none of which are declared here, so they come from
 * BaseActivityWithMiniPlayerAndSearch.
 */
public class CarouselResultsActivity extends BaseActivityWithMiniPlayerAndSearch {

    /**
     * Holds either an audiobook list or a section item list, depending on which source loadData
     * queried; the other list stays null.
     */
    private BookCardAdapter adapter;
    /**
     * Created after the adapter but added to the list only in updateUi, when the first results
     * replace the dummy state, so paging cannot start before page 1 has arrived.
     */
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    /**
     * A null user means signed out: purchaseAudiobook and addToWishList then open the sign-up
     * screen instead. onUserLoggedIn replaces it.
     */
    private User user;
    /**
     * Last dialog created by showProgress; showError, markAs and purchaseAudiobook dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Code of the genre picked in the filter; null or Integer.MAX_VALUE (the code of the synthetic
     * "all" entry) means no narrowing.
     */
    private Integer subgenreId;
    /**
     * Sent with every page request; the default MOST_POPULAR corresponds to sort index 1 in the
     * sort callback.
     */
    SortField sortField = SortField.MOST_POPULAR;
    /**
     * Filter options built on the initial load, with a synthetic "all" entry inserted at index 0.
     */
    private List<Genre> genreList;
    /**
     * The three checkbox flags are copied into every catalog request and mirrored into the adapter
     * by onCheckboxSelected.
     */
    private boolean filterFreeBooks = false;
    private boolean filterCreditBooks = false;
    private boolean filterOnSaleBooks = false;

    RecyclerView list;

    Toolbar toolbar;

    /**
     * loadData checks genreId, then sectionId, then recommendationAudiobookId, and uses the first
     * one that is not null; the later ones are then ignored.
     */
    Integer genreId;

    String sectionId;

    /**
     * Passed to the genre request so this audiobook is left out of the results.
     */
    Integer excludeAudiobookId;

    Integer recommendationAudiobookId;

    /**
     * When null, loadData fetches the section and fills this with its title in the device
     * language.
     */
    String title;

    /**
     * Chooses how a card's LibraryAudiobook is found: by the library id stored on the Audiobook
     * when true, or by its "audiobook" column otherwise. It is unboxed wherever it is tested, so
     * it must not be null.
     */
    Boolean storeListing;

    /**
     * Like sort, this is unboxed in several conditions and must be set; either flag turns on the
     * filter-and-sort header.
     */
    Boolean filter;

    Boolean sort;

    BillingController billingController;

    CatalogController catalogController;

    RecommendationController recommendationController;

    SubscriptionController subscriptionController;

    String itemSuccessfullyAddedToYourLibrary;

    String itemSuccessfullyAddedToWishList;

    String itemSuccessfullyRemovedFromWishList;

    String unexpectedErrorTryAgain;

    String unexpectedErrorTryAgainWithCode;

    String bookNotAvailableTerritory;

    String purchasingAudiobook;

    String markingAsFinished;

    String markingAsUnfinished;

    String markedAsFinished;

    String markedAsUnfinished;

    String dismiss;

    String allGenres;

    String allSubgenres;

    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        // Credit count cached by purchaseAudiobook, read here so the cards can show credit state
        // before any network call; 0 when nothing is stored yet.
        final SharedPreferences sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES",
                Context.MODE_PRIVATE);
        int availableCredit = sharedPreferences.getInt("com.solriTra.AVAILABLE_CREDIT", 0);
        setSupportActionBar(toolbar);
        // An empty title is shown until loadData fetches a section title.
        getSupportActionBar().setTitle(title != null ? title : "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new BookCardAdapter(this, layout, filter, sort, null, storeListing, true);
        adapter.setLibraryDAO(libraryDAO);
        adapter.setCreditsAvailable(availableCredit);
        adapter.setPlayClickListener(new BookCardAdapter.OnPlayClickListener() {

            @Override
            public boolean onPlayClicked(Object item) {
                Audiobook audiobook = (Audiobook) item;
                // Returning true tells the adapter the click was handled.
                getAudiobookPlayer().playSample(audiobook);
                return true;
            }
        });
        adapter.setMenuItemClickListener(new BookCardAdapter.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem, Object item) {
                // Each download action resolves the card's LibraryAudiobook and passes its code to
                // the downloader, which works on library codes rather than on Audiobook objects.
                switch (menuItem.getItemId()) {
                    case R.id.download_to_device:
                    case R.id.resume_download:
                        // Store cards carry the library record id; other cards are matched on the
                        // audiobook id column. markAs makes the same choice.
                        if (storeListing) {
                            audiobookDownloader.download(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) item).getLibraryAudiobookId()).getCode());
                        } else {
                            audiobookDownloader.download(libraryDAO.get(LibraryAudiobook.class, "audiobook", ((Audiobook) item).getId()).getCode());
                        }
                        return true;
                    case R.id.cancel_download:
                        if (storeListing) {
                            audiobookDownloader.cancel(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) item).getLibraryAudiobookId()).getCode());
                        } else {
                            audiobookDownloader.cancel(libraryDAO.get(LibraryAudiobook.class, "audiobook", ((Audiobook) item).getId()).getCode());
                        }
                        return true;
                    case R.id.pause_download:
                        if (storeListing) {
                            audiobookDownloader.pause(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) item).getLibraryAudiobookId()).getCode());
                        } else {
                            audiobookDownloader.pause(libraryDAO.get(LibraryAudiobook.class, "audiobook", ((Audiobook) item).getId()).getCode());
                        }
                        break;
                    case R.id.remove_from_device:
                        if (storeListing) {
                            audiobookDownloader.delete(libraryDAO.get(LibraryAudiobook.class, ((Audiobook) item).getLibraryAudiobookId()).getCode());
                        } else {
                            audiobookDownloader.delete(libraryDAO.get(LibraryAudiobook.class, "audiobook", ((Audiobook) item).getId()).getCode());
                        }
                        return true;
                    case R.id.mark_as_finished:
                        markAs((Audiobook) item, true);
                        return true;
                    case R.id.clear_progress:
                        markAs((Audiobook) item, false);
                        break;
                    case R.id.preview:
                        getAudiobookPlayer().playSample((Audiobook) item);
                        return true;
                    case R.id.add_wishlist:
                        addToWishList((Audiobook) item);
                        return true;
                    case R.id.remove_wishlist:
                        removeFromWishList((Audiobook) item);
                        return true;
                }
                // Ids that are not listed here, and the two cases that end with break, reach this
                // false return.
                return false;
            }
        });
        // The adapter gets the filter and sort header and its callbacks only when at least one of
        // the two is enabled.
        if (filter || sort) {
            if (sort) {
                adapter.setSortList(Arrays.asList(getResources().getStringArray(R.array.sort_discover)));
            }
            // Maps the current sort to its menu position: MOST_POPULAR gives 1, RELEASE_DATE gives
            // 4, and anything else gives 2. These positions match the indices used in
            // onSortSelected.
            adapter.setDefaultSortIndex((sortField == SortField.MOST_POPULAR) ? 1
                    : (sortField == SortField.RELEASE_DATE) ? 4
                    : 2);
            adapter.setFilterAndSortListener(new BookCardAdapter.FilterAndSortListener() {

                @Override
                public boolean onFilterSelected(Object data, int index) {
                    // Cancels in-flight loads first, so an older page cannot be appended after the
                    // list has been cleared for the new filter.
                    BackgroundExecutor.cancelAll("load_data_carousel", true);
                    // Picking the "all" entry stores Integer.MAX_VALUE, which loadData treats as
                    // no subgenre.
                    subgenreId = ((Genre) data).getCode();
                    // The flag stays set until updateUi receives the new page 1 and clears it.
                    endlessRecyclerOnScrollListener.setReloadingList(true);
                    // Drops recycled views and all adapter data so cards from the old result set
                    // are not shown while the reload runs.
                    list.getRecycledViewPool().clear();
                    adapter.setAudiobooks(null);
                    adapter.setWishListItems(null);
                    adapter.setSectionItemList(null);

                    adapter.setDefaultFilterIndex(index);
                    // The change notification is posted to the list, so it runs on a later
                    // UI-thread pass rather than inside the adapter callback.
                    list.post(new Runnable() {

                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // initialLoad is false here, so the genre and subgenre lists are not fetched
                    // again.
                    loadData(1, false);
                    return true;
                }

                @Override
                public boolean onSortSelected(Object data, int index) {
                    BackgroundExecutor.cancelAll("load_data_carousel", true);
                    // Positions 0 to 5 follow the order of the sort array; any other index leaves
                    // sortField unchanged.
                    switch (index) {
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
                    // Stored first, so the header shows the new choice even before results arrive.
                    adapter.setDefaultSortIndex(index);
                    endlessRecyclerOnScrollListener.setReloadingList(true);
                    list.getRecycledViewPool().clear();
                    adapter.setAudiobooks(null);
                    adapter.setWishListItems(null);
                    adapter.setSectionItemList(null);
                    list.post(new Runnable() {

                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    loadData(1, false);
                    return true;
                }

                @Override
                public void onCheckboxSelected(boolean filterFree, boolean filterCredit, boolean filterOnSale) {
                    BackgroundExecutor.cancelAll("load_data_carousel", true);
                    filterFreeBooks = filterFree;
                    filterCreditBooks = filterCredit;
                    filterOnSaleBooks = filterOnSale;

                    endlessRecyclerOnScrollListener.setReloadingList(true);
                    list.getRecycledViewPool().clear();
                    adapter.setAudiobooks(null);
                    adapter.setWishListItems(null);
                    adapter.setSectionItemList(null);
                    adapter.setFilterByFree(filterFreeBooks);
                    adapter.setFilterByCredit(filterCreditBooks);
                    adapter.setFilterByOnSale(filterOnSaleBooks);
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    loadData(1, false);
                }
            });
        }
        // Two columns on phones; on tablets four in portrait and six in landscape.
        int columns = 2;
        if (getResources().getBoolean(R.bool.isTablet)) {
            columns = ((getResources().getConfiguration()
                    .orientation == Configuration.ORIENTATION_LANDSCAPE) ? 6 : 4);
        }
        final GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
        final int finalColumns = columns;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Without filter or sort, every cell spans one column. Otherwise position 0 is the
                // header and takes the whole row (for example span 4 on a portrait tablet), except
                // while the adapter is still a dummy.
                return (!filter && !sort) ? 1 : (position == 0 && !adapter.isDummy()) ? finalColumns : 1;
            }
        });
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int current_page) {
                loadData(current_page, false);
            }
        };
        // updateUi scrolls back to this same position after every page-1 load.
        list.scrollToPosition(1);
        user = libraryDAO.getUser();
        refreshAutocomplete("");
        // Only this first call passes true, which allows the subgenre or genre filter list to be
        // fetched.
        loadData(1, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending load tasks so no load finishes against a destroyed activity.
        BackgroundExecutor.cancelAll("load_data_carousel", true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow closes this screen.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches one page of 50 from the chosen source and passes a successful, non-empty result to
     * updateUi. A null, failed or empty response changes nothing, so the end of the data simply
     * stops adding rows. The controller calls return their responses directly and the title is set
     * through runOnUiThread, so this method is expected to run off the UI thread.
     */
    void loadData(int page, boolean initialLoad) {
        if (genreId != null) {
            // The subgenre list is needed only for the header, and only once; if the call fails,
            // genreList keeps its previous value, which is null on first use.
            if ((filter || sort) && initialLoad) {
                GetSubgenreListRequest getSubgenreListRequest =
                        new GetSubgenreListRequest(genreId);
                GetGenreListResponse getGenreListResponse =
                        (GetGenreListResponse) catalogController.getSubgenreList(getSubgenreListRequest);
                if (getGenreListResponse != null && getGenreListResponse.getResponseStatus() ==
                        ResponseStatus.SUCCESS) {
                    genreList = getGenreListResponse.getGenreList();
                    // Inserts the "all" entry at index 0; its MAX_VALUE code is recognised by both
                    // request branches as no subgenre.
                    Genre genre = new Genre();
                    genre.setCode(Integer.MAX_VALUE);
                    genre.setName(allSubgenres);
                    genreList.add(0, genre);
                }
            }
            Pagination pagination = new Pagination();
            pagination.setPageNumber(page);
            pagination.setPageSize(50);
            pagination.setSortField(sortField);
            // The list always holds exactly one id. For example, with genreId 12 and subgenreId
            // null or Integer.MAX_VALUE it is [12]; with subgenreId 40 it is [40].
            GetAudiobookListRequest getAudiobookListRequest = new GetAudiobookListRequest(
                    new ArrayList<Integer>() {

                        {
                            add(subgenreId != null && subgenreId != Integer.MAX_VALUE ? subgenreId : genreId);
                        }
                    }, excludeAudiobookId, pagination);
            getAudiobookListRequest.setOnlyForFree(filterFreeBooks);
            getAudiobookListRequest.setOnlyOnSale(filterOnSaleBooks);
            getAudiobookListRequest.setOnlyForCredit(filterCreditBooks);
            GetAudiobookListResponse getAudiobookListResponse =
                    (GetAudiobookListResponse) catalogController.getAudiobookList(getAudiobookListRequest);
            if (getAudiobookListResponse != null && getAudiobookListResponse.getResponseStatus()
                    == ResponseStatus.SUCCESS && !getAudiobookListResponse.getAudiobookList().isEmpty()) {
                // The genre filter list goes to the adapter only when filtering is on; a sort-only
                // header gets null.
                updateUi(page, getAudiobookListResponse.getAudiobookList(), null, filter ? (List) genreList
                        : null);
            }
        } else if (sectionId != null) {
            // Titles are stored per language code, so the result is null when the section has no
            // entry for the device language.
            if (title == null) {
                GetSectionRequest getSectionRequest = new GetSectionRequest(sectionId);
                GetSectionResponse getSectionResponse =
                        (GetSectionResponse) catalogController.getSection(getSectionRequest);
                if (getSectionResponse != null && getSectionResponse.getResponseStatus() ==
                        ResponseStatus.SUCCESS) {
                    Section section = getSectionResponse.getSection();
                    if (section != null) {
                        title = section.getTitle()
                                .get(Locale.getDefault().getLanguage());
                        // The toolbar belongs to the UI thread, so the new title is posted there.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                getSupportActionBar().setTitle(title);
                            }
                        });
                    }
                }
            }

            // These two section ids never get a genre filter list. Any other section fetches the
            // full genre list on its initial load and passes it to updateUi whether or not
            // filtering is enabled.
            if (!sectionId.equals("GREAT_FIRST_LISTENS_US") &&
                    !sectionId.equals("STATIC_END_CAP_ANDROID_US") && initialLoad) {
                GetGenreListResponse getGenreListResponse =
                        (GetGenreListResponse) catalogController.getGenreList();
                if (getGenreListResponse != null && getGenreListResponse.getResponseStatus() ==
                        ResponseStatus.SUCCESS) {
                    genreList = getGenreListResponse.getGenreList();
                    Genre genre = new Genre();
                    genre.setCode(Integer.MAX_VALUE);
                    genre.setName(allGenres);
                    genreList.add(0, genre);
                }
            }

            Pagination pagination = new Pagination();
            if (sortField != null) {
                pagination.setSortField(sortField);
            }
            pagination.setPageNumber(page);
            pagination.setPageSize(50);
            ArrayList<Integer> genreIdList = new ArrayList<Integer>();
            // Neither a null subgenre nor the "all" code is added, so the request then carries an
            // empty genre list.
            if (subgenreId != null && subgenreId != Integer.MAX_VALUE) {
                genreIdList.add(subgenreId);
            }
            GetSectionItemListRequest getSectionItemListRequest = new GetSectionItemListRequest(sectionId, pagination);
            getSectionItemListRequest.setGenreIdList(genreIdList);
            getSectionItemListRequest.setBrowseList(true);
            getSectionItemListRequest.setOnlyForFree(filterFreeBooks);
            getSectionItemListRequest.setOnlyForCredit(filterCreditBooks);
            getSectionItemListRequest.setOnlyOnSale(filterOnSaleBooks);
            GetSectionItemListResponse getSectionItemListResponse =
                    (GetSectionItemListResponse) catalogController.getSectionItemList(getSectionItemListRequest);
            if (getSectionItemListResponse != null && getSectionItemListResponse.getResponseStatus() ==
                    ResponseStatus.SUCCESS && !getSectionItemListResponse.getSectionItemList().isEmpty()) {
                updateUi(page, null, getSectionItemListResponse.getSectionItemList(), genreList);
            }
        } else if (recommendationAudiobookId != null) {
            Pagination pagination = new Pagination();
            pagination.setPageNumber(page);
            pagination.setPageSize(50);
            MembersBoughtRequest membersBoughtRequest = new MembersBoughtRequest(recommendationAudiobookId, pagination);
            MembersBoughtResponse membersBoughtResponse =
                    (MembersBoughtResponse) recommendationController.membersBought(membersBoughtRequest);
            if (membersBoughtResponse != null && membersBoughtResponse.getResponseStatus() ==
                    ResponseStatus.SUCCESS && !membersBoughtResponse.getAudiobookList().isEmpty()) {
                updateUi(page, membersBoughtResponse.getAudiobookList(), null, null);
            }
        }
    }

    <T> void updateUi(int page, List<Audiobook> audiobookList, List<SectionItem> sectionItemList,
                      List<T> filterList) {
        // Each call site passes exactly one of audiobookList and sectionItemList as non-null.
        // Nothing happens once the activity is being discarded, which covers loads that finish
        // late.
        if (!isBeyingDiscarded()) {
            // The first real result ends the placeholder state and attaches the scroll listener,
            // so endless paging begins only now.
            if (adapter.isDummy()) {
                list.addOnScrollListener(endlessRecyclerOnScrollListener);
                adapter.setDummy(false);
                adapter.notifyDataSetChanged();
            }
            // The filter list is replaced on every page, including with null for sources that have
            // none.
            adapter.setFilterList(filterList);
            // Page 1 replaces the data, scrolls back to the first card and resets the listener so
            // paging restarts from page 2.
            if (page == 1) {
                if (audiobookList != null) {
                    adapter.setAudiobooks(audiobookList);
                } else if (sectionItemList != null) {
                    adapter.setSectionItemList(sectionItemList);
                }
                adapter.notifyDataSetChanged();
                list.scrollToPosition(1);
                endlessRecyclerOnScrollListener.resetState();
                endlessRecyclerOnScrollListener.setReloadingList(false);
            } else {
                // Later pages append. For example, with 50 cards already shown and 50 new ones,
                // the inserted range starts at 50 with a count of 50; an empty adapter gives a
                // start of 0.
                int adapterCount = 0;
                if (adapter.getAudiobooks() != null) {
                    adapterCount = adapter.getAudiobooks().size();
                } else if (adapter.getSectionItemList() != null) {
                    adapterCount = adapter.getSectionItemList().size();
                }
                // When audiobookList is null, the section list supplies the count; both being null
                // is not expected from loadData.
                int listCount = (audiobookList != null) ? audiobookList.size() : sectionItemList.size();
                if (audiobookList != null) {
                    List<Audiobook> audiobooks = adapter.getAudiobooks();
                    if (audiobooks == null) {
                        audiobooks = new ArrayList<Audiobook>();
                    }
                    audiobooks.addAll(audiobookList);
                    adapter.setAudiobooks(audiobooks);
                } else if (sectionItemList != null) {
                    List<SectionItem> sectionItems = adapter.getSectionItemList();
                    if (sectionItems == null) {
                        sectionItems = new ArrayList<SectionItem>();
                    }
                    sectionItems.addAll(sectionItemList);
                    adapter.setSectionItemList(sectionItems);
                }
                adapter.notifyItemRangeInserted(adapterCount, listCount);
            }
        }
    }

    /**
     * When connected, the server is told first and a failure stops before any local change. When
     * offline, the record is flagged for a later sync. In both cases the local progress, dates,
     * player state and listeners are then updated.
     */
    void markAs(Audiobook audiobook, boolean finished) {
        LibraryAudiobook libraryAudiobook;
        if (storeListing) {
            libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, audiobook.getLibraryAudiobookId());
        } else {
            libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, "audiobook", audiobook.getId());
        }
        // ConnectivityUtils decides between the server path and the offline sync path.
        if (ConnectivityUtils.isConnected(this)) {
            showProgress(String.format(finished ? markingAsFinished : markingAsUnfinished, audiobook.getTitle()));
            MarkFinishedRequest markFinishedRequest = new MarkFinishedRequest(libraryAudiobook.getCode(), finished);
            LibraryResponse libraryResponse = libraryController.markFinished(markFinishedRequest);
            if (libraryResponse == null ||
                    libraryResponse.getResponseStatus() != ResponseStatus.SUCCESS) {
                // showError also dismisses the progress dialog opened just above.
                showError(unexpectedErrorTryAgain);
                return;
            }
        } else {
            // These flags are saved together with the other changes by the save call at the end of
            // this method.
            libraryAudiobook.setActionType(ActionType.ACTION_UPDATE);
            libraryAudiobook.setShouldSyncWithServer(true);
        }
        LibraryAudiobook currentlyPlayingAudiobook = getAudiobookPlayer().getCurrentlyPlayingAudiobook();
        // Codes are compared with intValue(), because comparing two Integer objects with == would
        // compare their identities.
        if (finished && currentlyPlayingAudiobook != null &&
                currentlyPlayingAudiobook.getCode().intValue() == libraryAudiobook.getCode().intValue()) {
            getAudiobookPlayer().stop(true);
        }

        localyticsReporter.reportMarkFinished(libraryAudiobook, finished);

        List<Chapter> chapterList = libraryAudiobook.getAudiobook().chapters();
        // Finishing moves progress to the end of the last chapter; for example, with 3 chapters,
        // position is set to chapter 3's duration. A book with no chapters keeps its progress
        // unchanged.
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
            // Unfinishing rewinds to position 0 of the first chapter, but only if a progress
            // record already exists.
            Progress progress = libraryAudiobook.getProgress();
            if (progress != null && chapterList != null && !chapterList.isEmpty()) {
                Chapter chapter = chapterList.get(0);
                progress.setPosition(0l);
                progress.setChapter(chapter);
                progress.save();
            }
            // If this book is currently playing, it is restarted through play with its code; if it
            // is loaded but not playing, the player is stopped without the flag used for finished
            // books.
            if (audiobookPlayer.getCurrentlyPlayingAudiobook() != null &&
                    audiobookPlayer.getCurrentlyPlayingAudiobook().equals(libraryAudiobook) &&
                    audiobookPlayer.getState() == PlayerState.PLAYING) {
                audiobookPlayer.play(libraryAudiobook.getCode());
            } else if (libraryAudiobook.equals(audiobookPlayer.getCurrentlyPlayingAudiobook())) {
                audiobookPlayer.stop(false);
            }
        }
        // Set on first marking in either direction, so a book marked finished without ever being
        // played still gets a first play date.
        if (libraryAudiobook.getFirstPlayDate() == null) {
            libraryAudiobook.setFirstPlayDate(new Date());
        }
        // The completed date is stamped when the book is finished and cleared when it is
        // unfinished.
        libraryAudiobook.setCompletedDate((finished) ? new Date() : null);
        libraryAudiobook.save();
        // On the offline path no new dialog is opened, so this only dismisses whatever dialog is
        // still referenced.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Snackbar.make(getWindow().findViewById(android.R.id.content), finished ? markedAsFinished : markedAsUnfinished,
                Snackbar.LENGTH_LONG)
                .show();
        // Lets other screens on the bus update their view of this book.
        sendEvent(new LibraryAudiobookFinishedEvent(libraryAudiobook, finished));
    }

    /**
     * Signed-out users are sent to sign-up. Otherwise the territory is checked, a purchase type is
     * chosen, the book is bought, the credit count is refreshed and cached, and the returned
     * library record is saved and shown on the card.
     */
    void purchaseAudiobook(Audiobook audiobook) {
        if (user != null && audiobook != null) {
            if (audiobook.isAvailableInTerritory()) {
                showProgress(String.format(purchasingAudiobook, audiobook.getTitle()));
                PurchaseType purchaseType = PurchaseType.CREDIT;
                // A product with a zero member or non-member price is bought as retail
                for (Product product : audiobook.getProductList()) {
                    if (product.getPurchaseType() == PurchaseType.CREDIT) {
                        if (product.getMemberPrice() != 0f && product
                                .getNonMemberPrice() != 0f) {
                            continue;
                        }
                        purchaseType = PurchaseType.RETAIL;
                        break;
                    } else if (product.getPurchaseType() == PurchaseType.RETAIL
                            && (product.getMemberPrice() == 0f || product
                            .getNonMemberPrice() == 0f)) {
                        purchaseType = PurchaseType.RETAIL;
                        break;
                    }
                }

                PurchaseAudiobookRequest purchaseAudiobookRequest = new PurchaseAudiobookRequest(audiobook.getCode
                        (), purchaseType);
                PurchaseAudiobookResponse purchaseAudiobookResponse = (PurchaseAudiobookResponse) billingController
                        .purchaseAudiobook(purchaseAudiobookRequest);
                if (purchaseAudiobookResponse == null || purchaseAudiobookResponse.getResponseStatus() != ResponseStatus
                        .SUCCESS) {
                    // Includes the server's response text when a response exists; a null response
                    // gets the generic message.
                    showError((purchaseAudiobookResponse != null) ? String.format(unexpectedErrorTryAgainWithCode,
                            purchaseAudiobookResponse.getResponseText().toString()) : unexpectedErrorTryAgain);
                    return;
                }

                final SharedPreferences sharedPreferences = getSharedPreferences("com.solriTra.PREFERENCES",
                        Context.MODE_PRIVATE);
                // -1 means the count is unknown, in which case neither the cache nor the credit
                // event is updated.
                int availableCredit = -1;
                GetSubscriptionDetailsResponse getSubscriptionDetailsResponse =
                        (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
                // A count is accepted when the call succeeded or when it reports a positive credit
                // even without success.
                if (getSubscriptionDetailsResponse != null && (getSubscriptionDetailsResponse
                        .getResponseStatus() == ResponseStatus.SUCCESS || getSubscriptionDetailsResponse
                        .getAvailableCredit() > 0)) {
                    availableCredit = getSubscriptionDetailsResponse.getAvailableCredit();
                    // This is the value read back in afterViewsInjection the next time this screen
                    // opens.
                    sharedPreferences.edit().putInt("com.solriTra.AVAILABLE_CREDIT", availableCredit).commit();
                }
                if (availableCredit != -1) {
                    sendEvent(new CreditsAvailableEvent(availableCredit));
                }
                LibraryAudiobook libraryAudiobook = purchaseAudiobookResponse.getLibraryAudiobook();
                libraryTask.save(libraryAudiobook);

                Audiobook audiobook2 = libraryAudiobook.getAudiobook();
                // Stamping the library code lets store listings find the library record from this
                // card later.
                audiobook2.setLibraryAudiobookId(libraryAudiobook.getCode());
                updateAdapter(audiobook2, null, true);
                progressDialog.dismiss();
                Snackbar.make(findViewById(android.R.id.content), itemSuccessfullyAddedToYourLibrary,
                        Snackbar.LENGTH_LONG)
                        .setAction(dismiss, null).show();
            } else {
                showError(bookNotAvailableTerritory);
            }
        } else {
            SignUpActivity_.intent(this).internalSign(true).start();
        }
    }

    /**
     * Signed-out users are sent to sign-up. On success the wishlist item id from the server is
     * stored on the card, broadcast on the bus and reported; a failure shows nothing.
     */
    void addToWishList(Audiobook audiobook) {
        if (user != null && audiobook != null) {
            AddToWishListRequest addToWishListRequest = new AddToWishListRequest(audiobook.getCode());
            AddToWishListResponse addToWishListResponse = (AddToWishListResponse) libraryController.addToWishList
                    (addToWishListRequest);
            if (addToWishListResponse != null &&
                    addToWishListResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                Snackbar.make(findViewById(android.R.id.content), itemSuccessfullyAddedToWishList,
                        Snackbar.LENGTH_LONG)
                        .setAction(dismiss, null).show();
                // The wishlist item id stored here is what removeFromWishList later sends to
                // delete the entry.
                updateAdapter(audiobook, addToWishListResponse.getWishListItemId(), false);
                sendEvent(new AudiobookAddedToWishListEvent(audiobook, addToWishListResponse
                        .getWishListItemId()));

                localyticsReporter.reportWishListChanged(audiobook, true);
            }
        } else {
            SignUpActivity_.intent(this).internalSign(true).start();
        }
    }

    void removeFromWishList(Audiobook audiobook) {
        // Deletion is keyed by the wishlist item id carried on the audiobook, not by the audiobook
        // code. There is no sign-in check here.
        DeleteFromWishListRequest deleteFromWishListRequest = new DeleteFromWishListRequest(audiobook
                .getWishListItemId());
        CommonResponse commonResponse = (CommonResponse) libraryController.deleteFromWishList(deleteFromWishListRequest);
        if (commonResponse != null &&
                commonResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
            Snackbar.make(findViewById(android.R.id.content), itemSuccessfullyRemovedFromWishList,
                    Snackbar.LENGTH_LONG)
                    .setAction(dismiss, null).show();
            // A null wishlist id tells the adapter the book is no longer on the wishlist.
            updateAdapter(audiobook, null, false);
            sendEvent(new AudiobookRemoveFromWishListEvent(audiobook));

            localyticsReporter.reportWishListChanged(audiobook, false);
        }
    }

    @Subscribe
    public void onCreditsAvailable(CreditsAvailableEvent creditsAvailableEvent) {
        // Credit changes posted from any screen, including purchaseAudiobook here, refresh the
        // cards' credit state.
        adapter.setCreditsAvailable(creditsAvailableEvent.getAvailableCredit());
    }

    @Override
    @Subscribe
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent event) {
        LibraryAudiobook libraryAudiobook = event.getLibraryAudiobook();
        Audiobook audiobook = libraryAudiobook.getAudiobook();
        // The event carries a library record; its code is copied onto the Audiobook so the adapter
        // can match the card the same way as after a purchase.
        audiobook.setLibraryAudiobookId(libraryAudiobook.getCode());
        adapter.updateLibraryItemChanged(audiobook);
    }

    @Subscribe
    public void onUserLoggedIn(UserLoggedInEvent userLoggedInEvent) {
        // A later purchase or wishlist add from this screen will use this user instead of opening
        // sign-up.
        user = userLoggedInEvent.getUser();
    }

    @Subscribe
    public void onAudiobookAddedToWishList(AudiobookAddedToWishListEvent audiobookAddedToWishListEvent) {
        updateAdapter(audiobookAddedToWishListEvent.getAudiobook(),
                audiobookAddedToWishListEvent.getWishListItemId(), false);
    }

    @Subscribe
    public void onAudiobookRemovedFromWishList(AudiobookRemoveFromWishListEvent audiobookRemoveFromWishListEvent) {
        updateAdapter(audiobookRemoveFromWishListEvent.getAudiobook(), null, false);
    }

    @Subscribe
    public void onAudiobookPurchased(AudiobookPurchasedEvent audiobookPurchasedEvent) {
        // Purchases made on other screens mark the matching card as a library item.
        updateAdapter(audiobookPurchasedEvent.getLibraryAudiobook().getAudiobook(), null, true);
    }

    /**
     * libraryItem true refreshes the card's library state; false updates its wishlist state, where
     * a null id means not on the wishlist. Calls are ignored once the activity is being discarded.
     */
    void updateAdapter(Audiobook audiobook, Integer wishListItemId, boolean libraryItem) {
        if (!isBeyingDiscarded()) {
            if (libraryItem) {
                adapter.updateLibraryItemChanged(audiobook);
            } else {
                adapter.updateWishListState(audiobook, wishListItemId);
            }
        }

    }

    @Override
    void sendEvent(Object event) {
        // Posts to the Otto bus, which delivers the event to the @Subscribe methods of registered
        // subscribers.
        bus.post(event);
    }

    @Override
    void showProgress(String message) {
        // Each call creates a new dialog and overwrites the reference. The dialog cannot be
        // cancelled, so the user waits for the blocking call to finish.
        if (!isBeyingDiscarded()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    void showError(String error) {
        if (!isBeyingDiscarded()) {
            // Any open progress dialog is closed before the error snackbar appears, so failed
            // operations do not leave it on screen.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Snackbar.make(getWindow().findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG).show();
        }
    }
}
