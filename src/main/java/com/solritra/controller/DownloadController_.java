/*
 * Keeps one DownloadController_ for the process. It is built lazily from the application context,
 * and init_ sets addCookiesInterceptor before afterInjection so that the OkHttp client is built
 * with it.
 */
package com.solritra.controller;

import android.content.Context;

import com.solritra.controller.interceptor.AddCookiesInterceptor_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DownloadController_
        extends DownloadController
{

    private Context context_;
    private Object rootFragment_;

    private static DownloadController_ instance_;

    private DownloadController_(Context context) {
        context_ = context;
    }

    private DownloadController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static DownloadController_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DownloadController_(context.getApplicationContext());
            // The notifier held before construction is restored here, even though init_ has just
            // built the Retrofit and OkHttp objects in between.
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
