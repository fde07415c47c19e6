/*
 * Shows a flat list of mixed model objects as single-line names in a RecyclerView, with each row
 * inflated from one name layout and held by SimpleViewHolder. onBindViewHolder picks the row text
 * from the element's runtime type, applies the shared left padding, and wires the row tap to the
 * registered OnItemClickListener. When a selection index is set, it also shows a check icon on
 * that one row. The list, padding and selection are plain fields read at bind time, so callers
 * that change them through setElements or setSelectedIndex need to ask the adapter to rebind.
 */
package com.solritra.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.Genre;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.persistence.model.Publisher;
import com.solritra.util.Utils;

import java.util.List;

public class NameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list that may hold authors, narrators, genres, publishers, chapters, author or narrator
     * links to audiobooks, or plain strings; a null list counts as empty.
     */
    private List elements;

    private Context context;

    private OnItemClickListener itemClickListener;

    /**
     * Left padding in pixels applied to every name; it stays 0 when the two-argument constructor
     * is used.
     */
    private int paddingLeft;

    /**
     * Index of the row that shows the check icon; -1 means no selection mode, and binding then
     * leaves every check icon's visibility untouched.
     */
    private int selectedIndex = -1;

    public NameAdapter(Context context, List elements) {
        this.context = context;
        this.elements = elements;
    }

    public NameAdapter(Context context, List elements, int paddingLeft) {
        this.context = context;
        this.elements = elements;
        this.paddingLeft = paddingLeft;
    }

    public NameAdapter(Context context, List elements, int paddingLeft, int selectedIndex) {
        this.context = context;
        this.elements = elements;
        this.paddingLeft = paddingLeft;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View row = LayoutInflater.from(context).inflate(R.layout.list_item_name_element, viewGroup, false);
        return new SimpleViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final SimpleViewHolder viewHolder = (SimpleViewHolder) holder;

        String text = null;
        // Type checks run in order and the first match wins; an element of any other type leaves
        // text null.
        Object o = elements.get(position);
        if (o instanceof Author) {
            text = ((Author)o).getName();

        } else if (o instanceof AuthorAudiobook) {
            text = ((AuthorAudiobook)o).getAuthor().getName();

        } else if (o instanceof Narrator) {
            text = ((Narrator)o).getName();

        } else if (o instanceof Genre) {
            text = ((Genre)o).getName();

        } else if (o instanceof NarratorAudiobook) {
            text = ((NarratorAudiobook)o).getNarrator().getName();

        } else if (o instanceof Chapter) {
            Integer partNumber = ((Chapter)o).getPartNumber();
            Chapter chapter = (Chapter)o;
            // A chapter with a nonzero part number uses the part-aware label built from the
            // part_chapter string, and part 0 uses the plain chapter label; both then append " - "
            // and the duration in SHORT_FORMAT.
            if(partNumber != 0) {
                text = chapter.getChapterNameWithPart(context.getResources().getString(R.string.part_chapter)).concat(" - ").concat(Utils.formatMillisecondsToHoursMinutesAndSeconds(chapter.getDuration(), Utils.Format.SHORT_FORMAT));
            } else {
                text = chapter.getChapterName(context.getResources().getString(R.string.chapter)).concat(" - ").concat(Utils.formatMillisecondsToHoursMinutesAndSeconds(chapter.getDuration(), Utils.Format.SHORT_FORMAT));
            }

        } else if (o instanceof Publisher) {
            text = ((Publisher)o).getName();

        } else if (o instanceof String) {
            text = (String)o;
        }

        viewHolder.name.setText(text);
        viewHolder.name.setPadding(paddingLeft, 0, 0, 0);

        // The listener field is read at click time, so a listener set after binding still receives
        // taps; the position passed is the one captured at this bind.
        viewHolder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(viewHolder.row, position);
                }
            }
        });

        // With a selection set, every bound row is forced to show or hide its check, so a recycled
        // holder never keeps a stale check.
        if (selectedIndex != -1) {
            if (selectedIndex == position) {
                viewHolder.check.setVisibility(View.VISIBLE);
            } else {
                viewHolder.check.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counting zero for a null list lets the adapter be attached before its data arrives.
        return elements != null ? elements.size() : 0;
    }

    public List getElements() {
        return elements;
    }

    public void setElements(List elements) {
        this.elements = elements;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public View row;

        public TextView name;

        public ImageView check;

        public SimpleViewHolder(View row) {
            super(row);
            this.row = row;
            this.name = (TextView) row.findViewById(R.id.name);
            this.check = (ImageView) row.findViewById(R.id.check);
            // The font is applied once per holder, and recycled rows keep it.
            Utils.setFont(name, "MaisonNeue-Book.otf");
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View row, int position);
    }

    /**
     * The value is only stored; rows pick it up on their next bind.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
