/*
 * Subclass of GiftCreditRedeemActivity that connects it to the AndroidAnnotations runtime: it
 * fills in resource strings, helper instances and intent extras, binds views and click handlers,
 * and moves selected methods onto other threads. Creation runs init_ before super.onCreate, then
 * setContentView, whose notifier callback onViewChanged binds the views and finally calls
 * afterViewsInjection. Methods that update the screen are posted to the main thread through
 * UiThreadExecutor, while gift lookup and redemption run as BackgroundExecutor tasks; each one
 * delegates to the superclass body. IntentBuilder_ writes the same two extra keys that
 * injectExtras_ reads back.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.GiftController_;
import com.solritra.controller.response.GetGiftDetailsResponse;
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

public final class GiftCreditRedeemActivity_
    extends GiftCreditRedeemActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them,
     * so changing a value here changes both sides together.
     */
    public final static String GIFT_TOKEN_EXTRA = "giftToken";
    public final static String SHOW_SIGN_IN_SIGN_UP_EXTRA = "showSignInSignUp";
    /**
     * Per-activity notifier that every setContentView overload fires; it calls onViewChanged on
     * each listener registered while it was installed as the current notifier in onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean registry behind BeanHolder; it starts empty, and getBean returns null for any class
     * never passed to putBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this activity's notifier first makes the registerOnViewChangedListener call
        // inside init_ attach to this activity; the previous notifier is restored as soon as
        // super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields, helpers and extras are set before super.onCreate, so the superclass's onCreate
        // can already read them; views are not bound yet at this point.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout triggers notifyViewChanged, so views are bound and
        // afterViewsInjection runs only here, after super.onCreate has returned.
        setContentView(R.layout.activity_redeem_gift_credit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view whose type differs from the target field fails with
        // ClassCastException at the assignment in onViewChanged, and an unknown id yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        unexpectedError = resources_.getString(R.string.unexpected_error_try_again);
        sentYouGiftCredit = resources_.getString(R.string.x_sent_you_gift);
        // Each helper comes from its own accessor, and all but solriTra receive this activity as
        // context.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        giftController = GiftController_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each content change means that replacing the content at any time rebinds
        // every view field and reruns afterViewsInjection.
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
     * Fluent entry point: intent(context).giftToken(t).showSignInSignUp(true) produces an intent
     * carrying both extras.
     */
    public static GiftCreditRedeemActivity_ .IntentBuilder_ intent(Context context) {
        return new GiftCreditRedeemActivity_ .IntentBuilder_(context);
    }

    public static GiftCreditRedeemActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GiftCreditRedeemActivity_ .IntentBuilder_(fragment);
    }

    public static GiftCreditRedeemActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new GiftCreditRedeemActivity_ .IntentBuilder_(supportFragment);
    }

    public<T >
    T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public<T >
    void putBean(Class<T> beanClass, T bean) {
        // A second put for the same class replaces the earlier bean.
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the current layout leave the matching field null rather than failing.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        receivedGiftLabel = ((TextView) hasViews.internalFindViewById(R.id.received_gift_label));
        senderDetails = ((TextView) hasViews.internalFindViewById(R.id.sender_details));
        message = ((TextView) hasViews.internalFindViewById(R.id.message));
        accept = ((Button) hasViews.internalFindViewById(R.id.accept));
        signUp = ((Button) hasViews.internalFindViewById(R.id.sign_up));
        signIn = ((Button) hasViews.internalFindViewById(R.id.sign_in));
        mainContainer = hasViews.internalFindViewById(R.id.main_container);
        loadingSpinner = ((ProgressBar) hasViews.internalFindViewById(R.id.loading_spinner));
        // The listener is attached only when the button exists, so a layout without it simply has
        // no handler.
        if (accept!= null) {
            accept.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GiftCreditRedeemActivity_.this.onAcceptClick();
                }
            }
            );
        }
        if (signIn!= null) {
            signIn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GiftCreditRedeemActivity_.this.onSignInClick();
                }
            }
            );
        }
        if (signUp!= null) {
            signUp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GiftCreditRedeemActivity_.this.onSignUpClick();
                }
            }
            );
        }
        // Runs after every field above is assigned, so the superclass hook can use all views.
        afterViewsInjection();
    }

    private void injectExtras_() {
        // Fields keep their current values when the intent has no extras or lacks a key; for
        // example, an intent carrying only giftToken leaves showSignInSignUp unchanged.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(GIFT_TOKEN_EXTRA)) {
                giftToken = extras_.getString(GIFT_TOKEN_EXTRA);
            }
            if (extras_.containsKey(SHOW_SIGN_IN_SIGN_UP_EXTRA)) {
                showSignInSignUp = extras_.getBoolean(SHOW_SIGN_IN_SIGN_UP_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads the extras so both fields follow the new intent; the views
        // are not rebound.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void updateUI(final GetGiftDetailsResponse response) {
        // The superclass body is posted to the main thread with zero delay, so background tasks
        // can call this, and the call returns before the screen changes.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GiftCreditRedeemActivity_.super.updateUI(response);
            }
        }
        , 0);
    }

    @Override
    public void dismissProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GiftCreditRedeemActivity_.super.dismissProgress();
            }
        }
        , 0);
    }

    @Override
    public void showError(final String error, final boolean addQuit) {
        // error and addQuit are captured as finals and passed on unchanged when the posted task
        // runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GiftCreditRedeemActivity_.super.showError(error, addQuit);
            }
        }
        , 0);
    }

    @Override
    void getGiftDetails() {
        // Runs the superclass lookup off the main thread as a task with id get_gift_details and no
        // delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("get_gift_details", 0, "") {


            @Override
            public void execute() {
                try {
                    GiftCreditRedeemActivity_.super.getGiftDetails();
                } catch (Throwable e) {
                    // Throwables are passed to the default uncaught-exception handler instead of
                    // being lost inside the executor's thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    @Override
    void redeemGiftCode() {
        // Uses the same background pattern as getGiftDetails, under task id redeem_gift_code.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("redeem_gift_code", 0, "") {


            @Override
            public void execute() {
                try {
                    GiftCreditRedeemActivity_.super.redeemGiftCode();
                } catch (Throwable e) {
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
     * Fluent builder for this activity's intent; its constructors record who launched it so
     * startForResult can send the result back to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GiftCreditRedeemActivity_ .IntentBuilder_>
    {

        /**
         * At most one of these is set, by the matching constructor; when both are null, the launch
         * comes from a plain Context.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GiftCreditRedeemActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's host activity becomes the context, and the fragment itself is kept so
            // that results return to it.
            super(fragment.getActivity(), GiftCreditRedeemActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), GiftCreditRedeemActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Dispatch order is support fragment, then framework fragment, then an Activity
            // context; any other Context starts the activity without a result, so requestCode is
            // dropped.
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

        public GiftCreditRedeemActivity_ .IntentBuilder_ giftToken(String giftToken) {
            // Stores the token under GIFT_TOKEN_EXTRA, the key injectExtras_ reads back.
            return super.extra(GIFT_TOKEN_EXTRA, giftToken);
        }

        public GiftCreditRedeemActivity_ .IntentBuilder_ showSignInSignUp(boolean showSignInSignUp) {
            return super.extra(SHOW_SIGN_IN_SIGN_UP_EXTRA, showSignInSignUp);
        }

    }

}
