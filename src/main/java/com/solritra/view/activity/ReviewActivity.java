/*
 * Displays one Review received as an intent extra. Once the injected views exist,
 * afterViewsInjection sets up the toolbar with an up arrow, applies fonts and tints the rating
 * bar's star layers. It then copies the review's fields into the views and loads the avatar with
 * Glide. Choosing up in the toolbar finishes the activity.
 */
package com.solritra.view.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.persistence.model.Review;
import com.solritra.util.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows one customer review in full: the row in ReviewAdapter cuts long bodies off, a tap opens
 * this screen with that review.
 */
@EActivity(R.layout.activity_review)
public class ReviewActivity extends BaseActivityWithMiniPlayer {

    @Extra
    Review review;

    @ViewById
    Toolbar toolbar;

    @ViewById
    NestedScrollView scrollView;

    @ViewById
    CircleImageView reviewImage;

    @ViewById
    AppCompatRatingBar reviewRating;

    @ViewById
    TextView userName;

    @ViewById
    TextView date;

    @ViewById
    TextView reviewTitle;

    @ViewById
    TextView reviewText;

    @AfterViews
    @Override
    void afterViewsInjection() {
        // Runs the base class's own setup before this screen's views are configured.
        super.afterViewsInjection();

        setSupportActionBar(toolbar);
        // An empty title leaves only the up arrow in the toolbar.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utils.setFont(userName, "MaisonNeue-Bold.otf");
        Utils.setFont(date, "MaisonNeue-Light.otf");
        Utils.setFont(reviewTitle, "MaisonNeue-Bold.otf");
        Utils.setFont(reviewText, "Georgia-Italic.ttf");

        // Same star colours as the review rows: filled stars black, the rest grey.
        LayerDrawable stars = (LayerDrawable) reviewRating.getProgressDrawable();
        // A RatingBar's progress drawable has three layers: index 2 is the progress, 1 the
        // secondary progress and 0 the background.
        setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(this, android.R.color.black));
        setRatingStarColor(stars.getDrawable(1), ContextCompat.getColor(this, R.color.black_25));
        setRatingStarColor(stars.getDrawable(0), ContextCompat.getColor(this, R.color.black_25));

        // Without the extra the screen stays empty.
        if (review != null) {
            userName.setText(review.getUserDisplayName());
            reviewTitle.setText(review.getHeadline());
            reviewText.setText(review.getBody());

            // A missing rating or date leaves the view as laid out.
            if (review.getRating() != null) {
                // The rating is a Float and is unboxed here, so the null check above also prevents
                // a NullPointerException.
                reviewRating.setRating(review.getRating());
            }
            if (review.getUpdateDate() != null) {
                // The pattern gives an abbreviated month name, a two-digit day and a four-digit
                // year, using the default locale.
                date.setText(new SimpleDateFormat("MMM dd, yyyy").format(review.getUpdateDate()));
            }

            // The application context keeps the load independent of this activity's lifecycle. The
            // same drawable shows while loading and when loading fails.
            Glide.with(getApplicationContext())
                    .load(review.getAvatarUrl())
                    .placeholder(R.drawable.cfd8dc)
                    .error(R.drawable.cfd8dc)
                    .into(reviewImage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen and returns to the list it came from.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setRatingStarColor(Drawable drawable, int color) {
        // DrawableCompat tinting is used from Lollipop on. Older versions get a colour filter
        // whose SRC_IN mode keeps the star's shape and replaces its colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
