package com.solritra.jobs.store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.Device;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.User;
import com.solritra.view.activity.BookDetailActivity_;
import com.solritra.view.activity.MainActivity_;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** A person using the store's screens: taps on what the screen shows, types, waits for answers. */
final class Screens {

    private Screens() {
    }

    /** As a new process would start (LaunchedApp.process()); the session of an earlier test ends on the server. */
    static void newProcess() throws Exception {
        LaunchedApp.process();
        signOut();
    }

    /** From the launcher as a guest, through the tutorial's "Browse the store", to the store. */
    static LaunchedApp guestInStore() throws Exception {
        LaunchedApp app = LaunchedApp.launch();
        app.top().findViewById(R.id.browse).performClick();
        app.settle(MainActivity_.class);
        return app;
    }

    /** A seeded account (password listen123) signed in on this device; the app has started and synced its library of the given size. */
    static LaunchedApp signedIn(String email, int ownedBooks) throws Exception {
        signIn(email);
        LaunchedApp app = LaunchedApp.launch();
        app.settle(MainActivity_.class);
        LibraryDAO library = LibraryDAO_.getInstance_(app.top());
        waitUntil(() -> library.getAll(LibraryAudiobook.class).size() == ownedBooks, () -> "the library did not sync");
        return app;
    }

    /** Signs a seeded account in on this device and stores it as the app's user, as a sign-in does. */
    static void signIn(String email) throws Exception {
        LaunchedApp.process();
        AccountController_.getInstance_(RuntimeEnvironment.getApplication()).signIn(email, "listen123", new Device("device-store"));
        User user = new User();
        user.setEmail(email);
        user.setPassword("listen123");
        user.save();
    }

    /** Ends this device's session on the server, so that no later test meets it. */
    static void signOut() throws Exception {
        LaunchedApp.process();
        AccountController_.getInstance_(RuntimeEnvironment.getApplication()).signOut();
    }

    /** Opens the drawer and picks a row; the screen changes when the drawer has closed. */
    static void drawer(LaunchedApp app, String label) {
        DrawerLayout drawer = app.top().findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ListView menu = app.top().findViewById(R.id.menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (find(row, label, false) != null) {
                menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
                drawer.closeDrawer(GravityCompat.START, false);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    /** Taps the first shown text equal to the given one (ignoring case), through its clickable parent. */
    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static void tap(View root, String text) {
        View view = find(root, text, true);
        assertNotNull("no " + text, view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        pass(Duration.ofMillis(300));
    }

    /** Opens a book of the store's landing page, the pager's first child (the genres page beside it may show the book too). */
    static void openFromLanding(LaunchedApp app, String title) throws Exception {
        tap(landing(app, title), title);
        app.settle(BookDetailActivity_.class);
    }

    /** The store's landing page, the pager's first child, once it shows the book. */
    static View landing(LaunchedApp app, String title) throws Exception {
        View landing = ((ViewPager) app.top().findViewById(R.id.pager)).getChildAt(0);
        waitUntil(() -> shows(landing, title), () -> "no " + title + " on the landing page");
        return landing;
    }

    /** Whether the view or one inside it shows the text. */
    static boolean shows(View root, String text) {
        return find(root, text, true) != null;
    }

    /** The row of a list that shows this text. */
    static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text, true);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Follows the screen that the last action started, when the top one is already of its kind. */
    static void opens(LaunchedApp app, Class<? extends Activity> type) throws Exception {
        Activity before = app.top();
        app.settle(null);
        assertTrue(app.top() != before && type.isInstance(app.top()));
    }

    /** Waits until the condition holds, letting the app run. */
    static void waitUntil(BooleanSupplier condition, Supplier<String> description) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            pass(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(description.get(), condition.getAsBoolean());
    }

    /** Waits until the supplier gives the expected value (a list may load again, sorted), letting the app run. */
    static <T> void eventually(T expected, Supplier<T> actual) throws Exception {
        waitUntil(() -> expected.equals(actual.get()), () -> "expected " + expected + " but was " + actual.get());
    }

    /** The list sorted: for the lists the store sorts by popularity, which other tests' purchases change. */
    static List<String> inAnyOrder(List<String> list) {
        List<String> sorted = new ArrayList<>(list);
        java.util.Collections.sort(sorted);
        return sorted;
    }

    /** Waits until the top screen shows the text; returns what it shows. */
    static List<String> waitFor(LaunchedApp app, String text) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!app.visibleTexts().contains(text) && System.currentTimeMillis() < deadline) {
            pass(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        List<String> texts = app.visibleTexts();
        assertTrue(text + " not in " + texts, texts.contains(text));
        return texts;
    }

    /** Opens the search of the top screen and types the query (the search view animates in and out). */
    static EditText typeSearch(LaunchedApp app, String query) {
        shadowOf(app.top()).clickMenuItem(R.id.action_search);
        pass(Duration.ofSeconds(1));
        EditText input = (EditText) find(app.top().findViewById(R.id.search_view), EditText.class);
        input.setText(query);
        return input;
    }

    /** The suggestions the open search view lists. */
    static List<String> suggestions(LaunchedApp app) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = app.top().findViewById(R.id.search_view).findViewById(com.paulrybitskyi.persistentsearchview.R.id.suggestionsRecyclerView);
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            texts.add(((TextView) find(list.getChildAt(i), TextView.class)).getText().toString());
        }
        return texts;
    }

    static void confirmSearch(EditText input) {
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pass(Duration.ofSeconds(1));
    }

    /** Opens a link of the store's site, as the system resolves it from the manifest. */
    static void openLink(LaunchedApp app, String path) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.audiobook-store.example/" + path));
        ResolveInfo target = app.top().getPackageManager().resolveActivity(link, 0);
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        app.top().startActivity(link);
    }

    /** Lets the app's clock move on (animations, delayed posts). */
    static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static View find(View view, Object wanted, boolean shownOnly) {
        if (shownOnly && !view.isShown()) {
            return null;
        }
        if (wanted instanceof Class ? ((Class<?>) wanted).isInstance(view)
                : view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase((String) wanted)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, Class<?> type) {
        return find(view, type, false);
    }
}
