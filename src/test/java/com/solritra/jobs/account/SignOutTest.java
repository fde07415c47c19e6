/*
 * Opens Settings for a signed-in account with one book and taps sign out. It checks that the app
 * returns to the tutorial and that the local user, library, preferences and now-playing book are
 * all cleared. It also checks the old session is dead on the server, by restoring its cookies and
 * calling the account API again.
 */
package com.solritra.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.enumeration.ResponseText;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.player.AudiobookPlayer;
import com.solritra.view.activity.BaseActivityWithMiniPlayer;
import com.solritra.view.activity.TutorialActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

/** Job 7: sign out from Settings. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void signingOutEndsTheSessionClearsThePhoneAndShowsTheTutorial() throws Exception {
        Phone phone = Phone.settingsOf(Phone.newAccount(Phone.FREE_BOOK));
        // The player and the cookie set are taken before signing out, since both are gone or
        // cleared once the screen changes.
        AudiobookPlayer player = ((BaseActivityWithMiniPlayer) phone.top()).getAudiobookPlayer();
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("com.solriTra.PREFERENCES", 0);
        Set<String> session = preferences.getStringSet("com.solriTra.COOKIES", null);
        LibraryDAO dao = LibraryDAO_.getInstance_(RuntimeEnvironment.getApplication());
        // One stored book beforehand makes the empty check after sign-out meaningful.
        assertEquals(1, dao.getAll(LibraryAudiobook.class).size());

        phone.tap(R.id.sign_out);
        phone.settle(TutorialActivity_.class);

        assertTrue(phone.texts().contains("Sign in"));
        assertNull(dao.getUser());
        assertEquals(0, dao.getAll(LibraryAudiobook.class).size());
        // The whole preferences file must be empty, not just the session key; the message lists
        // whatever entries remain.
        assertTrue(preferences.getAll().toString(), preferences.getAll().isEmpty());
        assertNull(player.getCurrentlyPlayingAudiobook());
        // The session the phone had is over on the server.
        preferences.edit().putStringSet("com.solriTra.COOKIES", session).commit();
        // With the old cookies put back, a details call must fail with NO_SESSION, so the server
        // really ended the session.
        assertEquals(ResponseText.NO_SESSION, AccountController_.getInstance_(RuntimeEnvironment.getApplication()).getUserDetails().getResponseText());
    }
}
