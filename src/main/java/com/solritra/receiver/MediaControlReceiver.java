/*
 * Turns media-button broadcasts into service intents for AudiobookPlayer_. Play/pause, play, pause
 * and headset hook all map to PLAY; next maps to SKIP_FORWARD and previous to SKIP_BACK. Only
 * key-down events act, so one press sends one command. On API 26 and later, when the process is
 * not in the foreground, the service is started as a foreground service.
 */
package com.solritra.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.solritra.player.AudiobookPlayer;
import com.solritra.player.AudiobookPlayer_;

public class MediaControlReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // getMyMemoryState fills in this process's importance. Any value other than
        // IMPORTANCE_FOREGROUND counts as background.
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        boolean launchedFromBackOfActivityStack = state.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

        if (intent != null && intent.getExtras() != null && intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

            KeyEvent event = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Key-up events are dropped, so a press and its release do not send the command twice.
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return;

            // Stays null for any other key code, in which case no service is started.
            Intent i = null;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    i = new Intent(context, AudiobookPlayer_.class);
                    i.setAction(AudiobookPlayer.PLAY);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    i = new Intent(context, AudiobookPlayer_.class);
                    i.setAction(AudiobookPlayer.SKIP_FORWARD);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    i = new Intent(context, AudiobookPlayer_.class);
                    i.setAction(AudiobookPlayer.SKIP_BACK);
                    break;
            }
            if (i != null) {

                // From API 26 a background app cannot start a service with startService, so
                // startForegroundService is used. The started service must then call
                // startForeground promptly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && launchedFromBackOfActivityStack)
                    ContextCompat.startForegroundService(context, i);
                else
                    context.startService(i);

            }
        }
    }
}
