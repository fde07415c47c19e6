/*
 * Subclass that wires up the sleep-timer dialog. onCreate injects the bus and three reporter
 * singletons and registers itself for view changes. onCreateView inflates the dialog_sleep_timer
 * layout when the superclass returns no view, and onViewCreated fires onViewChanged, which looks
 * up the title, label and list views and then runs afterViewsInjection. onDestroyView drops the
 * view references, and builder() creates instances that carry fragment arguments.
 */
package com.solritra.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public final class SleepTimerDialog_
        extends SleepTimerDialog
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration inside init_ targets whichever notifier is current, so this
        // instance's notifier is swapped in for that call and the previous one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate so the bus and reporters are already set when any
        // superclass onCreate code uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run or after onDestroyView has cleared the root
        // view.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_sleep_timer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        title = null;
        durationLabel = null;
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
        // Notification runs after super.onViewCreated, once contentView_ is set, so the lookups in
        // onViewChanged can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SleepTimerDialog_.FragmentBuilder_ builder() {
        return new SleepTimerDialog_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = hasViews.internalFindViewById(R.id.title);
        durationLabel = hasViews.internalFindViewById(R.id.duration_label);
        list = hasViews.internalFindViewById(R.id.elements);
        // afterViewsInjection reads all three fields, so it has to follow the lookups.
        afterViewsInjection();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SleepTimerDialog> {

        @Override
        public SleepTimerDialog build() {
            // The builder returns this subclass rather than the plain dialog, so the injection
            // above takes place.
            SleepTimerDialog_ fragment_ = new SleepTimerDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
