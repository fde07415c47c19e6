/*
 * Checks that sharing from the player's menu starts a system chooser wrapping a send intent, with
 * the book's title as subject and its store page as text.
 */
package com.solritra.jobs.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solritra.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 39: share a book. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @After
    public void endTheApp() throws Exception {
        Listener.end();
    }

    @Test
    public void theBooksStorePageIsHandedToTheSystemToShare() throws Exception {
        Listener listener = Listener.launched();
        listener.play("Treasure Island");

        listener.control(R.id.more).performClick();
        Listener.idle();
        Screens.click("Share");

        // The chooser is the next activity the app started after Share was clicked.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Treasure Island", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String url = share.getStringExtra(Intent.EXTRA_TEXT);
        // The text must begin with the base URL from the solritra.baseUrl system property followed
        // by the book's path; anything may follow.
        assertTrue(url, url.startsWith(System.getProperty("solritra.baseUrl") + "/audiobook/4/treasure-island"));
    }
}
