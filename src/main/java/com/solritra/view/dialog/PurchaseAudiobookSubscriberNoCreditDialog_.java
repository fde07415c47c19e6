/*
 * Attaches the subscriber purchase dialog that has no credit to the fragment lifecycle. onCreate
 * first loads string resources, copies builder arguments into the base fields and gets helper
 * objects from their getInstance_ factories, and only then runs the base onCreate. onCreateView
 * keeps the base view, or inflates the dialog layout if that view is null. After onViewCreated,
 * the notifier finds the cover, cancel, confirm and buy-for views, wires both buttons and calls
 * afterViewsInjection. updateUi, showProgress and showError are moved to the main thread, and
 * purchaseAudiobook is moved to a background thread.
 */
package com.solritra.view.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritra.R;
import com.solritra.controller.BillingController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.controller.enumeration.Currency;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.SectionType;
import com.solritra.otto.OttoBus_;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Serves as both the view source (HasViews) and the view listener, so the notifier gives the
 * fragment back to itself in onViewChanged.
 */
public final class PurchaseAudiobookSubscriberNoCreditDialog_ extends PurchaseAudiobookSubscriberNoCreditDialog implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These Bundle keys are shared by FragmentBuilder_ and injectFragmentArguments_. Both sides
     * must use the same strings, because a key that is missing is skipped without any error.
     */
    public final static String AUDIOBOOK_ID_ARG = "audiobookId";

    public final static String AUDIOBOOK_TITLE_ARG = "audiobookTitle";

    public final static String COVER_URL_ARG = "coverUrl";

    public final static String CURRENCY_ARG = "currency";

    public final static String PRICE_ARG = "price";

    public final static String PROMO_PRICE_ARG = "promoPrice";

    public final static String SECTION_INDEX_ARG = "sectionIndex";

    public final static String SECTION_TYPE_ARG = "sectionType";

    /**
     * Root view kept from onCreateView. It is null before creation and after onDestroyView, and
     * then internalFindViewById returns null.
     */
    private View contentView_;

    /**
     * Notifier owned by this fragment. It is made current during onCreate so that the registration
     * in init_ goes to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bean store for BeanHolder, one per instance. getBean returns null for a class that was never
     * put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current and keeps the old one, which is restored once
        // setup is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that strings, arguments and helpers are already set when
        // the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. If a caller asks for the wrong view type, the ClassCastException
        // happens at the caller's assignment, not here.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is used if there is one. The layout is inflated only when the base returns
        // null, with attachToRoot false as fragment views require.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_purchase_audiobook_subscriber_no_credit, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references after the base teardown so that no destroyed views are kept.
        // The next onViewChanged binds them again.
        contentView_ = null;
        cover = null;
        cancel = null;
        confirm = null;
        buyFor = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs an attached activity, because getActivity() supplies both the resources and the
        // context for the helpers.
        Resources resources_ = getActivity().getResources();
        // Registers with whichever notifier is current at this point, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        unexpectedError = resources_.getString(R.string.unexpected_error_try_again);
        buyForStr = resources_.getString(R.string.buy_for_lower_case);
        freeStr = resources_.getString(R.string.free);
        // Copies the builder arguments into the base fields. A field keeps its earlier value when
        // its key is absent.
        injectFragmentArguments_();
        // Each helper comes from its getInstance_ factory, with the activity passed as context.
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(getActivity());
        billingController = BillingController_.getInstance_(getActivity());
        subscriptionController = SubscriptionController_.getInstance_(getActivity());
        libraryTask = LibraryTask_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the listener registered in init_, with this fragment as the view
        // source, after the base onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the dialog with arguments, for example
     * builder().audiobookId(7).price(9.99f).build().
     */
    public static PurchaseAudiobookSubscriberNoCreditDialog_.FragmentBuilder_ builder() {
        return new PurchaseAudiobookSubscriberNoCreditDialog_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view is null if its id is not in the layout. Click listeners are attached only to
        // buttons that were found.
        cover = hasViews.internalFindViewById(R.id.cover);
        cancel = ((Button) hasViews.internalFindViewById(R.id.cancel));
        confirm = ((Button) hasViews.internalFindViewById(R.id.confirm));
        buyFor = ((TextView) hasViews.internalFindViewById(R.id.buy_for));
        if (cancel!= null) {
            cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PurchaseAudiobookSubscriberNoCreditDialog_.this.onClickCancel();
                }

            }
            );
        }
        if (confirm!= null) {
            confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PurchaseAudiobookSubscriberNoCreditDialog_.this.onClickConfirm();
                }

            }
            );
        }
        // Called last, so the base setup runs with every view and listener already in place.
        afterViewsInjection();
    }

    private void injectFragmentArguments_() {
        // With no arguments Bundle at all, every field keeps its default value.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(PRICE_ARG)) {
                // Stored with putSerializable, so a key that is present with a null value sets
                // price to null instead of being skipped.
                price = ((Float) args_.getSerializable(PRICE_ARG));
            }
            if (args_.containsKey(PROMO_PRICE_ARG)) {
                promoPrice = ((Float) args_.getSerializable(PROMO_PRICE_ARG));
            }
            if (args_.containsKey(AUDIOBOOK_TITLE_ARG)) {
                audiobookTitle = args_.getString(AUDIOBOOK_TITLE_ARG);
            }
            if (args_.containsKey(SECTION_TYPE_ARG)) {
                sectionType = ((SectionType) args_.getSerializable(SECTION_TYPE_ARG));
            }
            if (args_.containsKey(SECTION_INDEX_ARG)) {
                // getInt is safe here because containsKey guards it. Without the guard, a missing
                // key would read as 0 and overwrite the field.
                sectionIndex = args_.getInt(SECTION_INDEX_ARG);
            }
            if (args_.containsKey(CURRENCY_ARG)) {
                currency = ((Currency) args_.getSerializable(CURRENCY_ARG));
            }
            if (args_.containsKey(AUDIOBOOK_ID_ARG)) {
                audiobookId = ((Integer) args_.getSerializable(AUDIOBOOK_ID_ARG));
            }
            if (args_.containsKey(COVER_URL_ARG)) {
                coverUrl = args_.getString(COVER_URL_ARG);
            }
        }
    }

    @Override
    void updateUi(final LibraryAudiobook libraryAudiobook, final int availableCredit) {
        // Posts the base update to the main thread with zero delay, so this method can be called
        // from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PurchaseAudiobookSubscriberNoCreditDialog_.super.updateUi(libraryAudiobook, availableCredit);
            }

        }
        , 0L);
    }

    @Override
    void showProgress() {
        // The same move to the main thread, for the progress display.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PurchaseAudiobookSubscriberNoCreditDialog_.super.showProgress();
            }

        }
        , 0L);
    }

    @Override
    void showError(final String message) {
        // message is captured as a final local so the runnable can still use it when it runs
        // later.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PurchaseAudiobookSubscriberNoCreditDialog_.super.showError(message);
            }

        }
        , 0L);
    }

    @Override
    void purchaseAudiobook(final Integer audiobookId, final PurchaseType purchaseType) {
        // Runs the base purchase off the main thread. The UI methods above move back to the main
        // thread on their own.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PurchaseAudiobookSubscriberNoCreditDialog_.super.purchaseAudiobook(audiobookId, purchaseType);
                } catch (final Throwable e) {
                    // Any Throwable, Errors included, is handed to the default uncaught-exception
                    // handler along with the worker thread, as if it had escaped that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @SuppressWarnings("all")
    public static class FragmentBuilder_
        extends FragmentBuilder<PurchaseAudiobookSubscriberNoCreditDialog_.FragmentBuilder_ , PurchaseAudiobookSubscriberNoCreditDialog>
    {


        @Override
        public PurchaseAudiobookSubscriberNoCreditDialog build() {
            // Builds this subclass, not the base class, so the argument and view injection in
            // onCreate runs.
            PurchaseAudiobookSubscriberNoCreditDialog_ fragment_ = new PurchaseAudiobookSubscriberNoCreditDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Float and Integer values are stored as Serializable, so null is allowed. sectionIndex
         * uses putInt and cannot be null.
         */
        public FragmentBuilder_ price(Float price) {
            args.putSerializable(PRICE_ARG, price);
            return this;
        }

        public FragmentBuilder_ promoPrice(Float promoPrice) {
            args.putSerializable(PROMO_PRICE_ARG, promoPrice);
            return this;
        }

        public FragmentBuilder_ audiobookTitle(String audiobookTitle) {
            args.putString(AUDIOBOOK_TITLE_ARG, audiobookTitle);
            return this;
        }

        public FragmentBuilder_ sectionType(SectionType sectionType) {
            args.putSerializable(SECTION_TYPE_ARG, sectionType);
            return this;
        }

        public FragmentBuilder_ sectionIndex(int sectionIndex) {
            args.putInt(SECTION_INDEX_ARG, sectionIndex);
            return this;
        }

        public FragmentBuilder_ currency(Currency currency) {
            args.putSerializable(CURRENCY_ARG, currency);
            return this;
        }

        public FragmentBuilder_ audiobookId(Integer audiobookId) {
            args.putSerializable(AUDIOBOOK_ID_ARG, audiobookId);
            return this;
        }

        public FragmentBuilder_ coverUrl(String coverUrl) {
            args.putString(COVER_URL_ARG, coverUrl);
            return this;
        }

    }

}
