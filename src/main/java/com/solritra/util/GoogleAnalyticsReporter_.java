/*
 * Supplies the single shared GoogleAnalyticsReporter. getInstance_ builds it on the first call,
 * runs init_ to fill the application field, and returns the same object on later calls.
 */
package com.solritra.util;

import android.content.Context;

import com.solritra.solriTra_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GoogleAnalyticsReporter_
    extends GoogleAnalyticsReporter
{

    private Context context_;
    private Object rootFragment_;
    private static GoogleAnalyticsReporter_ instance_;

    private GoogleAnalyticsReporter_(Context context) {
        context_ = context;
    }

    private GoogleAnalyticsReporter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static GoogleAnalyticsReporter_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier onViewChangedNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored rather than the caller's, so the long-lived
            // singleton does not keep an activity alive.
            instance_ = new GoogleAnalyticsReporter_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // Fills the solriTra field from the app's shared instance; every report uses its firebaseAnalytics.
        solriTra = solriTra_.getInstance();
    }

}
