/*
 * Opens the forgotten-password screen from the tutorial through the sign-in screen. It submits
 * emails there and checks the message the screen shows: a sent notice for a known account, and a
 * refusal for an empty or unknown address.
 */
package com.solritra.jobs.account;

import static org.junit.Assert.assertTrue;

import com.solritra.R;
import com.solritra.view.activity.ForgottenPasswordActivity_;
import com.solritra.view.activity.SignInActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: reset a forgotten password, from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    /**
     * Tutorial, then sign-in, then its "forgot" link; each settle waits until that screen is on
     * top.
     */
    private static Phone resetScreen() throws Exception {
        Phone phone = Phone.start();
        phone.tap(R.id.sign_in);
        phone.settle(SignInActivity_.class);
        phone.tap(R.id.forgot);
        phone.settle(ForgottenPasswordActivity_.class);
        return phone;
    }

    @Test
    public void aKnownEmailGetsTheResetMail() throws Exception {
        // An account without books is enough here, since the reset only needs the email to exist.
        String email = Phone.newAccount();
        Phone phone = resetScreen();

        phone.type(R.id.email, email);
        phone.tap(R.id.submit);

        String sent = "We have sent you an email with a link to reset your password.";
        assertTrue(phone.waitFor(sent).contains(sent));
    }

    @Test
    public void anEmptyOrUnknownEmailIsRefused() throws Exception {
        Phone phone = resetScreen();

        // Submitting with the email field empty.
        phone.tap(R.id.submit);
        // The message for an empty field ends in a newline, and waitFor matches whole texts
        // exactly, so the newline is part of the check.
        assertTrue(phone.waitFor("Please enter a valid email address.\n").contains("Please enter a valid email address.\n"));
        phone.type(R.id.email, "nobody-at-all@example.com");
        phone.tap(R.id.submit);
        // The unknown-address refusal is expected without the trailing newline.
        assertTrue(phone.waitFor("Please enter a valid email address.").contains("Please enter a valid email address."));
    }
}
