/*
 * Supplies the rows of a Spinner from a list of names or model objects. getView builds the closed
 * spinner's row and getDropDownView builds each row of the open list. Both delegate to buildView,
 * which inflates a fresh spinner_item, picks the text from the element's runtime type, and applies
 * color, padding and font. The closed row's text color depends on useWhiteTextColor, while
 * dropdown rows always use black_85 on the spinner_background drawable.
 */
package com.solritra.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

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

public class NameSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private List elements;

    private Context context;

    /**
     * When true, only the closed spinner row's text is white; dropdown rows keep black_85 either
     * way.
     */
    private boolean useWhiteTextColor;

    public NameSpinnerAdapter(Context context, List<String> elements) {
        this(context, elements, false);
    }

    public NameSpinnerAdapter(Context context, List<String> elements, boolean useWhiteTextColor) {
        this.context = context;
        this.elements = elements;
        this.useWhiteTextColor = useWhiteTextColor;
    }

    @Override
    public int getCount() {
        // A null list counts as zero items, so the spinner never asks getItem or buildView to
        // index it.
        return elements != null ? elements.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int textColor;
        if (useWhiteTextColor) {
            textColor = context.getResources().getColor(android.R.color.white);
        } else {
            textColor = context.getResources().getColor(R.color.black_85);
        }
        return buildView(position, convertView, parent, 0, textColor);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent, R.drawable.spinner_background, context.getResources().getColor(R.color.black_85));
    }

    /**
     * A backgroundResource of 0 keeps the layout's own background. convertView and parent are not
     * used, so every call inflates a new row with no parent.
     */
    private View buildView(int position, View convertView, ViewGroup parent, int backgroundResource, int textColor) {
        View row = LayoutInflater.from(context).inflate(R.layout.spinner_item, null);

        if (backgroundResource != 0) {
            row.setBackgroundResource(backgroundResource);
        }

        TextView nameTextView = (TextView) row.findViewById(R.id.name);
        nameTextView.setTextColor(textColor);

        // Types are checked in much the same order as in the list adapter, except that every
        // chapter here uses the part-aware label whatever its part number; unknown types show an
        // empty string.
        Object element = elements.get(position);
        String text = "";
        if(element instanceof Author) {
            text = ((Author)element).getName();

        } else if (element instanceof AuthorAudiobook) {
            text = ((AuthorAudiobook)elements.get(position)).getAuthor().getName();
            
        } else if (element instanceof Narrator) {
            text = ((Narrator)element).getName();
        
        } else if (element instanceof NarratorAudiobook) {
            text = ((NarratorAudiobook)element).getNarrator().getName();

        } else if(element instanceof Chapter) {
            Chapter chapter = ((Chapter)element);
            text = chapter.getChapterNameWithPart(context.getResources().getString(R.string.part_chapter)).concat(" - ").concat(Utils.formatMillisecondsToHoursMinutesAndSeconds(chapter.getDuration(), Utils.Format.SHORT_FORMAT));
        } else if (element instanceof Publisher) {
            text = ((Publisher)element).getName();
        } else if (element instanceof Genre) {
            text = ((Genre)element).getName();
        } else if(element instanceof String) {
            text = (String)element;
        }
        nameTextView.setText(text);

        // setPadding takes pixels, so this is 30 pixels on the left and right regardless of screen
        // density.
        int padding = 30;
        nameTextView.setPadding(padding, 0, padding, 0);

        Utils.setFont(nameTextView, "MaisonNeue-Book.otf");

        return row;
    }
}
