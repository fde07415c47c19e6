/*
 * Drives the player's controls through the app's buttons, the three-button notification and swipes
 * on the mini player. It also checks that a push message's notification opens an activity of the
 * app. The helpers click a control by id, build a swipe from a down and an up touch event, and
 * find the player's notification among all posted ones. The click and swipe helpers end with
 * Listener.idle so the next assertion sees their effect.
 */
package com.solritra.jobs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.solritra.R;
import com.solritra.receiver.PushBroadcastReceiver;

import io.audioengine.mobile.PlayerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 31: the player's controls, in the app, on the notification and on the mini player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    @After
    public void endTheApp() throws Exception {
        Listener.end();
    }

    @Test
    public void thePlayerPausesSkipsMovesChapterAndSetsSpeedSleepAndVolume() throws Exception {
        Listener listener = Listener.launched();
        listener.play("Treasure Island");

        // The mini player's button pauses and the full player's button resumes, so both must act
        // on the same player.
        click(listener, R.id.play_pause_mp);
        assertEquals(PlayerState.PAUSED, listener.player().getState());
        click(listener, R.id.play_pause);
        assertEquals(PlayerState.PLAYING, listener.player().getState());
        click(listener, R.id.forward);
        // From 0, forward moves to 30 s and replay brings it back to 0.
        assertEquals(30000, listener.player().getPosition());
        click(listener, R.id.replay);
        assertEquals(0, listener.player().getPosition());

        click(listener, R.id.skip_chapter);
        Listener.until(() -> Screens.texts().contains("Part 1, chapter 2"));
        click(listener, R.id.chapters);
        // Each entry in the chapter list shows the chapter with its length.
        Screens.click("Part 1, chapter 1 - 20m");
        Listener.until(() -> Screens.texts().contains("Part 1, chapter 1"));
        assertEquals("The Old Sea-dog", listener.player().getPlayingChapter().getChapterName());

        click(listener, R.id.playback_speed);
        Screens.click("1.25x");
        assertTrue(Screens.texts().contains("1.25x"));

        click(listener, R.id.sleep_timer_button);
        Screens.click("5 minutes");
        // Either value is accepted, since a second may pass between setting the timer and reading
        // the screen.
        Listener.until(() -> Screens.texts().contains("-04:59") || Screens.texts().contains("-04:58"));

        click(listener, R.id.volume);
        SeekBar volume = (SeekBar) listener.control(R.id.volume_seek_bar);
        assertTrue(volume.isShown());
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The seek bar's listener is called directly as a user change, and progress 100 must set
        // the music stream to its maximum.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 100, true);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theNotificationsButtonsPauseAndSkipOnceAlsoAfterAResume() throws Exception {
        Listener listener = Listener.launched();
        listener.play("Treasure Island");
        click(listener, R.id.forward);
        click(listener, R.id.forward);
        // Two forward clicks from 0 give 60 s.
        assertEquals(60000, listener.player().getPosition());

        // Its buttons: back, play or pause, forward.
        playerNotification().actions[1].actionIntent.send();
        Listener.idle();
        assertEquals(PlayerState.PAUSED, listener.player().getState());
        // Waits until the notification again has an intent on its middle button before the back
        // button is pressed.
        Listener.until(() -> playerNotification().actions[1].actionIntent != null);
        playerNotification().actions[0].actionIntent.send();
        Listener.idle();

        // Back from 60 s gives 30 s, and the book must be playing again after the pause.
        assertEquals(30000, listener.player().getPosition());
        assertEquals(PlayerState.PLAYING, listener.player().getState());
        // Playing again, the notification is back; its forward button skips once.
        playerNotification().actions[2].actionIntent.send();
        Listener.idle();
        // 30 s plus one 30-second skip is 60 s, whereas a double skip would give 90 s.
        assertEquals(60000, listener.player().getPosition());
    }

    @Test
    public void withChapterStepsASwipeOnTheMiniPlayerMovesOneChapter() throws Exception {
        Listener listener = Listener.withBooks();
        // A skip of 0 seconds, kept from an earlier version of the app, steps by chapters.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE)
                .edit().putInt("com.solriTra.FORWARD_BACK_VALUE", 0).commit();
        listener.launch();
        listener.play("Treasure Island");
        click(listener, R.id.skip_chapter);
        Listener.until(() -> "Black Dog".equals(listener.player().getPlayingChapter().getChapterName()));

        // A swipe to the right, from x 10 to 150, goes back a chapter, and one to the left, from
        // 100 to 10, goes forward.
        swipe(listener, 10, 150);
        Listener.until(() -> "The Old Sea-dog".equals(listener.player().getPlayingChapter().getChapterName()));
        // Waits for playback to resume before the next swipe.
        Listener.until(() -> listener.player().getState() == PlayerState.PLAYING);
        swipe(listener, 100, 10);
        Listener.until(() -> "Black Dog".equals(listener.player().getPlayingChapter().getChapterName()));
    }

    @Test
    public void aPushMessagesNotificationOpensTheMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new PushBroadcastReceiver().onReceive(context, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "A new book is out"));

        // The push notification is looked up by id 0.
        Notification push = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertOpensAnActivityOfTheApp(shadowOf(push.contentIntent).getSavedIntent());
    }

    private static void assertOpensAnActivityOfTheApp(Intent intent) {
        // resolveActivity gives null when no activity answers the intent, and the failure message
        // names the target class.
        assertNotNull(intent.getComponent().getClassName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
    }

    private static void click(Listener listener, int id) {
        listener.control(id).performClick();
        Listener.idle();
    }

    private static void swipe(Listener listener, float fromX, float toX) {
        View miniPlayer = listener.main().findViewById(R.id.mini_player);
        // Both events share the down time now, and the up comes 100 ms later at the same height of
        // 20 px.
        long now = SystemClock.uptimeMillis();
        miniPlayer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        miniPlayer.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 20, 0));
        Listener.idle();
    }

    /** The player's notification: the one with buttons. */
    private static Notification playerNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // The player's notification is the first one with exactly three actions; if there is
            // none, the test fails.
            if (notification.actions != null && notification.actions.length == 3) {
                return notification;
            }
        }
        throw new AssertionError("No player notification");
    }
}
