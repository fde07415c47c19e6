/*
 * Wires DiscoverFragment up at runtime. In onCreate it registers for view callbacks, reads its
 * arguments and sets the shared singletons before the parent's onCreate runs, so the parent
 * already sees sectionId. Once the view exists, onViewCreated fires the notifier, which calls
 * onViewChanged to look up the tabs and pager in the stored content view. onDestroyView drops
 * those references. FragmentBuilder_ puts the two arguments into a Bundle that build() attaches to
 * a new instance.
 */
package com.solritra.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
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

/**
 * Reads the section and list type arguments, binds the tabs and the pager and injects the shared
 * singletons into DiscoverFragment. Use builder() or the constructor so this injected type is
 * instantiated.
 */
public final class DiscoverFragment_
    extends DiscoverFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public static final String SECTION_ID_ARG = "sectionId";
    public static final String LIST_TYPE_ARG = "listType";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is current during init_ and the parent's onCreate, so
        // registerOnViewChangedListener attaches this fragment to it. The previous notifier is put
        // back afterwards.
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
        // Before onCreateView or after onDestroyView there is no view to search, so lookups give
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the parent supplies no view, the layout is inflated here with attachToRoot false,
        // because the fragment manager adds the view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_discover, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that views of a destroyed hierarchy are not held while the fragment instance
        // lives on, for example on the back stack.
        super.onDestroyView();
        contentView_ = null;
        tabs = null;
        pager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The singletons are set after the arguments and before afterInjection, so that hook runs
        // with both in place.
        solriTra = solriTra_.getInstance();
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        afterInjection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier calls onViewChanged only here, after contentView_ is set, so
        // internalFindViewById can find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DiscoverFragment_.FragmentBuilder_ builder() {
        return new DiscoverFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Beans are keyed by class, so a class that was never put gives null.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabs = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        // Both views are assigned first, so afterViewsInjection can configure them.
        afterViewsInjection();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each field is written only when its key is present; a fragment made with the
            // constructor has no arguments and keeps both null.
            if (args_.containsKey(SECTION_ID_ARG)) {
                sectionId = args_.getString(SECTION_ID_ARG);
            }
            if (args_.containsKey(LIST_TYPE_ARG)) {
                listType = args_.getString(LIST_TYPE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DiscoverFragment_.FragmentBuilder_, DiscoverFragment>
    {


        @Override
        public DiscoverFragment build() {
            DiscoverFragment_ fragment_ = new DiscoverFragment_();
            // args is the builder's Bundle, filled by sectionId and listType. A builder with
            // neither call gives empty arguments, and both fields stay null.
            fragment_.setArguments(args);
            return fragment_;
        }

        public DiscoverFragment_.FragmentBuilder_ sectionId(String sectionId) {
            // A second call replaces the first value, because a Bundle key holds only one value.
            args.putString(SECTION_ID_ARG, sectionId);
            return this;
        }

        public DiscoverFragment_.FragmentBuilder_ listType(String listType) {
            args.putString(LIST_TYPE_ARG, listType);
            return this;
        }

    }

}
