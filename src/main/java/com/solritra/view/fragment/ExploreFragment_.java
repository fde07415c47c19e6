/*
 * Wires ExploreFragment into the AndroidAnnotations view lifecycle. In onCreate it makes its own
 * notifier current, registers itself and injects the app-wide singletons before calling
 * afterInjection. onCreateView inflates fragment_explore unless the base class supplies a view.
 * onViewCreated then triggers onViewChanged, which binds the list and calls afterViewsInjection,
 * where the base class sets up the adapter.
 */
package com.solritra.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.LocalyticsReporter_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExploreFragment_
    extends ExploreFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's notifier is made current so the registration in init_ lands on it; the
        // prior notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so onViewChanged would bind
        // list to null in those windows.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the fragment manager attaches the returned view
        // to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_explore, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing list after the base teardown drops the reference to the destroyed RecyclerView;
        // a later onViewChanged rebinds it.
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration happens while this fragment's notifier is current, so only it will call
        // this fragment's onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        solriTra = solriTra_.getInstance();
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        afterInjection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged after the base onViewCreated, which binds list and then runs
        // afterViewsInjection.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ExploreFragment_.FragmentBuilder_ builder() {
        return new ExploreFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // list must be bound before afterViewsInjection, because that method calls
        // setLayoutManager on it without a null check.
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        afterViewsInjection();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ExploreFragment_.FragmentBuilder_, ExploreFragment>
    {


        @Override
        public ExploreFragment build() {
            ExploreFragment_ fragment_ = new ExploreFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
