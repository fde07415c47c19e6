/*
 * Three end-to-end jobs run on Robolectric through the app's own screens. The first signs in a new
 * account, puts three audio files in the device's media store, scans, and taps "upload now" until
 * the main screen lists the uploaded titles. The second sends a push broadcast and follows the
 * notification it posts back to the main screen. The third checks that analytics start with the
 * app, then signs up and reads the AdWords conversion from the log.
 */
package com.solritra.jobs.upload;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER;
import static android.media.MediaMetadataRetriever.METADATA_KEY_GENRE;
import static com.solritra.jobs.upload.UploadSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.solriTra_;
import com.solritra.view.activity.MainActivity_;
import com.solritra.view.activity.ScanAudiobooksActivity_;
import com.solritra.view.activity.SignUpActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.UUID;

/** Jobs 41-43 from the app's start: scan and upload local audiobooks, push, analytics. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

    /**
     * Runs after every test, pass or fail, and destroys the screens still resumed, so none of them
     * is left over when the next test launches the app.
     */
    @After
    public void endApp() throws ReflectiveOperationException {
        UploadSteps.endApp();
    }

    @Test
    public void audiobooksFoundAtTheFirstSignInAreUploadedIntoTheLibrary() throws Exception {
        // The files are added after sign-in because signInNewAccount installs the media store
        // empty.
        LaunchedApp app = UploadSteps.signInNewAccount();
        // The two Walden parts share an album, so they form one title; Essays is an .m4b with only
        // an album tag. That makes three files and two titles, which is why the scan reports 2
        // audiobooks.
        DeviceMedia.add("Music/Walden 1.mp3", METADATA_KEY_ALBUM, "Walden", METADATA_KEY_GENRE, "Audiobook", METADATA_KEY_CD_TRACK_NUMBER, "1");
        DeviceMedia.add("Music/Walden 2.mp3", METADATA_KEY_ALBUM, "Walden", METADATA_KEY_GENRE, "Audiobook", METADATA_KEY_CD_TRACK_NUMBER, "2");
        DeviceMedia.add("Music/Essays.m4b", METADATA_KEY_ALBUM, "Essays");

        UploadSteps.scan(app);
        assertEquals("We found 2 audiobooks on your device.", app.visibleTexts().get(0));
        Activity main = UploadSteps.choose(app, R.id.upload_now);
        // waitUntil gives up silently after 20 s, so the assertion below repeats the check and
        // prints the screen's texts when it fails.
        UploadSteps.waitUntil(() -> texts(main).containsAll(Arrays.asList("2 Audiobooks uploaded!", "Walden 1", "Walden 2", "Essays")));

        assertTrue(texts(main).toString(), texts(main).containsAll(Arrays.asList("2 Audiobooks uploaded!", "Walden 1", "Walden 2", "Essays")));
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheMainScreen() throws Exception {
        LaunchedApp app = LaunchedApp.launch();
        Application context = RuntimeEnvironment.getApplication();

        // The intent has the push receive action, is limited to the app's own package, and carries
        // the text to show as its "message" extra.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("message", "A new audiobook is out"));
        // The broadcast is only delivered when the main looper runs, so it is idled before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("A new audiobook is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Firing the notification's content intent starts a screen, and settle runs until
        // MainActivity_ is on top.
        notification.contentIntent.send();
        app.settle(MainActivity_.class);

        assertEquals(MainActivity_.class, app.top().getClass());
    }

    @Test
    public void theAppStartsItsAnalyticsAndReportsASignUpToAdWords() throws Exception {
        LaunchedApp app = LaunchedApp.launch();
        // Both checks hold right after launch, before any user action.
        assertTrue(FacebookSdk.isInitialized());
        assertNotNull(solriTra_.getInstance().firebaseAnalytics);

        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "analytics-phone");
        app.top().findViewById(R.id.sign_up).performClick();
        app.settle(SignUpActivity_.class);
        ((EditText) app.top().findViewById(R.id.full_name)).setText("Ana Lytics");
        ((EditText) app.top().findViewById(R.id.email)).setText("analytics-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
        ((EditText) app.top().findViewById(R.id.password)).setText("listen123");
        // This is the sign-up screen's own button, tapped once the three fields are filled in; a
        // successful sign-up ends on the scan offer.
        app.top().findViewById(R.id.sign_up).performClick();
        app.settle(ScanAudiobooksActivity_.class);

        assertEquals("conversion CONVERSION_ID REGISTRATION_CONVERSION_LABEL value=0.00 repeatable=true",
                ShadowLog.getLogsForTag("AdWordsConversion").get(0).msg);
    }
}
