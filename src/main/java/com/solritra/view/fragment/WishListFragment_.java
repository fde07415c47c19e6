/*
 * Adds setup and threading to WishListFragment. onCreate runs init_, which reads string resources
 * and fetches the controller, task, reporter and bus instances, and then calls afterInjection.
 * Once the view is created, onViewChanged binds the list, the no-content views and the store
 * button, and then calls afterViewsInjection. loadData, purchaseAudiobook and deleteFromWishList
 * are moved onto BackgroundExecutor, while updateUi, updateAdapter, sendEvent, showProgress and
 * showError are posted to the UI thread. FragmentBuilder_ creates instances of this subclass with
 * arguments attached.
 */
package com.solritra.view.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.BillingController_;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudiobookPurchasedEvent;
import com.solritra.otto.events.AudiobookRemoveFromWishListEvent;
import com.solritra.persistence.model.WishListItem;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.squareup.otto.Subscribe;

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

public final class WishListFragment_
        extends WishListFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Receives the listener registered in init_. It is notified from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current only while init_ and super.onCreate run, so the
        // registration in init_ lands here, and then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups made then
        // yield null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view from the superclass if one is supplied, and otherwise inflates
        // fragment_wishlist without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_wishlist, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the bound views makes updateUi's noContent check skip work that is posted after
        // the view is gone.
        contentView_ = null;
        list = null;
        noContent = null;
        noContentText = null;
        browseStore = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Reads resources through the activity, so getActivity must be non-null when onCreate
        // runs.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        bookNotAvailableTerritory = resources_.getString(R.string.book_not_available_territory);
        dismiss = resources_.getString(R.string.dismiss);
        solriTra = solriTra_.getInstance();
        bus = OttoBus_.getInstance_(getActivity());

        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());

        libraryTask = LibraryTask_.getInstance_(getActivity());
        libraryController = LibraryController_.getInstance_(getActivity());
        billingController = BillingController_.getInstance_(getActivity());
        subscriptionController = SubscriptionController_.getInstance_(getActivity());


        // Runs only after every field above has been assigned.
        afterInjection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and starts the first load.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        noContent = ((RelativeLayout) hasViews.internalFindViewById(R.id.no_content));
        noContentText = ((TextView) hasViews.internalFindViewById(R.id.no_content_text));
        browseStore = ((Button) hasViews.internalFindViewById(R.id.browse_store));
        if (browseStore != null) {
            browseStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBrowseStoreClick();
                }
            });
        }
        // Called last because afterViewsInjection uses list, noContentText and browseStore, and it
        // calls loadData.
        afterViewsInjection();
    }

    @Override
    void updateUi(final List<com.solritra.persistence.model.WishListItem> wishListItems) {
        // Posts the base method to the UI thread with zero delay, so background work such as
        // loadData can call it. The four overrides below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WishListFragment_.super.updateUi(wishListItems);
            }
        }, 0L);
    }

    @Override
    void updateAdapter(final com.solritra.persistence.model.WishListItem wishListItem) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WishListFragment_.super.updateAdapter(wishListItem);
            }
        }, 0L);
    }

    @Override
    void sendEvent(final Object object) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WishListFragment_.super.sendEvent(object);
            }
        }, 0L);
    }

    @Override
    void showProgress(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WishListFragment_.super.showProgress(message);
            }
        }, 0L);
    }

    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WishListFragment_.super.showError(message);
            }
        }, 0L);
    }

    @Override
    void loadData() {
        // Runs the fetch on BackgroundExecutor. Any throwable is passed to the default uncaught
        // exception handler instead of being lost inside the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    WishListFragment_.super.loadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void purchaseAudiobook(final com.solritra.persistence.model.WishListItem wishListItem) {
        // Runs the purchase on a background thread, so its blocking controller calls stay off the
        // UI thread. Its UI steps go through the posting overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    WishListFragment_.super.purchaseAudiobook(wishListItem);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void deleteFromWishList(final com.solritra.persistence.model.WishListItem wishListItem) {
        // Runs deletion off the UI thread. The card removal that follows reaches the UI thread
        // through updateAdapter.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    WishListFragment_.super.deleteFromWishList(wishListItem);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    @Subscribe
    public void onAudiobookRemoveFromWishList(final com.solritra.otto.events.AudiobookRemoveFromWishListEvent event) {
        super.onAudiobookRemoveFromWishList(event);
    }

    @Override
    @Subscribe
    public void onAudiobookPurchased(final com.solritra.otto.events.AudiobookPurchasedEvent event) {
        super.onAudiobookPurchased(event);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, WishListFragment>
    {


        @Override
        public WishListFragment build() {
            // Always returns this subclass, typed as WishListFragment, with the builder's
            // arguments set.
            WishListFragment_ fragment_ = new WishListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
