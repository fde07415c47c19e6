/*
 * Subclass of ChaptersDialog that creates the dialog from fragment arguments, supplies its
 * collaborators and binds its views. onCreate installs this fragment's view-change notifier. init_
 * then registers the fragment with it, reads the audiobook and title arguments, and fetches the
 * bus and reporter instances, all before super.onCreate runs. onCreateView keeps the root view in
 * contentView_, and onViewCreated then fires onViewChanged, which looks up the title, label and
 * list views and calls afterViewsInjection. FragmentBuilder_ creates instances with their
 * arguments set.
 */
package com.solritra.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.otto.OttoBus_;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LocalyticsReporter_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChaptersDialog_
    extends ChaptersDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by the builder, which writes them, and injectFragmentArguments_, which
     * reads them back.
     */
    public final static String LIBRARY_AUDIOBOOK_ARG = "libraryAudiobook";
    public final static String TITLE_STR_ARG = "titleStr";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle bundle) {
        // replaceNotifier returns the notifier that was current. Restoring it after super.onCreate
        // means the registration made in init_ goes only to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // contentView_ is set only between onCreateView and onDestroyView, so any lookup outside
        // that window returns null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A root view supplied by the superclass is kept. Only a null result falls back to
        // inflating dialog_chapters, which is not attached to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_chapters, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and the view fields drops references to the destroyed hierarchy;
        // onViewChanged assigns them again when a new view is created.
        contentView_ = null;
        title = null;
        chaptersLabel = null;
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate, so libraryAudiobook and titleStr are already
        // set when the superclass's onCreate runs.
        injectFragmentArguments_();
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each registered listener, here this fragment, once the view
        // exists and contentView_ is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ChaptersDialog_.FragmentBuilder_ builder() {
        return new ChaptersDialog_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Lookup uses the exact class as key, and a class that was never put returns null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = hasViews.internalFindViewById(R.id.title);
        chaptersLabel = hasViews.internalFindViewById(R.id.chapters_label);
        list = hasViews.internalFindViewById(R.id.elements);
        // Called only after all three fields are assigned, so afterViewsInjection can use them. An
        // id missing from the layout leaves its field null.
        afterViewsInjection();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or a missing key, the fields keep their current values and are not
        // cleared.
        if (args!= null) {
            if (args.containsKey(LIBRARY_AUDIOBOOK_ARG)) {
                libraryAudiobook = ((LibraryAudiobook) args.getSerializable(LIBRARY_AUDIOBOOK_ARG));
            }
            if (args.containsKey(TITLE_STR_ARG)) {
                titleStr = args.getString(TITLE_STR_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ChaptersDialog_.FragmentBuilder_, ChaptersDialog>
    {


        @Override
        public ChaptersDialog build() {
            ChaptersDialog_ fragment = new ChaptersDialog_();
            // The bundle built up by the setter calls becomes the fragment's arguments, which
            // injectFragmentArguments_ reads back in onCreate.
            fragment.setArguments(args);
            return fragment;
        }

        public ChaptersDialog_.FragmentBuilder_ libraryAudiobook(LibraryAudiobook libraryAudiobook) {
            args.putSerializable(LIBRARY_AUDIOBOOK_ARG, libraryAudiobook);
            return this;
        }

        public ChaptersDialog_.FragmentBuilder_ titleStr(String titleStr) {
            args.putString(TITLE_STR_ARG, titleStr);
            return this;
        }

    }

}
