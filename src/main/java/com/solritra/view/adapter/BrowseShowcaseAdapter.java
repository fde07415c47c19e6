/*
 * Binds one section's items into showcase cards, each with a background image, a wrapped title
 * and, when the item links an audiobook, its cover and name. setSection supplies the data and sets
 * the row count. While dummy is true, binding does nothing and rows keep their inflated look;
 * setDummy switches modes. Tapping a card opens the book detail screen for an audiobook item, with
 * a shared cover transition where supported, or otherwise a carousel results screen for the item's
 * feature link.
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
import com.solritra.util.Utils;
import com.solritra.view.activity.BookDetailActivity_;
import com.solritra.view.activity.CarouselResultsActivity_;

import java.util.Locale;

public class BrowseShowcaseAdapter extends RecyclerView.Adapter<BrowseShowcaseAdapter.SimpleViewHolder> {

  private final Context context;
  /**
   * When true, onBindViewHolder leaves rows untouched; the count still follows the section, so
   * setSection is needed for dummy rows too.
   */
  private boolean dummy;
  private Section section;

  public BrowseShowcaseAdapter(final Context context, final boolean dummy) {
    this.context = context;
    this.dummy = dummy;
  }

  @Override
  public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(context).inflate(R.layout.list_item_browse_showcase, parent, false);
    return new SimpleViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
    if (!dummy)  {
      // Titles are looked up at the same position, so the section's title list must run parallel
      // to its item list.
      final SectionItem sectionItem = section.getSectionItemList().get(position);
      final Audiobook audiobook = sectionItem.getAudiobook();

      // Item title in the device language. If it is missing or blank, the item's English title
      // is used instead.
      String title = section.getTitles().get(position).get(Locale.getDefault().getLanguage());
      if (title == null || title.trim().equals("")) {
        title = section.getTitles().get(position).get("en");
      }

      // Splits the title into two lines before the first word reached once the rebuilt text is at
      // least half the original length. Example: "Best of the Year" has length 16, half 8; "Best "
      // then "Best of " are built, "the" arrives at length 8 and gets the newline, giving "Best of
      // \nthe Year ". Every word keeps a trailing space, and a one-character or empty title starts
      // with the newline because half rounds down to 0.
      if (title != null) {
        int length = title.length();
        // Splitting on single spaces turns runs of spaces into empty tokens, each written back as
        // one space.
        final String[] tokens = title.split(" ");
        title = "";
        boolean add = true;
        for (final String token : tokens) {
          if (title.length() >= length / 2 && add) {
            title += "\n" + token + " ";
            add = false;
          }
          else {
            title += token + " ";
          }
        }
      }

      final boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
      // On phones only, the placeholder name fades out and is hidden; on tablets neither name view
      // is touched.
      if (!isTablet) {
        holder.nameDummy.setVisibility(View.GONE);
        holder.nameDummy.clearAnimation();

        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        holder.nameDummy.startAnimation(animation);
      }

      if (audiobook != null) {
        holder.cover.setVisibility(View.VISIBLE);
        holder.coverCardDivider.setVisibility(View.VISIBLE);
        // These views can be missing from the inflated layout, and findViewById then returns null,
        // so each is checked before use.
        if (holder.coverBox != null) {
          holder.coverBox.setVisibility(View.VISIBLE);
        }

        if (!isTablet) {
          holder.name.setVisibility(View.VISIBLE);
          final Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
          holder.name.clearAnimation();
          holder.name.startAnimation(animation);
          holder.name.setText(audiobook.getTitle());
        }

        if (holder.nameDivider != null) {
          holder.nameDivider.setVisibility(View.VISIBLE);
        }

        if (holder.bottomContainer != null) {
          holder.bottomContainer.setVisibility(View.VISIBLE);
        }

        // A title that is blank after trimming hides the divider, overriding the visible state set
        // above.
        if (title == null || title.trim().isEmpty()) {
          holder.coverCardDivider.setVisibility(View.GONE);
        }
        else {
          holder.coverCardDivider.setVisibility(View.VISIBLE);
        }

        // "&height=480" is appended, so the cover URL must already carry a query string; one
        // placeholder serves for both loading and failure.
        Glide.with(context.getApplicationContext())
            .load(audiobook.getCoverUrl().concat("&height=").concat(String.valueOf(480)))
            .error(R.drawable.cfd8dc)
            .placeholder(R.drawable.cfd8dc)
            .into(holder.cover);
      }
      else {
        holder.name.setVisibility(View.GONE);
        holder.cover.setVisibility(View.GONE);
        holder.coverCardDivider.setVisibility(View.GONE);

        if (holder.coverBox != null) {
          holder.coverBox.setVisibility(View.GONE);
        }
        if (holder.nameDivider != null) {
          holder.nameDivider.setVisibility(View.GONE);
        }
        if (holder.bottomContainer != null) {
          holder.bottomContainer.setVisibility(View.GONE);
        }

        // Cleared so a recycled holder does not keep a previous audiobook's name.
        holder.name.setText("");
      }

      holder.title.setText(title);

      // The background image loads for every item, with or without an audiobook.
      Glide.with(context.getApplicationContext())
          .load(sectionItem.getBackgroundUrl().concat("&height=").concat(String.valueOf(480)))
          .error(R.drawable.cfd8dc)
          .placeholder(R.drawable.cfd8dc)
          .into(holder.coverCard);

      holder.container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (audiobook != null) {
            // Shared-element transitions need API 21, and context is cast to Activity here, so the
            // adapter must be built with an Activity context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              holder.cover.setTransitionName(context.getString(R.string.cover_transition_name));
              final Pair<View, String> pair = Pair.create((View) holder.cover, holder.cover.getTransitionName());
              final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pair);
              BookDetailActivity_.intent(context).storeListing(true).audiobookId(audiobook.getCode()).withOptions(options.toBundle()).start();
            }
            else {
              BookDetailActivity_.intent(context).storeListing(true).audiobookId(audiobook.getCode()).start();
            }
          }
          else {
            // With no audiobook, opens the linked section's results with filtering and sorting
            // turned off.
            CarouselResultsActivity_.intent(context).filter(false).sort(false).storeListing(true).sectionId(sectionItem.getFeatureLinkId()).start();
          }
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    // Zero until setSection runs; after that it follows the section's item list.
    return section != null ? section.getSectionItemList().size() : 0;
  }

  public void setDummy(final boolean dummy) {
    this.dummy = dummy;
  }

  public void setSection(final Section section) {
    this.section = section;
  }

  /**
   * View holder for each list item to be displayed.
   */
  public static class SimpleViewHolder extends RecyclerView.ViewHolder {
    public final View container;
    public final TextView title;
    public final TextView name;
    public final TextView nameDummy;
    public final ImageView coverCard;
    public final ImageView cover;
    public final View coverCardDivider;
    public final View bottomContainer;
    public final View nameDivider;
    public final View coverBox;

    public SimpleViewHolder(final View view) {
      super(view);
      this.container = view;
      title = (TextView) view.findViewById(R.id.title);
      name = (TextView) view.findViewById(R.id.name);
      nameDummy = (TextView) view.findViewById(R.id.name_dummy);
      coverCard = (ImageView) view.findViewById(R.id.cover_card);
      cover = (ImageView) view.findViewById(R.id.cover);
      coverCardDivider = view.findViewById(R.id.cover_card_divider);
      bottomContainer = view.findViewById(R.id.bottom_container);
      nameDivider = view.findViewById(R.id.name_divider);
      coverBox = view.findViewById(R.id.cover_box);

      Utils.setFont(title, "Georgia-Italic.ttf");
      Utils.setFont(name, "MaisonNeue-Demi.otf");
      Utils.setFont(nameDummy, "MaisonNeue-Demi.otf");
    }
  }
}
