/*
 * Subclass that resolves string resources and singleton collaborators, binds the layout's views
 * and click handlers, and sends the parent's calls to the right threads. Creation runs init_, then
 * the parent onCreate, then setContentView, whose notifier callback fills the view fields and only
 * then calls afterViewsInjection. Loading and buying go through AndroidAnnotations' background
 * executor, while every method that touches views or the bus is posted to the main thread. A
 * nested builder makes the launch intent from a context or from either kind of fragment.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.BillingController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.controller.model.Plan;
import com.solritra.controller.response.GetSavedPaymentDetailsResponse;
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

public final class TrialWithPaymentInfoActivity_
    extends TrialWithPaymentInfoActivity
    implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Gathers view-change listeners for this activity; setContentView triggers it so that
   * onViewChanged can bind the views.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Holds beans keyed by their class for the BeanHolder interface.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This activity's notifier is swapped in while init_ and the parent onCreate run, so listeners
    // registered then attach here; the previous one is restored afterwards.
    OnViewChangedNotifier previousNotifier =
        OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Strings and collaborators are resolved before the parent onCreate, so they are already set
    // when the parent and the view binding run.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout last fires the notifier, which calls onViewChanged and then
    // afterViewsInjection once the fields are ready.
    setContentView(R.layout.activity_trial_with_payment_info);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast; a wrong target type only fails where the caller assigns the result.
    return ((T) findViewById(id));
  }

  private void init_(Bundle savedInstanceState) {
    Resources resources_ = getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    creditsPerMonth = resources_.getString(R.string.credits_per_month);
    updatingPlanInformation = resources_.getString(R.string.updating_plan_information);
    unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
    unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
    mustAcceptTermsOfUse = resources_.getString(R.string.must_accept_terms_of_use);
    payPal = resources_.getString(R.string.paypal);
    alreadyHaveTrial = resources_.getString(R.string.already_have_trial);
    // The main application object comes from a static instance, while the other collaborators are
    // built or looked up with this activity as context.
    solriTra = solriTra_.getInstance();
    libraryTask = LibraryTask_.getInstance_(this);
    bus = OttoBus_.getInstance_(this);
    localyticsReporter = LocalyticsReporter_.getInstance_(this);
    googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
    googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
    billingController = BillingController_.getInstance_(this);
    subscriptionController = SubscriptionController_.getInstance_(this);
    libraryDAO = LibraryDAO_.getInstance_(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each overload notifies after the parent sets the content, so the views are bound whichever
    // way the content is set.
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
   * Static factories for the launch builder: one for any context, one for each kind of fragment.
   */
  public static TrialWithPaymentInfoActivity_.IntentBuilder_ intent(Context context) {
    return new TrialWithPaymentInfoActivity_.IntentBuilder_(context);
  }

  public static TrialWithPaymentInfoActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new TrialWithPaymentInfoActivity_.IntentBuilder_(fragment);
  }

  public static TrialWithPaymentInfoActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new TrialWithPaymentInfoActivity_.IntentBuilder_(fragment);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getBean(Class<T> clazz) {
    // Returns null when no bean was stored for the class, because HashMap.get does.
    return (T) beans_.get(clazz);
  }

  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Fills the bottom sheet and toolbar fields of the parent class as well as this screen's own
    // views.
    layout = (BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet);
    toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
    trialDetails = (TextView) hasViews.internalFindViewById(R.id.trial_details);
    savedPaymentDetails = (TextView) hasViews.internalFindViewById(R.id.saved_payment_details);
    changePaymentDetails = (TextView) hasViews.internalFindViewById(R.id.change_payment_details);
    planName = (TextView) hasViews.internalFindViewById(R.id.plan_name);
    price = (TextView) hasViews.internalFindViewById(R.id.price);
    credits = (TextView) hasViews.internalFindViewById(R.id.credits);
    title = (TextView) hasViews.internalFindViewById(R.id.title);
    trialDetailsLabel = (TextView) hasViews.internalFindViewById(R.id.trial_details_label);
    freeCreditLabel = (TextView) hasViews.internalFindViewById(R.id.free_credit_label);
    changeOrCancel = (TextView) hasViews.internalFindViewById(R.id.change_or_cancel);
    termsConditions = (TextView) hasViews.internalFindViewById(R.id.terms_conditions);
    checkboxTermsAndConditions = (ImageButton) hasViews.internalFindViewById(R.id.terms_conditions_checkbox);
    paymentInfo = (TextView) hasViews.internalFindViewById(R.id.payment_info);
    paymentIcon = (ImageView) hasViews.internalFindViewById(R.id.payment_icon);
    complete = (Button) hasViews.internalFindViewById(R.id.complete);
    emusicLtdLabel = (TextView) hasViews.internalFindViewById(R.id.emusic_ltd_label);
    emusicAddressLabel = (TextView) hasViews.internalFindViewById(R.id.emusic_address_label);
    ukCheckoutLabels = (View) hasViews.internalFindViewById(R.id.uk_checkout_labels);
    {
      // The plans view is only clicked, so it is kept in a local rather than a field.
      View view = hasViews.internalFindViewById(R.id.plans);
      // Each listener is attached only if the layout has that view, so a missing view means that
      // action is silently off.
      if (termsConditions!= null) {
        termsConditions.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            TrialWithPaymentInfoActivity_.this.onTermsClicked();
          }
        });
      }
      if (checkboxTermsAndConditions!= null) {
        checkboxTermsAndConditions.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            TrialWithPaymentInfoActivity_.this.onTermsChecked();
          }
        });
      }
      if (complete!= null) {
        complete.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            TrialWithPaymentInfoActivity_.this.onCompleteClicked();
          }
        });
      }
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            TrialWithPaymentInfoActivity_.this.onPlansClicked();
          }
        });
      }
    }
    // Runs last so that fonts, the toolbar and the loads see every field already bound.
    afterViewsInjection();
  }

  @Override
  void updatePaymentInfo(final GetSavedPaymentDetailsResponse getSavedPaymentDetailsResponse) {
    // Every view-touching method is handed to the main thread with no delay, since the loads and
    // the purchase that call them run in the background.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        TrialWithPaymentInfoActivity_.super.updatePaymentInfo(getSavedPaymentDetailsResponse);
      }
    }
    , 0L);
  }

  @Override
  void updateUi(final Plan plan) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        TrialWithPaymentInfoActivity_.super.updateUi(plan);
      }
    }
    , 0L);
  }

  @Override
  void sendEvent(final Object event) {
    // Bus events are posted from the main thread as well, even when updatePlan sends them from the
    // background.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        TrialWithPaymentInfoActivity_.super.sendEvent(event);
      }
    }
    , 0L);
  }

  @Override
  void showProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        TrialWithPaymentInfoActivity_.super.showProgress();
      }
    }
    , 0L);
  }

  @Override
  void showError(final String message) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        TrialWithPaymentInfoActivity_.super.showError(message);
      }
    }
    , 0L);
  }

  @Override
  void loadSavedPaymentDetails() {
    // Runs the saved-payment lookup off the main thread; its result reaches the views through the
    // main-thread updatePaymentInfo.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          TrialWithPaymentInfoActivity_.super.loadSavedPaymentDetails();
        } catch (Throwable e) {
          // Any throwable is passed to the default uncaught-exception handler, so a failed load is
          // handled the same way as a crash on any thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  void loadPlans() {
    // Runs the plan lookup off the main thread; the chosen plan is shown through the main-thread
    // updateUi.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          TrialWithPaymentInfoActivity_.super.loadPlans();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Override
  void updatePlan() {
    // Runs the purchase, the user save and the preference write off the main thread, after
    // showProgress has been queued on it.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          TrialWithPaymentInfoActivity_.super.updatePlan();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Subscribe
  @Override
  public void onConnectionChanged(ConnectionChangedEvent connectionChangedEvent) {
    super.onConnectionChanged(connectionChangedEvent);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<TrialWithPaymentInfoActivity_.IntentBuilder_> {

    /**
     * At most one of the two fragment fields is set, by the matching constructor; both stay null
     * when built from a plain context.
     */
    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, TrialWithPaymentInfoActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's host activity serves as the intent's context, while the fragment is kept so
      // the result is delivered to it.
      super(fragment.getActivity(), TrialWithPaymentInfoActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), TrialWithPaymentInfoActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // The starter is chosen in order: support fragment, then platform fragment, then an Activity
      // context; each gets the result with the given request code.
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
          } else {
            // A context that is not an Activity cannot receive results, so the screen is started
            // without a request code.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // Wraps the context so the caller can chain follow-up calls after the launch.
      return new PostActivityStarter(context);
    }
  }
}
