/*
 * Supplies one shared ReceivedCookiesInterceptor per process. getInstance_ creates it lazily on
 * the first call, fills its solriTra field from solriTra_.getInstance(), and afterwards always
 * hands back that stored instance, ignoring the context given.
 */
package com.solritra.controller.interceptor;

import android.content.Context;

import com.solritra.solriTra_;

import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("all")
public final class ReceivedCookiesInterceptor_
    extends ReceivedCookiesInterceptor
{

    private Context context_;
    private Object rootFragment_;
    private static ReceivedCookiesInterceptor_ instance_;

    private ReceivedCookiesInterceptor_(Context context) {
        context_ = context;
    }

    private ReceivedCookiesInterceptor_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static ReceivedCookiesInterceptor_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept instead of the caller's, so the long-lived singleton
            // holds no reference to a shorter-lived context such as an activity.
            instance_ = new ReceivedCookiesInterceptor_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        solriTra = solriTra_.getInstance();
    }

}
