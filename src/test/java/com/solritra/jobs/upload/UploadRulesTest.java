/*
 * Robolectric tests of the rules the upload follows, driven through the scan, the upload offer and
 * the drawer. Each test first signs in a new account through UploadSteps, then fills the media
 * store with DeviceMedia.add, and checks the result in the app's upload queue (queue), its stored
 * library (library) or the texts on screen. Drawer position 5 is the upload row: tapping it starts
 * a pending upload, and its view holds the cancel button. One test holds the stub server's lock,
 * so that an upload is still running when the test acts.
 */
package com.solritra.jobs.upload;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER;
import static android.media.MediaMetadataRetriever.METADATA_KEY_GENRE;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static com.solritra.jobs.upload.DeviceMedia.add;
import static com.solritra.jobs.upload.UploadSteps.texts;
import static com.solritra.jobs.upload.UploadSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.solritra.LaunchedApp;
import com.solritra.R;
import com.solritra.controller.OnStubServer;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.BaseModel;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.UploadQueueItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer;

/** The rules the upload rests on: which files count, grouping by title, files already queued or uploaded, Wi-Fi only. */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {

    @After
    public void endApp() throws ReflectiveOperationException {
        UploadSteps.endApp();
    }

    /**
     * Eleven files go in and six are queued, under five titles. Every .m4b outside Android/data is
     * kept, whatever its genre, and so are the .mp3s (any case of extension) with the genres
     * Audiobook, Audiobooks, "Speech, Talk" and "History 101". Speeches.mp3, Song.mp3,
     * Untagged.mp3, Story.wav and the Lesson file under Android/data are left out.
     */
    @Test
    public void m4bFilesAndMp3sOfASpokenGenreAreFoundAndUploadedByTitle() throws Exception {
        LaunchedApp app = UploadSteps.signInNewAccount();
        add("Music/Walden 1.mp3", METADATA_KEY_ALBUM, "Walden", METADATA_KEY_GENRE, "Audiobook");
        add("Music/Walden 2.MP3", METADATA_KEY_ALBUM, "Walden", METADATA_KEY_GENRE, "Audiobooks");
        add("Music/Talk.mp3", METADATA_KEY_TITLE, "Talk Show", METADATA_KEY_GENRE, "Speech, Talk");
        add("Music/Course.mp3", METADATA_KEY_ALBUM, "Course", METADATA_KEY_GENRE, "History 101");
        add("Music/Essays.m4b", METADATA_KEY_ALBUM, "Essays", METADATA_KEY_GENRE, "Pop");
        add("Music/Untagged.m4b");
        add("Music/Speeches.mp3", METADATA_KEY_ALBUM, "Speeches", METADATA_KEY_GENRE, "Speeches");
        add("Music/Song.mp3", METADATA_KEY_ALBUM, "Hits", METADATA_KEY_GENRE, "Pop");
        add("Music/Untagged.mp3");
        add("Music/Story.wav", METADATA_KEY_ALBUM, "Story", METADATA_KEY_GENRE, "Audiobook");
        add("Android/data/com.example/Lesson.m4b", METADATA_KEY_ALBUM, "Lesson");

        UploadSteps.scan(app);
        assertEquals("We found 5 audiobooks on your device.", app.visibleTexts().get(0));
        // A TreeMap sorts by file name, so its toString below has a fixed order.
        Map<String, String> titles = new TreeMap<>();
        for (UploadQueueItem item : queue()) {
            titles.put(new File(item.getFilePath()).getName(), item.getAudiobookTitle());
        }
        // The title comes from the album tag, or from the title tag when there is no album (Talk
        // Show), and stays null when the file has neither. The two Walden files share one title,
        // so six files give five audiobooks.
        assertEquals("{Course.mp3=Course, Essays.m4b=Essays, Talk.mp3=Talk Show, Untagged.m4b=null, Walden 1.mp3=Walden, Walden 2.MP3=Walden}",
                titles.toString());
        Activity main = UploadSteps.choose(app, R.id.upload_now);
        waitUntil(() -> texts(main).contains("5 Audiobooks uploaded!"));

        assertTrue(texts(main).toString(), texts(main).contains("5 Audiobooks uploaded!"));
    }

    /**
     * The second Walden file keeps its store row and tags but is emptied to zero bytes after it is
     * added. The expected result counts the whole Walden title as failed, while Essays alone
     * counts as uploaded.
     */
    @Test
    public void aTitleWithAFileTheServerRejectsCountsAsFailed() throws Exception {
        LaunchedApp app = UploadSteps.signInNewAccount();
        add("Music/Walden 1.mp3", METADATA_KEY_ALBUM, "Walden", METADATA_KEY_GENRE, "Audiobook", METADATA_KEY_CD_TRACK_NUMBER, "1");
        File empty = add("Music/Walden 2.mp3", METADATA_KEY_ALBUM, "Walden", METADATA_KEY_GENRE, "Audiobook", METADATA_KEY_CD_TRACK_NUMBER, "2");
        Files.write(empty.toPath(), new byte[0]);
        add("Music/Essays.m4b", METADATA_KEY_ALBUM, "Essays");
        UploadSteps.scan(app);

        Activity main = UploadSteps.choose(app, R.id.upload_now);
        waitUntil(() -> texts(main).contains("1 audiobooks uploaded, 1 failed"));

        assertTrue(texts(main).toString(), texts(main).contains("1 audiobooks uploaded, 1 failed"));
    }

    @Test
    public void aFileAlreadyQueuedOrUploadedIsNotQueuedAgain() throws Exception {
        // "Upload later" leaves both files waiting for Wi-Fi. The preference is then written with
        // commit(), so the value is stored before the drawer tap reads it.
        LaunchedApp app = UploadSteps.signInNewAccount();
        add("Music/Walden 1.mp3", METADATA_KEY_ALBUM, "Walden", METADATA_KEY_GENRE, "Audiobook");
        add("Music/Essays.m4b", METADATA_KEY_ALBUM, "Essays");
        UploadSteps.scan(app);
        Activity main = UploadSteps.choose(app, R.id.upload_later);
        // Both files wait for Wi-Fi; then the user turns "upload only on Wi-Fi" off in Settings.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE).edit()
                .putBoolean("com.solriTra.DOWNLOAD_ONLY_OVER_WIFI", false).commit();
        ListView menu = main.findViewById(R.id.menu);

        menu.performItemClick(null, 5, 5);
        // The wait covers the library as well as the message, because the next assertion reads the
        // library.
        waitUntil(() -> texts(main).contains("2 Audiobooks uploaded!") && library().size() >= 2);
        assertEquals(Arrays.asList("Essays", "Walden 1"), library());
        // Course is added after the scan, yet the second tap uploads it alone. The queue then
        // holds three rows: uploaded items stay in it, and no file was queued a second time.
        add("Music/Course.m4b", METADATA_KEY_ALBUM, "Course");
        menu.performItemClick(null, 5, 5);
        waitUntil(() -> texts(main).contains("1 Audiobooks uploaded!") && library().contains("Course"));

        assertEquals(Arrays.asList("Course", "Essays", "Walden 1"), library());
        assertEquals(3, queue().size());
    }

    @Test
    public void withWiFiOnlyTheUploadWaitsForWiFi() throws Exception {
        // After "upload later", the Wi-Fi-only preference is stored as true. The check reads it
        // with a default of false, so the assertion passes only on a stored true.
        LaunchedApp app = UploadSteps.signInNewAccount();
        add("Music/Essays.m4b", METADATA_KEY_ALBUM, "Essays");
        UploadSteps.scan(app);
        Activity main = UploadSteps.choose(app, R.id.upload_later);
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE).getBoolean("com.solriTra.DOWNLOAD_ONLY_OVER_WIFI", false));

        ((ListView) main.findViewById(R.id.menu)).performItemClick(null, 5, 5);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Uploads are restricted to Wi-Fi.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), library());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow only changes the active network. The registered network callbacks are called
        // by hand, so that the app learns Wi-Fi is available and resumes the waiting upload.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        waitUntil(() -> library().contains("Essays"));

        assertEquals(Collections.singletonList("Essays"), library());
    }

    @Test
    public void cancellingFromTheDrawerStopsTheUploadAndEmptiesTheQueue() throws Exception {
        LaunchedApp app = UploadSteps.signInNewAccount();
        add("Music/Essays.m4b", METADATA_KEY_ALBUM, "Essays");
        add("Music/Walden.m4b", METADATA_KEY_ALBUM, "Walden");
        UploadSteps.scan(app);
        Activity main;
        ListView menu;
        StubServer server = OnStubServer.server();
        // The server answers nothing while the test holds it: the first title's upload is under way.
        synchronized (server) {
            main = UploadSteps.choose(app, R.id.upload_now);
            menu = main.findViewById(R.id.menu);
            // The looper keeps running inside the lock, so the upload row can show its cancel
            // button while the server's answer is held back.
            waitUntil(() -> cancelButton(menu).getVisibility() == View.VISIBLE);
            cancelButton(menu).performClick();
        }
        // The lock is released here. Cancelling must hide the button and also remove every queued
        // item.
        waitUntil(() -> cancelButton(menu).getVisibility() == View.GONE && queue().isEmpty());
        // The app runs on a while: no later file goes out.
        long later = System.currentTimeMillis() + 2000;
        // Each pass of waitUntil idles the main looper for 100 ms, so these 2 s of wall time also
        // give the app time to send another file if it still meant to.
        waitUntil(() -> System.currentTimeMillis() > later);

        assertEquals(Collections.emptyList(), queue());
        // Only Walden is checked, because Essays was already being uploaded when the cancel came.
        assertTrue(library().toString(), !library().contains("Walden"));
    }

    /** The cancel button of the drawer's upload row, as the drawer's adapter makes it now. */
    private static View cancelButton(ListView menu) {
        // getView is given no view to reuse, so each call builds a fresh row from the adapter's
        // current state, and each poll sees the button as it is now.
        return menu.getAdapter().getView(5, null, menu).findViewById(R.id.cancel_upload_button);
    }

    /**
     * Reads every UploadQueueItem row the DAO holds; getAll returns BaseModel, so each row is cast
     * back.
     */
    private static List<UploadQueueItem> queue() {
        List<UploadQueueItem> items = new ArrayList<>();
        for (BaseModel item : LibraryDAO_.getInstance_(RuntimeEnvironment.getApplication()).getAll(UploadQueueItem.class)) {
            items.add((UploadQueueItem) item);
        }
        return items;
    }

    /** The titles of the library the app stores, sorted. */
    private static List<String> library() {
        List<String> titles = new ArrayList<>();
        for (LibraryAudiobook entry : LaunchedApp.library()) {
            titles.add(entry.getAudiobook().getTitle());
        }
        // Sorted so that comparisons do not depend on the order in which the app stores its
        // entries.
        Collections.sort(titles);
        return titles;
    }
}
