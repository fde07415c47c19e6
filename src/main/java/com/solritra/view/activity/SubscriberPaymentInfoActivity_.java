/*
 * Subclass of SubscriberPaymentInfoActivity that fills the parent's fields with string resources,
 * shared collaborators and views, and sends several parent methods to the UI thread or a
 * background thread. In onCreate, init_ sets strings and collaborators before the parent's
 * onCreate runs, while this instance's notifier is briefly installed as the current one. Each
 * setContentView call then fires that notifier, which calls onViewChanged to look up views, attach
 * click handlers and finally call afterViewsInjection. The nested IntentBuilder_ builds the launch
 * intent and starts this activity from a context, a platform fragment or a support fragment.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.BillingController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.solritra.view.layout.CustomTextInputLayout;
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

public final class SubscriberPaymentInfoActivity_
    extends SubscriberPaymentInfoActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is the current notifier during onCreate; every
     * setContentView override fires it, so the view fields are refreshed after each content
     * change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder; getBean returns null for a class that was never put, and a
     * second putBean for the same class replaces the first value.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping makes the registration inside init_ attach to this activity's notifier, and
        // restoring the previous one afterwards keeps later registrations elsewhere from landing
        // here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the parent's onCreate can already use the strings and
        // collaborators that init_ assigns.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The setContentView override fires onViewChanged, so the view fields stay null until this
        // call returns.
        setContentView(R.layout.activity_subscriber_payment_info);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives the notifier a way to look up views through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Attaches to whichever notifier is current, which is onViewChangedNotifier_ because of
        // the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        updatingBillingInformation = resources_.getString(R.string.updating_billing_information);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        paymentDetailsUpdated = resources_.getString(R.string.payment_details_updated);
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        controller = BillingController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        accountController = AccountController_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Entry point for starting this activity, e.g. intent(context).start(), or
     * startForResult(code) to get a result back.
     */
    public static SubscriberPaymentInfoActivity_ .IntentBuilder_ intent(Context context) {
        return new SubscriberPaymentInfoActivity_ .IntentBuilder_(context);
    }

    public static SubscriberPaymentInfoActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new SubscriberPaymentInfoActivity_ .IntentBuilder_(fragment);
    }

    public static SubscriberPaymentInfoActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SubscriberPaymentInfoActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        // The unchecked cast holds only because putBean ties each key class to a value of that
        // type.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the current layout lacks that id; only the three
        // click-handler setups below check for null.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        cardInput = ((CardInputWidget) hasViews.internalFindViewById(R.id.cardInput));
        zipCode = ((EditText) hasViews.internalFindViewById(R.id.zip_code));
        _continue = ((Button) hasViews.internalFindViewById(R.id._continue));
        paypal = ((Button) hasViews.internalFindViewById(R.id.paypal));
        orLabel = ((TextView) hasViews.internalFindViewById(R.id.or_label));
        termsConditions = ((TextView) hasViews.internalFindViewById(R.id.terms_conditions));
        zipCodeLayout = ((CustomTextInputLayout) hasViews.internalFindViewById(R.id.zip_code_layout));
        emusicLtdLabel = ((TextView) hasViews.internalFindViewById(R.id.emusic_ltd_label));
        emusicAddressLabel = ((TextView) hasViews.internalFindViewById(R.id.emusic_address_label));
        ukCheckoutLabels = hasViews.internalFindViewById(R.id.uk_checkout_labels);
        // Click handlers just forward to the parent's methods, so behaviour changes belong in the
        // parent.
        if (termsConditions!= null) {
            termsConditions.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SubscriberPaymentInfoActivity_.this.onTermsClicked();
                }

            }
            );
        }
        if (_continue!= null) {
            _continue.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SubscriberPaymentInfoActivity_.this.onContinueClicked();
                }

            }
            );
        }
        if (paypal!= null) {
            paypal.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SubscriberPaymentInfoActivity_.this.onPayPalClicked();
                }

            }
            );
        }
        // Called last so the parent's setup code sees every view field and click handler already
        // in place.
        afterViewsInjection();
    }

    @Override
    void sendEvent(final Object o) {
        // The parent's sendEvent is queued to run on the UI thread with no delay, so it does not
        // run synchronously inside the caller.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SubscriberPaymentInfoActivity_.super.sendEvent(o);
            }

        }
        , 0L);
    }

    @Override
    void showProgress() {
        // Progress display touches views, so it is queued to the UI thread whatever thread calls
        // it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SubscriberPaymentInfoActivity_.super.showProgress();
            }

        }
        , 0L);
    }

    @Override
    void showError(final String messageText) {
        // messageText is captured by the Runnable and shown later on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SubscriberPaymentInfoActivity_.super.showError(messageText);
            }

        }
        , 0L);
    }

    @Override
    void loadBraintreeToken() {
        // The parent's token loading runs off the UI thread; any Throwable goes to the default
        // uncaught exception handler instead of being dropped silently by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SubscriberPaymentInfoActivity_.super.loadBraintreeToken();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void savePaymentDetails(final String paymentMethodNonce) {
        // The nonce is captured as a final value and passed to the parent's save logic on a
        // background thread, using the same error routing as loadBraintreeToken.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SubscriberPaymentInfoActivity_.super.savePaymentDetails(paymentMethodNonce);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Subscribe
    @Override
    public void onConnectionChanged(ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    /**
     * Carries the launch intent plus an optional fragment, so that a result returns to the
     * fragment that asked for it instead of to its activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SubscriberPaymentInfoActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SubscriberPaymentInfoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context; the fragment itself is kept so
            // that startForResult can launch through it.
            super(fragment.getActivity(), SubscriberPaymentInfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SubscriberPaymentInfoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch target is picked in this order: support fragment, then platform fragment,
            // then an Activity context; any other context falls back to startActivity, which
            // ignores requestCode and delivers no result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain post-launch calls on the same context.
            return new PostActivityStarter(context);
        }

    }

}
