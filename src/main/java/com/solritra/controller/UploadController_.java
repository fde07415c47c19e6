/*
 * Generated singleton subclass of UploadController that fills its bean fields from other
 * singletons and runs afterInjection once. It also moves updateStatusEvent onto the main thread,
 * so progress callbacks from the upload thread reach the scanner and bus there.
 */
package com.solritra.controller;

import android.content.Context;

import com.solritra.controller.interceptor.AddCookiesInterceptor_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.UploadingStatusUpdateEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.scanner.MediaScanner_;
import com.solritra.util.LocalyticsReporter_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UploadController_
        extends UploadController {

    private Context context_;
    private Object rootFragment_;

    private static UploadController_ instance_;

    private UploadController_(Context context) {
        context_ = context;
    }

    private UploadController_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    /**
     * Built on the first call with the application context, so the singleton holds no activity;
     * the view notifier is cleared during construction and restored after.
     */
    public static UploadController_ getInstance_(Context context_) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new UploadController_(context_.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        bus = OttoBus_.getInstance_(context_);
        libraryDAO = LibraryDAO_.getInstance_(context_);
        mediaScanner = MediaScanner_.getInstance_(context_);
        addCookiesInterceptor = AddCookiesInterceptor_.getInstance_(context_);
        localyticsReporter = LocalyticsReporter_.getInstance_(context_);
        // Runs last because building the OkHttp client reads addCookiesInterceptor, which must
        // already be set.
        afterInjection();
    }

    @Override
    public void updateStatusEvent(final UploadingStatusUpdateEvent uploadingStatusUpdateEvent) {
        // The base method runs on the main thread with no delay, not on the caller's thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UploadController_.super.updateStatusEvent(uploadingStatusUpdateEvent);
            }
        }, 0L);
    }
}
