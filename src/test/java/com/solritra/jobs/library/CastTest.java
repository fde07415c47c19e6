package com.solritra.jobs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solritra.R;

import io.audioengine.mobile.PlayerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 37: Cast. The Cast SDK finds no receiver here, so the app takes its own path without one. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @After
    public void endTheApp() throws Exception {
        Listener.end();
    }

    @Test
    public void withoutACastReceiverTheBookPlaysAndIsControlledOnThePhone() throws Exception {
        Listener listener = Listener.launched();

        listener.play("Treasure Island");

        assertNull(listener.player().getCastPlayback());
        listener.control(R.id.forward).performClick();
        Listener.idle();
        assertEquals(30000, listener.player().getPosition());
        listener.control(R.id.play_pause).performClick();
        Listener.idle();
        assertEquals(PlayerState.PAUSED, listener.player().getState());
        // The volume is the phone's, not the receiver's route dialog.
        listener.control(R.id.volume).performClick();
        Listener.idle();
        assertTrue(listener.control(R.id.volume_seek_bar).isShown());
    }
}
