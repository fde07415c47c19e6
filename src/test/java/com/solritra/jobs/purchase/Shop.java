package com.solritra.jobs.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.BillingController_;
import com.solritra.controller.CreditController_;
import com.solritra.controller.OnStubServer;
import com.solritra.controller.SubscriptionController_;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.persistence.model.Device;
import com.solritra.persistence.model.User;
import com.solritra.view.activity.BookDetailActivity_;
import com.solritra.view.activity.MainActivity_;
import com.solritra.view.activity.SignInActivity_;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/**
 * The app started from its launcher for an account of the server replacement, and the moves a
 * person makes on its screens. An account's billing state (subscription, credits, saved card)
 * is set here, in the server replacement's memory, as its billing stand-in never sets it.
 */
final class Shop {

    /**
     * What the PayPal SDK reports when it can't reach its service, as it can't here. A screen that
     * starts it is left only once this shows: the SDK ends its request with it.
     */
    static final String PAYPAL_UNREACHABLE = "Request for configuration has failed: api.sandbox.braintreegateway.com…";

    /** The seeded account with a saved card and no subscription. */
    static final String SAVER = "saver@example.com";

    private Shop() {
    }

    /** A new account of the given country, with no subscription, credit or payment method. */
    static ObjectNode newAccount(String countryCode) throws Exception {
        LaunchedApp.process();
        StubServer server = OnStubServer.server();
        String email = "buyer-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        if (AccountController_.getInstance_(RuntimeEnvironment.getApplication()).signUp(email, "listen123", "Bea Buyer").getResponseStatus() != ResponseStatus.SUCCESS) {
            throw new AssertionError("sign-up failed");
        }
        return ((Map<String, ObjectNode>) serverField(serverField(server, "data"), "accounts")).get(email).put("countryCode", countryCode);
    }

    /** An ACTIVE subscription (the Monthly plan, or the trial, by planPricingId) with the given credits. */
    static ObjectNode subscribe(ObjectNode account, boolean trial, int credits) {
        account.putObject("subscription").put("id", 9100).put("planId", trial ? 101 : 102).put("status", "ACTIVE").put("trial", trial);
        return account.put("credits", credits);
    }

    static ObjectNode saveCard(ObjectNode account) {
        account.putObject("paymentMethod").put("paymentMethod", "CREDIT_CARD_STRIPE").putObject("creditCardDetails")
                .put("cardType", "Visa").put("maskedNumber", "************4242").put("lastFourDigits", "4242");
        return account;
    }

    /** The account's credits, as the app's controller reads them from the server. */
    static int credits() {
        return ((GetSubscriptionDetailsResponse) SubscriptionController_.getInstance_(RuntimeEnvironment.getApplication()).getSubscriptionDetails()).getAvailableCredit();
    }

    /** The account's gift credits, as the app's controller reads them from the server. */
    static int giftCredits() {
        return CreditController_.getInstance_(RuntimeEnvironment.getApplication()).getCreditDetails().getGiftDetails().getAvailableCredit();
    }

    /** A new gift of one gift credit on the server replacement; its token. */
    static String newGift() throws Exception {
        String token = "GIFT-" + UUID.randomUUID().toString().substring(0, 8);
        ((Map<String, ObjectNode>) serverField(serverField(OnStubServer.server(), "data"), "gifts"))
                .put(token, JsonNodeFactory.instance.objectNode().put("token", token).put("from", "Maya").put("message", "Enjoy a book on me!").put("planPricingId", 106));
        return token;
    }

    /** The server replacement's promotion of that code. */
    static ObjectNode promotion(String code) throws Exception {
        for (JsonNode promotion : (Iterable<JsonNode>) serverField(serverField(OnStubServer.server(), "data"), "promotions")) {
            if (promotion.get("promoCode").asText().equals(code)) {
                return (ObjectNode) promotion;
            }
        }
        throw new AssertionError("no promotion " + code);
    }

    /**
     * The app from its launcher, the account signed in on this device before, its library holding
     * the free book (so that it starts past the first-run screen of an empty library); on the
     * library screen.
     */
    static LaunchedApp launchAs(ObjectNode account) throws Exception {
        signIn(account);
        BillingController_.getInstance_(RuntimeEnvironment.getApplication()).purchaseAudiobook(new PurchaseAudiobookRequest(4, PurchaseType.RETAIL));
        storeUser(account);
        LaunchedApp app = LaunchedApp.launch();
        app.settle(MainActivity_.class);
        return app;
    }

    /** The app from its launcher, signed in on its sign-in screen as a person does; on the library screen. */
    static LaunchedApp signInFromTutorial(String email) throws Exception {
        LaunchedApp app = LaunchedApp.launch();
        click(app.top(), "Sign in");
        Activity signIn = app.settle(SignInActivity_.class);
        GiftCreditTest.type(signIn, R.id.email, email);
        GiftCreditTest.type(signIn, R.id.password, "listen123");
        signIn.findViewById(R.id.sign_in).performClick();
        app.settle(MainActivity_.class);
        return app;
    }

    /** A session of the account, for the app's controllers. */
    static void signIn(ObjectNode account) throws Exception {
        LaunchedApp.process();
        if (AccountController_.getInstance_(RuntimeEnvironment.getApplication()).signIn(account.get("email").asText(), "listen123", new Device(LaunchedApp.DEVICE_ID)).getResponseStatus() != ResponseStatus.SUCCESS) {
            throw new AssertionError("sign-in failed");
        }
    }

    /** The user row that a sign-in on this device stored. */
    static void storeUser(ObjectNode account) {
        User user = new User();
        user.setEmail(account.get("email").asText());
        user.setPassword("listen123");
        user.save();
    }

    /** Opens the store from the drawer; the main screen. */
    static Activity store(LaunchedApp app) throws Exception {
        drawer(app, 1);
        return app.top();
    }

    /** Scrolls the store to a book and opens its details; once the given button shows. */
    static Activity book(Activity store, String title, String button) throws Exception {
        RecyclerView list = store.findViewById(R.id.list);
        // Each row of the store loads its books when it comes into view: a step of scrolling, then a wait.
        for (int step = 0; step < 20 && find(list, title) == null; step++) {
            list.scrollBy(0, 200);
            for (int wait = 0; wait < 10 && find(list, title) == null; wait++) {
                idle(100);
                Thread.sleep(20);
            }
        }
        click(list, title);
        return waitFor(next(BookDetailActivity_.class), button);
    }

    /** The next screen the app starts, of the given class, once started as the system starts it. */
    static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            idle(0);
            Thread.sleep(20);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the drawer, taps its row and lets the drawer close. */
    static void drawer(LaunchedApp app, int row) throws Exception {
        DrawerLayout drawer = app.top().findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle(100);
        ListView menu = app.top().findViewById(R.id.menu);
        menu.performItemClick(menu.getChildAt(row), row, row);
        // Robolectric draws no frames, so the closing slide is ended at once, as it ends on a device.
        drawer.closeDrawer(GravityCompat.START, false);
        idle(100);
    }

    /** Opens a link of the app's web host, as the system does from a browser. */
    static void openLink(LaunchedApp app, String pathAndQuery) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.audiobook-store.example/" + pathAndQuery));
        link.setComponent(link.resolveActivity(app.top().getPackageManager()));
        app.top().startActivity(link);
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    static Activity returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle(100);
        return caller;
    }

    /** The shown dialog fragment's window, or null. */
    static View dialog(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
                return ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        return null;
    }

    /** Waits, running what the app posts, until the screen shows the text, or a text that starts with it "…" (at most 20 s). */
    static Activity waitFor(Activity activity, String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!shows(activity, text) && System.currentTimeMillis() < deadline) {
            // The clock moves a frame at a time, as a message's slide in (and an earlier one's out) needs.
            idle(16);
            Thread.sleep(20);
        }
        if (!shows(activity, text)) {
            throw new AssertionError("no \"" + text + "\" in " + texts(activity));
        }
        return activity;
    }

    static boolean shows(Activity activity, String text) {
        for (String shown : texts(activity)) {
            if (text.endsWith("…") ? shown.startsWith(text.substring(0, text.length() - 1)) : shown.equals(text)) {
                return true;
            }
        }
        return false;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown under a view, in view order. */
    static List<String> texts(View view) {
        return LaunchedApp.texts(view);
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /** Taps the shown text under root: the tap goes to the text's view or the nearest clickable one that holds it. */
    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle(0);
    }

    /** Lets the app's background work end and runs what it posts. */
    static void quiet() throws InterruptedException {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ReflectionHelpers.getStaticField(BackgroundExecutor.class, "executor");
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty())) {
            Thread.sleep(20);
        }
        idle(100);
    }

    /** Runs the main thread's due work, with its clock moved on by the given time. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Object serverField(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The first shown view under root that shows the text, or null. */
    static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
