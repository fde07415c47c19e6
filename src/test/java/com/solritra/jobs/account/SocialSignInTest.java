package com.solritra.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.solritra.R;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.view.activity.SignInActivity_;
import com.solritra.view.activity.SignUpActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

/**
 * Job 4: Facebook and Google sign-in. The buttons start the served SDKs' screens, which cannot
 * reach their services here; a token they would hand over goes to the server, which cannot verify
 * it either.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private static Phone signInScreen() throws Exception {
        Phone phone = Phone.start();
        phone.tap(R.id.sign_in);
        phone.settle(SignInActivity_.class);
        return phone;
    }

    /** Runs the screen the app started for a result, and hands its result back, as the system does. */
    private static Class<?> runForResult(Activity app) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity sdk = Robolectric.buildActivity(type, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult service = shadowOf(sdk).getNextStartedActivityForResult();
        if (service != null) {
            // Google Play services, which the SDK's screen asks, is not on this phone.
            shadowOf(sdk).receiveResult(service.intent, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(app).receiveResult(started.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return type;
    }

    @Test
    public void theSdkFlowsStartAndWithoutTheirServicesNobodyIsSignedIn() throws Exception {
        Phone phone = signInScreen();

        phone.tap(R.id.facebook);
        assertEquals(FacebookActivity.class, runForResult(phone.top()));
        phone.tap(R.id.google);
        assertEquals(SignInHubActivity.class, runForResult(phone.top()));

        assertEquals(SignInActivity_.class, phone.top().getClass());
        assertTrue(phone.texts().contains("Forgot your password?"));
        assertNull(LibraryDAO_.getInstance_(RuntimeEnvironment.getApplication()).getUser());
    }

    @Test
    public void aTokenTheServerCannotVerifyShowsTheSignInError() throws Exception {
        String error = "Something went wrong while signing in. Please try again.";
        Phone phone = signInScreen();
        handOver(phone.top(), "executeSignInWithFacebook");
        assertTrue(phone.waitFor(error).contains(error));

        phone.tap(R.id.sign_up);
        phone.settle(SignUpActivity_.class);
        handOver(phone.top(), "executeSignInWithGoogle");
        assertTrue(phone.waitFor(error).contains(error));

        assertNull(LibraryDAO_.getInstance_(RuntimeEnvironment.getApplication()).getUser());
    }

    /** Hands a token to the screen where the SDK's callback hands it. */
    private static void handOver(Activity screen, String method) throws Exception {
        Method handOff = screen.getClass().getDeclaredMethod(method, String.class);
        handOff.setAccessible(true);
        handOff.invoke(screen, "token-from-the-sdk");
    }
}
