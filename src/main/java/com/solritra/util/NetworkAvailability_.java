/*
 * A singleton subclass of NetworkAvailability that takes its bus from OttoBus_ and makes
 * connection-change events post on the UI thread.
 */
package com.solritra.util;

import android.content.Context;

import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.ConnectionChangedEvent;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkAvailability_ extends NetworkAvailability
{
    private static NetworkAvailability_ instance_;
    private Context context_;
    private Object rootFragment_;

    private NetworkAvailability_(Context context) {
        context_ = context;
    }

    private NetworkAvailability_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    private void init_() {
        bus = OttoBus_.getInstance_(context_);
    }

    /**
     * Creates the single instance on the first call, using the application context. The
     * view-change notifier is set to null during creation and restored afterwards, so building the
     * instance attaches to no view being set up.
     */
    public static NetworkAvailability_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NetworkAvailability_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    @Override
    public void postConnectionChangedEvent(final ConnectionChangedEvent connectionChangedEvent) {
        // Runs the inherited post on the UI thread through UiThreadExecutor, with an empty id and
        // no delay, so callers may post from any thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NetworkAvailability_.super.postConnectionChangedEvent(connectionChangedEvent);
            }
        }
                , 0);
    }
}
