/*
 * Wires up the trial payment screen defined by its parent class at runtime. onCreate fills string
 * resources and helper instances before the parent's onCreate runs. Setting the layout then
 * triggers onViewChanged, which looks up views, attaches click handlers and finally calls
 * afterViewsInjection. Methods that touch the UI are queued onto the main thread through
 * UiThreadExecutor, while the loading and saving methods run on BackgroundExecutor, and a nested
 * IntentBuilder_ starts the screen from a Context, a platform Fragment or an AndroidX Fragment.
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
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.BillingController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.controller.model.CreditCardDetails;
import com.solritra.controller.model.Plan;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.persistence.LibraryDAO_;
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

public final class TrialPaymentInfoActivity_ extends TrialPaymentInfoActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that init_ registers this activity with. Each setContentView overload
     * fires it, which is what leads to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean, keyed by class. A second put for the same class replaces the
     * first, and a lookup for a class never put returns null.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    public TrialPaymentInfoActivity_()
    {
    }

    public void onCreate(Bundle savedInstanceState)
    {
        // The notifier is swapped in before init_ so that registerOnViewChangedListener attaches
        // this activity to its own notifier. The previous one is restored afterwards so other code
        // that registers later is not tied to this screen.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the parent's onCreate already sees every string and
        // helper field filled in.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier is restored. It reaches the overridden setContentView below,
        // which runs onViewChanged, so view fields stay null until this line.
        setContentView(R.layout.activity_trial_payment_info);
    }

    /**
     * Lets onViewChanged look up views through the HasViews interface. The generic return is an
     * unchecked cast, so a view of the wrong type fails with ClassCastException at the caller's
     * cast rather than here.
     */
    public <T extends View> T internalFindViewById(int id)
    {
        return findViewById(id);
    }

    /**
     * Reads each message string once from resources and obtains each helper through its
     * getInstance_ call, passing this activity as the context. solriTra_.getInstance() is the one
     * call that takes no argument.
     */
    private void init_(Bundle savedInstanceState)
    {
        Resources resources_ = getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        creditsPerMonth = resources_.getString(R.string.credits_per_month);
        billingInformation = resources_.getString(R.string.billing_information);
        updatingPlanInformation = resources_.getString(R.string.updating_plan_information);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        mustAcceptTermsOfUse = resources_.getString(R.string.must_accept_terms_of_use);
        paymentDetailsUpdated = resources_.getString(R.string.payment_details_updated);
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        billingController = BillingController_.getInstance_(this);
        subscriptionController = SubscriptionController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        accountController = AccountController_.getInstance_(this);
    }

    /**
     * Every setContentView overload notifies only after super.setContentView has inflated the
     * layout, so the lookups in onViewChanged can find the views. Calling any overload again
     * reruns onViewChanged, which attaches the listeners again and calls afterViewsInjection a
     * second time.
     */
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static com.solritra.view.activity.TrialPaymentInfoActivity_.IntentBuilder_ intent(Context context)
    {
        return new com.solritra.view.activity.TrialPaymentInfoActivity_.IntentBuilder_(context);
    }

    public static com.solritra.view.activity.TrialPaymentInfoActivity_.IntentBuilder_ intent(Fragment fragment)
    {
        return new com.solritra.view.activity.TrialPaymentInfoActivity_.IntentBuilder_(fragment);
    }

    public static com.solritra.view.activity.TrialPaymentInfoActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment)
    {
        return new com.solritra.view.activity.TrialPaymentInfoActivity_.IntentBuilder_(fragment);
    }

    /**
     * The unchecked cast trusts that putBean stored a value of the matching class.
     */
    public <T> T getBean(Class<T> beanClass)
    {
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean)
    {
        beans_.put(beanClass, bean);
    }

    /**
     * Each lookup yields null if the current layout lacks that id. For that reason every click
     * listener below is attached only when its view is non-null.
     */
    public void onViewChanged(HasViews hasViews)
    {
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        trialDetails = ((TextView) hasViews.internalFindViewById(R.id.trial_details));
        planName = ((TextView) hasViews.internalFindViewById(R.id.plan_name));
        price = ((TextView) hasViews.internalFindViewById(R.id.price));
        credits = ((TextView) hasViews.internalFindViewById(R.id.credits));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        trialDetailsLabel = ((TextView) hasViews.internalFindViewById(R.id.trial_details_label));
        freeCreditLabel = ((TextView) hasViews.internalFindViewById(R.id.free_credit_label));
        changeOrCancel = ((TextView) hasViews.internalFindViewById(R.id.change_or_cancel));
        orLabel = ((TextView) hasViews.internalFindViewById(R.id.or_label));
        termsConditions = ((TextView) hasViews.internalFindViewById(R.id.terms_conditions));
        checkboxTermsAndConditions = ((ImageButton) hasViews.internalFindViewById(R.id.terms_conditions_checkbox));
        plans = ((RelativeLayout) hasViews.internalFindViewById(R.id.plans));
        cardInput = ((CardInputWidget) hasViews.internalFindViewById(R.id.cardInput));
        zipCode = ((EditText) hasViews.internalFindViewById(R.id.zip_code));
        complete = ((Button) hasViews.internalFindViewById(R.id.complete));
        paypal = ((Button) hasViews.internalFindViewById(R.id.paypal));
        emusicLtdLabel = ((TextView) hasViews.internalFindViewById(R.id.emusic_ltd_label));
        emusicAddressLabel = ((TextView) hasViews.internalFindViewById(R.id.emusic_address_label));
        // Kept as a plain View with no cast, so any view type with that id is accepted.
        ukCheckoutLabels = hasViews.internalFindViewById(R.id.uk_checkout_labels);
        if (termsConditions != null)
        {
            termsConditions.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view)
                {
                    TrialPaymentInfoActivity_.this.onTermsClicked();
                }
            });
        }
        if (checkboxTermsAndConditions != null)
        {
            checkboxTermsAndConditions.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view)
                {
                    TrialPaymentInfoActivity_.this.onTermsChecked();
                }
            });
        }
        if (complete != null)
        {
            complete.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view)
                {
                    TrialPaymentInfoActivity_.this.onCompleteClicked();
                }
            });
        }
        if (paypal != null)
        {
            paypal.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view)
                {
                    TrialPaymentInfoActivity_.this.onPayPalClicked();
                }
            });
        }
        if (plans != null)
        {
            plans.setOnClickListener(new android.view.View.OnClickListener() {


                public void onClick(View view)
                {
                    TrialPaymentInfoActivity_.this.onPlansClicked();
                }
            });
        }
        // Called last, once every view field above has been assigned and every available listener
        // attached.
        afterViewsInjection();
    }

    /**
     * Queues the parent's implementation to run on the main thread through UiThreadExecutor with
     * no delay, so callers on background threads can use it. The argument is final so the Runnable
     * can capture it.
     */
    void updateCreditCardInfo(final CreditCardDetails creditCardDetails)
    {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run()
            {
                TrialPaymentInfoActivity_.super.updateCreditCardInfo(creditCardDetails);
            }

        }, 0L);
    }

    void updateUi(final Plan plan)
    {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run()
            {
                TrialPaymentInfoActivity_.super.updateUi(plan);
            }

        }, 0L);
    }

    /**
     * Hands the event to the parent's sendEvent on the main thread, whatever thread called it.
     */
    void sendEvent(final Object event)
    {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run()
            {
                TrialPaymentInfoActivity_.super.sendEvent(event);
            }

        }
, 0L);
    }

    /**
     * Same main-thread hand-off as the other UI methods, here with no argument to capture.
     */
    void showProgress()
    {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run()
            {
                TrialPaymentInfoActivity_.super.showProgress();
            }

        }, 0L);
    }

    void showError(final String msg)
    {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run()
            {
                TrialPaymentInfoActivity_.super.showError(msg);
            }

        }, 0L);
    }

    /**
     * Runs the parent's loader on a background thread. Any Throwable is passed to the default
     * uncaught-exception handler so the failure is not swallowed inside the executor.
     */
    void loadSavedPaymentDetails()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute()
            {
                try
                {
                    TrialPaymentInfoActivity_.super.loadSavedPaymentDetails();
                }
                catch (Throwable e)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Background execution with the same error routing as loadSavedPaymentDetails.
     */
    void loadPlans()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute()
            {
                try
                {
                    TrialPaymentInfoActivity_.super.loadPlans();
                }
                catch (Throwable e)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Background execution with the same error routing as the other loaders.
     */
    void loadBraintreeToken()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute()
            {
                try
                {
                    TrialPaymentInfoActivity_.super.loadBraintreeToken();
                }
                catch (Throwable e)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The nonce is captured as a final parameter and forwarded unchanged to the parent's
     * savePaymentDetails on a background thread.
     */
    void savePaymentDetails(final String paymentNonce)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute()
            {
                try
                {
                    TrialPaymentInfoActivity_.super.savePaymentDetails(paymentNonce);
                }
                catch (Throwable e)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Subscribe
    public void onConnectionChanged(ConnectionChangedEvent event)
    {
        super.onConnectionChanged(event);
    }

    /**
     * Builds the intent aimed at this class, so a caller gets the wired-up activity rather than
     * the bare parent class.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<com.solritra.view.activity.TrialPaymentInfoActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        /**
         * The starter is chosen in a fixed order: AndroidX fragment, then platform fragment, then
         * an Activity context, then any other context. In the final branch the screen is started
         * with startActivity, so requestCode is dropped and no result comes back.
         */
        public PostActivityStarter startForResult(int requestCode)
        {
            if (fragmentSupport_ != null)
            {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else
            if (fragment_ != null)
            {
                fragment_.startActivityForResult(intent, requestCode, lastOptions);
            } else
            if (context instanceof Activity)
            {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else
            {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }


        public IntentBuilder_(Context context)
        {
            super(context, TrialPaymentInfoActivity_.class);
        }

        /**
         * The fragment's host activity from getActivity() becomes the builder's context. The
         * fragment itself is kept so that startForResult delivers results to it.
         */
        public IntentBuilder_(Fragment fragment)
        {
            super(fragment.getActivity(), TrialPaymentInfoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment)
        {
            // Mirrors the platform-fragment constructor. The fragment is stored in
            // fragmentSupport_ instead, which startForResult checks first.
            super(fragment.getActivity(), TrialPaymentInfoActivity_.class);
            fragmentSupport_ = fragment;
        }
    }

}
