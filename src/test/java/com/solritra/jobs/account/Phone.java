package com.solritra.jobs.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import androidx.recyclerview.widget.RecyclerView;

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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The app on one phone, started from its launcher by LaunchedApp, and what a user does on it. */
final class Phone {

    static final String DEVICE_ID = LaunchedApp.DEVICE_ID;
    static final String PASSWORD = "secret1";
    /** The catalog's free book, Treasure Island. */
    static final int FREE_BOOK = 4;
    static final int LIBRARY_ROW = 0;
    static final int OFFLINE_ROW = 6;
    static final int SETTINGS_ROW = 7;

    private static Application process;

    private LaunchedApp app;

    /** The app started from the launcher on this phone. */
    static Phone start() throws Exception {
        process();
        Phone phone = new Phone();
        phone.app = LaunchedApp.launch();
        // A phone has the framework's classes loaded before the app starts; Robolectric loads them
        // on first use, so slowly that a background task would outrun the main thread showing a dialog.
        new ProgressDialog(phone.top());
        return phone;
    }

    /** The test's application, as in a new process on a test's first call. */
    private static Application process() throws Exception {
        process = LaunchedApp.process();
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
        return app.settle(expected);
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
        until(() -> Collections.frequency(app.visibleTexts(), text) == times);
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
        openDrawer();
        DrawerLayout drawer = app.top().findViewById(R.id.drawer_layout);
        ListView menu = app.top().findViewById(R.id.menu);
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        if (drawer.isDrawerVisible(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START, false);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer at once, as a swipe does. */
    void openDrawer() {
        ((DrawerLayout) app.top().findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
    }

    /** A row of the drawer, as the drawer's adapter makes it for the list. */
    View drawerRowView(int row) {
        ListView menu = app.top().findViewById(R.id.menu);
        return menu.getAdapter().getView(row, null, menu);
    }

    /** A row of the list in the dialog shown under the tag, scrolled to. */
    View dialogRow(String tag, int row) {
        FragmentManager fragments = ((FragmentActivity) app.top()).getSupportFragmentManager();
        until(() -> fragments.findFragmentByTag(tag) != null);
        RecyclerView list = ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog().findViewById(R.id.elements);
        list.scrollToPosition(row);
        until(() -> list.findViewHolderForAdapterPosition(row) != null);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Opens a link, as a tap on it in another app does. */
    void open(String url) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        link.setComponent(process.getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName());
        process.startActivity(link.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Closes every screen, as leaving the app does; the next start is a new opening of the same process. */
    void close() {
        app.close();
    }
}
