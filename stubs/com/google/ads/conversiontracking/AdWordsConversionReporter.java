// A plain stand-in for the AdWords conversion reporter, written for this project: it only logs.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

/** Logs a conversion report instead of sending it. */
public final class AdWordsConversionReporter {

    private static final String TAG = "AdWordsConversion";

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label,
                                              String value, boolean isRepeatable) {
        Log.d(TAG, "conversion " + conversionId + " " + label + " value=" + value
                + " repeatable=" + isRepeatable);
    }
}
