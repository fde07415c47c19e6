/*
 * Builds a two-row categories screen. Row 0 is a horizontally scrolling showcase fed by the first
 * Section, and row 1 is a card holding a vertical list of genre names. The owner supplies data
 * through setSectionList, setGenreList and setLocalyticsReporter, then refreshes the adapter.
 * Binding reads these fields, so values set later appear on the next bind. The showcase row runs
 * its own auto-scroll timer, tied to window attachment, and tapping a genre opens the carousel
 * results screen for that genre and reports the choice.
 */
package com.solritra.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.model.Section;
import com.solritra.persistence.model.Genre;
import com.solritra.util.LocalyticsReporter;
import com.solritra.view.activity.CarouselResultsActivity_;
import com.solritra.view.layout.SmoothLinearLayoutManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<Genre> genreList;
    private List<Section> sectionList;
    /**
     * Passed to each genre-row holder when it is created, so setDummy changes only what
     * later-created holders receive.
     */
    private boolean dummy;
    private LocalyticsReporter localyticsReporter;

    public CategoriesAdapter(Context context, boolean dummy) {
        this.context = context;
        this.dummy = dummy;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 0 builds the showcase row and type 1 the genre card. The type-1 holder receives the
        // genre list as it stands at creation, and binding replaces it.
        switch (viewType) {

            case 0:
                View viewShowcase = LayoutInflater.from(context).inflate(R.layout.categories_showcase_element, parent, false);
                return new CategoriesShowcaseViewHolder(context, viewShowcase);
            case 1:
                View view = LayoutInflater.from(context).inflate(R.layout.categories_element, parent, false);
                return new CategoriesViewHolder(context, view, genreList, dummy);

        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int type = getItemViewType(position);

        switch (type) {

            case 0:
                CategoriesShowcaseViewHolder categoriesShowcaseViewHolder = (CategoriesShowcaseViewHolder) holder;

                // The showcase is bound only once there is real data; until then its inner adapter
                // keeps the dummy state it was built with and shows no items. Position is always 0
                // in this branch, so the first section is used.
                if (sectionList != null && !sectionList.isEmpty()) {
                    categoriesShowcaseViewHolder.adapter.setDummy(false);
                    categoriesShowcaseViewHolder.adapter.setSection(sectionList.get(position));
                    categoriesShowcaseViewHolder.adapter.notifyDataSetChanged();
                }

                break;

            case 1:
                CategoriesViewHolder categoriesViewHolder = (CategoriesViewHolder) holder;

                // The inner list is refreshed on every bind, even with a null list, so a later
                // setGenreList followed by a rebind replaces its rows.
                categoriesViewHolder.adapter.setElements(genreList);
                categoriesViewHolder.adapter.notifyDataSetChanged();

                if (genreList != null) {
                    // Sizes the card to fit every genre without inner scrolling: row height times
                    // the genre count, plus 40 for the inner list's 20-pixel top and bottom
                    // margins set below. For example, a 96-pixel row and 5 genres give 480 + 40 =
                    // 520 pixels.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            context.getResources().getDimensionPixelSize(R.dimen.list_row_height) * genreList.size() + 40);
                    layoutParams.setMargins(20, 20, 20, 20);
                    categoriesViewHolder.cardView.setLayoutParams(layoutParams);
                    ((FrameLayout.LayoutParams) categoriesViewHolder.elements.getLayoutParams()).setMargins(0, 20, 0, 20);
                }

                // The listener reads genreList when clicked, not when bound, so it indexes
                // whatever list is current. localyticsReporter must be set before any click,
                // because it is called without a null check.
                categoriesViewHolder.adapter.setItemClickListener(new NameAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Genre genre = genreList.get(position);
                        CarouselResultsActivity_.intent(context).title(genre.getName()).genreId(genre.getCode()).filter(true).sort(true).storeListing(true).start();
                        localyticsReporter.reportGenre(genre);
                    }
                });

                break;

        }
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    public void setGenreList(List<Genre> genreList) {
        this.genreList = genreList;
    }

    public void setSectionList(List<Section> sectionList) {
        this.sectionList = sectionList;
    }

    public void setLocalyticsReporter(LocalyticsReporter localyticsReporter) {
        this.localyticsReporter = localyticsReporter;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at two rows whatever the data, so both rows exist even before any
        // list arrives.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to the showcase type and every other position to the genre type.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    public static class CategoriesShowcaseViewHolder extends RecyclerView.ViewHolder {

        public final RecyclerView elements;

        /**
         * Starts in dummy mode with no section, so it has no items until the outer bind hands it
         * one.
         */
        private CategoriesShowcaseAdapter adapter;
        private Context context;
        /**
         * Index of the showcase item last scrolled to. Only the timer task reads and changes it,
         * and it starts at 0, so the first tick moves to item 1.
         */
        private int position;

        public CategoriesShowcaseViewHolder(final Context context, View view) {
            super(view);

            this.context = context;
            this.elements = (RecyclerView) view.findViewById(R.id.elements);
            this.elements.setNestedScrollingEnabled(false);
            this.adapter = new CategoriesShowcaseAdapter(context, true);
            this.elements.setLayoutManager(new SmoothLinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
            this.elements.setAdapter(adapter);

            // Advances the showcase every six seconds, wrapping back to the first item, while the
            // row is in a window: its timer ends when the row is detached, as when the screen
            // closes, and a new one starts when the row is attached again.
            elements.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                private Timer timer;

                @Override
                public void onViewAttachedToWindow(View view) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // Wraps after the last item: with 3 items and position 2, position
                            // becomes -1, and the increment below scrolls to 0. With no items the
                            // check is always true, so each tick targets item 0.
                            if ((position + 1) >= adapter.getItemCount()) {
                                position = -1;
                            }

                            // This runs on the Timer's background thread, so the scroll is
                            // posted to the UI thread.
                            final int next = ++position;
                            elements.post(() -> elements.smoothScrollToPosition(next));
                        }
                    }, 6000, 6000);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // Cancelling here pairs with the new Timer made on each attach, so timers do
                    // not pile up across attach and detach cycles.
                    timer.cancel();
                }
            });
        }
    }

    public static class CategoriesViewHolder extends RecyclerView.ViewHolder {

        public final CardView cardView;
        public final RecyclerView elements;

        private NameAdapter adapter;

        public CategoriesViewHolder(Context context, View view, List<Genre> elementList, boolean dummy) {
            super(view);

            this.cardView = (CardView) view.findViewById(R.id.card_view);
            this.elements = (RecyclerView) view.findViewById(R.id.elements);
            // The 50 is passed to NameAdapter as given; the list supplied here is replaced on each
            // bind.
            this.adapter = new NameAdapter(context, elementList, 50);
            this.elements.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            this.elements.setAdapter(adapter);
        }
    }
}
