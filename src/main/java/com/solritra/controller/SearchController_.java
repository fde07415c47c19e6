/*
 * Holds one process-wide SearchController. It is created on the first request with the application
 * context, given its cookie interceptor, and then initialised via afterInjection.
 */
package com.solritra.controller;

import android.content.Context;

import com.solritra.controller.interceptor.AddCookiesInterceptor_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchController_
    extends SearchController
{

    private Context context_;
    private Object rootFragment_;
    private static SearchController_ instance_;

    private SearchController_(Context context) {
        context_ = context;
    }

    private SearchController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Creates the instance only when none exists yet. After that, the context argument has no
     * effect.
     */
    public static SearchController_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is set to null while the bean is built and the previous one is restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SearchController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Sets the inherited interceptor field before afterInjection runs, so that the
        // initialisation sees the injected value.
        addCookiesInterceptor = AddCookiesInterceptor_.getInstance_(context_);
        afterInjection();
    }

}
