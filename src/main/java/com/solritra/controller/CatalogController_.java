/*
 * Keeps one process-wide CatalogController_. getInstance_ builds it on first use from the
 * application context, then init_ injects addCookiesInterceptor before it calls afterInjection, so
 * the Retrofit setup finds the field filled.
 */
package com.solritra.controller;

import android.content.Context;

import com.solritra.controller.interceptor.AddCookiesInterceptor_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CatalogController_
        extends CatalogController
{

    private Context context_;
    private Object rootFragment_;

    private static CatalogController_ instance_;

    private CatalogController_(Context context) {
        context_ = context;
    }

    private CatalogController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static CatalogController_ getInstance_(Context context) {
        if (instance_ == null) {
            // The caller's notifier is swapped for null while the instance is built and put back
            // afterwards, so nothing built in init_ registers with a notifier the caller has
            // active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CatalogController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        addCookiesInterceptor = AddCookiesInterceptor_.getInstance_(context_);
        afterInjection();
    }

}
