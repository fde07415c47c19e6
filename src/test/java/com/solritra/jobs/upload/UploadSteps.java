package com.solritra.jobs.upload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.view.activity.MainActivity_;
import com.solritra.view.activity.ScanAudiobooksActivity_;
import com.solritra.view.activity.ScanningAudiobooksActivity_;
import com.solritra.view.activity.SignInActivity_;
import com.solritra.view.activity.UploadScannedAudiobooksActivity_;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The steps the upload tests share, and the system's part that LaunchedApp leaves out: a finished
 * screen is destroyed and its result goes back to the screen that asked for it.
 */
final class UploadSteps {

    private UploadSteps() {
    }

    /**
     * A new account signs in from the tutorial on a device whose media store is empty and that lets
     * the app read its storage: with an empty library, the app offers the scan.
     */
    static LaunchedApp signInNewAccount() throws Exception {
        Application app = LaunchedApp.process();
        String email = "uploader-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        assertEquals(ResponseStatus.SUCCESS, AccountController_.getInstance_(app).signUp(email, "listen123", "Uma Uploader").getResponseStatus());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DeviceMedia.install();
        LaunchedApp launched = LaunchedApp.launch();
        launched.top().findViewById(R.id.sign_in).performClick();
        launched.settle(SignInActivity_.class);
        ((EditText) launched.top().findViewById(R.id.email)).setText(email);
        ((EditText) launched.top().findViewById(R.id.password)).setText("listen123");
        launched.top().findViewById(R.id.sign_in).performClick();
        launched.settle(ScanAudiobooksActivity_.class);
        return launched;
    }

    /** Ends the test's app as the end of its process would: its screens are destroyed. */
    static void endApp() {
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            destroy(activity);
        }
    }

    /** Taps "Scan now" and follows the scan to the screen that offers the upload. */
    static void scan(LaunchedApp app) throws Exception {
        app.top().findViewById(R.id.scan_now).performClick();
        app.settle(ScanningAudiobooksActivity_.class);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        app.settle(UploadScannedAudiobooksActivity_.class);
    }

    /** Taps a choice of the upload offer; the main screen gets the offer's result. Returns the main screen. */
    static Activity choose(LaunchedApp app, int choice) {
        Activity offer = app.top();
        Activity main = resumed(MainActivity_.class);
        offer.findViewById(choice).performClick();
        endFinished();
        shadowOf(main).receiveResult(offer.getIntent(), Activity.RESULT_CANCELED, null);
        return main;
    }

    /** Lets the main looper's time pass until the condition holds (20 s at most). */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Destroys the screens that called finish(), as the system does. */
    static void endFinished() {
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (activity.isFinishing()) {
                destroy(activity);
            }
        }
    }

    private static void destroy(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    static <T extends Activity> T resumed(Class<T> type) {
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (type.isInstance(activity)) {
                return type.cast(activity);
            }
        }
        throw new AssertionError("no resumed " + type.getSimpleName());
    }

    /** The texts that a screen shows, in view order. */
    static List<String> texts(Activity screen) {
        return LaunchedApp.texts(screen.getWindow().getDecorView());
    }
}
