/*
 * Adds view binding, bean lookup, intent-extra injection and a typed intent builder on top of the
 * gift credit review screen. onCreate swaps in this activity's view-change notifier, and then runs
 * init_, which loads the string resources, gets the shared singletons and reads the extras. After
 * the superclass onCreate it restores the old notifier and sets the layout. Setting the layout
 * calls onViewChanged, which binds the views and the confirm button and then calls
 * afterViewsInjection. purchaseGiftCredit runs on a background thread, and showProgress and
 * showError run on the UI thread, so the superclass logic can call them from either.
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
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.squareup.otto.Subscribe;

import java.util.Date;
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

public final class BuyGiftCreditReviewMessageActivity_
    extends BuyGiftCreditReviewMessageActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_. A key that is renamed on only one
     * side no longer reaches its field.
     */
    public final static String GIFTEE_EMAIL_EXTRA = "gifteeEmail";
    public final static String GIFTEE_NAME_EXTRA = "gifteeName";
    public final static String FROM_EXTRA = "from";
    public final static String MESSAGE_STR_EXTRA = "messageStr";
    public final static String SEND_DATE_EXTRA = "sendDate";
    public final static String PLAN_PRICING_ID_EXTRA = "planPricingId";
    public final static String PAYMENT_METHOD_EXTRA = "paymentMethod";
    public final static String SELECTED_GIFT_LABEL_EXTRA = "selectedGiftLabel";
    public final static String SELECTED_GIFT_COUNT_EXTRA = "selectedGiftCount";
    /**
     * Per-instance notifier that receives onViewChanged once any setContentView overload has run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class for the BeanHolder contract. The map starts empty, and nothing in this
     * class fills it.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that registerOnViewChangedListener(this)
        // attaches to this instance's notifier. Without the swap it would attach to whichever
        // notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so that registrations made later elsewhere are not routed
        // to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means the resources, singletons and extras are ready before
        // onViewChanged triggers afterViewsInjection.
        setContentView(R.layout.activity_buy_gift_credit_review_message);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look up views through the HasViews interface rather than through the
        // activity directly.
        return findViewById(id);
    }

    /**
     * Runs before super.onCreate, so the superclass sees the strings, singletons and extras
     * already assigned.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        sentYouGiftCredit = resources_.getString(R.string.x_sent_you_gift);
        purchasingGiftCredit = resources_.getString(R.string.purchasing_gift_credit);
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        billingController = BillingController_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        // Extras are read last in init_, after every singleton has been assigned.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload ends by notifying, so the views are rebound whichever
        // overload sets the layout.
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
     * Entry point for callers: chain the extra setters on the returned builder, then start the
     * activity.
     */
    public static BuyGiftCreditReviewMessageActivity_ .IntentBuilder_ intent(Context context) {
        return new BuyGiftCreditReviewMessageActivity_ .IntentBuilder_(context);
    }

    /**
     * Takes the platform android.app.Fragment despite the parameter name, so the builder can start
     * the activity from that fragment.
     */
    public static BuyGiftCreditReviewMessageActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new BuyGiftCreditReviewMessageActivity_ .IntentBuilder_(supportFragment);
    }

    public static BuyGiftCreditReviewMessageActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new BuyGiftCreditReviewMessageActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public<T >
    T getBean(Class<T> beanClass) {
        // Unchecked cast of the map value. It returns null when no bean is stored for the class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >
    void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view id missing from the layout leaves its field null, because the casts do not check
        // for that case.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        receivedGiftLabel = ((TextView) hasViews.internalFindViewById(R.id.received_gift_label));
        senderDetails = ((TextView) hasViews.internalFindViewById(R.id.sender_details));
        message = ((TextView) hasViews.internalFindViewById(R.id.message));
        View view_confirm = hasViews.internalFindViewById(R.id.confirm);
        // The click handler is attached only if the layout has a view with the confirm id.
        if (view_confirm!= null) {
            view_confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BuyGiftCreditReviewMessageActivity_.this.onConfirmClick();
                }

            }
            );
        }
        // Runs after every view field is assigned, so afterViewsInjection can use them.
        afterViewsInjection();
    }

    /**
     * Each field changes only when its key is present, so a field keeps its earlier value for any
     * key the intent lacks.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(GIFTEE_EMAIL_EXTRA)) {
                gifteeEmail = extras_.getString("gifteeEmail");
            }
            if (extras_.containsKey(GIFTEE_NAME_EXTRA)) {
                gifteeName = extras_.getString("gifteeName");
            }
            if (extras_.containsKey(FROM_EXTRA)) {
                from = extras_.getString("from");
            }
            if (extras_.containsKey(MESSAGE_STR_EXTRA)) {
                messageStr = extras_.getString("messageStr");
            }
            if (extras_.containsKey(SEND_DATE_EXTRA)) {
                // Date, Integer and PaymentMethod are read through getSerializable and cast.
                // IntentBuilder_ stores them as Serializable, which is why they are read that way.
                sendDate = ((Date) extras_.getSerializable("sendDate"));
            }
            if (extras_.containsKey(PLAN_PRICING_ID_EXTRA)) {
                planPricingId = ((Integer) extras_.getSerializable("planPricingId"));
            }
            if (extras_.containsKey(PAYMENT_METHOD_EXTRA)) {
                paymentMethod = ((PaymentMethod) extras_.getSerializable("paymentMethod"));
            }
            if (extras_.containsKey(SELECTED_GIFT_LABEL_EXTRA)) {
                selectedGiftLabel = extras_.getString("selectedGiftLabel");
            }
            if (extras_.containsKey(SELECTED_GIFT_COUNT_EXTRA)) {
                // getInt returns 0 if the value under this key is not an int.
                selectedGiftCount = extras_.getInt("selectedGiftCount");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so that an intent set later overrides the fields read in onCreate.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9876 is handed to onResult. Every request code still reaches the
        // superclass first.
        switch (requestCode) {
            case  9876 :
                onResult(resultCode);
                break;
        }
    }

    @Override
    void showProgress(final String message) {
        // Posts the superclass dialog call to the UI thread with no delay, because callers may be
        // on the background purchase thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BuyGiftCreditReviewMessageActivity_.super.showProgress(message);
            }

        }
        , 0);
    }

    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BuyGiftCreditReviewMessageActivity_.super.showError(message);
            }

        }
        , 0);
    }

    @Override
    public  void purchaseGiftCredit() {
        // Moves the superclass purchase onto a background task with no delay, so the network work
        // stays off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("purchase_gift_credit", 0, "") {


            @Override
            public void execute() {
                try {
                    BuyGiftCreditReviewMessageActivity_.super.purchaseGiftCredit();
                } catch (Throwable e) {
                    // Any throwable is passed to the thread's default uncaught exception handler,
                    // so a failure inside the task is not silently lost.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Annotated here so that the Otto bus delivers ConnectionChangedEvent to this class. The
     * handling itself stays in the superclass.
     */
    @Subscribe
    @Override
    public void onConnectionChanged(ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    /**
     * Fluent builder that fills the intent extras under the same keys that injectExtras_ reads.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BuyGiftCreditReviewMessageActivity_ .IntentBuilder_>
    {

        /**
         * Holds at most one fragment, set by the matching constructor. startForResult uses it to
         * pick how the activity is launched.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BuyGiftCreditReviewMessageActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context, so the fragment must be
            // attached when the builder is made.
            super(fragment.getActivity(), BuyGiftCreditReviewMessageActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BuyGiftCreditReviewMessageActivity_.class);
            fragmentSupport_ = fragment;
        }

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
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra and returns the builder for chaining.
         */
        public BuyGiftCreditReviewMessageActivity_ .IntentBuilder_ gifteeEmail(String gifteeEmail) {
            return super.extra("gifteeEmail", gifteeEmail);
        }

        public BuyGiftCreditReviewMessageActivity_ .IntentBuilder_ gifteeName(String gifteeName) {
            return super.extra("gifteeName", gifteeName);
        }

        public BuyGiftCreditReviewMessageActivity_ .IntentBuilder_ from(String from) {
            return super.extra("from", from);
        }

        public BuyGiftCreditReviewMessageActivity_ .IntentBuilder_ messageStr(String messageStr) {
            return super.extra("messageStr", messageStr);
        }

        public BuyGiftCreditReviewMessageActivity_ .IntentBuilder_ sendDate(Date sendDate) {
            // Cast to Serializable so that the extra is stored as Serializable, matching how
            // injectExtras_ reads it back.
            return super.extra("sendDate", ((java.io.Serializable) sendDate));
        }

        public BuyGiftCreditReviewMessageActivity_ .IntentBuilder_ planPricingId(Integer planPricingId) {
            return super.extra("planPricingId", ((java.io.Serializable) planPricingId));
        }

        public BuyGiftCreditReviewMessageActivity_ .IntentBuilder_ paymentMethod(PaymentMethod paymentMethod) {
            return super.extra("paymentMethod", paymentMethod);
        }

        public BuyGiftCreditReviewMessageActivity_ .IntentBuilder_ selectedGiftLabel(String selectedGiftLabel) {
            return super.extra("selectedGiftLabel", selectedGiftLabel);
        }

        /**
         * Stored as a primitive int, which is why injectExtras_ reads this key with getInt.
         */
        public BuyGiftCreditReviewMessageActivity_ .IntentBuilder_ selectedGiftCount(int selectedGiftCount) {
            return super.extra("selectedGiftCount", selectedGiftCount);
        }

    }

}
