package com.solritra.jobs.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.controller.AccountController;
import com.solritra.controller.AccountController_;
import com.solritra.controller.BillingController_;
import com.solritra.controller.OnStubServer;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.persistence.model.Device;
import com.solritra.persistence.model.User;
import com.solritra.view.activity.MainActivity_;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The app on one phone, started from its launcher by LaunchedApp, with what a phone has and a
 * Robolectric test leaves out: a device id, a new process (the app's singletons of an earlier test
 * forgotten) and the finished screens destroyed.
 */
final class Phone {

    static final String DEVICE_ID = "phone-of-account-jobs";
    static final String PASSWORD = "secret1";
    /** The catalog's free book, Treasure Island. */
    static final int FREE_BOOK = 4;
    static final int LIBRARY_ROW = 0;
    static final int OFFLINE_ROW = 6;
    static final int SETTINGS_ROW = 7;

    private static final String[] SINGLETONS = {"controller.AccountController_", "controller.BillingController_",
            "controller.CacheController_", "controller.CatalogController_", "controller.CreditController_", "controller.DeviceController_",
            "controller.DownloadController_", "controller.GiftController_", "controller.LibraryController_", "controller.LoggerController_",
            "controller.RecommendationController_", "controller.SearchController_", "controller.SubscriptionController_",
            "controller.UploadController_", "controller.interceptor.AddCookiesInterceptor_", "controller.interceptor.ReceivedCookiesInterceptor_",
            "otto.OttoBus_", "persistence.AccountDAO_", "persistence.LibraryDAO_", "persistence.SearchDAO_", "scanner.MediaScanner_",
            "util.LibraryTask_", "util.Logger_", "util.NetworkAvailability_", "util.GoogleAdWordsReporter_",
            "util.GoogleAnalyticsReporter_", "util.LocalyticsReporter_"};

    private static Application process;

    private LaunchedApp app;
    private final List<Activity> screens = new ArrayList<>();

    /** The app started from the launcher on this phone. */
    static Phone start() throws Exception {
        Application application = process();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        final Phone phone = new Phone();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { phone.screens.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { phone.screens.remove(activity); }
        });
        phone.app = LaunchedApp.launch();
        phone.tidy();
        // A phone has the framework's classes loaded before the app starts; Robolectric loads them
        // on first use, so slowly that a background task would outrun the main thread showing a dialog.
        new ProgressDialog(phone.top());
        return phone;
    }

    /** The test's application; on a test's first call the singletons an earlier test left are forgotten, as in a new process. */
    private static Application process() throws Exception {
        OnStubServer.server();
        if (process != RuntimeEnvironment.getApplication()) {
            process = RuntimeEnvironment.getApplication();
            for (String singleton : SINGLETONS) {
                Field instance = Class.forName("com.solritra." + singleton).getDeclaredField("instance_");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        }
        return process;
    }

    /** A new account on the server, signed out; it owns the given books (free ones). */
    static String newAccount(int... books) throws Exception {
        AccountController account = AccountController_.getInstance_(process());
        String email = "listener-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        account.signUp(email, PASSWORD, "A Listener");
        if (books.length > 0) {
            account.signIn(email, PASSWORD, new Device("another-phone"));
            for (int book : books) {
                BillingController_.getInstance_(process).purchaseAudiobook(new PurchaseAudiobookRequest(book, PurchaseType.RETAIL));
            }
            account.signOut();
        }
        return email;
    }

    /** The account signed in on this phone and stored by an earlier run of the app. */
    static void signedIn(String email) throws Exception {
        AccountController_.getInstance_(process()).signIn(email, PASSWORD, new Device(DEVICE_ID));
        User user = new User();
        user.setEmail(email);
        user.setPassword(PASSWORD);
        user.save();
    }

    /** Sets a field of an account as the server keeps it: test code alone may give an account a paid state. */
    @SuppressWarnings("unchecked")
    static void onServer(String email, String field, String json) throws Exception {
        StubServer server = OnStubServer.server();
        Field data = StubServer.class.getDeclaredField("data");
        data.setAccessible(true);
        Field accounts = data.getType().getDeclaredField("accounts");
        accounts.setAccessible(true);
        synchronized (server) {
            ((Map<String, ObjectNode>) accounts.get(data.get(server))).get(email).set(field, new ObjectMapper().readTree(json));
        }
    }

    Activity top() {
        return app.top();
    }

    /** The texts the top screen shows, once a frame has been laid out. */
    List<String> texts() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        return app.visibleTexts();
    }

    /** Follows the screens opened until one of the given class is on top. */
    Activity settle(Class<? extends Activity> expected) throws Exception {
        until(() -> expected.isInstance(app.top()) || shadowOf(process).peekNextStartedActivity() != null);
        app.settle(expected);
        tidy();
        return app.top();
    }

    void type(int id, String text) {
        ((TextView) app.top().findViewById(id)).setText(text);
    }

    void tap(int id) {
        app.top().findViewById(id).performClick();
    }

    /** Settings, opened from the drawer of the library that the signed-in account's start shows. */
    static Phone settingsOf(String email) throws Exception {
        signedIn(email);
        Phone phone = start();
        phone.settle(MainActivity_.class);
        phone.drawerRow(SETTINGS_ROW);
        phone.waitFor("Sign out");
        return phone;
    }

    /** Waits until the top screen shows the text; returns the texts it shows. */
    List<String> waitFor(String text) {
        until(() -> app.visibleTexts().contains(text));
        return texts();
    }

    /** Waits until the top screen shows the text the given number of times; returns the texts it shows. */
    List<String> waitFor(String text, int times) {
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return Collections.frequency(app.visibleTexts(), text) == times;
        });
        return texts();
    }

    /**
     * Runs the main thread until the condition holds (10 s at most). It runs at once what a
     * background task hands it, as a phone's main thread does, and lays out a frame now and then.
     */
    private static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        long frame = 0;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() - frame > 20) {
                frame = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
        }
    }

    /** Opens the drawer, taps its row, and lets the drawer close: Robolectric draws no frame, so the slides end at once. */
    void drawerRow(int row) {
        DrawerLayout drawer = app.top().findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ListView menu = app.top().findViewById(R.id.menu);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        if (drawer.isDrawerVisible(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START, false);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row of the drawer as the drawer shows it. */
    View drawerRowView(int row) {
        ListView menu = app.top().findViewById(R.id.menu);
        return menu.getAdapter().getView(row, null, menu);
    }

    /** The content of the dialog shown under the tag. */
    View dialog(String tag) {
        final FragmentManager fragments = ((FragmentActivity) app.top()).getSupportFragmentManager();
        until(() -> fragments.findFragmentByTag(tag) != null);
        return ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    /** Opens a link, as a tap on it in another app does. */
    void open(String url) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        link.setComponent(process.getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName());
        process.startActivity(link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Closes every screen, as leaving the app does; the next start is a new opening of the same process. */
    void close() {
        for (Activity screen : screens) {
            screen.finish();
        }
        tidy();
    }

    /** The system destroys the screens that finished. */
    private void tidy() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity screen : new ArrayList<>(screens)) {
            if (screen.isFinishing() && !screen.isDestroyed()) {
                instrumentation.callActivityOnPause(screen);
                instrumentation.callActivityOnStop(screen);
                instrumentation.callActivityOnDestroy(screen);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
