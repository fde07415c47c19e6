/*
 * Adds dependency wiring, view binding and thread handling around the SettingsFragment logic. In
 * onCreate it registers itself with a view-change notifier, loads its string resources, reads the
 * isExtraCreditsAction argument and fetches shared controller and helper instances, then calls
 * afterInjection. Once the view exists, onViewCreated fires onViewChanged, which looks up every
 * widget, attaches click handlers and then calls afterViewsInjection. Methods that touch views are
 * re-posted to the main thread through UiThreadExecutor, while loading and sign-out run on
 * BackgroundExecutor. onDestroyView drops every view reference, and FragmentBuilder_ creates
 * instances with their argument bundle.
 */
package com.solritra.view.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.BillingController_;
import com.solritra.controller.CreditController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.controller.model.Subscription;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.otto.events.SignOutEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.User;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.LocalyticsReporter_;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsFragment_
    extends SettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle key used by both the builder's isExtraCreditsAction setter and
     * injectFragmentArguments_, so the writer and the reader must agree on this exact string.
     */
    public final static String IS_EXTRA_CREDITS_ACTION_ARG = "isExtraCreditsAction";
    /**
     * Root view returned from onCreateView and searched by internalFindViewById; it is null before
     * onCreateView and again after onDestroyView.
     */
    private View contentView_;
    /**
     * Per-fragment notifier: init_ registers this fragment as its listener, and onViewCreated
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder, with one entry per class; a later putBean for the same class
     * replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in so that registerOnViewChangedListener inside init_
        // attaches to this fragment's own notifier. The previous notifier is restored after
        // super.onCreate, so registrations made elsewhere are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so parent code in onCreate can already use the
        // strings, the arguments and the controllers.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when no view exists yet, so every lookup in
        // onViewChanged yields null and the guarded listener setup is skipped.
        return ((contentView_) == null)?null:((T)(contentView_ .findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout supplied by the parent wins; only when it returns null is fragment_settings
        // inflated. It is inflated without attaching, because the fragment manager adds the view
        // to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing each widget reference lets the destroyed view hierarchy be released while the
        // fragment lives on; onViewChanged binds them again when a new view is created.
        contentView_ = null;
        scrollView = null;
        profileImage = null;
        name = null;
        plan = null;
        credits = null;
        giftCredits = null;
        getCreditBoosterButton = null;
        networkPlaybackLabel = null;
        allowStreamingLabel = null;
        downloadOnlyWifiLabel = null;
        uploadOnlyWifiLabel = null;
        forwardBackLabel = null;
        accountLabel = null;
        planRenewalDateLabel = null;
        connectedDevicesLabel = null;
        helpSupportLabel = null;
        faqLabel = null;
        emailLabel = null;
        contactCustomerSupportLabel = null;
        legalLabel = null;
        termsConditionsLabel = null;
        privacyPolicyLabel = null;
        signOut = null;
        version = null;
        devices = null;
        faq = null;
        termsConditions = null;
        privacyPolicy = null;
        forwardBack = null;
        allowStreaming = null;
        downloadOnlyWiFi = null;
        uploadOnlyWiFi = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Relies on getActivity() being non-null, which holds because init_ is only called from
        // onCreate.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        versionStr = resources_.getString(R.string.version);
        renewalDate = resources_.getString(R.string.renewal_date);
        frozenDate = resources_.getString(R.string.frozen_date);
        suspendedDate = resources_.getString(R.string.suspended_date);
        cancelledDate = resources_.getString(R.string.cancelled_date);
        cancellingDate = resources_.getString(R.string.cancelling_date);
        creditsAvailable = resources_.getString(R.string.credits_available);
        giftCreditsAvailable = resources_.getString(R.string.gift_credits_available);
        googleAccount = resources_.getString(R.string.google_account);
        facebookAccount = resources_.getString(R.string.facebook_account);
        emailAccount = resources_.getString(R.string.email_account);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        signingOut = resources_.getString(R.string.signing_out);
        // Arguments are read before afterInjection so the parent hook already sees
        // isExtraCreditsAction.
        injectFragmentArguments_();
        solriTra = solriTra_.getInstance();
        solriTra = solriTra_.getInstance();
        // Each collaborator is obtained through getInstance_ with the activity as context, in the
        // order listed.
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        accountController = AccountController_.getInstance_(getActivity());
        subscriptionController = SubscriptionController_.getInstance_(getActivity());
        billingController = BillingController_.getInstance_(getActivity());
        creditController = CreditController_.getInstance_(getActivity());
        libraryDAO = LibraryDAO_.getInstance_(getActivity());
        // Parent hook that runs once all strings, arguments and collaborators are set, before any
        // view exists.
        afterInjection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the HasViews source, so every id lookup
        // goes through contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Example: SettingsFragment_.builder().isExtraCreditsAction(true).build() yields a fragment
     * whose arguments hold true under IS_EXTRA_CREDITS_ACTION_ARG.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public<T extends Object > T getBean(Class<T> clazz) {
        // Returns null when no bean was stored for the class; the cast is unchecked.
        return ((T)(beans_.get(clazz)));
    }

    public<T extends Object > void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each widget is looked up by id and cast to its concrete type; an id missing from the
        // layout leaves its field null.
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scroll_view));
        profileImage = ((CircleImageView) hasViews.internalFindViewById(R.id.profile_image));
        name = ((TextView) hasViews.internalFindViewById(R.id.name));
        plan = ((TextView) hasViews.internalFindViewById(R.id.plan));
        credits = ((TextView) hasViews.internalFindViewById(R.id.credits));
        giftCredits = ((TextView) hasViews.internalFindViewById(R.id.gift_credits));
        getCreditBoosterButton = ((Button) hasViews.internalFindViewById(R.id.get_credit_booster));
        networkPlaybackLabel = ((TextView) hasViews.internalFindViewById(R.id.network_playback_label));
        allowStreamingLabel = ((TextView) hasViews.internalFindViewById(R.id.allow_streaming_label));
        downloadOnlyWifiLabel = ((TextView) hasViews.internalFindViewById(R.id.download_only_wifi_label));
        uploadOnlyWifiLabel = ((TextView) hasViews.internalFindViewById(R.id.upload_only_wifi_label));
        forwardBackLabel = ((TextView) hasViews.internalFindViewById(R.id.forward_back_label));
        accountLabel = ((TextView) hasViews.internalFindViewById(R.id.account_label));
        planRenewalDateLabel = ((TextView) hasViews.internalFindViewById(R.id.plan_renewal_date_label));
        connectedDevicesLabel = ((TextView) hasViews.internalFindViewById(R.id.connected_devices_label));
        helpSupportLabel = ((TextView) hasViews.internalFindViewById(R.id.help_support_label));
        faqLabel = ((TextView) hasViews.internalFindViewById(R.id.faq_label));
        emailLabel = ((TextView) hasViews.internalFindViewById(R.id.email_label));
        contactCustomerSupportLabel = ((TextView) hasViews.internalFindViewById(R.id.contact_customer_support_label));
        legalLabel = ((TextView) hasViews.internalFindViewById(R.id.legal_label));
        termsConditionsLabel = ((TextView) hasViews.internalFindViewById(R.id.terms_conditions_label));
        privacyPolicyLabel = ((TextView) hasViews.internalFindViewById(R.id.privacy_policy_label));
        signOut = ((TextView) hasViews.internalFindViewById(R.id.sign_out));
        version = ((TextView) hasViews.internalFindViewById(R.id.version));
        devices = ((RelativeLayout) hasViews.internalFindViewById(R.id.devices));
        faq = ((RelativeLayout) hasViews.internalFindViewById(R.id.faq));
        termsConditions = ((RelativeLayout) hasViews.internalFindViewById(R.id.terms_conditions));
        privacyPolicy = ((RelativeLayout) hasViews.internalFindViewById(R.id.privacy_policy));
        forwardBack = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.forward_back));
        allowStreaming = ((SwitchCompat) hasViews.internalFindViewById(R.id.allow_streaming));
        downloadOnlyWiFi = ((SwitchCompat) hasViews.internalFindViewById(R.id.download_only_wifi));
        uploadOnlyWiFi = ((SwitchCompat) hasViews.internalFindViewById(R.id.upload_only_wifi));
        // These two views only need click handlers, so they are kept as locals rather than fields.
        View view_my_privacy_center = hasViews.internalFindViewById(R.id.my_privacy_center);
        View view_contact_customer_support = hasViews.internalFindViewById(R.id.contact_customer_support);
        // Each listener is attached only when its view was found, and each one delegates straight
        // to the matching parent handler.
        if (getCreditBoosterButton!= null) {
            getCreditBoosterButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onGetBoosterCreditClicked();
                }

            }
            );
        }
        if (view_my_privacy_center!= null) {
            view_my_privacy_center.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onMyPrivacyCenterClick();
                }

            }
            );
        }
        if (devices!= null) {
            devices.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onDevicesClicked();
                }

            }
            );
        }
        if (view_contact_customer_support!= null) {
            view_contact_customer_support.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onContactCustomerSupportClicked();
                }

            }
            );
        }
        if (faq!= null) {
            faq.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onFAQClicked();
                }

            }
            );
        }
        if (termsConditions!= null) {
            termsConditions.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onTermsConditionsClicked();
                }

            }
            );
        }
        if (privacyPolicy!= null) {
            privacyPolicy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onPrivacyPolicyClicked();
                }

            }
            );
        }
        if (signOut!= null) {
            signOut.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingsFragment_.this.onSignOutClicked();
                }

            }
            );
        }
        // Called last so the parent hook sees every widget field and click handler already in
        // place.
        afterViewsInjection();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // The containsKey guard keeps the field's existing value when the caller never set the
            // flag, instead of overwriting it with getBoolean's default of false.
            if (args.containsKey(IS_EXTRA_CREDITS_ACTION_ARG)) {
                isExtraCreditsAction = args.getBoolean(IS_EXTRA_CREDITS_ACTION_ARG);
            }
        }
    }

    @Override
    void updateUi(final User user, final String paymentPlan, final String availableCredit, final int giftCreditsLeft, final Subscription subscription) {
        // Posts the parent's update to the main thread with zero delay, so background tasks such
        // as loadUserDetails can call it and still touch views only on that thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsFragment_.super.updateUi(user, paymentPlan, availableCredit, giftCreditsLeft, subscription);
            }

        }
        , 0);
    }

    @Override
    void updateBoosterButton(final String text) {
        // Same main-thread hop as updateUi, so the button text can be set from a background load.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsFragment_.super.updateBoosterButton(text);
            }

        }
        , 0);
    }

    @Override
    public void sendEvent(final Object event) {
        // The event is posted from the main thread whatever thread calls sendEvent.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsFragment_.super.sendEvent(event);
            }

        }
        , 0);
    }

    @Override
    void showProgress(final String message) {
        // Progress display is moved onto the main thread because it touches views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsFragment_.super.showProgress(message);
            }

        }
        , 0);
    }

    @Override
    void showError(final String message) {
        // Errors raised in background tasks reach the screen through this main-thread hop.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsFragment_.super.showError(message);
            }

        }
        , 0);
    }

    @Override
    void signOut() {
        // Sign-out runs off the main thread with no delay; any throwable is passed to the default
        // uncaught exception handler instead of being swallowed by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SettingsFragment_.super.signOut();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadUserDetails() {
        // Runs in the background after a 50 ms delay under the task id load_user_details; failures
        // go to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_user_details", 50, "") {


            @Override
            public void execute() {
                try {
                    SettingsFragment_.super.loadUserDetails();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadSubscription() {
        // Waits 500 ms before loading the subscription in the background, under its own task id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_subscription", 500, "") {


            @Override
            public void execute() {
                try {
                    SettingsFragment_.super.loadSubscription();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadBoosterPromo() {
        // Starts the booster promo load in the background with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_booster_promo", 0, "") {


            @Override
            public void execute() {
                try {
                    SettingsFragment_.super.loadBoosterPromo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The Subscribe annotation is repeated on this override so that Otto, which scans the
     * registered object's own class for annotated methods, finds the handler on this subclass.
     */
    @Subscribe
    @Override
    public void onCreditsAvailable(CreditsAvailableEvent event) {
        super.onCreditsAvailable(event);
    }

    /**
     * Same re-annotation as onCreditsAvailable, so sign-out events reach the parent handler.
     */
    @Subscribe
    @Override
    public void onSignOut(SignOutEvent event) {
        super.onSignOut(event);
    }

    /**
     * Collects arguments in a bundle; build returns a SettingsFragment_ rather than the parent
     * class, so injection and thread handling apply to the new fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingsFragment>
    {


        @Override
        public SettingsFragment build() {
            SettingsFragment_ fragment_ = new SettingsFragment_();
            // Arguments are set before the fragment is added, so injectFragmentArguments_ can read
            // them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isExtraCreditsAction(boolean isExtraCreditsAction) {
            // Stores the flag under the shared key and returns the builder for chaining.
            args.putBoolean(IS_EXTRA_CREDITS_ACTION_ARG, isExtraCreditsAction);
            return this;
        }

    }

}
