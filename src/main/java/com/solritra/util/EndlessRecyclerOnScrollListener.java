package com.solritra.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page when the list is scrolled to within visibleThreshold items
 * of its end. Example: 20 items, 10 on screen, first visible 5 gives 20 - 10 = 10, which is at
 * most 5 + 5, so page 2 loads.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current page of data you have loaded
    private int currentPage = 1;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // True while the list is being reloaded; scroll events are ignored meanwhile
    private boolean isReloadingList;
    // The total number of items in the layout manager
    private int totalItemCount;
    // Number of visible elements on screen
    private int visibleItemCount;
    // The first visible item on the screen
    private int firstVisibleItem;

    /**
     * Must be the layout manager of the RecyclerView this listener is attached to, or the counts
     * will not match.
     */
    private LinearLayoutManager linearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // While reloading, counts are not read and no page is requested.
        if(!isReloadingList){
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = linearLayoutManager.getItemCount();
            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

            if (loading) {
                // loading clears only when the item count grows. If a page adds nothing, loading
                // stays true and no more pages are asked for until resetState.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                currentPage++;

                onLoadMore(currentPage);

                loading = true;
            }
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int currentPage);

    /**
     * Call this when the list is emptied; otherwise the old previousTotal stops new data from
     * clearing loading.
     */
    public void resetState() {
        this.loading = true;
        this.currentPage = 1;
        this.previousTotal = 0;
    }

    public boolean isReloadingList() {
        return isReloadingList;
    }

    public void setReloadingList(boolean isReloadingList) {
        this.isReloadingList = isReloadingList;
    }
}
