/*
 * Prepares a SignUpActivity for AndroidAnnotations. In onCreate, init_ loads string resources,
 * shared controller and reporter instances, and intent extras into the parent's fields before the
 * parent's onCreate runs. Each setContentView call then fires the view-changed notifier, which
 * calls onViewChanged here to bind view fields and click handlers and finally call
 * afterViewsInjection. Several parent methods are overridden only to move their bodies onto the
 * main thread or onto BackgroundExecutor threads. IntentBuilder_ writes the same extra keys that
 * injectExtras_ reads, so callers launch this screen through intent(...) and the builder's
 * setters.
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

import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.BillingController_;
import com.solritra.controller.GiftController_;
import com.solritra.controller.enumeration.Currency;
import com.solritra.controller.response.GetUserDetailsResponse;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudiobookLibrarySizeEvent;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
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

public final class SignUpActivity_
    extends SignUpActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The extra keys are shared by the IntentBuilder_ setters and injectExtras_, which keeps
     * writer and reader in step; any other sender must use these exact strings or the value is
     * ignored.
     */
    public final static String SHOW_MAIN_ACTIVITY_EXTRA = "showMainActivity";
    public final static String FROM_JOIN_NOW_EXTRA = "fromJoinNow";
    public final static String INTERNAL_SIGN_EXTRA = "internalSign";
    public final static String A_LA_CARTE_EXTRA = "aLaCarte";
    public final static String FREE_BOOK_EXTRA = "freeBook";
    public final static String TRIAL_EXTRA = "trial";
    public final static String GIFT_TOKEN_EXTRA = "giftToken";
    public final static String AUDIOBOOK_ID_EXTRA = "audiobookId";
    public final static String COVER_URL_EXTRA = "coverUrl";
    public final static String AUDIOBOOK_TITLE_EXTRA = "audiobookTitle";
    public final static String CURRENCY_EXTRA = "currency";
    public final static String PRICE_EXTRA = "price";
    public final static String PROMO_PRICE_EXTRA = "promoPrice";
    /**
     * Collects the listener registered in init_ and is fired by every setContentView overload
     * below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds one bean per class key; putBean with a key already present replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the current static one, so the
        // registerOnViewChangedListener call inside init_ lands here. The previous notifier is
        // restored right after the parent's onCreate so later registrations elsewhere are not
        // captured by this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before the parent's onCreate so resource strings, dependencies and extras are
        // already set when that code reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views and then calls
        // afterViewsInjection.
        setContentView(R.layout.activity_sign_up);
    }

    /**
     * Lookup used by onViewChanged through HasViews; it yields null for an id absent from the
     * current layout.
     */
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Registers the view listener before anything else. Extras are injected last, after all
     * dependency fields are filled.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Strings are read once per activity instance, so a recreated activity reloads them for
        // the new configuration.
        purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        internalErrorSignUp = resources_.getString(R.string.internal_error_sign_up);
        userAlreadyExists = resources_.getString(R.string.user_already_exists);
        invalidCountryCode = resources_.getString(R.string.invalid_country_code);
        signingUp = resources_.getString(R.string.signing_up);
        bySigningUp = resources_.getString(R.string.by_signing_up);
        termsOfUseString = resources_.getString(R.string.terms_of_use);
        and = resources_.getString(R.string.and);
        privacyPolicyString = resources_.getString(R.string.privacy_policy);
        internalErrorSignIn = resources_.getString(R.string.internal_error_sign_in);
        invalidEmail = resources_.getString(R.string.invalid_email);
        deviceLimitExceeded = resources_.getString(R.string.device_limit_exceeded);
        solriTra = solriTra_.getInstance();
        solriTra = solriTra_.getInstance();
        // Each dependency comes from a getInstance_ factory given this activity as context.
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        account = AccountController_.getInstance_(this);
        billingController = BillingController_.getInstance_(this);
        giftController = GiftController_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notifier fires only after super.setContentView, so that onViewChanged finds the new
        // view hierarchy instead of null views. The other two overloads follow the same order.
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
     * The three factories differ only in what later starts the activity; all target
     * SignUpActivity_.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for a key never put. The unchecked cast relies on putBean's type pairing, so a
     * mismatch shows up as a ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanKey) {
        return ((T) beans_.get(beanKey));
    }

    public <T> void putBean(Class<T> beanKey, T bean) {
        beans_.put(beanKey, bean);
    }

    /**
     * Binds every view field by id. A view missing from the layout leaves its field null, and the
     * null checks below then skip its click listener instead of throwing.
     */
    public void onViewChanged(HasViews hasViews) {
        layout = hasViews.internalFindViewById(R.id.bottom_sheet);
        email = hasViews.internalFindViewById(R.id.email);
        fullName = hasViews.internalFindViewById(R.id.full_name);
        password = hasViews.internalFindViewById(R.id.password);
        passwordInputLayout = hasViews.internalFindViewById(R.id.password_layout);
        signUp = hasViews.internalFindViewById(R.id.sign_up);
        signIn = hasViews.internalFindViewById(R.id.sign_in);
        signUpLabel = hasViews.internalFindViewById(R.id.sign_up_label);
        orLabel = hasViews.internalFindViewById(R.id.or_label);
        google = hasViews.internalFindViewById(R.id.google);
        facebook = hasViews.internalFindViewById(R.id.facebook);
        showLabel = hasViews.internalFindViewById(R.id.show_label);
        fullNameCheckMark = hasViews.internalFindViewById(R.id.full_name_check_mark);
        emailCheckMark = hasViews.internalFindViewById(R.id.email_check_mark);
        passwordCheckMark = hasViews.internalFindViewById(R.id.password_check_mark);
        privacyPolicyAndUseTerms = hasViews.internalFindViewById(R.id.privacy_policy_and_use_terms);
        // The show-password container is kept only locally, because it is needed just for its
        // click listener.
        View view_show_pass_container = hasViews.internalFindViewById(R.id.show_pass_container);
        if (facebook!= null) {
            facebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpActivity_.this.facebookSignUp();
                }

            }
            );
        }
        if (google!= null) {
            google.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpActivity_.this.googleSignUp();
                }

            }
            );
        }
        if (signUp!= null) {
            signUp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpActivity_.this.signUp();
                }

            }
            );
        }
        if (signIn!= null) {
            signIn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpActivity_.this.signIn();
                }

            }
            );
        }
        if (view_show_pass_container!= null) {
            view_show_pass_container.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignUpActivity_.this.onShowTextPasswordClick();
                }

            }
            );
        }
        // Called last, once every field and listener is bound, so code in it may use any of them.
        afterViewsInjection();
    }

    /**
     * Only keys present in the extras overwrite fields. Absent keys keep the field's current
     * value. For example, an intent carrying only trial=true sets trial and leaves giftToken and
     * price untouched. With no extras at all, nothing changes.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SHOW_MAIN_ACTIVITY_EXTRA)) {
                showMainActivity = ((boolean) extras_.getBoolean(SHOW_MAIN_ACTIVITY_EXTRA));
            }
            if (extras_.containsKey(FROM_JOIN_NOW_EXTRA)) {
                fromJoinNow = ((boolean) extras_.getBoolean(FROM_JOIN_NOW_EXTRA));
            }
            if (extras_.containsKey(INTERNAL_SIGN_EXTRA)) {
                internalSign = ((boolean) extras_.getBoolean(INTERNAL_SIGN_EXTRA));
            }
            if (extras_.containsKey(A_LA_CARTE_EXTRA)) {
                aLaCarte = ((boolean) extras_.getBoolean(A_LA_CARTE_EXTRA));
            }
            if (extras_.containsKey(FREE_BOOK_EXTRA)) {
                freeBook = ((boolean) extras_.getBoolean(FREE_BOOK_EXTRA));
            }
            if (extras_.containsKey(TRIAL_EXTRA)) {
                trial = ((boolean) extras_.getBoolean(TRIAL_EXTRA));
            }
            if (extras_.containsKey(GIFT_TOKEN_EXTRA)) {
                giftToken = extras_.getString(GIFT_TOKEN_EXTRA);
            }
            if (extras_.containsKey(AUDIOBOOK_ID_EXTRA)) {
                // Object-typed extras are read with getSerializable and cast. A value of another
                // type stored under the key throws ClassCastException here, and a stored null
                // yields null.
                audiobookId = ((Integer) extras_.getSerializable(AUDIOBOOK_ID_EXTRA));
            }
            if (extras_.containsKey(COVER_URL_EXTRA)) {
                coverUrl = extras_.getString(COVER_URL_EXTRA);
            }
            if (extras_.containsKey(AUDIOBOOK_TITLE_EXTRA)) {
                audiobookTitle = extras_.getString(AUDIOBOOK_TITLE_EXTRA);
            }
            if (extras_.containsKey(CURRENCY_EXTRA)) {
                currency = ((Currency) extras_.getSerializable(CURRENCY_EXTRA));
            }
            if (extras_.containsKey(PRICE_EXTRA)) {
                price = ((Float) extras_.getSerializable(PRICE_EXTRA));
            }
            if (extras_.containsKey(PROMO_PRICE_EXTRA)) {
                promoPrice = ((Float) extras_.getSerializable(PROMO_PRICE_EXTRA));
            }
        }
    }

    /**
     * Re-injects extras whenever the intent is replaced. Keys missing from the new intent keep the
     * values from the earlier one.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void handleResponse(final GetUserDetailsResponse response, final boolean facebook, final boolean google) {
        // Hands the parent's handleResponse to the main thread via UiThreadExecutor with no delay,
        // so callers on background threads may invoke it. The calling thread does not wait for the
        // UI work. The next four overrides wrap refreshMessage, sendEvent, showProgress and
        // showError the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpActivity_.super.handleResponse(response, facebook, google);
            }

        }
        , 0L);
    }

    @Override
    void refreshMessage() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpActivity_.super.refreshMessage();
            }

        }
        , 0L);
    }

    @Override
    void sendEvent(final Object event) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpActivity_.super.sendEvent(event);
            }

        }
        , 0L);
    }

    @Override
    void showProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpActivity_.super.showProgress();
            }

        }
        , 0L);
    }

    @Override
    void showError(final String error) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignUpActivity_.super.showError(error);
            }

        }
        , 0L);
    }

    @Override
    void executeSignUp() {
        // Runs the parent's executeSignUp on a BackgroundExecutor thread and returns at once. The
        // task id names the task within BackgroundExecutor, which can cancel tasks by id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("sign_up_task", 0L, "") {


            @Override
            public void execute() {
                try {
                    SignUpActivity_.super.executeSignUp();
                } catch (Throwable e) {
                    // Any Throwable from the parent's body is passed to the process-wide default
                    // handler, so failures surface rather than being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void executeSignInWithFacebook(final String token) {
        // Same background pattern as executeSignUp. The token is captured as a final value and
        // passed to the parent on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("sign_in_facebook_task", 0L, "") {


            @Override
            public void execute() {
                try {
                    SignUpActivity_.super.executeSignInWithFacebook(token);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void executeSignInWithGoogle(final String token) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("sign_in_google_task", 0L, "") {


            @Override
            public void execute() {
                try {
                    SignUpActivity_.super.executeSignInWithGoogle(token);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void purchaseAudiobook() {
        // Same background pattern, but with an empty task id, so this task carries no distinct
        // name for cancelling by id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SignUpActivity_.super.purchaseAudiobook();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Subscribe
    @Override
    public void onConnectionChanged(final ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    @Subscribe
    @Override
    public void onAudiobookLibrarySize(final AudiobookLibrarySizeEvent event) {
        super.onAudiobookLibrarySize(event);
    }

    /**
     * Fluent intent builder for SignUpActivity_. The fragment constructors take the context from
     * fragment.getActivity(), so the fragment must be attached when the builder is created.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SignUpActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SignUpActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SignUpActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the launcher in a fixed order: support fragment, then platform fragment, then
            // an Activity context. Any other context, such as an application context, falls back
            // to startActivity, where the request code is dropped and no result comes back.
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
         * Each setter stores one extra under the matching constant and returns the builder for
         * chaining.
         */
        public IntentBuilder_ showMainActivity(boolean showMainActivity) {
            return super.extra(SHOW_MAIN_ACTIVITY_EXTRA, showMainActivity);
        }

        public IntentBuilder_ fromJoinNow(boolean fromJoinNow) {
            return super.extra(FROM_JOIN_NOW_EXTRA, fromJoinNow);
        }

        public IntentBuilder_ internalSign(boolean internalSign) {
            return super.extra(INTERNAL_SIGN_EXTRA, internalSign);
        }

        public IntentBuilder_ aLaCarte(boolean aLaCarte) {
            return super.extra(A_LA_CARTE_EXTRA, aLaCarte);
        }

        public IntentBuilder_ freeBook(boolean freeBook) {
            return super.extra(FREE_BOOK_EXTRA, freeBook);
        }

        public IntentBuilder_ trial(boolean trial) {
            return super.extra(TRIAL_EXTRA, trial);
        }

        public IntentBuilder_ giftToken(String giftToken) {
            return super.extra(GIFT_TOKEN_EXTRA, giftToken);
        }

        /**
         * Integer, Float and Currency values go into the intent as Serializable, which is why
         * injectExtras_ reads them back with getSerializable.
         */
        public IntentBuilder_ audiobookId(Integer audiobookId) {
            return super.extra(AUDIOBOOK_ID_EXTRA, audiobookId);
        }

        public IntentBuilder_ coverUrl(String coverUrl) {
            return super.extra(COVER_URL_EXTRA, coverUrl);
        }

        public IntentBuilder_ audiobookTitle(String audiobookTitle) {
            return super.extra(AUDIOBOOK_TITLE_EXTRA, audiobookTitle);
        }

        public IntentBuilder_ currency(Currency currency) {
            return super.extra(CURRENCY_EXTRA, currency);
        }

        public IntentBuilder_ price(Float price) {
            return super.extra(PRICE_EXTRA, price);
        }

        public IntentBuilder_ promoPrice(Float promoPrice) {
            return super.extra(PROMO_PRICE_EXTRA, promoPrice);
        }

    }

}
