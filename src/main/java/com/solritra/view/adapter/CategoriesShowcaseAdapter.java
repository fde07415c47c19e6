/*
 * Shows the items of one Section as swipeable showcase cards, each with a background image and,
 * where the layout has them, a title, a runtime and a cover. Nothing is bound while dummy is true
 * or no section is set. Once the owner calls setSection and setDummy(false) and refreshes, each
 * bind fades the real title and runtime in over placeholder views and loads images with Glide.
 * Tapping the cover opens the book detail screen, and tapping the card opens the carousel results
 * for the book's parent genre.
 */
package com.solritra.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.controller.model.Section;
import com.solritra.controller.model.SectionItem;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Genre;
import com.solritra.util.Utils;
import com.solritra.view.activity.BookDetailActivity_;
import com.solritra.view.activity.CarouselResultsActivity_;

public class CategoriesShowcaseAdapter extends RecyclerView.Adapter<CategoriesShowcaseAdapter.SimpleViewHolder> {

    private final Context context;
    private Section section;
    private boolean dummy;

    public CategoriesShowcaseAdapter(Context context, boolean dummy) {
        this.context = context;
        this.dummy = dummy;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_categories_showcase, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        // In dummy mode, rows keep their inflated placeholder look. section must be non-null here,
        // which getItemCount ensures by returning 0 when there is none.
        if (!dummy) {
            final SectionItem sectionItem = section.getSectionItemList().get(position);
            final Audiobook audiobook = sectionItem.getAudiobook();

            // The title, runtime and cover views are bound only when the inflated layout has a
            // name view; the background image and card click below are bound either way.
            if (holder.name != null) {

                // Clearing first stops any fade still running from an earlier bind of this
                // recycled view. The same fade-in and fade-out animations are then shared by the
                // title and runtime pairs.
                holder.name.clearAnimation();
                Animation animationNameVisible = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
                holder.name.startAnimation(animationNameVisible);
                holder.name.setVisibility(View.VISIBLE);

                holder.nameDummy.clearAnimation();
                Animation animationNameDummyHide = AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
                holder.nameDummy.startAnimation(animationNameDummyHide);
                holder.nameDummy.setVisibility(View.GONE);

                holder.time.clearAnimation();
                holder.time.startAnimation(animationNameVisible);
                holder.time.setVisibility(View.VISIBLE);

                holder.timeDummy.startAnimation(animationNameDummyHide);
                holder.timeDummy.setVisibility(View.GONE);

                holder.name.setText(audiobook.getTitle());
                // The runtime is narrowed to int before it is formatted in the short style.
                holder.time.setText(Utils.formatMillisecondsToHoursMinutesAndSeconds(audiobook.getRuntime().intValue(), Utils.Format.SHORT_FORMAT));
                // The height parameter is appended with an ampersand, so the cover URL must
                // already carry a query string. The same 480 height is requested for the
                // background below.
                Glide
                    .with(context.getApplicationContext())
                    .load(audiobook.getCoverUrl().concat("&height=").concat(String.valueOf(480)))
                    .error(R.drawable.cfd8dc)
                    .placeholder(R.drawable.cfd8dc)
                    .into(holder.cover);
                holder.cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Below Lollipop the detail screen opens plainly. From Lollipop on, the
                        // cover is shared into it as a scene transition, and the cast requires
                        // context to be an Activity.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            BookDetailActivity_.intent(context).storeListing(true).audiobookId(audiobook.getCode()).start();
                        }
                        else {
                            // The transition name comes from a shared string resource, so the
                            // detail screen can match its cover by the same name.
                            holder.cover.setTransitionName(context.getString(R.string.cover_transition_name));
                            Pair<View, String> coverPair = Pair.create((View) holder.cover, holder.cover.getTransitionName());
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, coverPair);
                            BookDetailActivity_.intent(context).storeListing(true).audiobookId(audiobook.getCode()).withOptions(options.toBundle()).start();
                        }
                    }
                });
            }

            Glide
                .with(context.getApplicationContext())
                .load(sectionItem.getBackgroundUrl().concat("&height=").concat(String.valueOf(480)))
                .error(R.drawable.cfd8dc)
                .placeholder(R.drawable.cfd8dc)
                .into(holder.coverCard);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the book's first genre, so its genre list must not be empty. The
                    // results screen opened is for that genre's parent.
                    Genre genre = audiobook.getGenreList().get(0);
                    CarouselResultsActivity_.intent(context).title(genre.getParentGenreName()).genreId(genre.getParentGenreId()).filter(true).sort(true).storeListing(true).start();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero without a section, which keeps binding from running before setSection has
        // been called.
        if (section != null) {
            return section.getSectionItemList().size();
        } else {
            return 0;
        }
    }

    public void setDummy(boolean dummy) {
        this.dummy = dummy;
    }

    public void setSection(Section section) {
        this.section = section;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public final View container;
        public final TextView name;
        public final TextView nameDummy;
        public final TextView time;
        public final TextView timeDummy;
        public final ImageView coverCard;
        public final ImageView cover;

        public SimpleViewHolder(View view) {
            super(view);

            this.container = view;
            this.name = (TextView) view.findViewById(R.id.name);
            this.nameDummy = (TextView) view.findViewById(R.id.name_dummy);
            this.time = (TextView) view.findViewById(R.id.time);
            this.timeDummy = (TextView) view.findViewById(R.id.time_dummy);
            this.coverCard = (ImageView) view.findViewById(R.id.cover_card);
            this.cover = (ImageView) view.findViewById(R.id.cover);

            // Fonts are set only when the name view exists, the same condition binding uses. The
            // other three text views are expected to be present alongside it.
            if (name != null) {
                Utils.setFont(this.name, "MaisonNeue-Medium.otf");
                Utils.setFont(this.nameDummy, "MaisonNeue-Medium.otf");
                Utils.setFont(this.time, "MaisonNeue-Mono.otf");
                Utils.setFont(this.timeDummy, "MaisonNeue-Mono.otf");
            }
        }

    }
}
