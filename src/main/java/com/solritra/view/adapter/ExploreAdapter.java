/*
 * Shows a fixed run of twenty identical explore cards, each with an explore link that opens the
 * explore results screen. Binding sets nothing per position, so every card keeps its inflated
 * look, and the click handler is attached once, when the holder is built.
 */
package com.solritra.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.view.activity.DiscoverExploreResultsActivity_;
import com.flipboard.bottomsheet.BottomSheetLayout;

public class ExploreAdapter extends RecyclerView.Adapter<ExploreAdapter.SimpleViewHolder> {

    private BottomSheetLayout layout;
    private final Context context;

    public ExploreAdapter(Context context) {
        this.context = context;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.list_item_explore, parent, false);
        return new SimpleViewHolder(this.context, view, layout);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {

    }

    @Override
    public int getItemCount() {
        // The count is fixed at 20 rather than taken from any data.
        return 20;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public final View container;
        public final ImageView cover;
        public final TextView clear;
        public final TextView explore;
        /**
         * Kept for the click handler, which casts it to Activity for the transition.
         */
        private Context context;

        public SimpleViewHolder(final Context context, View view, BottomSheetLayout bottomSheetLayout) {
            super(view);

            this.context = context;
            this.container = view;
            this.cover = (ImageView) view.findViewById(R.id.cover);
            this.clear = (TextView) view.findViewById(R.id.clear);
            this.explore = (TextView) view.findViewById(R.id.explore);
            // The listener depends on nothing per position, so setting it at creation is enough
            // for recycled holders.
            this.explore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DiscoverExploreResultsActivity_.class);

                    // From Lollipop on, the card's cover is shared into the results screen under
                    // the common transition name; earlier versions start the screen with no
                    // transition.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        cover.setTransitionName(context.getString(R.string.cover_transition_name));
                        Pair<View, String> coverPair = Pair.create((View) cover, cover.getTransitionName());
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, coverPair);
                        context.startActivity(intent, options.toBundle());
                    }
                    else{
                        context.startActivity(intent);
                    }
                }
            });
        }

    }
}
