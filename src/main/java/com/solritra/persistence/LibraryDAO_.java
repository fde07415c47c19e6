/*
 * Supplies one process-wide LibraryDAO_, built lazily on the first getInstance_ call and holding
 * the application context, not the caller's. The current view-change notifier is detached during
 * construction and restored afterwards. Because init is empty, later calls simply hand back the
 * cached instance.
 */
package com.solritra.persistence;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibraryDAO_
    extends LibraryDAO
{

    private Context context_;
    private Object rootFragment_;
    private static LibraryDAO_ instance_;

    private LibraryDAO_(Context context) {
        context_ = context;
    }

    private LibraryDAO_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LibraryDAO_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LibraryDAO_(context.getApplicationContext());
            instance_.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init() {
    }

}
