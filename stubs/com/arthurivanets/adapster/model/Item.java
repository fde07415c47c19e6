// A small replacement for the Adapster RecyclerView adapter library, written for this project.
package com.arthurivanets.adapster.model;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.arthurivanets.adapster.Adapter;
import com.arthurivanets.adapster.markers.ItemResources;

/** An adapter item: creates its view holder, binds it, and names its layout (its view type). */
public interface Item<VH extends RecyclerView.ViewHolder, IR extends ItemResources> {

    VH init(Adapter adapter, ViewGroup parent, LayoutInflater inflater, IR resources);

    void bind(Adapter adapter, VH viewHolder, IR resources);

    int getLayout();
}
