/*
 * Once its views are bound, fills the list RecyclerView with an ExploreAdapter laid out by a
 * LinearLayoutManager.
 */
package com.solritra.view.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.view.adapter.ExploreAdapter;

public class ExploreFragment extends BaseFragment {
    RecyclerView list;

    private ExploreAdapter adapter;

    @Override
    void afterViewsInjection() {
        adapter = new ExploreAdapter(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
    }
}
