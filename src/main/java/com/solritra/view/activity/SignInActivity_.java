/*
 * Builds a sign-in screen on top of SignInActivity. Before the parent's onCreate runs, init_ loads
 * UI strings, fetches shared singleton collaborators and copies launch extras into fields.
 * setContentView then fires the view-changed notifier, whose callback onViewChanged binds the
 * layout's widgets, attaches click handlers and calls afterViewsInjection. Sign-in and purchase
 * calls are moved onto background threads, while the parent's UI updates and event posting are
 * passed back to the main thread. IntentBuilder_ writes launch extras under the same keys that
 * injectExtras_ reads back.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.BillingController_;
import com.solritra.controller.GiftController_;
import com.solritra.controller.SubscriptionController_;
import com.solritra.controller.enumeration.Currency;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.GetUserDetailsResponse;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudiobookLibrarySizeEvent;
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

public final class SignInActivity_
    extends SignInActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the IntentBuilder_ setters and injectExtras_, so both sides always
     * agree. An intent built by hand must use these exact strings, or its values are never copied
     * into the fields.
     */
    public final static String SHOW_MAIN_ACTIVITY_EXTRA = "showMainActivity";
    public final static String INTERNAL_SIGN_EXTRA = "internalSign";
    public final static String A_LA_CARTE_EXTRA = "aLaCarte";
    public final static String FREE_BOOK_EXTRA = "freeBook";
    public final static String TRIAL_EXTRA = "trial";
    public final static String AUDIOBOOK_ID_EXTRA = "audiobookId";
    public final static String COVER_URL_EXTRA = "coverUrl";
    public final static String AUDIOBOOK_TITLE_EXTRA = "audiobookTitle";
    public final static String CURRENCY_EXTRA = "currency";
    public final static String PRICE_EXTRA = "price";
    public final static String PROMO_PRICE_EXTRA = "promoPrice";
    public final static String GIFT_TOKEN_EXTRA = "giftToken";
    /**
     * Per-instance notifier that calls onViewChanged each time a setContentView overload finishes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for getBean/putBean, keyed by class, so each class holds at most one bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one while init_ and the parent's onCreate
        // run, so a listener registered in that window attaches here. The previous notifier is
        // kept for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so strings, singletons and extras are already set when the
        // parent's onCreate reads them. Views are not bound yet at that point, because
        // setContentView comes later.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the outer notifier so later registrations elsewhere don't attach to this
        // activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers the overridden setContentView below, which notifies onViewChanged and so binds
        // every widget field.
        setContentView(R.layout.activity_sign_in);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged. It returns null when the id is absent from the current
        // content view.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Registers on the notifier swapped in by onCreate, which is onViewChangedNotifier_, so
        // this activity's own setContentView calls reach onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Strings are resolved once here and are not reloaded if resources change later in this
        // instance's life.
        this.purchasingAudiobook = resources_.getString(R.string.purchasing_audiobook);
        this.unexpectedErrorTryAgainWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        this.itemSuccessfullyAddedToYourLibrary = resources_.getString(R.string.item_successfully_added_to_your_library);
        this.unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        this.noNetworkConnectionSignIn = resources_.getString(R.string.no_connection_sign_in);
        this.internalErrorSignIn = resources_.getString(R.string.internal_error_sign_in);
        this.invalidEmail = resources_.getString(R.string.invalid_email);
        this.deviceLimitExceeded = resources_.getString(R.string.device_limit_exceeded);
        this.incorrectPassword = resources_.getString(R.string.incorrect_password);
        this.signingIn = resources_.getString(R.string.signing_in);
        this.bySigningIn = resources_.getString(R.string.by_signing_in);
        this.termsOfUseString = resources_.getString(R.string.terms_of_use);
        this.and = resources_.getString(R.string.and);
        this.privacyPolicyString = resources_.getString(R.string.privacy_policy);
        solriTra = solriTra_.getInstance();
        solriTra = solriTra_.getInstance();
        // These collaborators are obtained through getInstance_ with this activity as the context,
        // rather than being created fresh here.
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        accountController = AccountController_.getInstance_(this);
        billingController = BillingController_.getInstance_(this);
        subscriptionController = SubscriptionController_.getInstance_(this);
        giftController = GiftController_.getInstance_(this);
        // Extras are read last, after the collaborators are assigned.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the content is set, so replacing the content rebinds all
        // view fields and runs afterViewsInjection again.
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
     * Entry points for building a launch intent from a context, a platform fragment or an androidx
     * fragment.
     */
    public static SignInActivity_ .IntentBuilder_ intent(Context context) {
        return new SignInActivity_ .IntentBuilder_(context);
    }

    public static SignInActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new SignInActivity_ .IntentBuilder_(supportFragment);
    }

    public static SignInActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SignInActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public<T > T getBean(Class<T> clazz) {
        // Unchecked cast of the stored bean. It returns null when nothing was put for that class.
        return((T) beans_ .get(clazz));
    }

    @Override
    public<T > void putBean(Class<T> clazz, T bean) {
        beans_ .put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A widget missing from the layout leaves its field null, because internalFindViewById
        // returns null for an unknown id.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        email = ((EditText) hasViews.internalFindViewById(R.id.email));
        password = ((EditText) hasViews.internalFindViewById(R.id.password));
        signIn = ((Button) hasViews.internalFindViewById(R.id.sign_in));
        signInLabel = ((TextView) hasViews.internalFindViewById(R.id.sign_in_label));
        signUp = ((TextView) hasViews.internalFindViewById(R.id.sign_up));
        orLabel = ((TextView) hasViews.internalFindViewById(R.id.or_label));
        google = ((ImageButton) hasViews.internalFindViewById(R.id.google));
        facebook = ((ImageButton) hasViews.internalFindViewById(R.id.facebook));
        forgot = ((TextView) hasViews.internalFindViewById(R.id.forgot));
        privacyPolicyAndUseTerms = ((TextView) hasViews.internalFindViewById(R.id.privacy_policy_and_use_terms));
        // Listeners are attached only to widgets that were found, so a layout without one of these
        // ids skips that handler instead of failing.
        if (forgot!= null) {
            forgot.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignInActivity_.this.onForgetClicked();
                }

            }
            );
        }
        if (facebook!= null) {
            facebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignInActivity_.this.facebookSignIn();
                }

            }
            );
        }
        if (google!= null) {
            google.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignInActivity_.this.googleSignIn();
                }

            }
            );
        }
        if (signIn!= null) {
            signIn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignInActivity_.this.signIn();
                }

            }
            );
        }
        if (signUp!= null) {
            signUp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignInActivity_.this.signUp();
                }

            }
            );
        }
        // Called only after every field is bound and every listener is set, so it can rely on the
        // widgets found above.
        afterViewsInjection();
    }

    private void injectExtras_() {
        // With no extras bundle, every field keeps its current value.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Each field is overwritten only when its key is present. For example, a bundle
            // holding only "trial" changes trial and leaves showMainActivity and all other fields
            // as they were.
            if (extras_.containsKey(SHOW_MAIN_ACTIVITY_EXTRA)) {
                showMainActivity = extras_.getBoolean(SHOW_MAIN_ACTIVITY_EXTRA);
            }
            if (extras_.containsKey(INTERNAL_SIGN_EXTRA)) {
                internalSign = extras_.getBoolean(INTERNAL_SIGN_EXTRA);
            }
            if (extras_.containsKey(A_LA_CARTE_EXTRA)) {
                aLaCarte = extras_.getBoolean(A_LA_CARTE_EXTRA);
            }
            if (extras_.containsKey(FREE_BOOK_EXTRA)) {
                freeBook = extras_.getBoolean(FREE_BOOK_EXTRA);
            }
            if (extras_.containsKey(TRIAL_EXTRA)) {
                trial = extras_.getBoolean(TRIAL_EXTRA);
            }
            if (extras_.containsKey(AUDIOBOOK_ID_EXTRA)) {
                // The value must have been stored as an Integer, as IntentBuilder_.audiobookId
                // does. A value of another type under this key fails the cast.
                audiobookId = ((Integer) extras_.getSerializable(AUDIOBOOK_ID_EXTRA));
            }
            if (extras_.containsKey(COVER_URL_EXTRA)) {
                coverUrl = extras_.getString(COVER_URL_EXTRA);
            }
            if (extras_.containsKey(AUDIOBOOK_TITLE_EXTRA)) {
                audiobookTitle = extras_.getString(AUDIOBOOK_TITLE_EXTRA);
            }
            if (extras_.containsKey(CURRENCY_EXTRA)) {
                // The Currency, price and promoPrice reads rely on the same rule: the stored
                // object must be exactly that type, or a null.
                currency = ((Currency) extras_.getSerializable(CURRENCY_EXTRA));
            }
            if (extras_.containsKey(PRICE_EXTRA)) {
                price = ((Float) extras_.getSerializable(PRICE_EXTRA));
            }
            if (extras_.containsKey(PROMO_PRICE_EXTRA)) {
                promoPrice = ((Float) extras_.getSerializable(PROMO_PRICE_EXTRA));
            }
            if (extras_.containsKey(GIFT_TOKEN_EXTRA)) {
                giftToken = extras_.getString(GIFT_TOKEN_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A newly delivered intent is re-read. Keys it lacks keep the values taken from the
        // earlier intent, because injectExtras_ only overwrites keys that are present.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void handleResponse(final GetUserDetailsResponse getUserDetailsResponse, final GetSubscriptionDetailsResponse getSubscriptionDetailsResponse, final boolean facebook, final boolean google) {
         // The parent's handler is handed to the main thread with no delay, so it can touch views
         // even when called from a sign-in background task.
         UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignInActivity_.super.handleResponse(getUserDetailsResponse, getSubscriptionDetailsResponse, facebook, google);
            }

        }
        , 0);
    }

    @Override
    void refreshMessage() {
         // The same main-thread handoff is used for refreshMessage, sendEvent, showProgress and
         // showError. The arguments are captured as final values for the Runnable.
         UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignInActivity_.super.refreshMessage();
            }

        }
        , 0);
    }

    @Override
    void sendEvent(final Object event) {
         UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignInActivity_.super.sendEvent(event);
            }

        }
        , 0);
    }

    @Override
    void showProgress() {
         UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignInActivity_.super.showProgress();
            }

        }
        , 0);
    }

    @Override
    void showError(final String error) {
         UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SignInActivity_.super.showError(error);
            }

        }
        , 0);
    }

    @Override
   void executeSignIn() {
         // Runs the parent's sign-in off the main thread under the task id "sign_in_task". The
         // empty serial string means the task is not queued behind other serial tasks.
         BackgroundExecutor.execute(new BackgroundExecutor.Task("sign_in_task", 0, "") {


            @Override
            public void execute() {
                // Any Throwable, including Errors, is passed to the process-wide default handler,
                // the same one an uncaught crash on a plain thread would reach. Without this, the
                // failure would stay inside the executor.
                try {
                    SignInActivity_.super.executeSignIn();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
   void executeSignInWithFacebook(final String accessToken) {
         // Same pattern as executeSignIn, with its own task id. The token is captured as a final
         // value so the background task sees the caller's value.
         BackgroundExecutor.execute(new BackgroundExecutor.Task("sign_in_facebook_task", 0, "") {


            @Override
            public void execute() {
                try {
                    SignInActivity_.super.executeSignInWithFacebook(accessToken);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
   void executeSignInWithGoogle(final String accessToken) {
         // Same pattern as executeSignIn and the Facebook variant, with its own task id.
         BackgroundExecutor.execute(new BackgroundExecutor.Task("sign_in_google_task", 0, "") {


            @Override
            public void execute() {
                try {
                    SignInActivity_.super.executeSignInWithGoogle(accessToken);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
   void purchaseAudiobook() {
         // The purchase runs in the background with empty id and serial strings, so it has no task
         // name and no serial queue.
         BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    SignInActivity_.super.purchaseAudiobook();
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

    @Override
    @Subscribe
    public void onAudiobookLibrarySize(AudiobookLibrarySizeEvent event) {
        super.onAudiobookLibrarySize(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SignInActivity_ .IntentBuilder_ >
    {

        /**
         * At most one of these two fields is set, by the matching constructor. Which one is set
         * decides how startForResult launches the activity.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            // With a plain context, neither fragment field is set, so startForResult falls through
            // to the context branch.
            super(context, SignInActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from fragment.getActivity() when the builder is made, not when the
            // activity is started.
            super(fragment.getActivity(), SignInActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SignInActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch precedence is androidx fragment, then platform fragment, then an Activity
            // context. The fragment routes deliver the result to that fragment's onActivityResult.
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
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped and the intent is started as a plain launch.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter is built from the builder's context in every branch.
            return new PostActivityStarter(context);
        }

        public SignInActivity_ .IntentBuilder_ showMainActivity(boolean showMainActivity) {
            // Booleans are stored as primitive extras, which matches the getBoolean reads in
            // injectExtras_.
            return super.extra(SHOW_MAIN_ACTIVITY_EXTRA, showMainActivity);
        }

        public SignInActivity_ .IntentBuilder_ internalSign(boolean internalSign) {
            return super.extra(INTERNAL_SIGN_EXTRA, internalSign);
        }

        public SignInActivity_ .IntentBuilder_ aLaCarte(boolean aLaCarte) {
            return super.extra(A_LA_CARTE_EXTRA, aLaCarte);
        }

        public SignInActivity_ .IntentBuilder_ freeBook(boolean freeBook) {
            return super.extra(FREE_BOOK_EXTRA, freeBook);
        }

        public SignInActivity_ .IntentBuilder_ trial(boolean trial) {
            return super.extra(TRIAL_EXTRA, trial);
        }

        public SignInActivity_ .IntentBuilder_ audiobookId(Integer audiobookId) {
            // Passing the boxed Integer selects the Serializable form of extra, which matches the
            // getSerializable read in injectExtras_. A null here still creates the key, so the
            // receiving field is set to null.
            return super.extra(AUDIOBOOK_ID_EXTRA, audiobookId);
        }

        public SignInActivity_ .IntentBuilder_ coverUrl(String coverUrl) {
            return super.extra(COVER_URL_EXTRA, coverUrl);
        }

        public SignInActivity_ .IntentBuilder_ audiobookTitle(String audiobookTitle) {
            return super.extra(AUDIOBOOK_TITLE_EXTRA, audiobookTitle);
        }

        public SignInActivity_ .IntentBuilder_ currency(Currency currency) {
            // Currency is written as a Serializable, which matches the getSerializable read and
            // cast in injectExtras_.
            return super.extra(CURRENCY_EXTRA, currency);
        }

        public SignInActivity_ .IntentBuilder_ price(Float price) {
            // price and promoPrice stay boxed Float values and are stored as Serializable, which
            // matches the Float casts on the reading side. A null value still creates the key and
            // clears the receiving field.
            return super.extra(PRICE_EXTRA, price);
        }

        public SignInActivity_ .IntentBuilder_ promoPrice(Float promoPrice) {
            return super.extra(PROMO_PRICE_EXTRA, promoPrice);
        }

        public SignInActivity_ .IntentBuilder_ giftToken(String giftToken) {
            // The gift token is stored as a string extra and read back with getString.
            return super.extra(GIFT_TOKEN_EXTRA, giftToken);
        }

    }

}
