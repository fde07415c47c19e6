/*
 * Supplies one process-wide AddCookiesInterceptor. On its first call, getInstance_ builds the
 * instance from the application context, injects the solriTra field through
 * solriTra_.getInstance(), and keeps it in a static field. Every later call returns that same
 * object, whatever context is passed.
 */
package com.solritra.controller.interceptor;

import android.content.Context;

import com.solritra.solriTra_;

import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class AddCookiesInterceptor_
    extends AddCookiesInterceptor
{

    private Context context_;
    private Object rootFragment_;
    private static AddCookiesInterceptor_ instance_;

    private AddCookiesInterceptor_(Context context) {
        context_ = context;
    }

    private AddCookiesInterceptor_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static AddCookiesInterceptor_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is detached while the bean is built and put back
            // afterwards, so construction runs with no notifier set.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AddCookiesInterceptor_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        solriTra = solriTra_.getInstance();
    }

}
