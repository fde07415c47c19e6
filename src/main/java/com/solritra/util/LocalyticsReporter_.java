/*
 * Holds one shared LocalyticsReporter instance, created on the first getInstance_ call with the
 * application context. Its LibraryDAO is assigned from the DAO's own shared instance.
 */
package com.solritra.util;

import android.content.Context;

import com.solritra.persistence.LibraryDAO_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocalyticsReporter_
    extends LocalyticsReporter
{

    private Context context_;
    private Object rootFragment_;
    private static LocalyticsReporter_ instance_;

    private LocalyticsReporter_(Context context) {
        context_ = context;
    }

    private LocalyticsReporter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Repeated calls return the same object, and the context argument is used only on the first
     * call.
     */
    public static LocalyticsReporter_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocalyticsReporter_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        libraryDAO = LibraryDAO_.getInstance_(context_);
    }

}
