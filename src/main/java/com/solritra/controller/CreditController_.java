/*
 * Holds one shared CreditController_ built on first request from the application context. init_
 * sets the solriTra application and addCookiesInterceptor before afterInjection, because
 * afterInjection reads the application's flags and would throw NullPointerException on a null
 * solriTra.
 */
package com.solritra.controller;

import android.content.Context;

import com.solritra.controller.interceptor.AddCookiesInterceptor_;
import com.solritra.solriTra_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CreditController_
    extends CreditController
{

    private Context context_;
    private Object rootFragment_;

    private static CreditController_ instance_;

    private CreditController_(Context context) {
        context_ = context;
    }

    private CreditController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static CreditController_ getInstance_(Context context) {
        if (instance_ == null) {
            // The caller's notifier is set aside while the instance is built and restored
            // afterwards, so construction stays detached from it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CreditController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        solriTra = solriTra_.getInstance();
        addCookiesInterceptor = AddCookiesInterceptor_.getInstance_(context_);
        afterInjection();
    }

}
