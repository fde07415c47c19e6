/*
 * Shows narrator search results for a text query, either from a store search loaded in pages of 50
 * or from the library DAO in a single load. afterViewsInjection builds the list and calls
 * loadData, which runs in the background and passes its results to updateUi on the UI thread. In
 * store mode, a scroll listener asks loadData for later pages. narratorList is kept in step with
 * the adapter's elements, so a tapped position maps to the narrator shown there, and tapping opens
 * MoreByResultsActivity for that narrator.
 */
package com.solritra.view.activity;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.controller.SearchController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.SortField;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.request.SearchStoreRequest;
import com.solritra.controller.response.SearchStoreResponse;
import com.solritra.persistence.model.Narrator;
import com.solritra.util.EndlessRecyclerOnScrollListener;
import com.solritra.view.adapter.NameAdapter;
import com.solritra.view.adapter.decoration.DividerItemDecoration;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

public class SearchNarratorResultsActivity extends BaseActivityWithMiniPlayer {

	@ViewById Toolbar toolbar;
	@ViewById RecyclerView list;
	@Bean SearchController searchController;
	@Extra boolean storeListing;
	@Extra String textToSearch;

	private NameAdapter adapter;

	/**
	 * Replaced by page 1 of store results and appended to for later pages, so it must always match
	 * the adapter's rows for click positions to resolve correctly.
	 */
	private List narratorList = new ArrayList();

	@Override
	@AfterViews
	void afterViewsInjection() {
		super.afterViewsInjection();
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(textToSearch);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		list.setLayoutManager(linearLayoutManager);
		list.addItemDecoration(new DividerItemDecoration(this, 1));

		adapter = new NameAdapter(this, new ArrayList());
		adapter.setItemClickListener(new NameAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// The position is looked up in narratorList rather than the adapter, which relies
				// on updateUi keeping the two aligned.
				Narrator narrator = (Narrator) narratorList.get(position);
				// Store results are identified by their store code, library results by their local id
				Long code = narrator.getCode().longValue();
				Long narratorId = storeListing ? code : narrator.getId();
				localyticsReporter.reportSearchSelect(null, null, narrator, null);
				MoreByResultsActivity_.intent(SearchNarratorResultsActivity.this).title(narrator.getName()).narratorId(narratorId).storeListing(storeListing).start();
			}
		});
		list.setAdapter(adapter);
		// Only store results are paged; library results arrive in one load, so no scroll listener
		// is added for them.
		if (storeListing) {
			list.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
				@Override
				public void onLoadMore(int pageNumber) {
					loadData(pageNumber);
				}
			});
		}
		// The first page loads at once, and further store pages come from onLoadMore with higher
		// page numbers.
		loadData(1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A null or non-success store response is dropped without calling updateUi, so the list keeps
	 * whatever rows it already shows.
	 */
	@Background
	void loadData(int pageNumber) {
		if (storeListing) {
			Pagination pagination = new Pagination();
			pagination.setPageNumber(pageNumber);
			pagination.setPageSize(50);
			pagination.setSortField(SortField.MOST_POPULAR);
			SearchStoreRequest request = new SearchStoreRequest(textToSearch, pagination, null, null, null);
			SearchStoreResponse response = (SearchStoreResponse) searchController.searchStore(request);
			if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
				updateUi(pageNumber, response.getNarratorList());
			}
		} else {
			// Offset 0 with Integer.MAX_VALUE as the count fetches every matching narrator in one
			// call; the page number passed here is ignored in library mode.
			updateUi(1, libraryDAO.get(Narrator.class, textToSearch, 0, Integer.MAX_VALUE));
		}
	}

	@UiThread
	void updateUi(int pageNumber, List<?> narratorList) {
		if (storeListing) {
			// Page 1 replaces the whole list instead of appending, so a first load starts from
			// only the new results.
			if (pageNumber == 1) {
				this.narratorList = narratorList;
				adapter.setElements(narratorList);
				adapter.notifyDataSetChanged();
			} else {
				// For example, with 50 rows shown and a second page of 50, rows 50 to 99 are
				// reported as inserted, which avoids redrawing the whole list.
				int oldItemCount = (adapter.getElements() != null) ? adapter.getElements().size() : 0;
				int itemCount = narratorList.size();
				this.narratorList = adapter.getElements();
				this.narratorList.addAll(narratorList);
				adapter.setElements(this.narratorList);
				adapter.notifyItemRangeInserted(oldItemCount, itemCount);
			}
		} else {
			// Library results are appended to whatever the adapter already holds.
			this.narratorList = adapter.getElements();
			this.narratorList.addAll(narratorList);
			adapter.setElements(this.narratorList);
			adapter.notifyDataSetChanged();
		}
	}
}
