/*
 * Keeps one DeviceController_ for the whole process. getInstance_ creates it on the first call
 * with the application context, and init_ injects addCookiesInterceptor before afterInjection
 * builds the client that depends on it.
 */
package com.solritra.controller;

import android.content.Context;

import com.solritra.controller.interceptor.AddCookiesInterceptor_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceController_
        extends DeviceController
{

    private Context context_;
    private Object rootFragment_;

    private static DeviceController_ instance_;

    private DeviceController_(Context context) {
        context_ = context;
    }

    private DeviceController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Only the first call builds the instance. Later calls return the same instance whatever
     * context they pass, and the stored context is always the application's, not an activity's.
     */
    public static DeviceController_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new DeviceController_(context.getApplicationContext());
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
