/*
 * Holds one process-wide RecommendationController. It is created on the first request with the
 * application context, given its cookie interceptor, and then initialised through afterInjection.
 */
package com.solritra.controller;

import android.content.Context;

import com.solritra.controller.interceptor.AddCookiesInterceptor_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecommendationController_
    extends RecommendationController
{

    private Context context_;
    private Object rootFragment_;
    private static RecommendationController_ instance_;

    private RecommendationController_(Context context) {
        context_ = context;
    }

    private RecommendationController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Lazily creates the single instance. Every later call returns that same object regardless of
     * the context passed in.
     */
    public static RecommendationController_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is set to null during construction and the previous one is restored
            // after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RecommendationController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The interceptor is injected first because afterInjection builds the client from it.
        addCookiesInterceptor = AddCookiesInterceptor_.getInstance_(context_);
        afterInjection();
    }

}
