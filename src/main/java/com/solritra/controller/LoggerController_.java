/*
 * Holds one process-wide LoggerController. It is built on the first request with the application
 * context and initialised through afterInjection.
 */
package com.solritra.controller;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoggerController_
    extends LoggerController
{

    private Context context_;
    private Object rootFragment_;
    private static LoggerController_ instance_;

    private LoggerController_(Context context) {
        context_ = context;
    }

    private LoggerController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Only the first call creates and initialises the instance. The notifier is cleared during
     * that step and restored after it.
     */
    public static LoggerController_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LoggerController_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // There are no fields to inject here, unlike the other controllers, so initialisation is
        // only afterInjection.
        afterInjection();
    }

}
