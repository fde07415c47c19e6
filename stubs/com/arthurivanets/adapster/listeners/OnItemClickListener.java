// A small replacement for the Adapster RecyclerView adapter library, written for this project.
package com.arthurivanets.adapster.listeners;

import android.view.View;

/** Receives clicks on an item's view. */
public interface OnItemClickListener<IT> {

    void onItemClicked(View view, IT item, int position);
}
