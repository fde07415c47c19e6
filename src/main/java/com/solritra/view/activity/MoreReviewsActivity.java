/*
 * Shows one audiobook's reviews in a list that grows as the user scrolls. Once views are bound,
 * afterViewsInjection sets up the toolbar, attaches an adapter with an empty list, registers an
 * endless-scroll listener and loads page 1. Each loadData call asks catalogController for one page
 * of 50 reviews in descending order and passes the result to updateUi. updateUi appends the new
 * reviews to the adapter's list and refreshes the display.
 */
package com.solritra.view.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.controller.CatalogController;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.request.GetAudiobookReviewListRequest;
import com.solritra.controller.response.GetAudiobookReviewListResponse;
import com.solritra.persistence.model.Review;
import com.solritra.util.EndlessRecyclerOnScrollListener;
import com.solritra.view.adapter.ReviewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoreReviewsActivity extends BaseActivityWithMiniPlayer {

	// ========================================================================
	//	Member fields
	// ========================================================================

	Toolbar toolbar;

	String title;

	Integer audiobookId;

	RecyclerView list;

	CatalogController catalogController;

	private ReviewAdapter adapter;

	// ========================================================================
	//	Lifecycle methods
	// ========================================================================

	@Override
	void afterViewsInjection() {
		super.afterViewsInjection();

		//	setup toolbar
		setSupportActionBar(toolbar);
		// A null title becomes an empty string, so no null is passed to the action bar.
		getSupportActionBar().setTitle(title == null ? "" : title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//	setup list
		adapter = new ReviewAdapter(this, new ArrayList<Review>());
		list.setAdapter(adapter);

		LinearLayoutManager layout = new LinearLayoutManager(this);
		list.setLayoutManager(layout);
		// Each later page that the listener asks for goes through the same loadData path as the
		// first page.
		list.addOnScrollListener(new EndlessRecyclerOnScrollListener(layout) {
			@Override
			public void onLoadMore(int page) {
				loadData(page);
			}
		});

		//	first page load
		loadData(1);
	}

	// ========================================================================
	//	Event handlers
	// ========================================================================

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			//	clicked back button
			finish();
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	// ========================================================================
	//	Utility methods
	// ========================================================================

	void loadData(int pageNumber) {

		//	build request
		Pagination pagination = new Pagination();
		pagination.setPageNumber(pageNumber);
		// Page size is fixed at 50, so page 3 asks for the reviews after the first 100 in
		// descending order.
		pagination.setPageSize(50);
		pagination.setDescending(true);
		GetAudiobookReviewListRequest request = new GetAudiobookReviewListRequest(audiobookId, pagination);

		//	send request
		GetAudiobookReviewListResponse response = (GetAudiobookReviewListResponse) catalogController.getAudiobookReviewList(request);
		// A null response leaves the list as it was, with nothing shown to the user.
		if (response != null) {
			updateUi(pageNumber, response.getReviewList());
		}
	}

	/**
	 * Appends to the adapter's existing list instead of replacing it. For example, with 50 reviews
	 * shown and 20 arriving for page 2, previousAdapterItemCount is 50 and newItemCount is 20, so
	 * positions 50 to 69 are reported as inserted.
	 */
	void updateUi(int page, List<Review> items) {

		//	update reviews
		int previousAdapterItemCount = adapter.getReviewList() != null ? adapter.getReviewList().size() : 0;
		int newItemCount = items != null ? items.size() : 0;
		List<Review> oldItems = adapter.getReviewList();
		// A null or empty page adds nothing, and any later page then reports an insert of zero
		// items.
		if (newItemCount > 0) {
			oldItems.addAll(items);
		}
		adapter.setReviewList(oldItems);

		//	refresh
		if (page == 1) {
			// Page 1 redraws the whole list, because nothing was shown before it.
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyItemRangeInserted(previousAdapterItemCount, newItemCount);
		}
	}
}
