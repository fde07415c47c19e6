// A small replacement for the Adapster RecyclerView adapter library, written for this project.
package com.arthurivanets.adapster.listeners;

import android.view.View;

/** A view click listener that reports the click with the item and position it was made for. */
public class ItemClickListener<IT> implements View.OnClickListener {

    private final IT item;
    private final int position;
    private final OnItemClickListener<IT> onItemClickListener;

    public ItemClickListener(IT item, int position, OnItemClickListener<IT> onItemClickListener) {
        this.item = item;
        this.position = position;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClicked(view, item, position);
        }
    }
}
