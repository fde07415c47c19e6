/*
 * Extends ALCPaymentInfoActivity and fills its fields, views, click handlers and thread handling
 * before and around the parent's own logic runs. onCreate puts this object on a notifier and calls
 * init_, which loads strings, helper singletons and intent extras. The later setContentView fires
 * the notifier, so onViewChanged looks up the views, attaches click handlers and then calls
 * afterViewsInjection. Several parent methods are overridden so UI work runs through
 * UiThreadExecutor and token or payment-detail work runs on BackgroundExecutor. IntentBuilder_
 * writes the same extra keys that injectExtras_ reads, so starting the screen through it keeps
 * both sides in step.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.BillingController_;
import com.solritra.controller.enumeration.Currency;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.squareup.otto.Subscribe;
import com.stripe.android.view.CardInputWidget;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ALCPaymentInfoActivity_
  extends ALCPaymentInfoActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared between IntentBuilder_, which writes them, and injectExtras_, which
     * reads them. The builder methods repeat the same strings as literals, so changing a key here
     * alone would silently stop that extra from arriving.
     */
    public final static String AUDIOBOOK_ID_EXTRA = "audiobookId";
    public final static String COVER_URL_EXTRA = "coverUrl";
    public final static String AUDIOBOOK_TITLE_EXTRA = "audiobookTitle";
    public final static String CURRENCY_EXTRA = "currency";
    public final static String PRICE_EXTRA = "price";
    public final static String PROMO_PRICE_EXTRA = "promoPrice";
    /**
     * Holds the listeners registered during init_ and tells them when the content view is set;
     * each activity instance has its own.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing map for the getBean/putBean pair, keyed by class. At most one bean per class is
     * held, and a second putBean for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registerOnViewChangedListener call in
        // init_ land on it. The previous notifier is restored right after, so objects created
        // later don't register here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so every injected field, including bus, is set before
        // the parent's onCreate uses it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChangedNotifier_, which calls onViewChanged and then
        // afterViewsInjection. It relies on the registration made during init_ above.
        setContentView(R.layout.activity_alc_payment_info);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong type parameter fails with ClassCastException where the
        // caller uses the result, not here. The result is null when the id is not in the layout.
        return ((T)findViewById(id));
    }

    /**
     * Writes into fields declared by the parent, then reads the extras. getIntent() is already set
     * when onCreate runs, which injectExtras_ relies on.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        paymentDetailsUpdated = resources_.getString(R.string.payment_details_updated);
        buyFor = resources_.getString(R.string.buy_for_lower_case);
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        controller = BillingController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        // Extras come last; a key missing from the bundle leaves its field at whatever value it
        // already had.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies listeners, so setting a new layout later re-runs
        // onViewChanged and afterViewsInjection, rebinding every view field and click handler.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A static helper to build the intent in order to start the activity from outside.
     *
     * @param context The context from which to start the activity.
     * @return The helper to manage options of the activity.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * A static helper to build the intent in order to start the activity from outside.
     *
     * @param fragment The fragment in which we wish to start the activity from.
     * @return The helper to manage options of the activity.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * A static helper to build the intent in order to start the activity from outside.
     *
     * @param fragment The fragment support in which we wish to start the activity from.
     * @return The helper to manage options of the activity.
     */
    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put.
        return ((T)beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any lookup can yield null when the layout lacks that id. Click listeners below are
        // attached only to views that were found, so a layout without, say, the paypal button
        // simply leaves that action unwired.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        cover = ((ImageView) hasViews.internalFindViewById(R.id.cover));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        buyForTxt = ((TextView) hasViews.internalFindViewById(R.id.buy_for));
        orLabel = ((TextView) hasViews.internalFindViewById(R.id.or_label));
        termsConditions = ((TextView) hasViews.internalFindViewById(R.id.terms_conditions));
        paypal = ((Button) hasViews.internalFindViewById(R.id.paypal));
        emusicLtdLabel = ((TextView) hasViews.internalFindViewById(R.id.emusic_ltd_label));
        emusicAddressLabel = ((TextView) hasViews.internalFindViewById(R.id.emusic_address_label));
        ukCheckoutLabels = hasViews.internalFindViewById(R.id.uk_checkout_labels);
        cardInput = ((CardInputWidget) hasViews.internalFindViewById(R.id.cardInput));
        zipCode = ((EditText) hasViews.internalFindViewById(R.id.zip_code));
        purchase = ((Button) hasViews.internalFindViewById(R.id.purchase));
        if (termsConditions!= null) {
            termsConditions.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ALCPaymentInfoActivity_.this.onTermsClicked();
                }

            }
            );
        }
        if (purchase!= null) {
            purchase.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ALCPaymentInfoActivity_.this.onPurchaseClicked();
                }

            }
            );
        }
        if (paypal!= null) {
            paypal.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ALCPaymentInfoActivity_.this.onPayPalClicked();
                }

            }
            );
        }
        // Called last, after every view field and listener is in place, so the parent's setup code
        // can use them.
        afterViewsInjection();
    }

    private void injectExtras_() {
        // A launch without any extras leaves all six fields untouched.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(AUDIOBOOK_ID_EXTRA)) {
                // The casts throw ClassCastException if a stored value has another type. A key
                // present with a null value sets the field to null, unlike an absent key, which
                // keeps the earlier value.
                audiobookId = ((Integer) extras_.getSerializable(AUDIOBOOK_ID_EXTRA));
            }
            if (extras_.containsKey(COVER_URL_EXTRA)) {
                coverUrl = extras_.getString(COVER_URL_EXTRA);
            }
            if (extras_.containsKey(AUDIOBOOK_TITLE_EXTRA)) {
                audiobookTitle = extras_.getString(AUDIOBOOK_TITLE_EXTRA);
            }
            if (extras_.containsKey(CURRENCY_EXTRA)) {
                currency = ((Currency) extras_.getSerializable(CURRENCY_EXTRA));
            }
            if (extras_.containsKey(PRICE_EXTRA)) {
                price = ((Float) extras_.getSerializable(PRICE_EXTRA));
            }
            if (extras_.containsKey(PROMO_PRICE_EXTRA)) {
                promoPrice = ((Float) extras_.getSerializable(PROMO_PRICE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras from the new intent; fields whose keys are absent from it keep the
        // values from the previous intent.
        injectExtras_();
    }

    @Override
    void updateUi(final LibraryAudiobook libraryAudiobook) {
        // Hands the parent's updateUi to UiThreadExecutor with zero delay and an empty id, so
        // callers on background threads can pass a LibraryAudiobook straight in.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ALCPaymentInfoActivity_.super.updateUi(libraryAudiobook);
            }

        }
        , 0L);
    }

    @Override
    void sendEvent(final Object object) {
        // Same main-thread hand-off as updateUi, for the parent's sendEvent.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ALCPaymentInfoActivity_.super.sendEvent(object);
            }

        }
        , 0L);
    }

    @Override
    void showProgress() {
        // Same main-thread hand-off, so showProgress can be called from the background tasks
        // below.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ALCPaymentInfoActivity_.super.showProgress();
            }

        }
        , 0L);
    }

    @Override
    void showError(final String message) {
        // The message is captured through the final parameter and shown by the parent on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ALCPaymentInfoActivity_.super.showError(message);
            }

        }
        , 0L);
    }

    @Override
    void loadBraintreeToken() {
        // Queues the parent's token loading on BackgroundExecutor with an empty id and serial and
        // no delay, and returns at once. Any Throwable is passed to the default uncaught-exception
        // handler so it is not lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ALCPaymentInfoActivity_.super.loadBraintreeToken();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void savePaymentDetails(final String paymentMethodNonce) {
        // Same background pattern as loadBraintreeToken; the nonce reaches the task through the
        // final parameter.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ALCPaymentInfoActivity_.super.savePaymentDetails(paymentMethodNonce);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    @Subscribe
    public void onConnectionChanged(ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    /**
     * The helper to start the activity.<br>
     * You can directly call the static method {@code intent(context)} from the activity itself to have the helper.
     */
    public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, by whichever constructor was used;
         * startForResult checks them to choose who launches.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ALCPaymentInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ALCPaymentInfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ALCPaymentInfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment wins over the platform fragment, which wins over the context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity can receive a result, so for any other Context the screen
                    // starts without one and requestCode is dropped.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * The id of the audiobook to purchase
         * @param AudiobookId
         */
        public ALCPaymentInfoActivity_.IntentBuilder_ audiobookId(Integer AudiobookId) {
            // The literal must stay equal to AUDIOBOOK_ID_EXTRA. Each setter returns this builder,
            // so calls chain before start or startForResult.
            return super.extra("audiobookId", AudiobookId);
        }

        /**
         * The cover url of the audiobook to purchase
         * @param CoverUrl
         */
        public ALCPaymentInfoActivity_.IntentBuilder_ coverUrl(String CoverUrl) {
            return super.extra("coverUrl", CoverUrl);
        }

        /**
         * The title of the audiobook to purchase
         * @param AudiobookTitle
         */
        public ALCPaymentInfoActivity_.IntentBuilder_ audiobookTitle(String AudiobookTitle) {
            return super.extra("audiobookTitle", AudiobookTitle);
        }

        /**
         * The currency of the audiobook price
         * @param Currency
         */
        public ALCPaymentInfoActivity_.IntentBuilder_ currency(Currency Currency) {
            return super.extra("currency", Currency);
        }

        /**
         * The price of the audiobook to purchase
         * @param Price
         */
        public ALCPaymentInfoActivity_.IntentBuilder_ price(Float Price) {
            // Price and promo price travel as separate extras, and each is read into its own
            // field.
            return super.extra("price", Price);
        }

        /**
         * The promo price of the audiobook to purchase
         * @param PromoPrice
         */
        public ALCPaymentInfoActivity_.IntentBuilder_ promoPrice(Float PromoPrice) {
            return super.extra("promoPrice", PromoPrice);
        }

    }

}
