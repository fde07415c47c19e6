/*
 * Adds a collapsible search bar to an activity that also shows the mini player. The librarySearch
 * extra picks one of two suggestion sources. In store mode, each query change cancels the previous
 * background job and fetches saved history plus remote author, narrator, audiobook and publisher
 * names. In library mode, suggestions come synchronously from history and local database matches.
 * Confirming a query or picking a suggestion collapses the bar, stores the query in history, and
 * either reloads the current SearchResultsActivity or opens a new one. All listeners are wired in
 * afterViewsInjection, so the search view must be injected before any of these paths run.
 */
package com.solritra.view.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solritra.R;
import com.solritra.controller.SearchController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.request.AutocompleteStoreRequest;
import com.solritra.controller.response.AutocompleteSearchResponse;
import com.solritra.persistence.SearchDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.BaseModel;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.Publisher;
import com.solritra.util.ConnectivityUtils;
import com.google.android.material.snackbar.Snackbar;
import com.paulrybitskyi.persistentsearchview.PersistentSearchView;
import com.paulrybitskyi.persistentsearchview.adapters.model.SuggestionItem;
import com.paulrybitskyi.persistentsearchview.listeners.OnSearchConfirmedListener;
import com.paulrybitskyi.persistentsearchview.listeners.OnSearchQueryChangeListener;
import com.paulrybitskyi.persistentsearchview.listeners.OnSuggestionChangeListener;
import com.paulrybitskyi.persistentsearchview.utils.SuggestionCreationUtil;
import com.paulrybitskyi.persistentsearchview.utils.VoiceRecognitionDelegate;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;

@EActivity
public abstract class BaseActivityWithMiniPlayerAndSearch extends BaseActivityWithMiniPlayer {

    @Bean protected SearchDAO searchDAO;
    @ViewById PersistentSearchView searchView;
    @Bean SearchController searchController;
    @StringRes(R.string.offline_search) String offlineCatalog;
    /**
     * Set by the launching intent; true limits search to local content, which also lets the search
     * bar open while offline.
     */
    @Extra boolean librarySearch;

    /**
     * Last suggestions shown. refreshAutocomplete and the background loader's UI-thread callback
     * replace it wholesale, and it is reused unchanged when the bar opens in library mode.
     */
    protected List<String> suggestionsList = new ArrayList<>();
    protected Fragment currentFragment;

    /**
     * String resource id for the hint; it is only applied to the view through setSearchHint.
     */
    private int searchHint = R.string.search_store;

    @AfterViews
    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        searchView.setVoiceInputButtonEnabled(true);
        searchView.setProgressBarColor(getResources().getColor(R.color.solriTra_blue_80));
        searchView.setDismissOnTouchOutside(true);
        searchView.setOnSearchQueryChangeListener(new OnSearchQueryChangeListener() {
            @Override
            public void onSearchQueryChanged(PersistentSearchView searchView, String oldQuery, String newQuery) {
                // Cancelling every pending "load_autocomplete" task, interrupting any that are
                // running, keeps a slow lookup for an older query from competing with the one for
                // the newer query.
                if (!librarySearch) {
                    BackgroundExecutor.cancelAll("load_autocomplete", true);
                    loadAutocomplete(newQuery);
                } else {
                    refreshAutocomplete(newQuery);
                }
            }
        });
        // The back arrow clears the query and hides the bar without collapsing it or running a
        // search.
        searchView.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setInputQuery("");
                searchView.setVisibility(View.INVISIBLE);
            }
        });
        searchView.setOnSearchConfirmedListener(new OnSearchConfirmedListener() {
            @Override
            public void onSearchConfirmed(PersistentSearchView searchView, String query) {
                collapseSearchView();
                performSearch(query);
            }
        });
        // A picked suggestion is searched by its text exactly like a typed, confirmed query;
        // removals are ignored.
        searchView.setOnSuggestionChangeListener(new OnSuggestionChangeListener() {
            @Override
            public void onSuggestionPicked(SuggestionItem suggestionItem) {
                collapseSearchView();
                performSearch(suggestionItem.getItemModel().getText());
            }

            @Override
            public void onSuggestionRemoved(SuggestionItem suggestionItem) {
            }
        });
        // Voice input results come back through onActivityResult, which hands them to this
        // delegate.
        searchView.setVoiceRecognitionDelegate(new VoiceRecognitionDelegate(this));
    }

    /**
     * Every confirmed search is saved to history first, so it appears in later suggestions. An
     * existing SearchResultsActivity reloads in place instead of stacking another copy; otherwise
     * a new one is started carrying the same librarySearch flag.
     */
    private void performSearch(String textToSearch) {
        searchDAO.addSearchQuery(textToSearch);
        if (this instanceof SearchResultsActivity) {
            ((SearchResultsActivity)this).textToSearch = textToSearch;
            ((SearchResultsActivity)this).loadData();
        } else
            SearchResultsActivity_.intent(this).textToSearch(textToSearch).librarySearch(librarySearch).start();
    }

    /**
     * Runs on the calling thread, unlike loadAutocomplete. The list starts as the history matching
     * the query. In library mode, local author, narrator, publisher and audiobook matches are then
     * appended in that order, skipping strings already present. For example, history ["Dune"] plus
     * an audiobook titled "Dune" still yields one entry.
     */
    protected void refreshAutocomplete(String query) {
        suggestionsList = searchDAO.getSearchHistory(query);
        if (librarySearch) {
            for (BaseModel author: libraryDAO.getAllLike(Author.class, "name", query))
                if (!suggestionsList.contains(((Author)author).getName()))
                    suggestionsList.add(((Author)author).getName());
            for (BaseModel narrator: libraryDAO.getAllLike(Narrator.class, "name", query))
                if (!suggestionsList.contains(((Narrator)narrator).getName()))
                    suggestionsList.add(((Narrator)narrator).getName());
            for (BaseModel publisher: libraryDAO.getAllLike(Publisher.class, "name", query))
                if (!suggestionsList.contains(((Publisher)publisher).getName()))
                    suggestionsList.add(((Publisher)publisher).getName());
            for (BaseModel audiobook: libraryDAO.getAllLike(Audiobook.class, "title", query))
                if (!suggestionsList.contains(((Audiobook)audiobook).getTitle()))
                    suggestionsList.add(((Audiobook)audiobook).getTitle());
        }
        searchView.setSuggestions(SuggestionCreationUtil.asRegularSearchSuggestions(suggestionsList));
    }

    /**
     * The id ties this task to the cancelAll call in the query listener. A null or empty query
     * does nothing, leaving the previous suggestions and showing no spinner.
     */
    @Background(id = "load_autocomplete")
    void loadAutocomplete(String query) {
        if (query != null && !query.isEmpty()) {
            runOnUiThread(() -> searchView.showProgressBarWithLeftButton(true));
            List<String> suggestions = new ArrayList<>();
            // A history lookup failure is logged and ignored so remote suggestions can still be
            // shown.
            try {
                suggestions.addAll(searchDAO.getSearchHistory(query));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // A single pagination object asks for the first page of 50 most popular results and is
            // shared by all four result categories of the request.
            Pagination pagination = new Pagination();
            pagination.setPageNumber(1);
            pagination.setPageSize(50);
            pagination.setSortField(SortField.MOST_POPULAR);
            AutocompleteStoreRequest request = new AutocompleteStoreRequest(query, pagination, pagination, pagination, pagination);
            AutocompleteSearchResponse response = (AutocompleteSearchResponse) searchController.autocompleteStore(request);
            // Remote names are appended after history in author, narrator, audiobook, publisher
            // order, again skipping duplicates.
            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                for (Author author: response.getAuthorList())
                    if (!suggestions.contains(author.getName()))
                        suggestions.add(author.getName());
                for (Narrator narrator: response.getNarratorList())
                    if (!suggestions.contains(narrator.getName()))
                        suggestions.add(narrator.getName());
                for (Audiobook audiobook: response.getAudiobookList())
                    if (!suggestions.contains(audiobook.getTitle()))
                        suggestions.add(audiobook.getTitle());
                for (Publisher publisher: response.getPublisherList())
                    if (!suggestions.contains(publisher.getName()))
                        suggestions.add(publisher.getName());
                // The shared list and the view are only touched on the UI thread, since this
                // method runs in the background.
                runOnUiThread(() ->  {
                    suggestionsList = suggestions;
                    searchView.hideProgressBarWithLeftButton(true);
                    searchView.setSuggestions(SuggestionCreationUtil.asRegularSearchSuggestions(suggestionsList));
                });
            } else {
                // On a null or failed response the spinner is hidden but the old suggestions stay.
                runOnUiThread(() -> searchView.hideProgressBarWithLeftButton(true));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VoiceRecognitionDelegate.handleResult(searchView, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes the open drawer first, then the expanded search bar, and only then falls
        // through to the default behaviour.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);
        else if (searchView != null && searchView.isExpanded())
            collapseSearchView();
        else super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // Store search needs a connection, while library search opens offline. In store mode
            // the list is reset to the full history, using an empty filter, each time the bar
            // opens. Library mode reuses whatever suggestions were last built.
            if (ConnectivityUtils.isConnected(this) || librarySearch) {
                if (!librarySearch) {
                    suggestionsList.clear();
                    suggestionsList.addAll(searchDAO.getSearchHistory(""));
                }
                searchView.setVisibility(View.VISIBLE);
                searchView.setSuggestions(SuggestionCreationUtil.asRegularSearchSuggestions(suggestionsList));
                searchView.expand(true);
            } else {
                Snackbar.make(findViewById(android.R.id.content), offlineCatalog, Snackbar.LENGTH_SHORT).show();
            }
            // The search item is consumed here whether or not the bar opened.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void collapseSearchView() {
        // The collapse is animated, and hiding waits for it, only when the bar was actually
        // expanded; otherwise the view is hidden and cleared immediately.
        boolean animate = searchView.isExpanded();
        searchView.collapse(animate);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.setVisibility(View.INVISIBLE);
                searchView.setInputQuery("");
            }
        }, animate ? 250 : 0); // hide the view only after the collapse has had time to play
    }

    /**
     * Needs searchView injected, because the hint is applied to the view at once.
     */
    public void setSearchHint(int searchHint) {
        this.searchHint = searchHint;
        searchView.setQueryInputHint(getString(this.searchHint));
    }

}
