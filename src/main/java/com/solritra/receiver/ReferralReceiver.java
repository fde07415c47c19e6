package com.solritra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver to wait for referral completed event
 */
public class ReferralReceiver
        extends BroadcastReceiver
{
    /**
     * Receives the referral broadcast and does nothing with it; no state changes and no event is
     * posted.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
