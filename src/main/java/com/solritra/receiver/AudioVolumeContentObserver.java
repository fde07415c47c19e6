/*
 * Reacts to content-change notifications by re-reading the music stream volume from AudioManager
 * and posting an AudioVolumeChangedEvent only when it differs from the last value seen. The
 * baseline is read in the constructor, so the first notification is compared against the volume at
 * construction time.
 */
package com.solritra.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.solritra.otto.OttoBus;
import com.solritra.otto.events.AudioVolumeChangedEvent;

/**
 * ContentObserver that posts an event when the music stream volume changes
 */

public class AudioVolumeContentObserver extends ContentObserver{

    private Context context;
    private OttoBus bus;
    /**
     * Last music-stream volume that was seen; it is read in onChange and replaced only when the
     * volume has actually changed.
     */
    private int previousVolume;

    public AudioVolumeContentObserver(Context context, Handler handler, OttoBus bus) {
        super(handler);
        this.bus = bus;
        this.context = context;

        AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Only whether delta is zero matters, so a rise and a fall both post the event. For
        // example, previous 7 and current 5 give delta 2, so the event is posted and previous
        // becomes 5; further notifications at 5 post nothing.
        int delta=previousVolume-currentVolume;

        if(delta!=0){
            previousVolume=currentVolume;
            bus.post(new AudioVolumeChangedEvent());
        }
    }
}
