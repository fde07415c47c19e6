/*
 * Subclass of SplashActivity that supplies its dependencies, binds its views, runs two of its
 * methods in the background and re-declares its event-bus handlers. onCreate makes its own
 * OnViewChangedNotifier the current one while init_ fills the inherited fields and calls
 * afterInjection, then restores the previous notifier. Only after that is the layout set, and
 * every setContentView overload fires onViewChanged, which looks up the bottom sheet.
 * IntentBuilder_ builds launch intents from a Context or from either fragment type.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudiobookLibrarySizeEvent;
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
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashActivity_
    extends SplashActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Receives this activity's view-changed notifications; setContentView calls it directly, so
     * binding happens even after the global notifier is restored.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity bean registry for getBean and putBean, keyed by class, so a class can hold at
     * most one bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>,Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap has to bracket init_ so the registerOnViewChangedListener call there attaches
        // this activity to its own notifier and not to whichever one was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after injection and super.onCreate, so layout is still null while
        // afterInjection runs.
        setContentView(R.layout.activity_splash);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registration only queues this listener; onViewChanged runs later, once setContentView
        // has a view tree.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        solriTra = solriTra_.getInstance();
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        accountController = AccountController_.getInstance_(this);
        // Runs before super.onCreate and before any content view exists, so it can use the
        // injected beans but not the views.
        afterInjection();
    }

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
     * Each intent overload picks the matching IntentBuilder_ constructor, and that choice decides
     * how startForResult launches the activity.
     */
    public static SplashActivity_ .IntentBuilder_ intent(Context context) {
        return new SplashActivity_ .IntentBuilder_(context);
    }

    public static SplashActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SplashActivity_ .IntentBuilder_(fragment);
    }

    public static SplashActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SplashActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when nothing was put for beanClass; the cast is unchecked.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Leaves layout null if the current content view has no R.id.bottom_sheet.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
    }

    @Override
    void registerWithGCM() {
        // The call returns at once; the superclass body runs later on the executor's thread, so
        // callers must not expect its effects on return.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SplashActivity_.super.registerWithGCM();
                } catch (Throwable e) {
                    // Failures go to the default uncaught-exception handler so they are not
                    // silently lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getUserDetails() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SplashActivity_.super.getUserDetails();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Subscribe
    @Override
    public void onConnectionChanged(ConnectionChangedEvent connectionChangedEvent) {
        super.onConnectionChanged(connectionChangedEvent);
    }

    @Subscribe
    @Override
    public void onAudiobookLibrarySize(AudiobookLibrarySizeEvent audiobookLibrarySizeEvent) {
        super.onAudiobookLibrarySize(audiobookLibrarySizeEvent);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SplashActivity_ .IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, by whichever constructor was used; both stay
         * null for the Context constructor.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: support fragment, then platform fragment, then an Activity context;
            // any other context gets a plain startActivity, so requestCode is dropped and no
            // result is delivered.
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
            // Returned after every branch, including the one that cannot deliver a result.
            return new PostActivityStarter(context);
        }

    }

}
