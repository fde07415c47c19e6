/*
 * Subclass of ListAuthorOrNarratorDialog that fills its four list fields from fragment arguments,
 * supplies the bus and reporter singletons, and binds its list view. onCreate installs this
 * fragment's notifier, runs init_ to register the fragment and read the arguments, calls the
 * parent, then restores the previous notifier. After onCreateView keeps the root, onViewCreated
 * fires onViewChanged. That method finds the RecyclerView and calls afterViewsInjection to show
 * whichever list was supplied. FragmentBuilder_ stores each list as a Serializable under the same
 * keys that injectFragmentArguments_ reads.
 */
package com.solritra.view.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.otto.OttoBus_;
import com.solritra.persistence.model.Author;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LocalyticsReporter_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("UnknownNullness")
public final class ListAuthorOrNarratorDialog_
    extends ListAuthorOrNarratorDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys. The builder and reader repeat these strings as literals, so all of them must
     * change together.
     */
    public final static String AUTHORS_ARG = "authors";
    public final static String AUTHOR_AUDIOBOOKS_ARG = "authorAudiobooks";
    public final static String NARRATORS_ARG = "narrators";
    public final static String NARRATOR_AUDIOBOOKS_ARG = "narratorAudiobooks";
    /**
     * Root view for internalFindViewById. It is null before onCreateView and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-fragment BeanHolder store, keyed by class; putBean with an existing class replaces the
     * old object.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in and restoring it afterwards ties the registration in init_ to
        // this fragment only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the lists and singletons are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The author/narrator list layout is used only when the parent returns no view.
            contentView_ = inflater.inflate(R.layout.dialog_list_author_or_narrator, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and the list together so no destroyed views are held. onViewChanged
        // binds the list again for a new view.
        contentView_ = null;
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read on every onCreate. After the platform re-creates the fragment, the
        // same arguments Bundle is read again, so the lists come back.
        injectFragmentArguments_();
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ListAuthorOrNarratorDialog_ .FragmentBuilder_ builder() {
        return new ListAuthorOrNarratorDialog_ .FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViewsInjection uses list without a null check, so the layout must contain this id.
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        afterViewsInjection();
    }

    @SuppressWarnings("unchecked")
    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args!= null) {
            // Only keys that are present overwrite a field. A key that was put with a null list
            // still sets the field to null, which moves the selection in afterViewsInjection on to
            // the next list.
            if (args.containsKey("authors")) {
                // The generic cast is unchecked, so the element types are not verified when the
                // list is read.
                authors = ((ArrayList<Author> ) args.getSerializable("authors"));
            }
            if (args.containsKey("authorAudiobooks")) {
                authorAudiobooks = ((ArrayList<AuthorAudiobook> ) args.getSerializable("authorAudiobooks"));
            }
            if (args.containsKey("narrators")) {
                narrators = ((ArrayList<Narrator> ) args.getSerializable("narrators"));
            }
            if (args.containsKey("narratorAudiobooks")) {
                narratorAudiobooks = ((ArrayList<NarratorAudiobook> ) args.getSerializable("narratorAudiobooks"));
            }
        }
    }

    /**
     * More than one list may be set, but the dialog shows only the first one in its fixed order.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ListAuthorOrNarratorDialog_ .FragmentBuilder_, ListAuthorOrNarratorDialog>
    {


        @Override
        public ListAuthorOrNarratorDialog build() {
            ListAuthorOrNarratorDialog_ fragment_ = new ListAuthorOrNarratorDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ListAuthorOrNarratorDialog_ .FragmentBuilder_ authors(ArrayList<Author> authors) {
            // ArrayList is Serializable, so the list goes into the Bundle as is.
            args.putSerializable("authors", authors);
            return this;
        }

        public ListAuthorOrNarratorDialog_ .FragmentBuilder_ authorAudiobooks(ArrayList<AuthorAudiobook> authorAudiobooks) {
            args.putSerializable("authorAudiobooks", authorAudiobooks);
            return this;
        }

        public ListAuthorOrNarratorDialog_ .FragmentBuilder_ narrators(ArrayList<Narrator> narrators) {
            args.putSerializable("narrators", narrators);
            return this;
        }

        public ListAuthorOrNarratorDialog_ .FragmentBuilder_ narratorAudiobooks(ArrayList<NarratorAudiobook> narratorAudiobooks) {
            args.putSerializable("narratorAudiobooks", narratorAudiobooks);
            return this;
        }

    }

}
