/*
 * Turns each connectivity broadcast into a ConnectionChangedEvent on the bus. CONNECTED or
 * DISCONNECTED comes from ConnectivityUtils.isConnected at receive time, not from the intent's
 * contents.
 */
package com.solritra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solritra.otto.OttoBus;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.util.ConnectivityUtils;

/**
 * BroadcastReceiver to wait for connectivity changes
 */
public class ConnectionReceiver extends BroadcastReceiver {

    /**
     * Must be set before onReceive runs. ConnectionReceiver_ assigns it in init_ just before
     * delegating.
     */
    OttoBus bus;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionChangedEvent.Status status = ConnectivityUtils.isConnected(context) ? ConnectionChangedEvent.Status.CONNECTED : ConnectionChangedEvent.Status.DISCONNECTED;
        bus.post(new ConnectionChangedEvent(status));
    }

}
