/*
 * Extends ConnectedDevicesActivity to fill its service fields, bind its views once the layout is
 * set, and move selected calls onto the main thread or a background executor. onCreate installs
 * this instance's notifier while init_ registers the activity as its listener and assigns the
 * singletons. It then runs the parent onCreate, restores the prior notifier and sets the layout.
 * That setContentView call makes the notifier invoke onViewChanged, which looks up the bottom
 * sheet and list and then calls afterViewsInjection. IntentBuilder_ builds and launches intents
 * that open this activity from a context or a fragment.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.DeviceController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.persistence.model.Device;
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

public final class ConnectedDevicesActivity_
    extends ConnectedDevicesActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Instance-owned notifier; it keeps the listener registered during init_ even after onCreate
     * puts the previous global notifier back.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for the BeanHolder interface, keyed by class; one value per key.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must wrap init_ so that registerOnViewChangedListener in init_ attaches this
        // activity to onViewChangedNotifier_ rather than to whatever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent onCreate, so afterViewsInjection, reached through
        // onViewChanged, sees fields the parent onCreate prepared.
        setContentView(R.layout.activity_connected_devices);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a mismatched target type surfaces as a ClassCastException at the
        // caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before the fields below are set, but onViewChanged only fires later from
        // setContentView, so all of them are assigned by then.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        deviceController = DeviceController_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after the view is attached, so the lookups in
        // onViewChanged can find the children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ConnectedDevicesActivity_.IntentBuilder_ intent(Context context) {
        return new ConnectedDevicesActivity_.IntentBuilder_(context);
    }

    public static ConnectedDevicesActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ConnectedDevicesActivity_.IntentBuilder_(fragment);
    }

    public static ConnectedDevicesActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ConnectedDevicesActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null for a class that was never stored.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both ids must exist in the layout passed to setContentView, or these fields stay null
        // when afterViewsInjection runs.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        afterViewsInjection();
    }

    @Override
    void removeDevice(final Device device) {
        // The parent version is handed to UiThreadExecutor with zero delay, so it runs on the main
        // thread even when called from the background work below.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConnectedDevicesActivity_.super.removeDevice(device);
            }

        }
        , 0);
    }

    @Override
    void updateUi(final List<Device> devices) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConnectedDevicesActivity_.super.updateUi(devices);
            }

        }
        , 0);
    }

    @Override
    public void sendEvent(final Object event) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConnectedDevicesActivity_.super.sendEvent(event);
            }

        }
        , 0);
    }

    @Override
    void loadData() {
        // Parent loadData runs on a BackgroundExecutor task instead of the caller's thread, and
        // this method returns without waiting for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ConnectedDevicesActivity_.super.loadData();
                } catch (Throwable e) {
                    // Failures are passed to the default uncaught exception handler, so they are
                    // not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void deauthorizeDevice(final Device device) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ConnectedDevicesActivity_.super.deauthorizeDevice(device);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Subscribe
    @Override
    public void onConnectionChanged(ConnectionChangedEvent connectionChangeEvent) {
        // Carries @Subscribe on this class so the Otto bus can deliver ConnectionChangedEvent
        // here; it forwards straight to the parent handler.
        super.onConnectionChanged(connectionChangeEvent);
    }

    @SuppressWarnings("unchecked")
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConnectedDevicesActivity_ .IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConnectedDevicesActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, because its activity serves as the context for the
            // intent.
            super(fragment.getActivity(), ConnectedDevicesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ConnectedDevicesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then an Activity context,
            // so the result returns to whichever object built the intent.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the intent
                        // is started without requestCode.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
