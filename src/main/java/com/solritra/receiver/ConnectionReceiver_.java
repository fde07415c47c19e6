/*
 * Subclass that fills the parent's bus field from OttoBus_.getInstance_ at the start of each
 * onReceive, then runs the parent logic.
 */
package com.solritra.receiver;

import android.content.Context;
import android.content.Intent;

import com.solritra.otto.OttoBus_;

public final class ConnectionReceiver_
    extends ConnectionReceiver
{

    @Override
    public void onReceive(Context context, Intent intent) {
        // Has to run first, because super.onReceive posts to bus.
        init_(context);
        super.onReceive(context, intent);
    }

    private void init_(Context context) {
        bus = OttoBus_.getInstance_(context);
    }

}
