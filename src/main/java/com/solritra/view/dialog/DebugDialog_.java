/*
 * Subclass of DebugDialog that supplies the bus, reporters and Logger, and binds the title, label
 * and list views. onCreate installs this fragment's own view-change notifier while init_ registers
 * the fragment and fetches its collaborators. onViewCreated then fires onViewChanged, which
 * assigns the views and calls afterViewsInjection. FragmentBuilder_ creates instances.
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
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LocalyticsReporter_;
import com.solritra.util.Logger_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DebugDialog_
    extends DebugDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle bundle) {
        // Restoring the previous notifier after super.onCreate limits the registration in init_ to
        // this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when contentView_ is unset.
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
            // Inflates dialog_debug only when the superclass returns no view, without attaching it
            // to container.
            contentView_ = inflater.inflate(R.layout.dialog_debug, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the references to the destroyed views; onViewChanged assigns them again for a new
        // view.
        contentView_ = null;
        title = null;
        paceLabel = null;
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(getActivity());
        // logger must be set here, because onItemClick relies on it to collect and zip the logs.
        logger = Logger_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = hasViews.internalFindViewById(R.id.title);
        // paceLabel is bound to the view with id options_label.
        paceLabel = hasViews.internalFindViewById(R.id.options_label);
        list = hasViews.internalFindViewById(R.id.elements);
        // Runs after the three fields are assigned; an id missing from the layout leaves its field
        // null.
        afterViewsInjection();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DebugDialog>
    {


        @Override
        public DebugDialog build() {
            DebugDialog_ fragment = new DebugDialog_();
            // No builder setters exist, so the fragment gets the builder's bundle unchanged.
            fragment.setArguments(args);
            return fragment;
        }

    }

}
