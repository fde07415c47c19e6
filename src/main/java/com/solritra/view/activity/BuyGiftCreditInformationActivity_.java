/*
 * Collects the details for a gift-credit purchase and binds that screen's views, string resources,
 * helper instances and launch extras onto fields of BuyGiftCreditInformationActivity. onCreate
 * registers the activity with its own view notifier, fills resources, helpers and extras in init_,
 * and then sets the layout. Setting the layout fires onViewChanged, which looks up every view,
 * attaches the confirm and date click handlers, and calls afterViewsInjection. The nested
 * IntentBuilder_ writes the same four extra keys that injectExtras_ reads back. showProgress and
 * showError are moved onto the UI thread.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.BillingController_;
import com.solritra.controller.enumeration.PaymentMethod;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.solritra.view.layout.CustomTextInputLayout;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Extends the screen class with view binding, extra injection and a per-class bean store, and with
 * the hooks AndroidAnnotations calls through BeanHolder, HasViews and OnViewChangedListener.
 */
public final class BuyGiftCreditInformationActivity_
  extends BuyGiftCreditInformationActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

    public final static String PLAN_PRICING_ID_EXTRA = "planPricingId";
    public final static String PAYMENT_METHOD_EXTRA = "paymentMethod";
    public final static String SELECTED_GIFT_LABEL_EXTRA = "selectedGiftLabel";
    public final static String SELECTED_GIFT_COUNT_EXTRA = "selectedGiftCount";
    /**
     * This activity registers itself here in init_, and every setContentView overload fires it, so
     * view binding happens only once a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds one bean per class key, and a later putBean for the same class replaces the earlier
     * one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that the registerOnViewChangedListener call
        // inside init_ targets this activity's notifier. The previous one is restored after
        // super.onCreate, so registrations made elsewhere go back to their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate. View fields stay null until this call,
        // which triggers onViewChanged and then afterViewsInjection.
        setContentView(R.layout.activity_buy_gift_credit_information);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs before super.onCreate, so strings, helper instances and extras are already in place
     * when the parent's onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        emailsDoesntMatch = resources_.getString(R.string.email_doesnt_match);
        purchasingGiftCredit = resources_.getString(R.string.purchasing_gift_credit);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        billingController = BillingController_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Each of the three overloads notifies after the content changes, so a later setContentView
     * rebinds every view field and runs afterViewsInjection again.
     */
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
     * Starting point for building a launch intent, for example
     * intent(ctx).planPricingId(5).selectedGiftCount(3).startForResult(code).
     */
    public static BuyGiftCreditInformationActivity_ .IntentBuilder_ intent(Context context) {
        return new BuyGiftCreditInformationActivity_ .IntentBuilder_(context);
    }

    public static BuyGiftCreditInformationActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new BuyGiftCreditInformationActivity_ .IntentBuilder_(supportFragment);
    }

    public static BuyGiftCreditInformationActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new BuyGiftCreditInformationActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null when no bean was stored for the class; the cast to T is unchecked.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null when the id is absent from the current layout, which is why both
        // click listeners below are attached only to non-null views.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        purchaseGiftLabel = ((TextView) hasViews.internalFindViewById(R.id.purchase_gift_label));
        confirm = ((Button) hasViews.internalFindViewById(R.id.confirm));
        gifteeFullNameCheckMark = ((ImageView) hasViews.internalFindViewById(R.id.giftee_full_name_check_mark));
        fromFullNameCheckMark = ((ImageView) hasViews.internalFindViewById(R.id.from_full_name_check_mark));
        emailCheckMark = ((ImageView) hasViews.internalFindViewById(R.id.email_check_mark));
        confirmEmailCheckMark = ((ImageView) hasViews.internalFindViewById(R.id.confirm_email_check_mark));
        email = ((TextInputEditText) hasViews.internalFindViewById(R.id.email));
        confirmEmail = ((TextInputEditText) hasViews.internalFindViewById(R.id.confirm_email));
        gifteeFullName = ((TextInputEditText) hasViews.internalFindViewById(R.id.giftee_full_name));
        fromFullName = ((TextInputEditText) hasViews.internalFindViewById(R.id.from_full_name));
        message = ((TextInputEditText) hasViews.internalFindViewById(R.id.message));
        date = ((TextInputEditText) hasViews.internalFindViewById(R.id.date));
        gifteeFullNameLayout = ((CustomTextInputLayout) hasViews.internalFindViewById(R.id.giftee_full_name_layout));
        fromFullNameLayout = ((CustomTextInputLayout) hasViews.internalFindViewById(R.id.from_full_name_layout));
        emailLayout = ((CustomTextInputLayout) hasViews.internalFindViewById(R.id.email_layout));
        confirmEmailLayout = ((CustomTextInputLayout) hasViews.internalFindViewById(R.id.confirm_email_layout));
        messageLayout = ((CustomTextInputLayout) hasViews.internalFindViewById(R.id.message_layout));
        dateLayout = ((CustomTextInputLayout) hasViews.internalFindViewById(R.id.date_layout));
        View view_date_button = hasViews.internalFindViewById(R.id.date_button);
        if (confirm!= null) {
            confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BuyGiftCreditInformationActivity_.this.onConfirmClick();
                }

            }
            );
        }
        if (view_date_button!= null) {
            view_date_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BuyGiftCreditInformationActivity_.this.onDateClick();
                }

            }
            );
        }
        // Called last, so the parent's setup code sees every view field and both click handlers
        // already in place.
        afterViewsInjection();
    }

    /**
     * Only keys that are present overwrite a field, and absent keys keep the field's current
     * value. An intent that carries only selectedGiftCount=3 sets that count and leaves
     * planPricingId and paymentMethod null.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PLAN_PRICING_ID_EXTRA)) {
                // The value comes back through getSerializable and is cast, so an extra stored as
                // null yields a null Integer, not a zero.
                planPricingId = ((Integer) extras_.getSerializable(PLAN_PRICING_ID_EXTRA));
            }
            if (extras_.containsKey(PAYMENT_METHOD_EXTRA)) {
                paymentMethod = ((PaymentMethod) extras_.getSerializable(PAYMENT_METHOD_EXTRA));
            }
            if (extras_.containsKey(SELECTED_GIFT_LABEL_EXTRA)) {
                selectedGiftLabel = extras_.getString(SELECTED_GIFT_LABEL_EXTRA);
            }
            if (extras_.containsKey(SELECTED_GIFT_COUNT_EXTRA)) {
                // Read with getInt to match the primitive int that selectedGiftCount(int) stores.
                selectedGiftCount = extras_.getInt(SELECTED_GIFT_COUNT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras makes the fields follow the new intent, but keys missing from that
        // intent leave the old values in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9876 reaches onResult; every other code goes only to the superclass.
        switch (requestCode) {
            case  9876 :
                onResult(resultCode);
                break;
        }
    }

    @Override
    void showProgress() {
        // Posts the parent's showProgress to the UI thread with zero delay, so code running on a
        // background thread can call this method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BuyGiftCreditInformationActivity_.super.showProgress();
            }

        }
        , 0);
    }

    @Override
    void showError(final String message) {
        // message is final so that the Runnable can capture it for the call made later on the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BuyGiftCreditInformationActivity_.super.showError(message);
            }

        }
        , 0);
    }

    @Subscribe
    public void onConnectionChanged(final ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    public static class IntentBuilder_
      extends ActivityIntentBuilder<BuyGiftCreditInformationActivity_ .IntentBuilder_>
    {

        /**
         * Each constructor sets at most one of these two fragment fields, and startForResult uses
         * that to pick who launches the activity.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BuyGiftCreditInformationActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the intent's context, so the fragment must
            // already be attached when the builder is created.
            super(fragment.getActivity(), BuyGiftCreditInformationActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BuyGiftCreditInformationActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launcher is chosen in this order: support fragment, then platform fragment, then
            // an Activity context. The result returns to whichever of these launched it.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain non-Activity context can only call startActivity, so requestCode
                        // is dropped and no result is delivered.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Uses PLAN_PRICING_ID_EXTRA, the same key injectExtras_ reads, so the value ends up in
         * planPricingId on the started screen.
         */
        public BuyGiftCreditInformationActivity_ .IntentBuilder_ planPricingId(Integer planPricingId) {
            return super.extra(PLAN_PRICING_ID_EXTRA, planPricingId);
        }

        public BuyGiftCreditInformationActivity_ .IntentBuilder_ paymentMethod(PaymentMethod paymentMethod) {
            return super.extra(PAYMENT_METHOD_EXTRA, paymentMethod);
        }

        public BuyGiftCreditInformationActivity_ .IntentBuilder_ selectedGiftLabel(String selectedGiftLabel) {
            return super.extra(SELECTED_GIFT_LABEL_EXTRA, selectedGiftLabel);
        }

        /**
         * Stored as a primitive int, which matches the getInt read in injectExtras_.
         */
        public BuyGiftCreditInformationActivity_ .IntentBuilder_ selectedGiftCount(int selectedGiftCount) {
            return super.extra(SELECTED_GIFT_COUNT_EXTRA, selectedGiftCount);
        }

    }

}
