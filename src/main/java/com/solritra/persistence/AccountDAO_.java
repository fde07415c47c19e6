/*
 * Supplies one process-wide AccountDAO_, created on the first request and bound to the application
 * context. getInstance_ builds it while the current view-change notifier is detached and then puts
 * that notifier back. Because init does nothing, every later call just returns the cached object.
 */
package com.solritra.persistence;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountDAO_
    extends AccountDAO
{

    private Context context_;
    private Object rootFragment_;
    private static AccountDAO_ instance_;

    private AccountDAO_(Context context) {
        context_ = context;
    }

    private AccountDAO_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static AccountDAO_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AccountDAO_(context.getApplicationContext());
            instance_.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init() {
    }

}
