/*
 * Subclass of PlansActivity that supplies its string resources, shared services, views, click
 * handlers, intent extras and threading before the base class logic runs. onCreate installs this
 * activity's OnViewChangedNotifier while init_ loads resources and services and reads extras. The
 * later setContentView fires onViewChanged, which binds view fields, attaches listeners and then
 * calls afterViewsInjection. UI-facing overrides are queued to the main thread, while loadPlans
 * and purchasePlan run on a background executor. IntentBuilder_ writes the three boolean extras
 * that injectExtras_ reads back under the same keys.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.BillingController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.controller.model.Plan;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.otto.events.PaymentMethodSavedEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlansActivity_
    extends PlansActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys are shared by IntentBuilder_, which writes them, and injectExtras_, which reads
     * them, so renaming one string breaks the round trip.
     */
    public final static String UPDATE_PLAN_EXTRA = "updatePlan";
    public final static String ASK_FOR_PAYMENT_METHOD_IF_NOT_AVAILABLE_EXTRA = "askForPaymentMethodIfNotAvailable";
    public final static String FROM_JOIN_NOW_EXTRA = "fromJoinNow";
    /**
     * Holds the listeners registered during init_ and notifies them each time a content view is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs the BeanHolder methods, keyed by class, so putting a second bean of the same class
     * replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_ so that registerOnViewChangedListener(this) lands in this
        // activity's notifier. The previous notifier is restored afterwards so that later
        // registrations are not routed here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View fields and click listeners are bound only once this call fires onViewChanged, so
        // they are not yet set while super.onCreate runs.
        setContentView(R.layout.activity_plans);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs inside onCreate's notifier swap, which the listener registration below depends on.
     * Extras are injected last, from whatever getIntent() returns at that point.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        youNeedToChooseAPlan = resources_.getString(R.string.need_choose_plan);
        providePaymentMethod = resources_.getString(R.string.provide_payment_method);
        updatingPlanInformation = resources_.getString(R.string.updating_plan_information);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        basicDesc = resources_.getString(R.string.basic_desc);
        plusDesc = resources_.getString(R.string.plus_desc);
        premiumDesc = resources_.getString(R.string.premium_desc);
        monthly = resources_.getString(R.string.monthly);
        annually = resources_.getString(R.string.annually);
        // Services are fetched as instances from their factory classes, and the getInstance_ calls
        // receive this activity as context.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        billingController = BillingController_.getInstance_(this);
        subscriptionController = SubscriptionController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Each of the three setContentView overloads notifies after calling super, so fields are
     * re-bound to the new layout. Any id absent from that layout leaves its field null.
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

    public static PlansActivity_.IntentBuilder_ intent(Context context) {
        return new PlansActivity_.IntentBuilder_(context);
    }

    public static PlansActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PlansActivity_.IntentBuilder_(fragment);
    }

    public static PlansActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PlansActivity_.IntentBuilder_(fragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T extends Object >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T extends Object >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null when the id is absent. Fields are assigned either way, but
        // the listeners below are attached only to non-null views.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        continueBtn = ((Button) hasViews.internalFindViewById(R.id.continueBtn));
        textMonth = ((TextView) hasViews.internalFindViewById(R.id.text_month));
        textYear = ((TextView) hasViews.internalFindViewById(R.id.text_year));
        lineMonth = hasViews.internalFindViewById(R.id.line_month);
        lineYear = hasViews.internalFindViewById(R.id.line_year);
        addPaymentMethod = ((TextView) hasViews.internalFindViewById(R.id.add_payment_method));
        content = ((LinearLayout) hasViews.internalFindViewById(R.id.content));
        planBox1 = ((LinearLayout) hasViews.internalFindViewById(R.id.plan_box_1));
        planName1 = ((TextView) hasViews.internalFindViewById(R.id.plan_name_1));
        price1 = ((TextView) hasViews.internalFindViewById(R.id.price_1));
        description1 = ((TextView) hasViews.internalFindViewById(R.id.description_1));
        planName2 = ((TextView) hasViews.internalFindViewById(R.id.plan_name_2));
        price2 = ((TextView) hasViews.internalFindViewById(R.id.price_2));
        description2 = ((TextView) hasViews.internalFindViewById(R.id.description_2));
        planName3 = ((TextView) hasViews.internalFindViewById(R.id.plan_name_3));
        price3 = ((TextView) hasViews.internalFindViewById(R.id.price_3));
        description3 = ((TextView) hasViews.internalFindViewById(R.id.description_3));
        planBox2 = ((LinearLayout) hasViews.internalFindViewById(R.id.plan_box_2));
        planBox3 = ((LinearLayout) hasViews.internalFindViewById(R.id.plan_box_3));
        // The month and year views are needed only to attach click listeners, so they stay local.
        View view_month = hasViews.internalFindViewById(R.id.month);
        View view_year = hasViews.internalFindViewById(R.id.year);
        if (planBox1 != null) {
            planBox1 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    com.solritra.view.activity.PlansActivity_.this.onClickPlanBox1();
                }

            }
            );
        }
        if (planBox2 != null) {
            planBox2 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    com.solritra.view.activity.PlansActivity_.this.onClickPlanBox2();
                }

            }
            );
        }
        if (planBox3 != null) {
            planBox3 .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    com.solritra.view.activity.PlansActivity_.this.onClickPlanBox3();
                }

            }
            );
        }
        if (addPaymentMethod != null) {
            addPaymentMethod.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    com.solritra.view.activity.PlansActivity_.this.onAddPaymentMethodClicked();
                }

            }
            );
        }
        if (continueBtn != null) {
            continueBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    com.solritra.view.activity.PlansActivity_.this.onContinueClicked();
                }

            }
            );
        }
        if (view_month!= null) {
            view_month.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    com.solritra.view.activity.PlansActivity_.this.onClickMonth();
                }

            }
            );
        }
        if (view_year != null) {
            view_year.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    com.solritra.view.activity.PlansActivity_.this.onClickYear();
                }

            }
            );
        }
        // Called only after every field and listener above is in place, so base-class setup that
        // touches views can rely on them.
        afterViewsInjection();
    }

    /**
     * Only keys present in the bundle overwrite a field. A missing key, or a null bundle, leaves
     * the field at its current value, including a value set by an earlier intent when this runs
     * again from setIntent.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(UPDATE_PLAN_EXTRA)) {
                updatePlan = (extras_.getBoolean(UPDATE_PLAN_EXTRA));
            }
            if (extras_.containsKey(ASK_FOR_PAYMENT_METHOD_IF_NOT_AVAILABLE_EXTRA)) {
                askForPaymentMethodIfNotAvailable = (extras_.getBoolean(ASK_FOR_PAYMENT_METHOD_IF_NOT_AVAILABLE_EXTRA));
            }
            if (extras_.containsKey(FROM_JOIN_NOW_EXTRA)) {
                fromJoinNow = (extras_.getBoolean(FROM_JOIN_NOW_EXTRA));
            }
        }
    }

    /**
     * Replacing the intent re-runs extras injection, so the flags follow the new intent.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void updateUi(final List<Plan> plans, final boolean monthly) {
        // This override and the next three queue the base implementation to the main thread
        // through UiThreadExecutor, with an empty id and zero delay. Background work such as
        // loadPlans or purchasePlan can therefore call them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PlansActivity_.super.updateUi(plans, monthly);
            }

        }
        , 0L);
    }

    @Override
    void sendEvent(final Object event) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PlansActivity_.super.sendEvent(event);
            }

        }
        , 0L);
    }

    @Override
    void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PlansActivity_.super.showProgress();
            }

        }
        , 0L);
    }

    @Override
    void showError(final String error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PlansActivity_.super.showError(error);
            }

        }
        , 0L);
    }

    @Override
    void loadPlans() {
        // The base loadPlans runs on a BackgroundExecutor task with an empty id, no delay and an
        // empty serial. Any Throwable is passed to the default uncaught exception handler, so a
        // failure there is reported rather than lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PlansActivity_.super.loadPlans();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void purchasePlan() {
        // The same background wrapping as loadPlans applies to the base purchasePlan, including
        // the routing of any Throwable to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PlansActivity_.super.purchasePlan();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Subscribe
    @Override
    public void onConnectionChanged(ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    @Subscribe
    @Override
    public void onPaymentMethodSaved(PaymentMethodSavedEvent event) {
        super.onPaymentMethodSaved(event);
    }

    /**
     * Fluent builder for the intent that opens this activity. Extra setters chain through
     * ActivityIntentBuilder.extra, and the stored fragment decides who receives the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PlansActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PlansActivity_.class);
        }

        /**
         * For either fragment type, the fragment's activity serves as the intent context, and the
         * fragment is kept so the result returns to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PlansActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PlansActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The result target is chosen in this order: support fragment, then framework fragment,
         * then an Activity context through ActivityCompat. A plain Context cannot receive results,
         * so it uses startActivity and requestCode is dropped.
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
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores a boolean under the key that injectExtras_ reads, and returns this
         * builder for chaining.
         */
        public PlansActivity_.IntentBuilder_ updatePlan(boolean updatePlan) {
            return super.extra(UPDATE_PLAN_EXTRA, updatePlan);
        }

        public PlansActivity_.IntentBuilder_ askForPaymentMethodIfNotAvailable(boolean askForPaymentMethodIfNotAvailable) {
            return super.extra(ASK_FOR_PAYMENT_METHOD_IF_NOT_AVAILABLE_EXTRA, askForPaymentMethodIfNotAvailable);
        }

        public PlansActivity_.IntentBuilder_ fromJoinNow(boolean fromJoinNow) {
            return super.extra(FROM_JOIN_NOW_EXTRA, fromJoinNow);
        }

    }

}
