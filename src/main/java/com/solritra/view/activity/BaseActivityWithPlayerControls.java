/*
 * Binds the activity to the AudiobookPlayer service once views are injected and announces the
 * bound player on the event bus so other components can reach it. The binding made in
 * afterViewsInjection is released in onDestroy.
 */
package com.solritra.view.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solritra.otto.events.AudiobookPlayerBindedEvent;
import com.solritra.player.AudiobookPlayer;
import com.solritra.player.AudiobookPlayer_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity
public abstract class BaseActivityWithPlayerControls extends BaseActivity implements AudiobookPlayer.AudiobookPlayerListener {

    protected ServiceConnection playerServiceConnection;
    /**
     * Null until onServiceConnected runs, so getAudiobookPlayer can return null early on; a
     * disconnect leaves the last value in place.
     */
    protected AudiobookPlayer audiobookPlayer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check covers destruction before afterViewsInjection ever created the connection.
        if (playerServiceConnection != null)
            unbindService(playerServiceConnection);
    }

    @AfterViews
    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        playerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                AudiobookPlayer.LocalBinder binder = (AudiobookPlayer.LocalBinder) iBinder;
                audiobookPlayer = binder.getService();
                bus.post(new AudiobookPlayerBindedEvent(audiobookPlayer));
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(AudiobookPlayer_.intent(this).get(), playerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public AudiobookPlayer getAudiobookPlayer() {
        return audiobookPlayer;
    }

}
