/*
 * Signs in through the tutorial's sign-in form and checks where each outcome leads. An account
 * with books lands in the library, and one without lands on the scan offer. A wrong password, an
 * unknown email and a full device list each show their message, and none of them stores a user.
 * Every sign-in goes through the signIn helper, which leaves the app on the form after submitting.
 */
package com.solritra.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.Device;
import com.solritra.view.activity.MainActivity_;
import com.solritra.view.activity.ScanAudiobooksActivity_;
import com.solritra.view.activity.SignInActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: sign in with email, from the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * R.id.sign_in is tapped twice: first the tutorial's button, then the form's button with the
     * same id, which submits.
     */
    private static Phone signIn(String email, String password) throws Exception {
        Phone phone = Phone.start();
        phone.tap(R.id.sign_in);
        phone.settle(SignInActivity_.class);
        phone.type(R.id.email, email);
        phone.type(R.id.password, password);
        phone.tap(R.id.sign_in);
        return phone;
    }

    @Test
    public void theRightPasswordOpensTheLibrary() throws Exception {
        String email = Phone.newAccount(Phone.FREE_BOOK);

        Phone phone = signIn(email, Phone.PASSWORD);
        phone.settle(MainActivity_.class);

        // The library shows the free book, and the email is stored as the phone's user.
        assertTrue(phone.waitFor("Treasure Island").contains("My library"));
        assertEquals(email, LibraryDAO_.getInstance_(RuntimeEnvironment.getApplication()).getUser().getEmail());
    }

    @Test
    public void anEmptyLibraryOffersTheScan() throws Exception {
        // An account with no books is sent to the scan screen instead of the library.
        Phone phone = signIn(Phone.newAccount(), Phone.PASSWORD);

        phone.settle(ScanAudiobooksActivity_.class);

        assertTrue(phone.texts().contains("Scan now"));
    }

    @Test
    public void aWrongPasswordAnUnknownEmailAndAFullDeviceListAreRefused() throws Exception {
        String email = Phone.newAccount();
        // Signs the account in on three other devices first, so this phone's sign-in is the one
        // expected to hit the device limit.
        for (String device : new String[]{"tablet", "laptop", "tv"}) {
            AccountController_.getInstance_(RuntimeEnvironment.getApplication()).signIn(email, Phone.PASSWORD, new Device(device));
        }

        Phone phone = signIn(email, "wrong-password");
        assertTrue(phone.waitFor("The password is incorrect.").contains("The password is incorrect."));
        // Prefixing "nobody-" gives an address no account uses.
        phone.type(R.id.email, "nobody-" + email);
        phone.type(R.id.password, Phone.PASSWORD);
        phone.tap(R.id.sign_in);
        assertTrue(phone.waitFor("No account was found for this email address.").contains("No account was found for this email address."));
        // Only the email is retyped; the password field still holds the right password from the
        // step before.
        phone.type(R.id.email, email);
        phone.tap(R.id.sign_in);
        String limit = "Your account has reached its device limit. Remove a device from your account and try again.";
        assertTrue(phone.waitFor(limit).contains(limit));

        // None of the three refusals stored a user.
        assertNull(LibraryDAO_.getInstance_(RuntimeEnvironment.getApplication()).getUser());
    }
}
