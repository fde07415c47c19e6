/*
 * Holds the one OttoBus_ instance behind the singleton OttoBus bean, built on the first
 * getInstance_ call and returned unchanged afterwards.
 */
package com.solritra.otto;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OttoBus_
    extends OttoBus
{

    private static OttoBus_ instance_;
    private Context context_;
    private Object rootFragment_;

    private OttoBus_(Context context) {
        context_ = context;
    }

    private OttoBus_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    public static OttoBus_ getInstance_(Context context) {
        if (instance_ == null) {
            // Swaps the current view-change notifier for null during construction, then restores
            // it, leaving the caller's notifier as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Stores the application context so the long-lived singleton keeps no reference to the
            // caller's own context.
            instance_ = new OttoBus_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
