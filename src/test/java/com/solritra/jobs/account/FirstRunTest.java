/*
 * Starts the app with no stored user, so it lands on the tutorial. Each of the tutorial's three
 * buttons is then tapped in turn, and the test checks the screen each one opens by its class and
 * by a text it shows.
 */
package com.solritra.jobs.account;

import static org.junit.Assert.assertTrue;

import com.solritra.R;
import com.solritra.view.activity.MainActivity_;
import com.solritra.view.activity.SignInActivity_;
import com.solritra.view.activity.SignUpActivity_;
import com.solritra.view.activity.TutorialActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: with no stored user the app starts on the tutorial, whose three choices open their screens. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void theTutorialOpensSignUpSignInAndTheStore() throws Exception {
        Phone phone = Phone.start();

        phone.tap(R.id.sign_up);
        phone.settle(SignUpActivity_.class);
        assertTrue(phone.texts().contains("Create your account"));
        // Going back returns to the tutorial, so the next tap starts from the same screen as the
        // first.
        phone.top().onBackPressed();
        phone.settle(TutorialActivity_.class);

        phone.tap(R.id.sign_in);
        phone.settle(SignInActivity_.class);
        assertTrue(phone.texts().contains("Forgot your password?"));
        phone.top().onBackPressed();
        phone.settle(TutorialActivity_.class);

        phone.tap(R.id.browse);
        phone.settle(MainActivity_.class);
        // Uses waitFor rather than texts(): the "Discover" text may appear only after the main
        // screen finishes loading.
        assertTrue(phone.waitFor("Discover").contains("Discover"));
    }
}
