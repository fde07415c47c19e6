/*
 * Shows the categories page: featured-genre sections above a genre list in one RecyclerView. After
 * views are bound, afterViewsInjection sets up the adapter and starts loadData in the background.
 * loadData fetches and filters sections, fetches genres and passes both to updateUi on the main
 * thread. onDestroy cancels loads by their task id.
 */
package com.solritra.view.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.CatalogController;
import com.solritra.controller.enumeration.Context;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.SectionType;
import com.solritra.controller.model.Section;
import com.solritra.controller.model.SectionItem;
import com.solritra.controller.request.GetSectionListRequest;
import com.solritra.controller.response.GetGenreListResponse;
import com.solritra.controller.response.GetSectionListResponse;
import com.solritra.persistence.model.Genre;
import com.solritra.util.ConnectivityUtils;
import com.solritra.view.adapter.CategoriesAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Fragment for Categories page
 */

@EFragment(R.layout.fragment_categories)
public class CategoriesFragment extends BaseFragment {

	/**
	 * Supplies both the section and genre requests.
	 */
	@Bean
	CatalogController controller;

	/**
	 * Shown as a snackbar when there is no connection.
	 */
	@StringRes
	String offlineCatalog;

	@ViewById
	RecyclerView list;

	/**
	 * Recreated on every view creation, so it never outlives the list it is attached to.
	 */
	private CategoriesAdapter adapter;

	@Override
	@AfterViews
	void afterViewsInjection() {
		this.adapter = new CategoriesAdapter(this.getActivity(), true);

		this.adapter.setLocalyticsReporter(this.localyticsReporter);

		this.list.setLayoutManager(new LinearLayoutManager(this.getActivity()));
		this.list.setAdapter(this.adapter);

		// Loading starts only after the list and adapter exist, so updateUi always has an adapter
		// to fill.
		this.loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels queued or running loads with the same id used on loadData, interrupting a
		// running one.
		BackgroundExecutor.cancelAll("load_data_categories", true);
	}

	@Background(id = "load_data_categories")
	void loadData() {
		// If the fragment is beying discarded
		if (this.isFragmentBeyingDiscarded()) {
			return;
		}

		// If the device is connected to the internet
		if (ConnectivityUtils.isConnected(this.getActivity())) {
			// Double-brace initialization: the anonymous ArrayList subclass adds FEATURED_GENRES
			// in its own initializer.
			GetSectionListRequest request = new GetSectionListRequest(new ArrayList<Context>() {{
				this.add(Context.FEATURED_GENRES);
			}});
			GetSectionListResponse response1 = (GetSectionListResponse) this.controller.getSectionList(request);
			// Inside this initializer, this.add refers to the list being built. A null or
			// unsuccessful response leaves the list empty.
			List<Section> sectionList = new ArrayList<Section>() {{
				Section sectionToMerge = null;
				if (response1 != null && response1.getResponseStatus() == ResponseStatus.SUCCESS) {
					for (Section section : response1.getSectionList()) {
						// Featured genres only keep single audiobook sections, merged into the first one
						if (section.getSectionContext() == Context.FEATURED_GENRES) {
							if (section.getSectionType() == SectionType.FEATURE_THEMED) {
								continue;
							}

							// Example: single sections A (item a1, background X) and C (item c1,
							// background Y) give one section A holding a1 with X and c1 with Y;
							// themed sections and other FEATURED_GENRES types are dropped.
							if (section.getSectionType() == SectionType.FEATURE_SINGLE_AUDIOBOOK) {
								if (sectionToMerge == null) {
									sectionToMerge = section;
									if (!section.getSectionItemList().isEmpty()) {
										SectionItem sectionItem = section.getSectionItemList().get(0);
										sectionItem.setBackgroundUrl(section.getBackgroundUrl());

										this.add(section);
									}
								} else {
									// Later single sections contribute only their first item,
									// keeping their own background on it; the first section keeps
									// all of its items.
									if (!section.getSectionItemList().isEmpty()) {
										SectionItem sectionItem = section.getSectionItemList().get(0);
										sectionItem.setBackgroundUrl(section.getBackgroundUrl());

										sectionToMerge.getSectionItemList().add(sectionItem);
									}
								}
							}
							continue;
						}
						// Sections from any other context are kept unchanged and in order.
						this.add(section);
					}
				}
			}};

			GetGenreListResponse response2 = (GetGenreListResponse) this.controller.getGenreList();
			// If the genre response is null, updateUi is skipped and the adapter keeps what it
			// showed before.
			if (response2 != null) {
				this.updateUi(sectionList, response2.getGenreList());
			}
		} else {
			Snackbar.make(this.getActivity().findViewById(android.R.id.content), this.offlineCatalog, Snackbar.LENGTH_SHORT).show();
		}
	}

	@UiThread
	void updateUi(final List<Section> sectionList, final List<Genre> genreList) {
		// If the fragment is beying discarded
		if (this.isFragmentBeyingDiscarded()) {
			return;
		}

		this.adapter.setDummy(false);
		this.adapter.setSectionList(sectionList);
		this.adapter.setGenreList(genreList);
		// Both lists are replaced wholesale, so the whole list is redrawn.
		this.adapter.notifyDataSetChanged();
	}
}
