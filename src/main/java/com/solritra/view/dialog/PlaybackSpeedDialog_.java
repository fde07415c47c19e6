/*
 * Subclasses PlaybackSpeedDialog to fill its dependencies and bind its views around the fragment
 * lifecycle. onCreate registers this instance as a view-change listener and sets the bus and
 * reporter fields before the parent's onCreate runs. onCreateView inflates the speed layout when
 * the parent supplies no view, and onViewCreated then fires the notifier, whose callback looks up
 * the title, pace label and list and calls afterViewsInjection. onDestroyView drops those
 * references again, and instances come from builder().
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

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlaybackSpeedDialog_
    extends PlaybackSpeedDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration inside init_ land on it, and
        // restoring the previous one afterwards keeps fragments created later from registering
        // here. init_ runs before super.onCreate, so the injected fields are set before the
        // parent's onCreate executes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has run and after onDestroyView, so lookups made
        // outside the view lifecycle give null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins, and only a null result falls back to inflating the
        // layout. attachToRoot is false because the fragment's view is attached by the framework,
        // not by the inflater.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_playback_speed, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view and each bound widget stops the fragment from keeping a destroyed
        // hierarchy alive; the next onViewCreated binds them again.
        contentView_ = null;
        this.title = null;
        this.paceLabel = null;
        this.list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.bus = OttoBus_.getInstance_(getActivity());
        this.localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        this.googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        this.googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the parent has handled the new view, so the lookups see
        // the finished hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PlaybackSpeedDialog_.FragmentBuilder_ builder() {
        return new PlaybackSpeedDialog_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class never passed to putBean; a second putBean with the same class
        // replaces the earlier bean.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = hasViews.internalFindViewById(R.id.title);
        paceLabel = hasViews.internalFindViewById(R.id.pace_label);
        list = hasViews.internalFindViewById(R.id.elements);
        // Runs after all three lookups, so afterViewsInjection can use the widgets; an id missing
        // from the layout leaves its field null.
        afterViewsInjection();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PlaybackSpeedDialog_.FragmentBuilder_, PlaybackSpeedDialog>
    {


        @Override
        public PlaybackSpeedDialog build() {
            // The builder's argument bundle is attached unchanged; this builder adds no argument
            // setters of its own.
            PlaybackSpeedDialog_ fragment_ = new PlaybackSpeedDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
