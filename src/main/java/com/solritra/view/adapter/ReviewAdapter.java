/*
 * Lists customer reviews in a RecyclerView, one customer_review row each. onBindViewHolder loads
 * the reviewer avatar with Glide, fills in the rating, headline and body, and makes the whole row
 * open ReviewActivity_ for that review. SimpleViewHolder looks up the views once, caps the body
 * length and tints the rating stars, so binding only has to set data.
 */
package com.solritra.view.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.persistence.model.Review;
import com.solritra.util.Utils;
import com.solritra.view.activity.ReviewActivity_;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The review body is cut to this many lines in each row.
     */
    public static final int REVIEW_TEXT_MAX_LINES = 10;

    private final Context context;
    private List<Review> reviewList;

    public ReviewAdapter(Context context, List<Review> reviewList) {
        this.context = context;
        this.reviewList = reviewList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleViewHolder(context, LayoutInflater.from(context).inflate(R.layout.customer_review, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SimpleViewHolder simpleViewHolder = (SimpleViewHolder) holder;
        final Review review = reviewList.get(position);

        // Using the application context ties the load to the app rather than the current screen;
        // the same drawable shows while loading and when the URL fails.
        Glide.with(context.getApplicationContext())
                .load(review.getAvatarUrl())
                .placeholder(R.drawable.cfd8dc)
                .error(R.drawable.cfd8dc)
                .into(simpleViewHolder.reviewImage);

        simpleViewHolder.reviewRating.setRating(review.getRating());
        simpleViewHolder.reviewTitle.setText(review.getHeadline());
        simpleViewHolder.reviewText.setText(review.getBody());

        simpleViewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder puts the Review into the intent and starts ReviewActivity_ from the
                // adapter's context.
                ReviewActivity_.intent(context)
                        .review(review)
                        .start();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero rows.
        return (reviewList == null || reviewList.isEmpty()) ? 0 : reviewList.size();
    }

    public List<Review> getReviewList() {
        return reviewList;
    }

    /**
     * The list is only replaced; the adapter must be told to rebind before rows change.
     */
    public void setReviewList(List<Review> reviewList) {
        this.reviewList = reviewList;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final CircleImageView reviewImage;
        public final AppCompatRatingBar reviewRating;
        public final TextView reviewTitle;
        public final TextView reviewText;

        public SimpleViewHolder(Context context, View itemView) {
            super(itemView);
            view = itemView;
            reviewImage = (CircleImageView) itemView.findViewById(R.id.review_image);
            reviewRating = (AppCompatRatingBar) itemView.findViewById(R.id.review_rating);
            reviewTitle = (TextView) itemView.findViewById(R.id.review_title);
            reviewText = (TextView) itemView.findViewById(R.id.review_text);

            reviewText.setMaxLines(REVIEW_TEXT_MAX_LINES);

            // The cast needs the rating bar's progress drawable to be a LayerDrawable with at
            // least three layers. Index 2 is tinted black and indexes 0 and 1 black_25.
            LayerDrawable progressDrawable = (LayerDrawable) reviewRating.getProgressDrawable();
            setRatingStarColor(progressDrawable.getDrawable(2), ContextCompat.getColor(context, android.R.color.black));
            setRatingStarColor(progressDrawable.getDrawable(1), ContextCompat.getColor(context, R.color.black_25));
            setRatingStarColor(progressDrawable.getDrawable(0), ContextCompat.getColor(context, R.color.black_25));

            // Fonts are set once per holder, so binding never repeats the lookup.
            Utils.setFont(reviewTitle, "MaisonNeue-Bold.otf");
            Utils.setFont(reviewText, "Georgia-Italic.ttf");
        }

        /**
         * Uses DrawableCompat tinting from Lollipop on and a SRC_IN color filter on older
         * releases; both recolor the drawable's opaque pixels with the given color.
         */
        private void setRatingStarColor(Drawable drawable, int color) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(drawable, color);
            } else {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
