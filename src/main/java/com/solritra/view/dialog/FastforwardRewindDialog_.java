/*
 * Subclass of FastforwardRewindDialog that supplies its bus and reporter singletons and binds its
 * views through the annotation framework's notifier. onCreate installs this fragment's notifier
 * while init_ registers the fragment and fetches the singletons, then restores the previous
 * notifier. onCreateView keeps the inflated root. onViewCreated fires onViewChanged, which looks
 * up the title, the pace label and the list and then calls afterViewsInjection. The builder offers
 * no setters because this dialog reads no arguments.
 */
package com.solritra.view.dialog;

import android.annotation.SuppressLint;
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

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("UnknownNullness")
public final class FastforwardRewindDialog_
    extends FastforwardRewindDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view that internalFindViewById searches. It is null before onCreateView and after
     * onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in around init_ and restoring it afterwards ties the listener
        // registration to this fragment's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the bus and reporters are set by the time the parent's
        // onCreate runs.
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
        // With no root, lookups return null instead of throwing.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The fast-forward/rewind layout is inflated only when the parent supplied no view.
            contentView_ = inflater.inflate(R.layout.dialog_fastforward_rewind, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The bound views are cleared together with the root so the fragment keeps no destroyed
        // hierarchy. The next onViewChanged binds them again.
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
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the point where view lookups become possible, because contentView_ was set in
        // onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FastforwardRewindDialog_ .FragmentBuilder_ builder() {
        return new FastforwardRewindDialog_ .FragmentBuilder_();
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
        // All three lookups finish before afterViewsInjection, which uses each of them without a
        // null check, so the layout must contain these ids.
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        paceLabel = ((TextView) hasViews.internalFindViewById(R.id.pace_label));
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.elements));
        afterViewsInjection();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FastforwardRewindDialog_ .FragmentBuilder_, FastforwardRewindDialog>
    {


        /**
         * Hands the builder's Bundle to a new instance as its fragment arguments.
         */
        @Override
        public FastforwardRewindDialog build() {
            FastforwardRewindDialog_ fragment_ = new FastforwardRewindDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
