package com.solritra;

import com.solritra.controller.AccountController_;
import com.solritra.persistence.SearchDAO_;
import com.solritra.util.LocalyticsReporter_;
import com.solritra.util.NetworkAvailability_;

import org.androidannotations.api.BackgroundExecutor;

/**
 * The application as the manifest names it: it keeps the one instance for getInstance(), wires the
 * beans before onCreate runs, and moves the location lookup off the main thread.
 */
public final class solriTra_ extends solriTra {

    private static solriTra INSTANCE_;

    public static solriTra getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        searchDAO = SearchDAO_.getInstance_(this);
        accountController = AccountController_.getInstance_(this);
        networkAvailability = NetworkAvailability_.getInstance_(this);
    }

    @Override
    public void fetchIPCountryCode() {
        // A blocking HTTP call, so it runs on a worker thread with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    solriTra_.super.fetchIPCountryCode();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
