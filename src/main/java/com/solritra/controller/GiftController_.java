/*
 * Keeps one GiftController_ for the process, built on first use from the application context.
 * init_ fills both fields that afterInjection reads before calling it.
 */
package com.solritra.controller;

import android.content.Context;

import com.solritra.controller.interceptor.AddCookiesInterceptor_;
import com.solritra.solriTra_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GiftController_
    extends GiftController
{

    private Context context_;
    private Object rootFragment_;

    private static GiftController_ instance_;

    private GiftController_(Context context) {
        context_ = context;
    }

    private GiftController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static GiftController_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GiftController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * The order matters: solriTra and addCookiesInterceptor are assigned first because
     * afterInjection reads the application's flags and adds the interceptor to the client.
     */
    private void init_() {
        solriTra = solriTra_.getInstance();
        addCookiesInterceptor = AddCookiesInterceptor_.getInstance_(context_);
        afterInjection();
    }

}
