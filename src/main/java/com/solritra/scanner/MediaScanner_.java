/*
 * Subclass of MediaScanner that supplies its collaborators and moves calls onto threads: scanning
 * and queue building run as background tasks, while status posts, finish events and toasts go to
 * the UI thread. One instance per process is built on the application context, and init_ sets
 * every field before calling setUp, which needs bus.
 */
package com.solritra.scanner;

import android.content.Context;

import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.otto.events.UploadingStatusUpdateEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.enumeration.UploadingStatus;
import com.solritra.util.LocalyticsReporter_;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MediaScanner_
    extends MediaScanner
{

    private Context context_;
    private Object rootFragment_;

    private MediaScanner_(Context context) {
        context_ = context;
    }

    private MediaScanner_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Created once and reused; the application context keeps the singleton from holding an
     * activity. The view-change notifier is cleared while constructing and then restored.
     */
    public static MediaScanner_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new MediaScanner_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static MediaScanner_ instance_;

    private void init_() {
        bus = OttoBus_.getInstance_(context_);
        libraryDAO = LibraryDAO_.getInstance_(context_);
        localyticsReporter = LocalyticsReporter_.getInstance_(context_);
        context = context_;
        setUp();
    }

    /**
     * The post is queued for the UI thread, so subscribers may see the status after the caller's
     * next steps have run.
     */
    public void notifyScanUpdate(final UploadingStatus uploadingStatus) {
        {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MediaScanner_.super.notifyScanUpdate(uploadingStatus);
                }

            }
                    , 0);
        }
    }

    public void notifyScanFinished() {
        {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MediaScanner_.super.notifyScanFinished();
                }

            }
                    , 0);
        }
    }

    /**
     * A toast needs a Looper thread, so a call from the scan task is moved to the UI thread.
     */
    public void showError(final String errorMessage) {
        {
            UiThreadExecutor.runTask("", new Runnable() {


                public void run() {
                    MediaScanner_.super.showError(errorMessage);
                }

            }
                    , 0);
        }
    }

    /**
     * Runs on the background executor under the "scan" id that cancelScanAndUpload cancels; a
     * Throwable is passed to the default uncaught handler instead of being lost in the executor.
     */
    public void scanForAudiobooks(final boolean triggerUpload) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("scan", 0L, "") {


            public void execute() {
                try {
                    MediaScanner_.super.scanForAudiobooks(triggerUpload);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Called from inside the scan task, it becomes its own task with an empty id, so cancelling
     * "scan" does not stop it once queued.
     */
    public void createUploadingQueue(final boolean triggerUpload) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    MediaScanner_.super.createUploadingQueue(triggerUpload);
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Subscribe
    public void onConnectionChanged(ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    @Subscribe
    public void onUploadFinished(UploadingStatusUpdateEvent uploadingStatusUpdateEvent) {
        super.onUploadFinished(uploadingStatusUpdateEvent);
    }

}
