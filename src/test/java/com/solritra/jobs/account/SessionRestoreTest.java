/*
 * Checks what the app does at start when the user it stores no longer has a session on the server.
 * AccountController and LibraryDAO are reached through the test application, so the test can end
 * the session and edit the stored user around app starts. With the right stored password the
 * session is renewed and the library shown. Otherwise, or for a Facebook user, the stored data is
 * cleared and the tutorial shown.
 */
package com.solritra.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solritra.controller.AccountController;
import com.solritra.controller.AccountController_;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.response.GetUserDetailsResponse;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.User;
import com.solritra.view.activity.MainActivity_;
import com.solritra.view.activity.TutorialActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the start with a stored user whose session has ended on the server. */
@RunWith(RobolectricTestRunner.class)
public class SessionRestoreTest {

    private static AccountController account() {
        return AccountController_.getInstance_(RuntimeEnvironment.getApplication());
    }

    private static LibraryDAO dao() {
        return LibraryDAO_.getInstance_(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anEndedSessionIsRenewedWithTheStoredPassword() throws Exception {
        String email = Phone.newAccount(Phone.FREE_BOOK);
        Phone.signedIn(email);
        // Ends the server session while the stored user and password stay on the phone.
        account().signOut();

        Phone phone = Phone.start();
        phone.settle(MainActivity_.class);

        assertTrue(phone.waitFor("Treasure Island").contains("My library"));
        // A successful details call proves the app signed in again, so the shared controller now
        // holds a live session for the same email.
        GetUserDetailsResponse details = (GetUserDetailsResponse) account().getUserDetails();
        assertEquals(ResponseStatus.SUCCESS, details.getResponseStatus());
        assertEquals(email, details.getEmail());
    }

    @Test
    public void withoutARenewalTheDataIsClearedAndTheTutorialShown() throws Exception {
        String email = Phone.newAccount(Phone.FREE_BOOK);
        Phone.signedIn(email);
        Phone earlier = Phone.start();
        earlier.settle(MainActivity_.class);
        // A first run is needed so the library book is stored locally; the session ends only after
        // it closes.
        earlier.close();
        account().signOut();

        // The password was changed elsewhere.
        User user = dao().getUser();
        // A wrong stored password makes the renewal fail on the server.
        user.setPassword("an-old-password");
        user.save();
        // Confirms there is one stored book, so its removal below is a real change.
        assertEquals(1, dao().getAll(LibraryAudiobook.class).size());
        Phone phone = Phone.start();
        phone.settle(TutorialActivity_.class);
        assertNull(dao().getUser());
        // The failed renewal removed the user and the library rows as well.
        assertEquals(0, dao().getAll(LibraryAudiobook.class).size());

        // A Facebook account is not signed in again.
        Phone.signedIn(email);
        user = dao().getUser();
        // With the Facebook flag set, the app is expected not to renew with the stored password
        // even though it is right.
        user.setFacebookActive(true);
        user.save();
        account().signOut();
        phone.close();
        // The earlier phone is closed first, so this start is a fresh opening that takes the
        // ended-session path.
        Phone.start().settle(TutorialActivity_.class);
        assertNull(dao().getUser());
    }
}
