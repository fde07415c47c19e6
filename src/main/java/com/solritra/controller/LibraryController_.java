/*
 * Subclass that holds a single process-wide LibraryController. It is created on the first request
 * with the application context, given its cookie interceptor, and then initialised through
 * afterInjection.
 */
package com.solritra.controller;

import android.content.Context;

import com.solritra.controller.interceptor.AddCookiesInterceptor_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibraryController_
    extends LibraryController
{

    private Context context_;
    private Object rootFragment_;
    private static LibraryController_ instance_;

    private LibraryController_(Context context) {
        context_ = context;
    }

    private LibraryController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Creates the instance only on the first call. Later calls return it unchanged and ignore
     * their context argument.
     */
    public static LibraryController_ getInstance_(Context context) {
        if (instance_ == null) {
            // The shared view-change notifier is set to null while the bean is built, and the
            // previous one is put back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LibraryController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Must come before afterInjection, which builds the OkHttp client around this field's
        // current value.
        addCookiesInterceptor = AddCookiesInterceptor_.getInstance_(context_);
        afterInjection();
    }

}
