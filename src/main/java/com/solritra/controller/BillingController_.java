/*
 * Holds the single BillingController instance. getInstance_ builds it on the first call from the
 * application context, injects AddCookiesInterceptor and runs afterInjection. Later calls return
 * that same object.
 */
package com.solritra.controller;

import android.content.Context;

import com.solritra.controller.interceptor.AddCookiesInterceptor_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BillingController_
    extends BillingController
{

    private Context context_;
    private Object rootFragment_;
    private static BillingController_ instance_;

    private BillingController_(Context context) {
        context_ = context;
    }

    private BillingController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static BillingController_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the bean is built and then put back.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BillingController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The interceptor must be assigned before afterInjection, which adds it to the HTTP
        // client.
        addCookiesInterceptor = AddCookiesInterceptor_.getInstance_(context_);
        {
            afterInjection();
        }
    }

}
