/*
 * Supplies one shared Logger instance, built on the first getInstance_ call from the application
 * context. Its solriTra field is assigned from the application's instance.
 */
package com.solritra.util;

import android.content.Context;

import com.solritra.solriTra_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Logger_
    extends Logger
{

    private Context context_;
    private Object rootFragment_;
    private static Logger_ instance_;

    private Logger_(Context context) {
        context_ = context;
    }

    private Logger_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Later calls ignore the context passed and return the instance created by the first call.
     */
    public static Logger_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new Logger_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Only solriTra is assigned here.
     */
    private void init_() {
        solriTra = solriTra_.getInstance();
    }

}
