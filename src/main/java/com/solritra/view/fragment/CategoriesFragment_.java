/*
 * Sets up CategoriesFragment in a fixed lifecycle order. In onCreate, init_ fills the injected
 * fields and calls afterInjection. onCreateView then keeps the fragment's root view. onViewCreated
 * fires the notifier, which calls onViewChanged to bind the list and then afterViewsInjection.
 * onDestroyView drops the root view and the list again. The updateUi and loadData overrides do no
 * work themselves; each hands the superclass method to an executor.
 */
package com.solritra.view.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.CatalogController_;
import com.solritra.controller.model.Section;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.persistence.model.Genre;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.LocalyticsReporter_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the offline message, the catalog controller and the list into CategoriesFragment, and
 * runs its load in the background and its UI update on the main thread.
 */
public final class CategoriesFragment_
    extends CategoriesFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds only this fragment as a listener, registered by init_ while this notifier is current;
     * notifyViewChanged in onViewCreated then reaches onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keyed by class, so putBean replaces any earlier bean of the same class and getBean returns
     * null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Set in onCreateView and cleared in onDestroyView; internalFindViewById searches only under
     * this view.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier must be current while init_ registers this listener; the previous one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so the superclass's onCreate already sees every injected field.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null outside the window between onCreateView and onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked: a view of another type under this id fails only where the caller
        // assigns it, as in onViewChanged.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated only when the superclass returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_categories, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing list means the fragment keeps no reference into the destroyed view; it is bound
        // again on the next onViewCreated.
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, which a fragment has by onCreate; each singleton below is
        // also looked up through it.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        offlineCatalog = resources_.getString(R.string.offline_catalog);
        solriTra = solriTra_.getInstance();
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        controller = CatalogController_.getInstance_(getActivity());
        // Runs before any view exists.
        afterInjection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The builder sets no arguments of its own, so build() gives a fragment with an empty argument
     * bundle.
     */
    public static CategoriesFragment_.FragmentBuilder_ builder() {
        return new CategoriesFragment_.FragmentBuilder_();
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
        // Yields null if the inflated layout has no view with this id.
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        // The list is assigned first, so afterViewsInjection can configure it.
        afterViewsInjection();
    }

    @Override
    void updateUi(final List<Section> sectionList, final List<Genre> genreList) {
        // Posts the call with an empty id and no delay, so the lists given here reach the
        // superclass on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call runs CategoriesFragment's updateUi, not this override,
                // which would only post itself again.
                CategoriesFragment_.super.updateUi(sectionList, genreList);
            }

        }, 0L);
    }

    @Override
    void loadData() {
        // The "load_data_categories" id lets onDestroy cancel this load.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_data_categories", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Calls the superclass body directly; calling loadData here would queue
                    // another background task instead of loading.
                    CategoriesFragment_.super.loadData();
                } catch (Throwable e) {
                    // Hands any failure, including errors, to the default uncaught handler with
                    // the worker thread, rather than letting it end silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CategoriesFragment_.FragmentBuilder_, CategoriesFragment>
    {


        @Override
        public CategoriesFragment build() {
            CategoriesFragment_ fragment_ = new CategoriesFragment_();
            // args comes from FragmentBuilder; this builder adds no keys to it.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
