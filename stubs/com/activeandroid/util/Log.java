// Small replacement for the ActiveAndroid ORM written for this project (a stand-in, not the library).
package com.activeandroid.util;

/** Forwards to android.util.Log, but only while logging is enabled. */
public final class Log {
    private static final String TAG = "ActiveAndroid";
    private static volatile boolean sEnabled;

    private Log() {
    }

    /** Called by ActiveAndroid.setLoggingEnabled. */
    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static int d(String tag, String msg) {
        return sEnabled ? android.util.Log.d(tag, msg) : 0;
    }

    public static int e(String tag, String msg) {
        return sEnabled ? android.util.Log.e(tag, msg) : 0;
    }

    public static int e(String msg) {
        return e(TAG, msg);
    }
}
