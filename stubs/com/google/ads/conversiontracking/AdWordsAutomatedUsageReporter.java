// A plain stand-in for the AdWords automated usage reporter, written for this project: it only logs.
package com.google.ads.conversiontracking;

import android.app.Activity;
import android.util.Log;

/** Logs the request to enable usage reporting instead of enabling it. */
public final class AdWordsAutomatedUsageReporter {

    private static final String TAG = "AdWordsUsage";

    private AdWordsAutomatedUsageReporter() {
    }

    public static void enableAutomatedUsageReporting(Activity activity, String conversionId) {
        Log.d(TAG, "automated usage reporting for " + conversionId);
    }
}
