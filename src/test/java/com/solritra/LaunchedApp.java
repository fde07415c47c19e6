package com.solritra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.activeandroid.ActiveAndroid;
import com.solritra.controller.OnStubServer;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.LibraryAudiobook;

import io.audioengine.mobile.AudioEngine;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * The app as a person meets it under Robolectric: started from the launcher activity that its
 * manifest declares, against the server replacement, following each screen that a screen starts.
 */
public final class LaunchedApp {

    private static final long SETTLE_MILLIS = 2000;
    /** The id that this phone's system gives the app (Robolectric's has none). */
    public static final String DEVICE_ID = "robolectric-phone";

    private static Application process;
    private static final List<Activity> screens = new ArrayList<>();

    private Activity top;

    /**
     * The test's application with the server replacement started. On a test's first call the app
     * starts as in a new process: Robolectric gives each test a new application but keeps the
     * classes and threads, so what the app keeps there (its singletons, bound to an earlier test's
     * application, preferences and screens; its background threads and database; the audio engine)
     * is forgotten here.
     */
    public static Application process() throws Exception {
        OnStubServer.server();
        if (process != RuntimeEnvironment.getApplication()) {
            process = RuntimeEnvironment.getApplication();
            screens.clear();
            Path classes = Paths.get(LaunchedApp.class.getClassLoader().getResource("com/solritra/R.class").toURI()).getParent();
            try (Stream<Path> files = Files.walk(classes)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith("_.class"))::iterator) {
                    String name = "com.solritra." + classes.relativize(file).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", "");
                    for (Field field : Class.forName(name, false, LaunchedApp.class.getClassLoader()).getDeclaredFields()) {
                        if (field.getName().equals("instance_") && Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                }
            }
            // The process's background threads end with it: no task of an earlier test holds a thread or a serial queue.
            Executor threads = (Executor) ReflectionHelpers.getStaticField(BackgroundExecutor.class, "executor");
            BackgroundExecutor.setExecutor(Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors()));
            ((ExecutorService) threads).shutdownNow();
            synchronized (BackgroundExecutor.class) {
                ((List<?>) ReflectionHelpers.getStaticField(BackgroundExecutor.class, "TASKS")).clear();
            }
            // The ORM keeps one open database for the whole JVM: what an earlier test's threads wrote
            // into this test's database while they ended belongs to another process, and goes.
            ((ExecutorService) threads).awaitTermination(10, TimeUnit.SECONDS);
            SQLiteDatabase database = ActiveAndroid.getDatabase();
            try (Cursor tables = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
                while (tables.moveToNext()) {
                    database.execSQL("DELETE FROM \"" + tables.getString(0) + "\"");
                }
            }
            // The material library queues its messages process-wide: one an earlier test left showing would hold the next back.
            ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
            if (AudioEngine.initialized()) {
                AudioEngine.getInstance().reset();
            }
            Settings.Secure.putString(process.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
            process.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle state) { screens.add(activity); }
                public void onActivityStarted(Activity activity) { }
                public void onActivityResumed(Activity activity) { }
                public void onActivityPaused(Activity activity) { }
                public void onActivityStopped(Activity activity) { }
                public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                public void onActivityDestroyed(Activity activity) { screens.remove(activity); }
            });
        }
        return process;
    }

    /** Starts the server replacement and the launcher activity, and follows the screens it opens until they settle. */
    public static LaunchedApp launch() throws Exception {
        Application app = process();
        // As the system would, a bound service of the manifest is created on its first binding.
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ComponentName name = new ComponentName(app, service.name);
            Intent intent = new Intent().setComponent(name);
            ServiceController<? extends Service> controller = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, controller.get().onBind(intent));
            services.add(controller);
        }
        for (ServiceController<? extends Service> service : services) {
            service.create();
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LaunchedApp launched = new LaunchedApp();
        launched.top = start(launcher);
        launched.settle(null);
        return launched;
    }

    /** Follows the screens started from the top one until one of the given class is on top (or, with null, until none starts for a while). */
    public Activity settle(Class<? extends Activity> expected) throws Exception {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 15000;
        while (System.currentTimeMillis() < deadline && (expected == null || !expected.isInstance(top))) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                top = start(next);
                tidy();
                quietSince = System.currentTimeMillis();
            } else if (expected == null && System.currentTimeMillis() - quietSince > SETTLE_MILLIS) {
                break;
            } else {
                Thread.sleep(20);
            }
        }
        tidy();
        return top;
    }

    /** Closes every screen, as leaving the app does; the next launch is a new opening of the same process. */
    public void close() {
        for (Activity screen : new ArrayList<>(screens)) {
            screen.finish();
        }
        tidy();
    }

    /** As the system does, destroys the screens that finished. */
    private static void tidy() {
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

    public Activity top() {
        return top;
    }

    /** The texts that the top screen shows, in view order. */
    public List<String> visibleTexts() {
        return texts(top.getWindow().getDecorView());
    }

    /** The texts shown under a view, in view order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The library entries the app stores, read in one transaction, as the app writes a library sync. */
    public static List<LibraryAudiobook> library() {
        List<LibraryAudiobook> entries = new ArrayList<>();
        ActiveAndroid.beginTransaction();
        try {
            for (Object entry : LibraryDAO_.getInstance_(RuntimeEnvironment.getApplication()).getAll(LibraryAudiobook.class)) {
                entries.add((LibraryAudiobook) entry);
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return entries;
    }

    /** Saves a picture of the top screen as a PNG (needs Robolectric's native graphics). */
    public void savePicture(String path) throws IOException {
        View root = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
