/*
 * Subclass of UploadingService that fills its collaborators in onCreate, runs startUpload as a
 * background task under the "upload" id, and posts status events from the UI thread.
 * IntentBuilder_ builds the Intent that MediaScanner binds with.
 */
package com.solritra.scanner;

import android.content.Context;

import com.solritra.controller.UploadController_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.UploadingStatusUpdateEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class UploadingService_
    extends UploadingService
{


    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {
        uploadController = UploadController_.getInstance_(this);
        libraryTask = LibraryTask_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
    }

    /**
     * init_ runs first so bus and the DAO are set before any binder hands out this instance.
     */
    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }



    /**
     * Queued on the UI thread so subscribers receive statuses there rather than on the upload
     * task.
     */
    public void updateStatusEvent(final UploadingStatusUpdateEvent uploadingStatusUpdateEvent) {
        {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    UploadingService_.super.updateStatusEvent(uploadingStatusUpdateEvent);
                }

            }
                    , 0);
        }
    }

    /**
     * Returns at once; the loop runs under the "upload" id that onDestroy cancels, and any
     * Throwable goes to the default uncaught handler.
     */
    public void startUpload() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("upload", 0L, "") {


            public void execute() {
                try {
                    UploadingService_.super.startUpload();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, UploadingService_.class);
        }

    }

}
