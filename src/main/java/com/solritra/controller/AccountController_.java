/*
 * Holds the single AccountController instance. getInstance_ creates it on the first call with the
 * application context, fills its injected fields and runs afterInjection. Every later call returns
 * that same object.
 */
package com.solritra.controller;

import android.content.Context;

import com.solritra.controller.interceptor.AddCookiesInterceptor_;
import com.solritra.controller.interceptor.ReceivedCookiesInterceptor_;
import com.solritra.solriTra_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountController_
    extends AccountController
{

    private Context context_;
    private Object rootFragment_;
    private static AccountController_ instance_;

    private AccountController_(Context context) {
        context_ = context;
    }

    private AccountController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static AccountController_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the bean is built and restored
            // afterwards, so construction runs with no notifier in place.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AccountController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        solriTra = solriTra_.getInstance();
        addCookiesInterceptor = AddCookiesInterceptor_.getInstance_(context_);
        receivedCookiesInterceptor = ReceivedCookiesInterceptor_.getInstance_(context_);
        {
            // Runs only after both interceptors and the application object are assigned, because
            // afterInjection builds the HTTP client from them.
            afterInjection();
        }
    }

}
