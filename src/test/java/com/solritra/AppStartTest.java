/*
 * Starts the app from its launcher under Robolectric and checks which screen opens first. With
 * nothing stored, the tutorial opens. With a user stored after a sign-in, the main screen opens.
 */
package com.solritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solritra.controller.AccountController_;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.persistence.model.Device;
import com.solritra.persistence.model.User;
import com.solritra.view.activity.MainActivity_;
import com.solritra.view.activity.TutorialActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app started from its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void withNoStoredUserTheTutorialOpens() throws Exception {
        LaunchedApp app = LaunchedApp.launch();

        assertEquals(TutorialActivity_.class, app.top().getClass());
        assertTrue(app.visibleTexts().contains("Sign in"));
    }

    @Test
    public void aStoredUserWithALiveSessionOpensTheLibrary() throws Exception {
        // Resets the app's state first, so that the sign-in and the saved user below belong to
        // this test; launch calls process again with the same application, which then resets
        // nothing.
        LaunchedApp.process();
        assertEquals(ResponseStatus.SUCCESS, AccountController_.getInstance_(RuntimeEnvironment.getApplication())
                .signIn("reader@example.com", "listen123", new Device("device-start")).getResponseStatus());
        User user = new User();
        user.setEmail("reader@example.com");
        user.setPassword("listen123");
        user.save();

        LaunchedApp app = LaunchedApp.launch();
        // Waits until a MainActivity_ is on top, or until 15 seconds pass.
        app.settle(MainActivity_.class);

        assertEquals(MainActivity_.class, app.top().getClass());
        assertTrue(app.visibleTexts().contains("Garden Walk"));
    }
}
