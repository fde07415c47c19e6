/*
 * Turns the system's network callbacks into ConnectionChangedEvents: registerNetworkAvailability
 * installs one callback, and each of its events goes through postConnectionChangedEvent to the bus
 * on the main thread.
 */
package com.solritra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import com.solritra.otto.OttoBus;
import com.solritra.otto.events.ConnectionChangedEvent;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * Posts a ConnectionChangedEvent on the bus whenever a network comes or goes, for
 * Android versions that no longer deliver the connectivity broadcast to ConnectionReceiver.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NetworkAvailability {

    @Bean
    OttoBus bus;

    public void registerNetworkAvailability(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager nothing is registered and no events are ever posted.
        if (cm == null) {
            return;
        }
        // The builder's default request is used unchanged, and onAvailable fires once per matching
        // network, so Wi-Fi and mobile coming up together post two CONNECTED events.
        cm.registerNetworkCallback(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                postConnectionChangedEvent(new ConnectionChangedEvent(ConnectionChangedEvent.Status.CONNECTED));
            }

            @Override
            public void onLost(Network network) {
                // Another network may still be up.
                postConnectionChangedEvent(new ConnectionChangedEvent(ConnectivityUtils.isConnected(context)
                        ? ConnectionChangedEvent.Status.CONNECTED : ConnectionChangedEvent.Status.DISCONNECTED));
            }
        });
    }

    /**
     * The callbacks arrive off the main thread; the generated subclass moves this call onto it,
     * and the anonymous callback reaches that override because the call is virtual.
     */
    @UiThread
    public void postConnectionChangedEvent(ConnectionChangedEvent connectionChangedEvent) {
        bus.post(connectionChangedEvent);
    }
}
