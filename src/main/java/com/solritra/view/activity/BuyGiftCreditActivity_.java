/*
 * Subclass of BuyGiftCreditActivity that wires the purchase screen together at runtime. During
 * onCreate it fills the parent's string fields from resources and gets its helper objects from
 * getInstance factories. It then sets the layout, which triggers onViewChanged to bind every view
 * field, attach click handlers and call afterViewsInjection. Overridden parent methods move UI
 * updates onto the main thread and loading or saving onto BackgroundExecutor, so the parent can
 * call them from any thread. Results for request code 9876 go to onResult, and IntentBuilder_
 * starts the screen from a context or a fragment.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.response.GetAvailablePlanListByFamilyListResponse;
import com.solritra.controller.response.GetSavedPaymentDetailsResponse;
import com.solritra.otto.events.ConnectionChangedEvent;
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

public final class BuyGiftCreditActivity_ extends BuyGiftCreditActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the view-change listeners registered while it is the current notifier; setContentView
     * later calls each of them with this activity so views can be bound.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for getBean and putBean, keyed by class, so each class maps to one bean and a
     * later put for the same class replaces the earlier one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Make this activity's notifier current so the registration inside init_ lands on it; the
        // previous notifier is put back after super.onCreate so later registrations elsewhere are
        // not captured here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the strings and helpers are already assigned when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier is restored, yet binding still happens
        // because the overridden setContentView notifies onViewChangedNotifier_ directly.
        setContentView(R.layout.activity_buy_gift_credit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives onViewChanged its lookup through the HasViews interface; an id missing from the
        // current layout yields null.
        return findViewById(id);
    }

    /**
     * Registers this activity for the view-change callback and fills the parent's fields;
     * savedInstanceState is accepted but not read here.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        noPaymentDetails = resources_.getString(R.string.no_payment_details);
        updatingBillingInformation = resources_.getString(R.string.updating_billing_information);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        loadingPaymentDetailsStr = resources_.getString(R.string.loading_payment_details);
        loadingGiftDetailsStr = resources_.getString(R.string.loading_gift_details);
        providePaymentDetails = resources_.getString(R.string.provide_payment_method);
        paymentDetailsUpdated = resources_.getString(R.string.payment_details_updated);
        solriTra = com.solritra.solriTra_.getInstance();
        // Factories that take this receive the activity as their context.
        libraryTask = com.solritra.util.LibraryTask_.getInstance_(this);
        bus = com.solritra.otto.OttoBus_.getInstance_(this);
        localyticsReporter = com.solritra.util.LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = com.solritra.util.GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = com.solritra.util.GoogleAdWordsReporter_.getInstance_(this);
        libraryDAO = com.solritra.persistence.LibraryDAO_.getInstance_(this);
        billingController = com.solritra.controller.BillingController_.getInstance_(this);
        accountController = com.solritra.controller.AccountController_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after the parent call means the views are already in the hierarchy when
        // onViewChanged looks them up; each new content view rebinds every field and listener and
        // runs afterViewsInjection again.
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

    public static BuyGiftCreditActivity_.IntentBuilder_ intent(Context context) {
        return new BuyGiftCreditActivity_.IntentBuilder_(context);
    }

    public static BuyGiftCreditActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new BuyGiftCreditActivity_.IntentBuilder_(fragment);
    }

    public static BuyGiftCreditActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new BuyGiftCreditActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Unchecked cast of the stored object; returns null when nothing was put for clazz.
     */
    @Override
    public <T> T getBean(Class<T> clazz) {
        return ((T)(beans_.get(clazz)));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is read from the current layout, and any id the layout lacks leaves its field
        // null, which is why each listener below is attached only after a null check.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        purchaseGiftLabel = ((TextView) hasViews.internalFindViewById(R.id.purchase_gift_label));
        giftOptionsLabel = ((TextView) hasViews.internalFindViewById(R.id.gift_options_label));
        oneGiftCreditLabel = ((TextView) hasViews.internalFindViewById(R.id.one_gift_credit_label));
        threeGiftCreditLabel = ((TextView) hasViews.internalFindViewById(R.id.three_gift_credit_label));
        oneGiftPrice = ((TextView) hasViews.internalFindViewById(R.id.one_gift_price));
        threeGiftPrice = ((TextView) hasViews.internalFindViewById(R.id.three_gift_price));
        oneGiftContainer = hasViews.internalFindViewById(R.id.one_gift_container);
        threeGiftContainer = hasViews.internalFindViewById(R.id.three_gift_container);
        paymentDetailsLabel = ((TextView) hasViews.internalFindViewById(R.id.payment_details_label));
        cardNumber = ((TextView) hasViews.internalFindViewById(R.id.card_number));
        savedCreditCardIcon = ((ImageView) hasViews.internalFindViewById(R.id.saved_credit_card_icon));
        orLabel = ((TextView) hasViews.internalFindViewById(R.id.or_label));
        orUseLabel = ((TextView) hasViews.internalFindViewById(R.id.or_use_label));
        termsOfUseLabel = ((TextView) hasViews.internalFindViewById(R.id.terms_of_use_label));
        changePaymentInfo = ((Button) hasViews.internalFindViewById(R.id.change_payment_info));
        changePaymentArrow = ((ImageView) hasViews.internalFindViewById(R.id.change_arrow));
        confirmButton = ((Button) hasViews.internalFindViewById(R.id.confirm));
        paymentDetailsContainer = hasViews.internalFindViewById(R.id.payment_details_container);
        cardInput = ((CardInputWidget) hasViews.internalFindViewById(R.id.cardInput));
        zipCode = ((EditText) hasViews.internalFindViewById(R.id.zip_code));
        _continue = ((Button) hasViews.internalFindViewById(R.id._continue));
        payPal = ((ImageButton) hasViews.internalFindViewById(R.id.paypal));
        zipCodeLayout = ((CustomTextInputLayout) hasViews.internalFindViewById(R.id.zip_code_layout));
        // This button is needed only for its click handler, so it is kept in a local rather than a
        // field.
        View view_change_button = hasViews.internalFindViewById(R.id.change_button);
        if (oneGiftContainer!= null) {
            oneGiftContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BuyGiftCreditActivity_.this.onOneGiftClicked();
                }
            });
        }
        if (threeGiftContainer!= null) {
            threeGiftContainer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BuyGiftCreditActivity_.this.onThreeGiftClicked();
                }
            });
        }
        if (payPal!= null) {
            payPal.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BuyGiftCreditActivity_.this.onPayPalClicked();
                }
            });
        }
        if (termsOfUseLabel!= null) {
            termsOfUseLabel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BuyGiftCreditActivity_.this.onTermsOfUseClick();
                }
            });
        }
        if (view_change_button!= null) {
            view_change_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BuyGiftCreditActivity_.this.onChangePaymentClick();
                }
            });
        }
        if (confirmButton!= null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BuyGiftCreditActivity_.this.onConfirmClick();
                }
            });
        }
        // Called last so the parent's setup sees every view field and listener already in place.
        afterViewsInjection();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9876 is passed on to onResult; results for other codes get only the
        // parent's handling above.
        switch (requestCode) {
            case 9876:
                onResult(resultCode);
                break;
        }
    }

    @Override
    void sendEvent(final Object event) {
        // Posted through UiThreadExecutor with zero delay, so this call returns at once and the
        // parent's sendEvent runs later on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BuyGiftCreditActivity_.super.sendEvent(event);
            }
        }, 0);
    }

    @Override
    void updateCreditCardInfo(final GetSavedPaymentDetailsResponse paymentDetails) {
        // Lets a background loader hand the saved payment details back; the parent's update runs
        // on the main thread where views may be touched.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BuyGiftCreditActivity_.super.updateCreditCardInfo(paymentDetails);
            }
        }, 0);
    }

    @Override
    public void updateGiftInfo(final GetAvailablePlanListByFamilyListResponse response) {
        // Same main-thread handoff for the plan list response, so gift prices and labels are set
        // from the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BuyGiftCreditActivity_.super.updateGiftInfo(response);
            }
        }, 0);
    }

    @Override
    void showProgress(final String message) {
        // Progress and error messages below are shown on the main thread regardless of which
        // thread asked for them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BuyGiftCreditActivity_.super.showProgress(message);
            }
        }, 0);
    }

    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BuyGiftCreditActivity_.super.showError(message);
            }
        }, 0);
    }

    @Override
    void loadGiftDetails() {
        // The parent's loading runs on a BackgroundExecutor thread under the id load_gift_details,
        // so callers never block; any Throwable is handed to the default uncaught-exception
        // handler rather than being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_gift_details", 0L, "") {


            @Override
            public void execute() {
                try {
                    BuyGiftCreditActivity_.super.loadGiftDetails();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadSavedPaymentDetails() {
        // Same background pattern as loadGiftDetails, under the id load_payment_details.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_payment_details", 0L, "") {


            @Override
            public void execute() {
                try {
                    BuyGiftCreditActivity_.super.loadSavedPaymentDetails();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadBraintreeToken() {
        // Same background pattern under the id load_brain_tree_token.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_brain_tree_token", 0L, "") {


            @Override
            public void execute() {
                try {
                    BuyGiftCreditActivity_.super.loadBraintreeToken();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void savePaymentDetails(final String nonce) {
        // Runs the save with the nonce on a background thread; the task has an empty id, unlike
        // the loaders above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BuyGiftCreditActivity_.super.savePaymentDetails(nonce);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    @Subscribe
    public void onConnectionChanged(ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    /**
     * Builds the intent for BuyGiftCreditActivity_ and remembers which fragment, if any, created
     * it so startForResult can deliver the result back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BuyGiftCreditActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, BuyGiftCreditActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), BuyGiftCreditActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BuyGiftCreditActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses who receives the result in a fixed order: support fragment, then platform
         * fragment, then an Activity context; a plain non-Activity context starts the screen
         * without a request code, so no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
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
            // Returned so callers can chain follow-up calls on the same context after the start.
            return new PostActivityStarter(context);
        }

    }

}
