/*
 * Shows the publishers matching a search text, taken either from a paged store search or from a
 * single local library query, depending on the storeListing extra. afterViewsInjection sets up the
 * toolbar and list, then requests page 1. loadData fetches off the UI thread and passes results to
 * updateUi, which either replaces or appends to the adapter's elements. The publisherList field
 * and the adapter share one list, so a tapped row's position finds its Publisher, which opens
 * MoreByResultsActivity_ for that publisher.
 */
package com.solritra.view.activity;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.SearchController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.request.SearchStoreRequest;
import com.solritra.controller.response.SearchStoreResponse;
import com.solritra.persistence.model.Publisher;
import com.solritra.util.EndlessRecyclerOnScrollListener;
import com.solritra.view.adapter.NameAdapter;
import com.solritra.view.adapter.decoration.DividerItemDecoration;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

@EActivity(R.layout.activity_more_by)
public class SearchPublisherResultsActivity extends BaseActivityWithMiniPlayer {

    @Extra
    String textToSearch;

    /**
     * Chooses the source: true means paged store search with endless scrolling, false means one
     * local query.
     */
    @Extra
    boolean storeListing;

    @ViewById
    Toolbar toolbar;

    @ViewById(R.id.list)
    RecyclerView list;

    @Bean
    SearchController searchController;

    /**
     * Kept as the same list the adapter displays, so adapter positions index it directly in the
     * click handler.
     */
    private List publisherList = new ArrayList();

    private NameAdapter adapter;

    @AfterViews
    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(textToSearch);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new DividerItemDecoration(this, 1));

        adapter = new NameAdapter(this, new ArrayList() );
        adapter.setItemClickListener(new NameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Valid only while publisherList and the adapter's elements are the same list,
                // which updateUi maintains on every load.
                Publisher publisher = (Publisher) publisherList.get(position);
                // Store listings identify the publisher by its code; the local branch below swaps
                // in the stored id instead.
                Long targetId = publisher.getCode().longValue();

                if (!storeListing) {
                    targetId = publisher.getId();
                }

                localyticsReporter.reportSearchSelect(null, null, null, publisher);
                MoreByResultsActivity_.intent(SearchPublisherResultsActivity.this).title(publisher.getName())
                        .publisherId(targetId).storeListing(storeListing).start();
            }
        });

        list.setAdapter(adapter);

        // Only the store source is paged; the local query returns every match at once, so no
        // scroll listener is needed.
        if (storeListing) {
            list.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int current_page) {
                    loadData(current_page);
                }
            });
        }

        loadData(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on a background thread; results reach the views only through updateUi, which runs on
     * the UI thread.
     */
    @Background
    void loadData(int pageNumber) {

        if (storeListing) {

            Pagination pagination = new Pagination();
            pagination.setPageNumber(pageNumber);
            // Fifty per page: page 2 covers results 51 to 100 in most-popular order.
            pagination.setPageSize(50);
            pagination.setSortField(SortField.MOST_POPULAR);

            SearchStoreRequest request = new SearchStoreRequest(textToSearch, null, pagination, null, null);
            SearchStoreResponse response = (SearchStoreResponse) searchController.searchStore(request);
            // A null or unsuccessful response skips updateUi, leaving the list as it was.
            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {

                updateUi(pageNumber, response.getPublisherList());
            }
        } else {

            // Offset 0 with limit Integer.MAX_VALUE fetches every match; this local variable
            // shadows the field.
            List publisherList = libraryDAO.get(Publisher.class, textToSearch, 0, Integer.MAX_VALUE);
            updateUi(1, publisherList);
        }
    }

    @UiThread
    void updateUi(int pageNumber, List<?> publisherList) {

        if (storeListing) {

            // Page 1 replaces everything, so a fresh first load discards earlier results.
            if (pageNumber == 1) {

                // First page: replace the elements
                this.publisherList = publisherList;
                this.adapter.setElements(publisherList);
                this.adapter.notifyDataSetChanged();
            } else {

                // Later page: append to the current elements
                int curSize = 0;

                if (adapter.getElements() != null) {

                    // For example, after one full page curSize is 50, so a second page of 50 is
                    // announced as an insertion at positions 50 to 99.
                    curSize = adapter.getElements().size();
                }

                int size = publisherList.size();
                // Appends in place to the adapter's own list, keeping the field and adapter
                // pointing at the same elements.
                this.publisherList = this.adapter.getElements();
                this.publisherList.addAll(publisherList);
                this.adapter.setElements(this.publisherList);
                this.adapter.notifyItemRangeInserted(curSize, size);
            }
        } else {

            // The local result is appended to the adapter's list, which starts as the empty list
            // created in afterViewsInjection, then the whole list is redrawn.
            this.publisherList = this.adapter.getElements();
            this.publisherList.addAll(publisherList);
            this.adapter.setElements(this.publisherList);
            this.adapter.notifyDataSetChanged();
        }
    }
}
