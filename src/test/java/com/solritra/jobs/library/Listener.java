package com.solritra.jobs.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.BillingController_;
import com.solritra.controller.LibraryController_;
import com.solritra.controller.OnStubServer;
import com.solritra.controller.UploadController_;
import com.solritra.controller.enumeration.LibraryFilterType;
import com.solritra.controller.enumeration.LibrarySortType;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.model.Pagination;
import com.solritra.controller.request.GetLibraryAudiobookListRequest;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.response.GetLibraryAudiobookListResponse;
import com.solritra.controller.response.GetUserDetailsResponse;
import com.solritra.otto.events.UploadingStatusUpdateEvent;
import com.solritra.persistence.model.Device;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.UploadQueueItem;
import com.solritra.persistence.model.User;
import com.solritra.persistence.model.enumeration.UploadingStatus;
import com.solritra.player.AudiobookPlayer;
import com.solritra.scanner.MediaScanner_;
import com.solritra.view.activity.MainActivity;
import com.solritra.view.activity.MainActivity_;
import com.solritra.view.activity.SplashActivity_;
import com.solritra.view.fragment.MyLibraryFragment;

import io.audioengine.mobile.PlayerState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * A listener of its own on the server replacement: a new account holding the free FINDAWAY book
 * "Treasure Island" (two chapters) and an uploaded USER book "Garden Walk", signed in on this
 * device, with the app launched from its launcher onto the library.
 */
final class Listener {

    static final String PASSWORD = "listen123";

    /** The listener whose app runs in this test, if any. */
    private static Listener current;

    final String email;
    String snid;
    LaunchedApp app;
    private MainActivity main;

    private Listener(String email) {
        this.email = email;
    }

    /** A new account with its two books, the app launched and settled on the library. */
    static Listener launched() throws Exception {
        Listener listener = withBooks();
        listener.launch();
        return listener;
    }

    /** A new account with no books, signed in on this device but the app not yet launched. */
    static Listener withoutBooks() throws Exception {
        newProcess();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Listener listener = new Listener("listener-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com");
        assertEquals(ResponseStatus.SUCCESS, AccountController_.getInstance_(RuntimeEnvironment.getApplication())
                .signUp(listener.email, PASSWORD, "A Listener").getResponseStatus());
        listener.signIn();
        return listener;
    }

    /** A new account with its two books, signed in on this device but the app not yet launched. */
    static Listener withBooks() throws Exception {
        Listener listener = withoutBooks();
        Application context = RuntimeEnvironment.getApplication();
        assertEquals(ResponseStatus.SUCCESS, BillingController_.getInstance_(context)
                .purchaseAudiobook(new PurchaseAudiobookRequest(4, PurchaseType.RETAIL)).getResponseStatus());
        File file = new File(context.getCacheDir(), "Garden Walk.mp3");
        Files.write(file.toPath(), Files.readAllBytes(new File(new File(System.getProperty("stubserver.data")).getParentFile(), "garden-walk.wav").toPath()));
        UploadQueueItem item = new UploadQueueItem();
        item.setFilePath(file.getPath());
        item.setAudiobookTitle("Garden Walk");
        UploadController_.getInstance_(context).uploadAudiobook(item, false, 1, 1, 1);
        // The upload's progress reports are the uploading service's business; this one was made outside it.
        idle();
        MediaScanner_.getInstance_(context).setCurrentUploadStatus(new UploadingStatusUpdateEvent(UploadingStatus.NO_STATUS, 0, 0, 0, 0));
        // The uploaded file plays through Robolectric's MediaPlayer, which needs to know its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return listener;
    }

    /** An account of the server's data, signed in on the device the controller tests use for it. */
    static Listener seeded(String email) throws Exception {
        newProcess();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        Listener listener = new Listener(email);
        listener.signIn("device-1");
        return listener;
    }

    /** The test's app as a new process; the library's sort and filter are the app's static choices. */
    static void newProcess() throws Exception {
        LaunchedApp.process();
        MyLibraryFragment.ORDER_BY = LibrarySortType.RECENT;
        MyLibraryFragment.FILTER_BY = LibraryFilterType.ALL;
    }

    /**
     * Ends the test's app as the system ends its process: its timers (playback, sleep, download
     * status) would otherwise run on into the next test.
     */
    static void end() throws Exception {
        if (current != null && current.main != null && current.player() != null) {
            current.player().scheduleSleepTimer(0);
            current.player().stop(true);
            DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
            try (Cursor downloads = manager.query(new DownloadManager.Query())) {
                while (downloads.moveToNext()) {
                    manager.remove(downloads.getLong(downloads.getColumnIndex(DownloadManager.COLUMN_ID)));
                }
            }
        }
        if (current != null && current.app != null) {
            current.app.close();
        }
        current = null;
    }

    void signIn() {
        signIn(LaunchedApp.DEVICE_ID);
    }

    void signIn(String deviceId) {
        assertEquals(ResponseStatus.SUCCESS, AccountController_.getInstance_(RuntimeEnvironment.getApplication())
                .signIn(email, PASSWORD, new Device(deviceId)).getResponseStatus());
    }

    void launch() throws Exception {
        User user = new User();
        snid = ((GetUserDetailsResponse) AccountController_.getInstance_(RuntimeEnvironment.getApplication()).getUserDetails()).getSnid();
        user.setSnid(snid);
        user.setEmail(email);
        user.setPassword(PASSWORD);
        user.save();
        current = this;
        app = LaunchedApp.launch();
        main = (MainActivity) app.settle(MainActivity_.class);
        if (Listener.local("Garden Walk") != null || Listener.local("The Time Machine") != null) {
            until(() -> row("Garden Walk") != null || row("The Time Machine") != null || Screens.texts().contains("Now playing"));
        }
    }

    /** Opens the app again from its launcher, as a person does on the next day, and follows it to the library. */
    void reopen() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity_.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
        main = (MainActivity) app.settle(null);
    }

    /** The main screen: the library and the other screens of the drawer. */
    MainActivity main() {
        return main;
    }

    AudiobookPlayer player() {
        return main().getAudiobookPlayer();
    }

    /** The library's row of the book with this title, or null. */
    View row(String title) {
        for (View view : Screens.shown(main.getWindow().getDecorView())) {
            if (view instanceof RecyclerView) {
                RecyclerView list = (RecyclerView) view;
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView shown = list.getChildAt(i).findViewById(R.id.title);
                    if (shown != null && title.contentEquals(shown.getText())) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    /** The texts the book's library row shows. */
    List<String> rowTexts(String title) {
        List<String> texts = new ArrayList<>();
        for (View view : Screens.shown(row(title))) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Taps the row of the book, as a person starts to play it. */
    void tap(String title) {
        row(title).findViewById(R.id.row).performClick();
        idle();
    }

    /** Starts the book from its row (or the mini player, for the book last played), streaming it when asked, and waits until it plays. */
    void play(String title) throws Exception {
        if (row(title) == null) {
            control(R.id.play_pause_mp).performClick();
            idle();
        } else {
            tap(title);
        }
        if (Screens.withText("Stream from the cloud") != null) {
            Screens.click("Stream from the cloud");
        }
        // The audio engine starts a second after its session is made.
        until(() -> {
            later(200);
            return player().getState() == PlayerState.PLAYING;
        });
    }

    /** Opens the drawer's row at this position (0 the library, 3 bookmarks, 7 settings), and lets the drawer close at once. */
    void drawer(int position) {
        DrawerLayout drawer = main().findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ListView menu = main().findViewById(R.id.menu);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, menu.getAdapter().getItemId(position));
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
    }

    /** The drawer's row at this position, as its adapter makes it. */
    View drawerRow(int position) {
        ListView menu = main().findViewById(R.id.menu);
        return menu.getAdapter().getView(position, null, menu);
    }

    /** Turns one of the settings' switches, from the settings screen, and comes back to the library. */
    void toggleSetting(int switchId) throws Exception {
        drawer(7);
        until(() -> main().findViewById(switchId) != null);
        main().findViewById(switchId).performClick();
        drawer(0);
        until(() -> row("Garden Walk") != null);
    }

    /** The player's controls (the full player) or the mini player's, found by id. */
    View control(int id) {
        View panel = (View) main().findViewById(R.id.player_background).getParent();
        View control = panel.findViewById(id);
        return control != null ? control : main().findViewById(R.id.mini_player).findViewById(id);
    }

    /** Opens the row's "more" sheet and picks the item with this title. */
    void menu(String title, String item) throws Exception {
        until(() -> row(title) != null);
        row(title).findViewById(R.id.more).performClick();
        idle();
        Screens.click(item);
    }

    /**
     * Downloads the USER book from its menu, on Wi-Fi, and has Android's DownloadManager finish
     * the download with this status, announcing it as the system does.
     */
    void download(String title, int status) throws Exception {
        wifi();
        menu(title, "Download to device");
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        until(() -> shadowOf(manager).getRequestCount() > 0 && local(title).getDownloadQueueId() != null);
        long id = local(title).getDownloadQueueId();
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(status);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    /** The book's library entry as the app stores it. */
    static LibraryAudiobook local(String title) {
        for (LibraryAudiobook entry : LaunchedApp.library()) {
            if (entry.getAudiobook().getTitle().equals(title)) {
                return entry;
            }
        }
        return null;
    }

    /** The book's library entry as the server holds it. */
    LibraryAudiobook onServer(String title) {
        Pagination pagination = new Pagination();
        pagination.setPageNumber(1);
        pagination.setPageSize(100);
        GetLibraryAudiobookListResponse response = (GetLibraryAudiobookListResponse) LibraryController_.getInstance_(RuntimeEnvironment.getApplication())
                .getLibraryAudiobookList(new GetLibraryAudiobookListRequest(pagination, GetLibraryAudiobookListRequest.ACTIVE));
        for (LibraryAudiobook entry : response.getLibraryAudiobookList()) {
            if (entry.getAudiobook().getTitle().equals(title)) {
                return entry;
            }
        }
        return null;
    }

    /** Lets the main looper run for a screen frame or so, as time passes on a device. */
    static void idle() {
        later(50);
    }

    /** The logger's report of this type about this account, or null. */
    JsonNode report(String type) throws Exception {
        StubServer server = OnStubServer.server();
        synchronized (server) {
            for (JsonNode report : server.reports) {
                if (report.get("activityType").asText().equals(type) && report.path("snid").asText().equals(snid)) {
                    return report;
                }
            }
        }
        return null;
    }

    /** Lets the main looper's clock run on by this many milliseconds, running what was posted for that time. */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, letting the main looper run, until the condition holds (background work included); fails after 10 s. */
    static void until(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Still not so after 10 s; screens show " + Screens.texts());
            }
            Thread.sleep(20);
        }
    }

    /** Takes the device off the network (or back on, on mobile data) and tells the app, as the system does. */
    static void network(boolean connected) {
        setNetwork(connected ? ConnectivityManager.TYPE_MOBILE : -1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Puts the device on Wi-Fi and tells the app. */
    static void wifi() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** The active network as a device reports it (with its type's name), or none for a negative type. */
    private static void setNetwork(int type) {
        NetworkInfo info = null;
        if (type >= 0) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }
}
