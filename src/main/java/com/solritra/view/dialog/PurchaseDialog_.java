/*
 * Sets up a purchase dialog fragment by extending PurchaseDialog, filling its inherited fields and
 * moving some of its methods onto other threads. A caller builds it through builder(), whose
 * setters fill an arguments Bundle. onCreate then runs init_, which loads strings, copies those
 * arguments into fields and fetches shared controller, reporter and bus instances before the
 * superclass onCreate runs. purchaseAudiobook runs on a background executor, while updateUi,
 * showProgress and showError are posted to the main thread, so any thread may call them.
 * contentView_ holds the inflated view from onCreateView to onDestroyView so views can be looked
 * up by id.
 */
package com.solritra.view.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PurchaseDialog_
    extends PurchaseDialog
    implements HasViews, BeanHolder
{

    /**
     * Bundle keys shared by the builder setters, which write them, and injectFragmentArguments_,
     * which reads them back.
     */
    public static final String PRICE_ARG = "price";
    public static final String PROMO_PRICE_ARG = "promoPrice";
    public static final String AUDIOBOOK_TITLE_ARG = "audiobookTitle";
    public static final String SECTION_TYPE_ARG = "sectionType";
    public static final String SECTION_INDEX_ARG = "sectionIndex";
    public static final String CURRENCY_ARG = "currency";
    /**
     * Set only between onCreateView and onDestroyView; null outside that window.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ ;
    /**
     * Per-instance registry for BeanHolder, keyed by class, so there is at most one bean per
     * class.
     */
    private final Map<Class<?> , Object> beans_ ;

    public PurchaseDialog_() {
        onViewChangedNotifier_ = new OnViewChangedNotifier();
        beans_ = new HashMap<Class<?> , Object>();
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Unchecked cast; returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        // A second put for the same class replaces the earlier bean.
        beans_.put(beanClass, bean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ and the superclass onCreate
        // run, so view-change listeners registered in that window attach here; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the strings, arguments and collaborators are already set
        // when the superclass code uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View >T internalFindViewById(int id) {
        // Before the view exists or after it is destroyed, every lookup yields null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass supplies the view; no fallback layout is inflated here, so a null from
        // super stays null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the destroyed view hierarchy is not kept alive by this fragment.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is used throughout, so the fragment must already be attached when onCreate
        // runs.
        Resources resources_ = getActivity().getResources();
        itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        unexpectedError = resources_.getString(R.string.unexpected_error_try_again);
        // Copies the arguments before the singletons are fetched; each field is set only if its
        // key was supplied.
        injectFragmentArguments_();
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
        // Tells listeners on this fragment's notifier that views can now be found through
        // internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PurchaseDialog_.FragmentBuilder_ builder() {
        return new PurchaseDialog_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments Bundle, every argument field keeps its default.
        if (args!= null) {
            if (args.containsKey(PRICE_ARG)) {
                // Read back as Serializable because the builder stores the price with
                // putSerializable; a null Float can be stored and read back.
                price = ((Float) args.getSerializable(PRICE_ARG));
            }
            if (args.containsKey(PROMO_PRICE_ARG)) {
                promoPrice = ((Float) args.getSerializable(PROMO_PRICE_ARG));
            }
            if (args.containsKey(AUDIOBOOK_TITLE_ARG)) {
                audiobookTitle = args.getString(AUDIOBOOK_TITLE_ARG);
            }
            if (args.containsKey(SECTION_TYPE_ARG)) {
                sectionType = ((SectionType) args.getSerializable(SECTION_TYPE_ARG));
            }
            if (args.containsKey(SECTION_INDEX_ARG)) {
                // An int key; if absent, sectionIndex keeps whatever value it already had.
                sectionIndex = args.getInt(SECTION_INDEX_ARG);
            }
            if (args.containsKey(CURRENCY_ARG)) {
                currency = ((Currency) args.getSerializable(CURRENCY_ARG));
            }
        }
    }

    @Override
    void updateUi(final LibraryAudiobook libraryAudiobook, final int availableCredit) {
        // Posts the superclass update to the main thread so callers on a background thread can
        // safely change views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PurchaseDialog_.super.updateUi(libraryAudiobook, availableCredit);
            }


        }
        , 0);
    }

    @Override
    void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PurchaseDialog_.super.showProgress();
            }


        }
        , 0);
    }

    @Override
    void showError(final String errMsg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PurchaseDialog_.super.showError(errMsg);
            }


        }
        , 0);
    }

    @Override
    void purchaseAudiobook(final Integer idAudiobook, final PurchaseType purchaseType) {
        // Runs the purchase off the main thread; the final parameters are captured by the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, ""){


            @Override
            public void execute() {
                try {
                    PurchaseDialog_.super.purchaseAudiobook(idAudiobook, purchaseType);
                } catch (Throwable e) {
                    // Any failure in the background task goes to the process's default uncaught
                    // exception handler instead of ending silently in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PurchaseDialog_.FragmentBuilder_, PurchaseDialog>
    {


        @Override
        public PurchaseDialog build() {
            // The builder returns an instance of this subclass under the base type, so the
            // lifecycle wiring above always applies.
            PurchaseDialog_ fragment_ = new PurchaseDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public PurchaseDialog_.FragmentBuilder_ price(Float price) {
            // For example, builder().price(4.99f).build() stores 4.99f under "price", and onCreate
            // later copies it into the price field.
            args.putSerializable(PurchaseDialog_.PRICE_ARG, price);
            return this;
        }

        public PurchaseDialog_.FragmentBuilder_ promoPrice(Float promoPrice) {
            args.putSerializable(PurchaseDialog_.PROMO_PRICE_ARG, promoPrice);
            return this;
        }

        public PurchaseDialog_.FragmentBuilder_ audiobookTitle(String audiobookTitle) {
            args.putString(PurchaseDialog_.AUDIOBOOK_TITLE_ARG, audiobookTitle);
            return this;
        }

        public PurchaseDialog_.FragmentBuilder_ sectionType(SectionType sectionType) {
            args.putSerializable(PurchaseDialog_.SECTION_TYPE_ARG, sectionType);
            return this;
        }

        public PurchaseDialog_.FragmentBuilder_ sectionIndex(int sectionIndex) {
            args.putInt(PurchaseDialog_.SECTION_INDEX_ARG, sectionIndex);
            return this;
        }

        public PurchaseDialog_.FragmentBuilder_ currency(Currency currency) {
            args.putSerializable(PurchaseDialog_.CURRENCY_ARG, currency);
            return this;
        }

    }

}
