/*
 * Supplies the single shared LibraryTask instance and assigns its dependencies before
 * afterInjection runs. It also moves work onto other threads: refreshLibrary and
 * syncCachedDataAsynchronously run on BackgroundExecutor, and sendEvent posts on the UI thread.
 * Exceptions thrown by background work are passed to the default uncaught-exception handler.
 */
package com.solritra.util;

import android.content.Context;

import com.solritra.controller.CacheController_;
import com.solritra.controller.LibraryController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.persistence.LibraryDAO_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LibraryTask_
    extends LibraryTask
{

    private Context context_;
    private Object rootFragment_;
    private static LibraryTask_ instance_;

    private LibraryTask_(Context context) {
        context_ = context;
    }

    private LibraryTask_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * The instance is created on the first call only, using the application context so that it
     * holds no Activity. The view notifier is cleared during init and restored afterwards, and
     * later calls ignore the context they pass.
     */
    public static LibraryTask_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LibraryTask_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Dependencies are assigned before afterInjection, which needs solriTra to bind the player
     * service.
     */
    private void init_() {
        solriTra = solriTra_.getInstance();
        cacheController = CacheController_.getInstance_(context_);
        libraryController = LibraryController_.getInstance_(context_);
        libraryDAO = LibraryDAO_.getInstance_(context_);
        bus = OttoBus_.getInstance_(context_);
        afterInjection();
    }

    void sendEvent(final Object event) {
        // A delay of 0 queues the post on the main thread, so bus subscribers receive events there
        // even when they come from background work.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                LibraryTask_.super.sendEvent(event);
            }

        }
        , 0);
    }

    public void refreshLibrary(final boolean fullRefresh) {
        // The empty id means stopSyncCachedData's cancelAll never cancels this task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LibraryTask_.super.refreshLibrary(fullRefresh);
                } catch (Throwable e) {
                    // Forwarding to the default handler keeps failures from being lost inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void syncCachedDataAsynchronously() {
        // This id matches the one passed to cancelAll in stopSyncCachedData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("sync_cached_data", 0, "") {


            @Override
            public void execute() {
                try {
                    LibraryTask_.super.syncCachedDataAsynchronously();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
