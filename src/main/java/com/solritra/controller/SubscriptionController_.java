/*
 * Holds one process-wide SubscriptionController. It is created on the first request with the
 * application context, given its cookie interceptor, and then initialised through afterInjection.
 */
package com.solritra.controller;

import android.content.Context;

import com.solritra.controller.interceptor.AddCookiesInterceptor_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubscriptionController_
    extends SubscriptionController
{

    private Context context_;
    private Object rootFragment_;
    private static SubscriptionController_ instance_;

    private SubscriptionController_(Context context) {
        context_ = context;
    }

    private SubscriptionController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Creates the instance only on the first call. Later calls return the same object and ignore
     * their context.
     */
    public static SubscriptionController_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is set to null while the bean is built, and the previous one is
            // restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SubscriptionController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Comes before afterInjection, which builds the client around this field's current value.
        addCookiesInterceptor = AddCookiesInterceptor_.getInstance_(context_);
        afterInjection();
    }

}
