/*
 * Subclass that this screen runs as: it fills the base class's strings, controllers and reporters,
 * reads the optional promotion extra, binds the views and then calls afterViewsInjection. onCreate
 * does that setup before the layout is set, and setting the layout triggers onViewChanged, which
 * ends by starting the plan load. loadPlans and purchaseBooster are moved onto a background
 * executor. updateUi, showProgress, showError and sendEvent are posted to the main thread, so the
 * base-class logic can call them from its background work. A nested builder creates intents that
 * carry the promotion and launch this screen.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.BillingController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.controller.model.Plan;
import com.solritra.controller.model.Promotion;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.squareup.otto.Subscribe;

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

public final class BuyExtraCreditActivity_ extends BuyExtraCreditActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by the builder's promotion method and injectExtras_.
     */
    public final static String PROMOTION_EXTRA = "promotion";
    /**
     * Per-instance notifier; view binding runs through it whenever a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's one while init_ runs, so the listener
        // registration inside init_ attaches here; the previous notifier is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so views are bound and the plan load starts at
        // the very end of onCreate.
        setContentView(R.layout.activity_buy_extra_credit);
    }

    @Override
    public<T extends View >T internalFindViewById(int id) {
        // Unchecked cast; a wrong view type shows up as a ClassCastException at the calling
        // assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Strings are loaded before any view exists so the formats are ready whenever updateUi
        // runs.
        memberPriceWithFormatStr = resources_.getString(R.string.member_price_with_format);
        memberPriceStr = resources_.getString(R.string.member_price);
        onlyPerCredit = resources_.getString(R.string.only_per_credit);
        purchasingExtraCredits = resources_.getString(R.string.purchasing_extra_credits);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        // Shared instances come from their singleton getters; billingController and
        // subscriptionController must be set before afterViewsInjection calls loadPlans.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        billingController = BillingController_.getInstance_(this);
        subscriptionController = SubscriptionController_.getInstance_(this);
        // Extras are read last, still before super.onCreate and the layout, so promotion is
        // already known when loadPlans checks it.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the super call, so lookups in onViewChanged
        // find views in the new content.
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
     * Entry points that build a launch intent from a context, a platform fragment or a support
     * fragment.
     */
    public static BuyExtraCreditActivity_.IntentBuilder_ intent(Context context) {
        return new BuyExtraCreditActivity_.IntentBuilder_(context);
    }

    public static BuyExtraCreditActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BuyExtraCreditActivity_.IntentBuilder_(fragment);
    }

    public static BuyExtraCreditActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new BuyExtraCreditActivity_.IntentBuilder_(fragment);
    }

    @Override
    public<T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // layout is a base-class field bound together with this screen's views; an id missing from
        // the layout leaves its field null.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        planContent = hasViews.internalFindViewById(R.id.plan_content);
        promoContent = hasViews.internalFindViewById(R.id.promo_content);
        priceContent = hasViews.internalFindViewById(R.id.price_content);
        credits = ((TextView) hasViews.internalFindViewById(R.id.credits));
        promoDiscount = ((TextView) hasViews.internalFindViewById(R.id.promo_discount));
        percentSignalText = ((TextView) hasViews.internalFindViewById(R.id.percent_signal_text));
        offText = ((TextView) hasViews.internalFindViewById(R.id.off_text));
        message = ((TextView) hasViews.internalFindViewById(R.id.message));
        extraText = ((TextView) hasViews.internalFindViewById(R.id.extra_text));
        promoExtraText = ((TextView) hasViews.internalFindViewById(R.id.promo_extra_text));
        creditsText = ((TextView) hasViews.internalFindViewById(R.id.credits_text));
        promoCreditsText = ((TextView) hasViews.internalFindViewById(R.id.promo_credits_text));
        limitedTimeText = ((TextView) hasViews.internalFindViewById(R.id.limited_time_text));
        memberPrice = ((TextView) hasViews.internalFindViewById(R.id.member_price));
        perCredit = ((TextView) hasViews.internalFindViewById(R.id.per_credit));
        confirm = ((Button) hasViews.internalFindViewById(R.id.confirm));
        // The click handler is only attached when the layout contains the confirm button.
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BuyExtraCreditActivity_.this.onConfirmClicked();
                }

            }
            );
        }
        // Called only after every field above is bound, since it styles these views and starts
        // loadPlans.
        afterViewsInjection();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Without extras or without the key, promotion keeps its previous value, which is null on
        // first creation.
        if (extras_!= null) {
            if (extras_.containsKey(PROMOTION_EXTRA)) {
                promotion = ((Promotion) extras_.getSerializable(PROMOTION_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replaced intent re-reads the promotion; plans are not reloaded here, so the display
        // keeps the last loaded result.
        injectExtras_();
    }

    @Override
    void updateUi(final Plan plan, final Promotion promotion) {
        // Posted to the main thread because loadPlans calls it from the background executor and it
        // changes views.
        UiThreadExecutor.runTask("", new Runnable(){



            @Override
            public void run() {
                BuyExtraCreditActivity_.super.updateUi(plan,promotion);
            }

        }
        , 0);
    }

    @Override
    void sendEvent(final Object event) {
        // Posted to the main thread so bus subscribers receive the event there rather than on the
        // purchase thread.
        UiThreadExecutor.runTask("", new Runnable() {



            @Override
            public void run() {
                BuyExtraCreditActivity_.super.sendEvent(event);
            }
        }, 0L);
    }

    @Override
    void showProgress() {
        // The dialog is built and shown on the main thread even though purchaseBooster calls this
        // from the background.
        UiThreadExecutor.runTask("", new Runnable() {



            @Override
            public void run() {
                BuyExtraCreditActivity_.super.showProgress();
            }
        }, 0L);
    }

    @Override
    void showError(final String error) {
        // Posted to the main thread because both background methods report their failures through
        // it.
        UiThreadExecutor.runTask("", new Runnable() {



            @Override
            public void run() {
                BuyExtraCreditActivity_.super.showError(error);
            }
        }, 0L);
    }

    @Override
    void purchaseBooster() {
        // The purchase and its follow-up lookups run off the main thread; any throwable is passed
        // to the default uncaught exception handler instead of being dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BuyExtraCreditActivity_.super.purchaseBooster();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadPlans() {
        // Plan and promotion lookups run on the background executor, with the same throwable
        // handling as purchaseBooster.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BuyExtraCreditActivity_.super.loadPlans();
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
     * Builds the launch intent; the fragment or context it was created from decides how the
     * activity is started.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BuyExtraCreditActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BuyExtraCreditActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BuyExtraCreditActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BuyExtraCreditActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is preferred, then a platform fragment, then an Activity context;
            // a plain context can only start the activity, so no result comes back.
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

        public BuyExtraCreditActivity_.IntentBuilder_ promotion(Promotion promotion) {
            // Stores the promotion as an extra under PROMOTION_EXTRA, which injectExtras_ reads
            // back as a Serializable.
            return ((BuyExtraCreditActivity_.IntentBuilder_) super.extra(PROMOTION_EXTRA, promotion));
        }

    }

}
