/*
 * Builds the working form of ForgottenPasswordActivity and is the class that actually gets
 * launched. onCreate first loads resource strings and singleton collaborators into the inherited
 * fields; setContentView then triggers onViewChanged, which binds views, wires the submit click
 * and calls afterViewsInjection. Overrides move work onto threads: sendResetPassword runs the
 * parent logic on a background executor, and showProgress and showError post the parent UI code to
 * the main thread. The nested IntentBuilder_ launches the activity from a Context, a platform
 * Fragment or a support Fragment.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.AccountController_;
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

public final class ForgottenPasswordActivity_
    extends ForgottenPasswordActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects listeners registered during init_ and fires them once content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds per-activity beans by class for the BeanHolder interface; getBean returns null for any
     * class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes the class-wide current notifier point at this instance's notifier while init_
        // runs, so the registration inside it lands here, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so strings and controllers are already assigned when
        // the base class starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting content after the notifier is restored still fires this instance's notifier
        // through the setContentView override, which leads to onViewChanged.
        setContentView(R.layout.activity_forgotten_password);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The unchecked cast means a view of the wrong type fails with ClassCastException at the
        // caller's assignment, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Registers with the notifier installed in onCreate, so onViewChanged is called after each
        // setContentView.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        resettingPassword = resources_.getString(R.string.resetting_password);
        invalidEmail = resources_.getString(R.string.email_error_message);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        // These four strings fill the fields the parent uses for the dialog text and each snackbar
        // outcome.
        passwordChangedMessage = resources_.getString(R.string.password_changed_confirmation);
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        accountController = AccountController_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant re-runs view binding, so afterViewsInjection runs again
        // whenever content is replaced.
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

    public static ForgottenPasswordActivity_.IntentBuilder_ intent(Context context) {
        return new ForgottenPasswordActivity_.IntentBuilder_(context);
    }

    public static ForgottenPasswordActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ForgottenPasswordActivity_.IntentBuilder_(fragment);
    }

    public static ForgottenPasswordActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ForgottenPasswordActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the layout lacks that id; only submit is null-checked before
        // use.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        email = ((EditText) hasViews.internalFindViewById(R.id.email));
        submit = ((Button) hasViews.internalFindViewById(R.id.submit));
        ohNo = ((TextView) hasViews.internalFindViewById(R.id.oh_no));
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        message = ((TextView) hasViews.internalFindViewById(R.id.message));
        if (submit!= null) {
            submit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ForgottenPasswordActivity_.this.onSubmitClicked();
                }
            });
        }
        // Runs after every view field is assigned, so the fonts and the validator listener in the
        // parent see bound views.
        afterViewsInjection();
    }

    @Override
    void showProgress() {
        // Posting with zero delay makes the dialog code run on the main thread even when called
        // from the background task in sendResetPassword.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgottenPasswordActivity_.super.showProgress();
            }
        }
        , 0);
    }

    @Override
    void showError(final String message) {
        // The message is captured as final so the posted runnable can pass it to the parent after
        // this call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ForgottenPasswordActivity_.super.showError(message);
            }
        }
        , 0);
    }

    @Override
    void sendResetPassword(final String email) {
        // Runs the parent's blocking controller call off the calling thread; the parent's
        // showProgress and showError calls dispatch back through the overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Here email is the String parameter, which shadows the EditText field of the
                    // same name.
                    ForgottenPasswordActivity_.super.sendResetPassword(email);
                } catch (Throwable e) {
                    // Any throwable from the request is handed to the default uncaught-exception
                    // handler, not to the UI, so the progress dialog stays open in that case.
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

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ForgottenPasswordActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ForgottenPasswordActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from fragment.getActivity(), so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), ForgottenPasswordActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ForgottenPasswordActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers a support fragment, then a platform fragment, then an Activity context, so
            // the result is delivered to whoever created the builder.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive results, so the request code is dropped
                        // and the activity is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
