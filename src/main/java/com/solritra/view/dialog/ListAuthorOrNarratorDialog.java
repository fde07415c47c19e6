/*
 * Dialog that shows one list of authors, narrators or their audiobook links and passes a tapped
 * row to a listener supplied by the caller. A subclass fills the four list fields from fragment
 * arguments. afterViewsInjection sizes the window, picks the first non-null list and feeds it to a
 * NameAdapter. setListener must be called before the views bind, because the listener is attached
 * to the adapter only at that moment.
 */
package com.solritra.view.dialog;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.view.adapter.NameAdapter;

import java.util.ArrayList;

@SuppressLint("UnknownNullness")
public class ListAuthorOrNarratorDialog
    extends BaseDialog
{

    RecyclerView list;

    ArrayList<Author> authors;

    ArrayList<AuthorAudiobook> authorAudiobooks;

    ArrayList<Narrator> narrators;

    ArrayList<NarratorAudiobook> narratorAudiobooks;

    NameAdapter.OnItemClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the speed and skip dialogs, taps outside this dialog do not close it.
        getDialog().setCanceledOnTouchOutside(false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // Called by the generated subclass once the views are bound; shows the first list that was passed in.
    void afterViewsInjection() {
        int w = getResources().getDimensionPixelSize(R.dimen.download_stream_popup_size_width);
        // Width comes from a dimension resource, and the height wraps the list.
        getDialog().getWindow().setLayout(w, WRAP_CONTENT);

        ArrayList names;
        // Lists are checked in a fixed order: authors, then authorAudiobooks, then narrators, then
        // narratorAudiobooks. For example, if both authors and narrators are set, only authors are
        // shown.
        if (authors != null) {
            names = authors;
        } else if (authorAudiobooks != null) {
            names = authorAudiobooks;
        } else if (narrators != null) {
            names = narrators;
        } else if (narratorAudiobooks != null) {
            names = narratorAudiobooks;
        } else {
            names = null;
        }
        // The adapter is a local, so a listener set after this point never reaches it.
        NameAdapter adapter = new NameAdapter(getActivity(), names);

        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        adapter.setItemClickListener(listener);
    }

    /**
     * Returns the dialog itself so the call can be chained after build().
     */
    public DialogFragment setListener(NameAdapter.OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

}
