/*
 * Lists author search results, from the remote store page by page or from the local library in one
 * load, and opens MoreByResultsActivity for a tapped author. afterViewsInjection sets up a divided
 * list, the click handler and, in store mode, an endless-scroll listener, then calls loadData(1).
 * loadData runs in the background and passes results to updateUi on the UI thread. authorList
 * mirrors the adapter's elements and is what the click handler indexes by position.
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
import com.solritra.persistence.model.Author;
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

@EActivity(R.layout.search_results_layout)
public class SearchAuthorResultsActivity extends BaseActivityWithMiniPlayer {

	/**
	 * Must stay in step with the adapter's elements, since a click position is looked up here.
	 */
	private List authorList = new ArrayList();
	private NameAdapter adapter;

	@Bean
	SearchController searchController;

	@ViewById
	Toolbar toolbar;
	@ViewById
	RecyclerView list;

	@Extra
	String textToSearch;
	@Extra
	boolean storeListing;

	@Override
	@AfterViews
	void afterViewsInjection() {
		super.afterViewsInjection();

		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(textToSearch);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		list.setLayoutManager(layoutManager);
		list.addItemDecoration(new DividerItemDecoration(this, 1));

		adapter = new NameAdapter(this, new ArrayList());
		adapter.setItemClickListener(new NameAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Author author = (Author) authorList.get(position);
				// Store authors are identified by their code, library authors by their local id;
				// storeListing is passed along with the id.
				Long authorId = storeListing ? Long.valueOf(author.getCode().longValue()) : author.getId();
				localyticsReporter.reportSearchSelect(null, author, null, null);
				MoreByResultsActivity_.intent(SearchAuthorResultsActivity.this)
						.title(author.getName())
						.authorId(authorId)
						.storeListing(storeListing).start();
			}
		});
		list.setAdapter(adapter);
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
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Background
	void loadData(int pageNumber) {
		// Store mode fetches 50 authors per page sorted by popularity, ignoring a null or failed
		// response; library mode reads every match and reports it as page 1.
		if (storeListing) {
			Pagination pagination = new Pagination();
			pagination.setPageNumber(pageNumber);
			pagination.setPageSize(50);
			pagination.setSortField(SortField.MOST_POPULAR);

			SearchStoreRequest searchStoreRequest = new SearchStoreRequest(textToSearch, null, null, null, pagination);
			SearchStoreResponse searchStoreResponse = (SearchStoreResponse) searchController.searchStore(searchStoreRequest);

			if (searchStoreResponse != null && searchStoreResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
				updateUi(pageNumber, searchStoreResponse.getAuthorList());
			}
		} else {
			updateUi(1, libraryDAO.get(Author.class, textToSearch, 0, Integer.MAX_VALUE));
		}
	}

	/**
	 * Page 1 replaces the list; later pages append to the adapter's list and notify only the new
	 * range. Example: 50 shown plus 50 new notifies an insert at 50 of 50 items.
	 */
	@UiThread
	void updateUi(int pageNumber, List<?> newList) {
		if (storeListing) {
			if (pageNumber == 1) {
				authorList = newList;
				adapter.setElements(authorList);
				adapter.notifyDataSetChanged();
			} else {
				int previousSize = adapter.getElements() != null ? adapter.getElements().size() : 0;
				int delta = newList.size();
				authorList = adapter.getElements();
				authorList.addAll(newList);
				adapter.setElements(authorList);
				adapter.notifyItemRangeInserted(previousSize, delta);
			}
		} else {
			// Library mode appends the results to the adapter's current elements and refreshes the
			// whole list.
			authorList = adapter.getElements();
			authorList.addAll(newList);
			adapter.setElements(authorList);
			adapter.notifyDataSetChanged();
		}
	}
}
