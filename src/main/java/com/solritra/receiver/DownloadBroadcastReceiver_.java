/*
 * Fills the parent's string resources and singleton collaborators at the start of every onReceive,
 * then delegates to it. It also moves reportError onto a background executor.
 */
package com.solritra.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.solritra.R;
import com.solritra.controller.DownloadController_;
import com.solritra.controller.LoggerController_;
import com.solritra.otto.OttoBus_;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.util.LocalyticsReporter_;

import org.androidannotations.api.BackgroundExecutor;

public final class DownloadBroadcastReceiver_
    extends DownloadBroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

    /**
     * Runs on every broadcast, so every field the parent reads in onReceive is set before
     * super.onReceive.
     */
    private void init_(Context context) {
        Resources resources_ = context.getResources();
        noSpaceLeft = resources_.getString(R.string.no_space_left);
        downloadError = resources_.getString(R.string.download_error);
        cantAccessDownloadDir = resources_.getString(R.string.cant_access_download_dir);
        bus = OttoBus_.getInstance_(context);
        libraryDAO = LibraryDAO_.getInstance_(context);
        loggerController = LoggerController_.getInstance_(context);
        downloadController = DownloadController_.getInstance_(context);
        localyticsReporter = LocalyticsReporter_.getInstance_(context);
    }

    /**
     * Wraps the parent's reportError in a BackgroundExecutor task with an empty id and serial and
     * zero delay. The DAO read and the logger call therefore run off the receiving thread, and
     * onReceive returns without waiting for them.
     */
    @Override
    public void reportError(final Context context, final String bookId, final String errorMessage) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    DownloadBroadcastReceiver_.super.reportError(context, bookId, errorMessage);
                } catch (Throwable e) {
                    // A Throwable from the task is handed to the default uncaught-exception
                    // handler rather than dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

}
