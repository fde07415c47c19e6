/*
 * Attaches the subscriber purchase dialog that has credits to the fragment lifecycle. onCreate
 * loads the error and label templates, copies builder arguments (including trial, isGiftCredit and
 * both credit counts) into the base fields, and gets helper objects, all before the base onCreate
 * runs. onCreateView keeps the base view, or inflates the credit dialog layout if that view is
 * null. After onViewCreated, the notifier binds the cover, cancel, confirm and buy-for views,
 * wires both buttons and calls afterViewsInjection, which reads these fields. UI updates are moved
 * to the main thread, and the purchase is moved to a background thread.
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
 * Acts as its own HasViews source and OnViewChangedListener, so view lookup and binding both go
 * through this instance.
 */
public final class PurchaseAudiobookSubscriberWithCreditDialog_ extends PurchaseAudiobookSubscriberWithCreditDialog implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These Bundle keys are shared by FragmentBuilder_ and injectFragmentArguments_. A mismatch
     * makes the value look absent, and the field keeps its default.
     */
    public final static String AUDIOBOOK_ID_ARG = "audiobookId";

    public final static String AUDIOBOOK_TITLE_ARG = "audiobookTitle";

    public final static String COVER_URL_ARG = "coverUrl";

    public final static String CURRENCY_ARG = "currency";

    /**
     * The four keys from here down carry the credit state that afterViewsInjection uses to choose
     * between choice mode and a fixed credit kind.
     */
    public final static String GIFT_CREDITS_ARG = "giftCredits";

    public final static String IS_GIFT_CREDIT_ARG = "isGiftCredit";

    public final static String PRICE_ARG = "price";

    public final static String PROMO_PRICE_ARG = "promoPrice";

    public final static String REGULAR_CREDITS_ARG = "regularCredits";

    public final static String SECTION_INDEX_ARG = "sectionIndex";

    public final static String SECTION_TYPE_ARG = "sectionType";

    public final static String TRIAL_ARG = "trial";

    /**
     * Root view from onCreateView. It is null before creation and after onDestroyView, and then
     * internalFindViewById returns null.
     */
    private View contentView_;

    /**
     * Notifier owned by this fragment. onCreate makes it current so the registration in init_ goes
     * to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bean store for BeanHolder. A class that was never put returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previously current notifier so it can be restored after init_ and the base
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before super.onCreate so that templates, arguments and helpers are set when the
        // base class starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A wrong view type causes a ClassCastException at the caller.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the credit layout only when the base returns no view, with attachToRoot false
        // as fragment views require.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_purchase_audiobook_subscriber_with_credit, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the stored views after the base teardown. setUpLabels must not run again until
        // onViewChanged binds them anew.
        contentView_ = null;
        cover = null;
        cancel = null;
        confirm = null;
        buyFor = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Requires an attached activity for both the resources and the helper context.
        Resources resources_ = getActivity().getResources();
        // Registration goes to onViewChangedNotifier_, because onCreate made it current just
        // before this call.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        unexpectedError = resources_.getString(R.string.unexpected_error_try_again);
        // These four are the label templates used by setUpLabels. Three of them receive the count
        // "1" through String.format.
        buyWithCredit = resources_.getString(R.string.buy_with_credit);
        freeWithTrialCredit = resources_.getString(R.string.free_with_trial_credit);
        buyWithGiftCredit = resources_.getString(R.string.buy_with_gift_credit);
        buyWith = resources_.getString(R.string.buy_with);
        // Copies the arguments into the base fields. Absent keys leave the field values unchanged.
        injectFragmentArguments_();
        // Each helper is obtained from its getInstance_ factory with the activity as context.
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
        // Runs onViewChanged only after the base onViewCreated, so the views exist when they are
        // looked up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Example: builder().audiobookId(7).coverUrl(url).regularCredits(2).giftCredits(1).build()
     * opens the dialog in choice mode.
     */
    public static PurchaseAudiobookSubscriberWithCreditDialog_.FragmentBuilder_ builder() {
        return new PurchaseAudiobookSubscriberWithCreditDialog_.FragmentBuilder_();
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
        // Lookups return null if an id is missing. Only buttons that were found get click
        // listeners.
        cover = hasViews.internalFindViewById(R.id.cover);
        cancel = ((Button) hasViews.internalFindViewById(R.id.cancel));
        confirm = ((Button) hasViews.internalFindViewById(R.id.confirm));
        buyFor = ((TextView) hasViews.internalFindViewById(R.id.buy_for));
        if (cancel!= null) {
            cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PurchaseAudiobookSubscriberWithCreditDialog_.this.onClickCancel();
                }

            }
            );
        }
        if (confirm!= null) {
            confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PurchaseAudiobookSubscriberWithCreditDialog_.this.onClickConfirm();
                }

            }
            );
        }
        // Runs last, after every view and listener is bound, because it loads the cover and sets
        // the text on these views.
        afterViewsInjection();
    }

    private void injectFragmentArguments_() {
        // A fragment built without arguments keeps every default, so both credit counts stay 0 and
        // choice mode is off.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(PRICE_ARG)) {
                // A key that is present with a null value sets price to null. It is not skipped.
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
            if (args_.containsKey(TRIAL_ARG)) {
                // Read only under containsKey, so a missing key does not reset trial to false.
                trial = args_.getBoolean(TRIAL_ARG);
            }
            if (args_.containsKey(IS_GIFT_CREDIT_ARG)) {
                // A true value here is kept by afterViewsInjection. A false value may still be
                // changed to true there when there are no regular credits.
                isGiftCredit = args_.getBoolean(IS_GIFT_CREDIT_ARG);
            }
            if (args_.containsKey(REGULAR_CREDITS_ARG)) {
                // Both counts decide the mode. For example, regular 2 and gift 1 turn the buttons
                // into the credit choice.
                regularCredits = args_.getInt(REGULAR_CREDITS_ARG);
            }
            if (args_.containsKey(GIFT_CREDITS_ARG)) {
                giftCredits = args_.getInt(GIFT_CREDITS_ARG);
            }
        }
    }

    @Override
    void updateUi(final LibraryAudiobook libraryAudiobook, final int availableCredit) {
        // Posts the base update to the main thread with no delay, so this method may be called
        // from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PurchaseAudiobookSubscriberWithCreditDialog_.super.updateUi(libraryAudiobook, availableCredit);
            }

        }
        , 0L);
    }

    @Override
    void showProgress() {
        // Progress display, also moved to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PurchaseAudiobookSubscriberWithCreditDialog_.super.showProgress();
            }

        }
        , 0L);
    }

    @Override
    void showError(final String message) {
        // message is final so the posted runnable can still read it when it runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PurchaseAudiobookSubscriberWithCreditDialog_.super.showError(message);
            }

        }
        , 0L);
    }

    @Override
    void purchaseAudiobook(final Integer audiobookId, final PurchaseType purchaseType) {
        // The base purchase runs on a background thread. Its UI calls go back to the main thread
        // through the overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PurchaseAudiobookSubscriberWithCreditDialog_.super.purchaseAudiobook(audiobookId, purchaseType);
                } catch (final Throwable e) {
                    // A Throwable of any kind is passed to the default uncaught-exception handler
                    // together with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @SuppressWarnings("all")
    public static class FragmentBuilder_
        extends FragmentBuilder<PurchaseAudiobookSubscriberWithCreditDialog_.FragmentBuilder_ , PurchaseAudiobookSubscriberWithCreditDialog>
    {


        @Override
        public PurchaseAudiobookSubscriberWithCreditDialog build() {
            // Creates this subclass so that onCreate injects the arguments and the views.
            PurchaseAudiobookSubscriberWithCreditDialog_ fragment_ = new PurchaseAudiobookSubscriberWithCreditDialog_();
            // Values reach the fields only when onCreate runs, so every setter must be called
            // before build().
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Serializable wrappers accept null. The int and boolean setters below always store a
         * value.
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

        /**
         * Stored with putBoolean. When both trial and isGiftCredit are true, the gift wording wins
         * in setUpLabels.
         */
        public FragmentBuilder_ trial(boolean trial) {
            args.putBoolean(TRIAL_ARG, trial);
            return this;
        }

        public FragmentBuilder_ isGiftCredit(boolean isGiftCredit) {
            args.putBoolean(IS_GIFT_CREDIT_ARG, isGiftCredit);
            return this;
        }

        public FragmentBuilder_ regularCredits(int regularCredits) {
            args.putInt(REGULAR_CREDITS_ARG, regularCredits);
            return this;
        }

        public FragmentBuilder_ giftCredits(int giftCredits) {
            args.putInt(GIFT_CREDITS_ARG, giftCredits);
            return this;
        }

    }

}
