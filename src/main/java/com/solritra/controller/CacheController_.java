/*
 * Holds the single CacheController instance. getInstance_ builds it on the first call with the
 * application context, injects the LibraryDAO and LibraryController singletons, and returns that
 * same object on later calls. No after-injection step runs, since CacheController declares none.
 */
package com.solritra.controller;

import android.content.Context;

import com.solritra.persistence.LibraryDAO_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CacheController_
    extends CacheController
{

    private Context context_;
    private Object rootFragment_;
    private static CacheController_ instance_;

    private CacheController_(Context context) {
        context_ = context;
    }

    private CacheController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static CacheController_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is set aside while the bean is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CacheController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        libraryDAO = LibraryDAO_.getInstance_(context_);
        libraryController = LibraryController_.getInstance_(context_);
    }

}
