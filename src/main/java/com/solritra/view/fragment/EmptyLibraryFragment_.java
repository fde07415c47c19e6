/*
 * Adds dependency wiring, view binding and thread dispatch around EmptyLibraryFragment, using
 * AndroidAnnotations' notifier, bean and executor helpers. In onCreate it makes its own notifier
 * current and registers itself on it. It then loads strings, reads arguments, fetches the shared
 * singletons and calls afterInjection. After onViewCreated, the notifier calls onViewChanged,
 * which looks up the views, attaches click handlers and then calls afterViewsInjection. UI methods
 * are re-posted to the main thread, and data and purchase methods run on BackgroundExecutor, each
 * calling the base implementation.
 */
package com.solritra.view.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.BillingController_;
import com.solritra.controller.CatalogController_;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.Audiobook;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmptyLibraryFragment_
    extends EmptyLibraryFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by FragmentBuilder_.showNoAudiobooksFound, which writes it, and
     * injectFragmentArguments_, which reads it back after the fragment is recreated.
     */
    public final static String SHOW_NO_AUDIOBOOKS_FOUND_ARG = "showNoAudiobooksFound";
    /**
     * Root view used for all lookups; it is null before onCreateView and after onDestroyView, so
     * internalFindViewById returns null outside that window.
     */
    private View contentView_;
    /**
     * Only listeners registered while this notifier is the current one, which is during onCreate,
     * receive onViewChanged from it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-fragment bean store keyed by class; a class that was never put returns null from
     * getBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registerOnViewChangedListener call inside
        // init_ attach here; the previous notifier is restored afterwards so later registrations
        // elsewhere are unaffected. init_ runs before super.onCreate so the base class already
        // sees injected fields.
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
        // Guards calls made before the view exists or after it is destroyed; onViewChanged then
        // gets nulls and skips attaching listeners.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class wins; otherwise the layout is inflated with
        // attachToRoot false, because the fragment manager adds the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_empty_library, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The base class runs its own teardown first while the fields are still set; clearing them
        // afterwards drops references to the destroyed view hierarchy.
        super.onDestroyView();
        contentView_ = null;
        root = null;
        uploadProgressTopBar = null;
        getStartedLabel = null;
        orLabel = null;
        chooseOverLabel = null;
        firstBookFreeLabel = null;
        seeAllFreeBooksButton = null;
        browseCatalogButton = null;
        freeBooksList = null;
        premiumBooksList = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs from onCreate, when the fragment is attached, so getActivity() supplies the
        // resources used for every string below.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        itemSuccessfullyAddedToWishList = resources_.getString(R.string.item_successfully_added_to_wish_list);
        dismiss = resources_.getString(R.string.dismiss);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        itemSuccessfullyRemovedFromWishList = resources_.getString(R.string.item_successfully_removed_from_wish_list);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        bookNotAvailableTerritory = resources_.getString(R.string.book_not_available_territory);
        purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        // Arguments and singletons are assigned before afterInjection, so that hook can rely on
        // every injected field being set.
        injectFragmentArguments_();
        solriTra = solriTra_.getInstance();
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        libraryDAO = LibraryDAO_.getInstance_(getActivity());
        catalogController = CatalogController_.getInstance_(getActivity());
        billingController = BillingController_.getInstance_(getActivity());
        libraryController = LibraryController_.getInstance_(getActivity());
        subscriptionController = SubscriptionController_.getInstance_(getActivity());
        libraryTask = LibraryTask_.getInstance_(getActivity());
        afterInjection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the base class has finished onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EmptyLibraryFragment_.FragmentBuilder_ builder() {
        return new EmptyLibraryFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // The unchecked cast is not checked here; a mismatched bean surfaces only where the caller
        // uses the result.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout yields null. That is why each click listener below is
        // attached only when its view was found. The cancel-upload button is not kept in a field;
        // it only receives a listener.
        root = hasViews.internalFindViewById(R.id.root);
        uploadProgressTopBar = hasViews.internalFindViewById(R.id.upload_progress_top_bar);
        getStartedLabel = ((TextView) hasViews.internalFindViewById(R.id.get_started_label));
        orLabel = ((TextView) hasViews.internalFindViewById(R.id.or_label));
        chooseOverLabel = ((TextView) hasViews.internalFindViewById(R.id.choose_over_label));
        firstBookFreeLabel = ((TextView) hasViews.internalFindViewById(R.id.first_book_free_label));
        seeAllFreeBooksButton = ((Button) hasViews.internalFindViewById(R.id.see_all_free_books));
        browseCatalogButton = ((Button) hasViews.internalFindViewById(R.id.browse_catalog));
        freeBooksList = ((RecyclerView) hasViews.internalFindViewById(R.id.free_books_list));
        premiumBooksList = ((RecyclerView) hasViews.internalFindViewById(R.id.premium_books_list));
        View view_cancel_upload_button = hasViews.internalFindViewById(R.id.cancel_upload_button);
        if (browseCatalogButton != null) {
            browseCatalogButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmptyLibraryFragment_.this.onBrowseCatalogClick();
                }

            }
            );
        }
        if (seeAllFreeBooksButton!= null) {
            seeAllFreeBooksButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmptyLibraryFragment_.this.onSeeAllFreeBooksClick();
                }

            }
            );
        }
        if (view_cancel_upload_button!= null) {
            view_cancel_upload_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EmptyLibraryFragment_.this.onCancelUploadButtonClick();
                }

            }
            );
        }
        // Called last, so the base class sees every view field and click handler already in place.
        afterViewsInjection();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // When the key is absent, showNoAudiobooksFound keeps whatever value it already had
            // instead of being forced to false.
            if (args_.containsKey(SHOW_NO_AUDIOBOOKS_FOUND_ARG)) {
                showNoAudiobooksFound = args_.getBoolean(SHOW_NO_AUDIOBOOKS_FOUND_ARG);
            }
        }
    }

    @Override
    public void updateUI(final int availableCredit) {
        // Queued on the main thread's handler with no delay, so the call returns at once and the
        // base updateUI runs later on the UI thread. The same pattern applies to the four methods
        // below.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super call runs the base implementation directly; calling updateUI
                // here would re-post the task without end.
                EmptyLibraryFragment_.super.updateUI(availableCredit);
            }

        }
        , 0);
    }

    @Override
    void updateAdapter(final Audiobook audiobook, final Integer wishListItemId, final boolean library) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EmptyLibraryFragment_.super.updateAdapter(audiobook, wishListItemId, library);
            }

        }
        , 0);
    }

    @Override
    void showProgress(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EmptyLibraryFragment_.super.showProgress(text);
            }

        }
        , 0);
    }

    @Override
    void showError(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EmptyLibraryFragment_.super.showError(text);
            }

        }
        , 0);
    }

    @Override
    void sendEvent(final Object event) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EmptyLibraryFragment_.super.sendEvent(event);
            }

        }
        , 0);
    }

    @Override
    public void loadData() {
        // Runs the base loadData on a BackgroundExecutor thread under the task id
        // "load_data_empty_lib" with no delay; the wish-list, mark and purchase methods below use
        // the same pattern with an empty id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_data_empty_lib", 0, "") {


            @Override
            public void execute() {
                try {
                    EmptyLibraryFragment_.super.loadData();
                } catch (Throwable e) {
                    // Any throwable goes to the default uncaught-exception handler rather than
                    // ending silently inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void addToWishList(final Audiobook audiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EmptyLibraryFragment_.super.addToWishList(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void removeFromWishList(final Audiobook audiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EmptyLibraryFragment_.super.removeFromWishList(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void markAs(final Audiobook audiobook, final boolean finished) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EmptyLibraryFragment_.super.markAs(audiobook, finished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void purchaseAudiobook(final Audiobook audiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EmptyLibraryFragment_.super.purchaseAudiobook(audiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    @Subscribe
    public void onCreditsAvailable(CreditsAvailableEvent event) {
        super.onCreditsAvailable(event);
    }

    /**
     * The builder collects arguments in its bundle; build() creates this subclass, not the bare
     * base class, and attaches that bundle.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<EmptyLibraryFragment_.FragmentBuilder_, EmptyLibraryFragment>
    {


        @Override
        public EmptyLibraryFragment build() {
            EmptyLibraryFragment_ fragment_ = new EmptyLibraryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the flag under SHOW_NO_AUDIOBOOKS_FOUND_ARG and returns the builder so calls can
         * be chained before build().
         */
        public EmptyLibraryFragment_.FragmentBuilder_ showNoAudiobooksFound(boolean showNoAudiobooksFound) {
            args.putBoolean(SHOW_NO_AUDIOBOOKS_FOUND_ARG, showNoAudiobooksFound);
            return this;
        }

    }

}
