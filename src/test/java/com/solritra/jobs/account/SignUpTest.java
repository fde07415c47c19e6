/*
 * Drives the sign-up form opened from the tutorial. It fills the name, email and password fields
 * and taps the submit button. A valid new account must be stored locally with its password, sent
 * to the scan offer, and greeted by name in the drawer. Invalid input and a taken email must each
 * show their message and store no user.
 */
package com.solritra.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solritra.R;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.User;
import com.solritra.view.activity.MainActivity_;
import com.solritra.view.activity.ScanAudiobooksActivity_;
import com.solritra.view.activity.SignUpActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** Job 2: sign up with email, from the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Opens the tutorial and taps its sign-up button; the form's submit button shares the same id,
     * R.id.sign_up.
     */
    private Phone signUpScreen() throws Exception {
        Phone phone = Phone.start();
        phone.tap(R.id.sign_up);
        phone.settle(SignUpActivity_.class);
        return phone;
    }

    /**
     * The fields are set directly with setText, then the form is submitted with the shared
     * R.id.sign_up button.
     */
    private static void fill(Phone phone, String name, String email, String password) {
        phone.type(R.id.full_name, name);
        phone.type(R.id.email, email);
        phone.type(R.id.password, password);
        phone.tap(R.id.sign_up);
    }

    @Test
    public void aNewAccountIsSignedInStoredAndOfferedTheScan() throws Exception {
        // A random eight-character part keeps the email unused on the stub server each run.
        String email = "new-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        Phone phone = signUpScreen();

        fill(phone, "Nora New", email, "secret1");
        phone.settle(ScanAudiobooksActivity_.class);

        assertTrue(phone.texts().contains("Scan now"));
        User user = LibraryDAO_.getInstance_(RuntimeEnvironment.getApplication()).getUser();
        assertEquals(email, user.getEmail());
        // The password is kept locally as typed, which a later start needs to renew an ended
        // session.
        assertEquals("secret1", user.getPassword());

        // Past the scan, the drawer greets the account by the name typed in the form.
        phone.tap(R.id.skip_for_now);
        phone.settle(MainActivity_.class);
        phone.openDrawer();
        assertTrue(phone.waitFor("Nora New").contains("Nora New"));
    }

    @Test
    public void theFormSaysWhatIsWrongAndSendsNothing() throws Exception {
        Phone phone = signUpScreen();

        // Submitting the empty form reports the email first.
        phone.tap(R.id.sign_up);
        assertTrue(phone.waitFor("Please enter a valid email address.").contains("Please enter a valid email address."));
        // An address without "@" gets the same email message.
        fill(phone, "Nora New", "nora.example.com", "secret1");
        assertTrue(phone.waitFor("Please enter a valid email address.").contains("Please enter a valid email address."));
        fill(phone, "Nora New", "nora@example.com", "abc");
        // A three-character password fails the minimum of six; this message ends in a newline,
        // which the exact match checks.
        assertTrue(phone.waitFor("The password must be at least 6 characters long.\n").contains("The password must be at least 6 characters long.\n"));
        // An empty name with an otherwise valid form gives the name message.
        fill(phone, "", "nora@example.com", "secret1");
        assertTrue(phone.waitFor("Please enter a name.\n").contains("Please enter a name.\n"));

        // None of the refused forms stored a user.
        assertNull(LibraryDAO_.getInstance_(RuntimeEnvironment.getApplication()).getUser());
    }

    @Test
    public void aTakenEmailIsRefused() throws Exception {
        // The account already exists on the server, so signing up again with its email must be
        // refused.
        String email = Phone.newAccount();
        Phone phone = signUpScreen();

        fill(phone, "Nora New", email, "secret1");

        assertTrue(phone.waitFor("An account with this email address already exists.").contains("An account with this email address already exists."));
        assertNull(LibraryDAO_.getInstance_(RuntimeEnvironment.getApplication()).getUser());
    }
}
