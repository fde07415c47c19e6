/*
 * Supplies the single shared GoogleAdWordsReporter through getInstance_, which builds it on the
 * first call and returns the same object after that.
 */
package com.solritra.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GoogleAdWordsReporter_
    extends GoogleAdWordsReporter
{

    private Context context_;
    private Object rootFragment_;
    private static GoogleAdWordsReporter_ instance_;

    private GoogleAdWordsReporter_(Context context) {
        context_ = context;
    }

    private GoogleAdWordsReporter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static GoogleAdWordsReporter_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current view-change notifier while the instance is built and restores the
            // previous one afterwards, so building it registers nothing with whatever notifier was
            // active.
            OnViewChangedNotifier onViewChangedNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GoogleAdWordsReporter_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }

}
