/*
 * Subclass of PurchaseAudiobookSubscriberWithMoneyDialog that carries out its annotations. It
 * reads string resources and fragment arguments, fetches the controllers and reporters, inflates
 * and binds the views, attaches click listeners, and moves the inherited purchase work onto the
 * right threads. The lifecycle drives it in order: onCreate runs init_, onCreateView inflates,
 * onViewCreated fires the notifier, and onViewChanged binds views and finally calls
 * afterViewsInjection. updateUi, showProgress and showError are posted to the UI thread, while
 * purchaseAudiobook runs on a background executor. builder() returns a FragmentBuilder_ that
 * stores each argument under the key constants that injectFragmentArguments_ reads back.
 */
package com.solritra.view.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public final class PurchaseAudiobookSubscriberWithMoneyDialog_ extends PurchaseAudiobookSubscriberWithMoneyDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{
    /**
     * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_; each matches the name
     * of the field it fills, and both sides must use the same constant.
     */
    public final static String AVAILABLE_CREDITS_ARG = "availableCredits";
    public final static String AUDIOBOOK_ID_ARG = "audiobookId";
    public final static String IS_TRIAL_ARG = "isTrial";
    public final static String GIFT_CREDITS_LEFT_ARG = "giftCreditsLeft";
    public final static String COVER_URL_ARG = "coverUrl";
    public final static String PROMO_PRICE_ARG = "promoPrice";
    public final static String SECTION_INDEX_ARG = "sectionIndex";
    public final static String PRICE_ARG = "price";
    public final static String CURRENCY_ARG = "currency";
    public final static String SECTION_TYPE_ARG = "sectionType";
    public final static String AUDIOBOOK_TITLE_ARG = "audiobookTitle";
    /**
     * View returned by onCreateView; internalFindViewById searches only inside it, and
     * onDestroyView clears it.
     */
    private View contentView_;
    /**
     * Own notifier that collects this fragment's listener during init_ and fires it from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing map for getBean and putBean, keyed by class; it holds only what putBean stored.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration inside init_ lands on
        // it; the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so resources, arguments and beans are already set when the
        // parents' onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView; onViewChanged then leaves the
        // view fields null and attaches no listeners.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the parent chain returns no view, the annotated layout is inflated here without
        // attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_purchase_audiobook_subscriber_with_money, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops references to the destroyed view tree; onViewChanged binds them again for the next
        // view.
        super.onDestroyView();
        contentView_ = null;
        mainView = null;
        cover = null;
        cancel = null;
        confirm = null;
        buyWithCredit = null;
        buyWithCreditContainer = null;
        buyFor = null;
    }

    /**
     * Called from onCreate, so getActivity() must be non-null by then. It registers this fragment
     * with the notifier installed by onCreate, loads every string field, copies the arguments,
     * then fetches each controller, reporter and the bus through getInstance_ with the activity.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        unexpectedError = resources_.getString(R.string.unexpected_error_try_again);
        buyForStr = resources_.getString(R.string.buy_for);
        freeStr = resources_.getString(R.string.free);
        buyWithCreditStr = resources_.getString(R.string.buy_with_credit);
        freeWithTrialCredit = resources_.getString(R.string.free_with_trial_credit);
        buyWithGiftCredit = resources_.getString(R.string.buy_with_gift_credit);
        buyWith = resources_.getString(R.string.buy_with);
        injectFragmentArguments_();
        bus = OttoBus_.getInstance_(this.getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(this.getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this.getActivity());
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this.getActivity());
        billingController = BillingController_.getInstance_(this.getActivity());
        subscriptionController = SubscriptionController_.getInstance_(this.getActivity());
        libraryTask = LibraryTask_.getInstance_(this.getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the parents' onViewCreated has finished, which in turn
        // binds the views and calls afterViewsInjection.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Creates the builder whose build() returns this subclass, so every dialog made through it
     * gets the wiring above.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds all seven views and attaches a listener only to each clickable view that was found.
     * afterViewsInjection is called last so it sees the bound fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mainView = ((LinearLayout) hasViews.internalFindViewById(R.id.main_view));
        cover = ((ImageView) hasViews.internalFindViewById(R.id.cover));
        cancel = ((Button) hasViews.internalFindViewById(R.id.cancel));
        confirm = ((Button) hasViews.internalFindViewById(R.id.confirm));
        buyWithCredit = ((TextView) hasViews.internalFindViewById(R.id.buy_with_credit));
        buyWithCreditContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.buy_with_credit_container));
        buyFor = ((TextView) hasViews.internalFindViewById(R.id.buy_for));
        if (cancel!= null) {
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PurchaseAudiobookSubscriberWithMoneyDialog_.this.onClickCancel();
                }

            }
            );
        }
        if (confirm!= null) {
            confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PurchaseAudiobookSubscriberWithMoneyDialog_.this.onClickConfirm();
                }

            }
            );
        }
        if (buyWithCredit!= null) {
            buyWithCredit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PurchaseAudiobookSubscriberWithMoneyDialog_.this.onClickUseCredit();
                }

            }
            );
        }
        afterViewsInjection();
    }

    /**
     * Copies an argument only when its key is present, so a missing key keeps the field's declared
     * value: audiobookId null, availableCredits 0, isTrial false. Without any arguments, every
     * field is left unchanged. Fragment arguments are kept across recreation, so the same values
     * return on each onCreate.
     */
    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args!= null) {
            if (args.containsKey(PRICE_ARG)) {
                // Price, promo price and audiobook id travel as Serializable boxes, so an absent
                // value is null rather than zero; a value of another type under the key would fail
                // this cast.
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
                sectionIndex = args.getInt(SECTION_INDEX_ARG);
            }
            if (args.containsKey(CURRENCY_ARG)) {
                currency = ((Currency) args.getSerializable(CURRENCY_ARG));
            }
            if (args.containsKey(AUDIOBOOK_ID_ARG)) {
                audiobookId = ((Integer) args.getSerializable(AUDIOBOOK_ID_ARG));
            }
            if (args.containsKey(COVER_URL_ARG)) {
                coverUrl = args.getString(COVER_URL_ARG);
            }
            if (args.containsKey(AVAILABLE_CREDITS_ARG)) {
                availableCredits = args.getInt(AVAILABLE_CREDITS_ARG);
            }
            if (args.containsKey(GIFT_CREDITS_LEFT_ARG)) {
                giftCreditsLeft = args.getInt(GIFT_CREDITS_LEFT_ARG);
            }
            if (args.containsKey(IS_TRIAL_ARG)) {
                isTrial = args.getBoolean(IS_TRIAL_ARG);
            }
        }
    }

    /**
     * Posts the parent's updateUi to the main thread with no delay, so the background purchase can
     * call it safely from its own thread; the final parameters let the Runnable capture them.
     */
    @Override
    void updateUi(final LibraryAudiobook libraryAudiobook, final int availableCredit) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PurchaseAudiobookSubscriberWithMoneyDialog_.super.updateUi(libraryAudiobook, availableCredit);
            }

        }
        , 0);
    }

    /**
     * Same main-thread hand-off for showProgress, which is called from the background purchase.
     */
    @Override
    void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PurchaseAudiobookSubscriberWithMoneyDialog_.super.showProgress();
            }

        }
        , 0);
    }

    /**
     * Same main-thread hand-off for showError, carrying the message.
     */
    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PurchaseAudiobookSubscriberWithMoneyDialog_.super.showError(message);
            }

        }
        , 0);
    }

    /**
     * Runs the parent's purchase on a background executor so the blocking billing and subscription
     * calls stay off the main thread; any Throwable goes to the default uncaught exception handler
     * instead of being dropped inside the executor.
     */
    @Override
    void purchaseAudiobook(final Integer audiobookId,final PurchaseType purchaseType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PurchaseAudiobookSubscriberWithMoneyDialog_.super.purchaseAudiobook(audiobookId, purchaseType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Each setter writes one argument into args and returns the builder for chaining; a setter
     * left uncalled leaves its key absent, which injectFragmentArguments_ then skips.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PurchaseAudiobookSubscriberWithMoneyDialog> {


        @Override
        public PurchaseAudiobookSubscriberWithMoneyDialog build() {
            // Creates this subclass, not the parent, and hands it the Bundle filled by the
            // setters.
            PurchaseAudiobookSubscriberWithMoneyDialog_ fragment_ = new PurchaseAudiobookSubscriberWithMoneyDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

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

        public FragmentBuilder_ availableCredits(int availableCredits) {
            args.putInt(AVAILABLE_CREDITS_ARG, availableCredits);
            return this;
        }

        public FragmentBuilder_ giftCreditsLeft(int giftCreditsLeft) {
            args.putInt(GIFT_CREDITS_LEFT_ARG, giftCreditsLeft);
            return this;
        }

        public FragmentBuilder_ isTrial(boolean isTrial) {
            args.putBoolean(IS_TRIAL_ARG, isTrial);
            return this;
        }

    }

}
