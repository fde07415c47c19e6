/*
 * Adds lifecycle wiring, background and main-thread dispatch, and Otto subscription to the browse
 * fragment. init_ fills fourteen strings and the controllers, DAO, task helper and adapter, then
 * calls afterInjection. onViewCreated leads to onViewChanged, which binds only the list before
 * afterViewsInjection. Adapter, UI, progress, error and event methods are posted to the main
 * thread. Loading, end-cap loading, wish-list changes, finish marking and purchases run on the
 * background executor, each delegating to the superclass.
 */
package com.solritra.view.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.BillingController_;
import com.solritra.controller.CatalogController_;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.controller.enumeration.SectionType;
import com.solritra.controller.model.Section;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudiobookAddedToWishListEvent;
import com.solritra.otto.events.AudiobookPurchasedEvent;
import com.solritra.otto.events.AudiobookRemoveFromWishListEvent;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent;
import com.solritra.otto.events.SubscriptionUpdatedEvent;
import com.solritra.otto.events.UserLoggedInEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.Audiobook;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.solritra.view.adapter.BrowseAdapter_;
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

public final class BrowseFragment_
    extends BrowseFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Receives this fragment's registration from init_ and is fired from onViewCreated, linking
     * creation-time wiring to view binding.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed store for BeanHolder. Missing classes return null and repeated puts overwrite.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Set in onCreateView and cleared in onDestroyView; internalFindViewById depends on it being
     * non-null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is replaced only for the duration of init_ and super.onCreate, so
        // the listener registration targets this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection precedes super.onCreate, so base-class code in onCreate already sees the
        // strings, controllers and adapter.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null rather than throwing when the view hierarchy does not exist.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // fragment_browse is inflated without attaching, leaving attachment to the fragment
        // manager, and only when the superclass returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_browse, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Only the list is bound in this fragment, so it is the only widget reference to drop
        // alongside the root.
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Requires an attached activity; resources are read once per creation.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        offlineCatalog = resources_.getString(R.string.offline_catalog);
        itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        // Reads the same resource as unexpectedErrorTryAgain below, so both fields hold identical
        // text.
        unexpectedError = resources_.getString(R.string.unexpected_error_try_again);
        purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        itemSuccessfullyAddedToWishList = resources_.getString(R.string.item_successfully_added_to_wish_list);
        itemSuccessfullyRemovedFromWishList = resources_.getString(R.string.item_successfully_removed_from_wish_list);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        dismiss = resources_.getString(R.string.dismiss);
        bookNotAvailableTerritory = resources_.getString(R.string.book_not_available_territory);
        solriTra = solriTra_.getInstance();
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        catalogController = CatalogController_.getInstance_(getActivity());
        libraryController = LibraryController_.getInstance_(getActivity());
        billingController = BillingController_.getInstance_(getActivity());
        subscriptionController = SubscriptionController_.getInstance_(getActivity());
        libraryDAO = LibraryDAO_.getInstance_(getActivity());
        libraryTask = LibraryTask_.getInstance_(getActivity());
        // The adapter is created with this fragment passed in, tying the adapter to this instance;
        // it exists before afterInjection runs.
        adapter = BrowseAdapter_.getInstance_(getActivity(), this);
        afterInjection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the superclass has set up the view, so binding sees the final
        // hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a builder whose build() creates this subclass, keeping the injection and dispatch
     * hooks in place.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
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
        // Binding happens before afterViewsInjection, so that hook can use the list directly.
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        afterViewsInjection();
    }

    /**
     * The two updateAdapter overloads differ only by the wish-list item id. Both are posted to the
     * main thread with their arguments captured at call time.
     */
    @Override
    void updateAdapter(final Audiobook audiobook, final Integer wishListItemId, final SectionType sectionType, final Integer sectionIndex) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BrowseFragment_.super.updateAdapter(audiobook, wishListItemId, sectionType, sectionIndex);
            }

        }, 0L);
    }

    @Override
    void updateAdapter(final Audiobook audiobook, final SectionType sectionType, final Integer sectionIndex) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BrowseFragment_.super.updateAdapter(audiobook, sectionType, sectionIndex);
            }

        }, 0L);
    }

    /**
     * Overriding makes superclass calls from background code dispatch here, so the section list
     * reaches the views on the main thread.
     */
    @Override
    void updateUi(final List<Section> sectionList) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BrowseFragment_.super.updateUi(sectionList);
            }

        }, 0L);
    }

    /**
     * Posting keeps the event delivery on the main thread whatever thread sendEvent is called
     * from; the call returns before delivery.
     */
    @Override
    void sendEvent(final Object event) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BrowseFragment_.super.sendEvent(event);
            }

        }, 0L);
    }

    @Override
    void showProgress(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BrowseFragment_.super.showProgress(message);
            }

        }, 0L);
    }

    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BrowseFragment_.super.showError(message);
            }

        }, 0L);
    }

    /**
     * Any call to loadData, including one from the superclass, lands here and leaves the calling
     * thread at once.
     */
    @Override
    void loadData() {
        // A named task id lets pending or running loads be targeted through BackgroundExecutor
        // cancellation by that id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_data_browse", 0L, "") {


            @Override
            public void execute() {
                try {
                    BrowseFragment_.super.loadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void loadRotatingEndCap(final int sectionIndex) {
        // Carries its own id, separate from the data load, so end-cap loads can be cancelled
        // independently; the section index is captured as passed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_rotating_endcap", 0L, "") {


            @Override
            public void execute() {
                try {
                    BrowseFragment_.super.loadRotatingEndCap(sectionIndex);
                } catch (Throwable e) {
                    // Failures go to the default uncaught exception handler instead of being lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Wish-list add and remove run off the main thread; the section and index are carried through
     * unchanged to the superclass.
     */
    @Override
    void addToWishList(final Audiobook audiobook, final Section section, final Integer sectionIndex) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BrowseFragment_.super.addToWishList(audiobook, section, sectionIndex);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void removeFromWishList(final Audiobook audiobook, final Section section, final Integer sectionIndex) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BrowseFragment_.super.removeFromWishList(audiobook, section, sectionIndex);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void markAs(final Audiobook audiobook, final boolean finished) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BrowseFragment_.super.markAs(audiobook, finished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Purchases are also off the main thread; progress or error feedback reaches the screen
     * through the posted overrides above.
     */
    @Override
    void purchaseAudiobook(final Audiobook audiobook, final SectionType sectionType, final Integer sectionIndex) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BrowseFragment_.super.purchaseAudiobook(audiobook, sectionType, sectionIndex);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Subscribe
    @Override
    public void onCreditsAvailable(CreditsAvailableEvent event) {
        super.onCreditsAvailable(event);
    }

    @Subscribe
    @Override
    public void onUserLoggedIn(UserLoggedInEvent event) {
        super.onUserLoggedIn(event);
    }

    @Subscribe
    @Override
    public void onAudiobookAddedToWishList(AudiobookAddedToWishListEvent event) {
        super.onAudiobookAddedToWishList(event);
    }

    @Subscribe
    @Override
    public void onAudiobookRemovedFromWishList(AudiobookRemoveFromWishListEvent event) {
        super.onAudiobookRemovedFromWishList(event);
    }

    @Subscribe
    @Override
    public void onAudiobookPurchased(AudiobookPurchasedEvent event) {
        super.onAudiobookPurchased(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent event) {
        super.onLibraryAudiobookDownloadStatus(event);
    }

    @Subscribe
    @Override
    public void onSubscriptionUpdated(SubscriptionUpdatedEvent event) {
        super.onSubscriptionUpdated(event);
    }

    /**
     * build() creates this subclass and applies the argument bundle collected by the inherited
     * builder methods.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BrowseFragment>
    {


        @Override
        public BrowseFragment build() {
            BrowseFragment_ fragment_ = new BrowseFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
