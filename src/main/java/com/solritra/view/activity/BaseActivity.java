/*
 * Base for the app's screens. On create it registers the activity on the event bus. Once views are
 * bound, it binds to the downloader service and posts the bound instance as an event, and
 * onDestroy undoes both. Back presses first close an open bottom sheet, connection changes start
 * or stop a cache sync, and isBeyingDiscarded reports whether the activity is going away.
 */
package com.solritra.view.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.solritra.R;
import com.solritra.solriTra;
import com.solritra.otto.OttoBus;
import com.solritra.otto.events.AudiobookDownloaderBindedEvent;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.util.AudiobookDownloader;
import com.solritra.util.AudiobookDownloader_;
import com.solritra.util.GoogleAdWordsReporter;
import com.solritra.util.GoogleAnalyticsReporter;
import com.solritra.util.LibraryTask;
import com.solritra.util.LocalyticsReporter;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.ViewById;

public abstract class BaseActivity extends AppCompatActivity {

    @Bean
    OttoBus bus;
    @Bean
    solriTra solriTra;
    @Bean
    LocalyticsReporter localyticsReporter;
    @Bean
    GoogleAnalyticsReporter googleAnalyticsReporter;
    @Bean
    GoogleAdWordsReporter googleAdWordsReporter;
    @Bean
    LibraryTask libraryTask;
    @ViewById(R.id.bottom_sheet)
    BottomSheetLayout layout;
    /**
     * Null until onServiceConnected runs, so getAudiobookDownloader can return null early in the
     * lifecycle; subscribers to AudiobookDownloaderBindedEvent get the instance once it is ready.
     */
    protected AudiobookDownloader audiobookDownloader;
    protected ServiceConnection downloaderServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs bus already injected; a null bus here throws NullPointerException.
        bus.register(this);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
        // Unbinds only if afterViewsInjection ran and created the connection; a screen that never
        // set a content view skips it.
        if (downloaderServiceConnection != null)
            unbindService(downloaderServiceConnection);
    }

    @Override
    public void onBackPressed() {
        // A null layout means the screen has no bottom sheet, so back behaves normally. While a
        // sheet is showing, the press only dismisses it and the activity stays open.
        if (layout != null) {
            if (layout.isSheetShowing()) {
                layout.dismissSheet();
                return;
            }
            super.onBackPressed();
        } else
            super.onBackPressed();
    }

    @Subscribe
    public void onConnectionChanged(ConnectionChangedEvent event) {
        // Any status other than CONNECTED stops syncing.
        if (event.getStatus() == ConnectionChangedEvent.Status.CONNECTED) {
            libraryTask.syncCachedDataAsynchronously();
        } else {
            libraryTask.stopSyncCachedData();
        }
    }

    @AfterViews
    void afterViewsInjection() {
        Intent intent = AudiobookDownloader_.intent(this).get();

        // Bind to the downloader service
        downloaderServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {

                // Bound to the downloader service, cast the IBinder and get
                // the service instance
                AudiobookDownloader.LocalBinder binder = (AudiobookDownloader.LocalBinder) service;
                // The cast holds only for the service's local binder, which requires it to run in
                // this process. The instance is stored and posted so other bus subscribers can use
                // it.
                audiobookDownloader = binder.getService();
                bus.post(new AudiobookDownloaderBindedEvent(audiobookDownloader));
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        };

        // BIND_AUTO_CREATE starts the service if it is not running, and the binding lasts until
        // onDestroy unbinds it.
        bindService(intent, downloaderServiceConnection, BIND_AUTO_CREATE);
    }

    public boolean isBeyingDiscarded() {
        // isDestroyed exists only from API 17, so older devices fall back to isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isFinishing() || isDestroyed();
        } else {
            return isFinishing();
        }
    }

    public AudiobookDownloader getAudiobookDownloader() {
        return audiobookDownloader;
    }
}
