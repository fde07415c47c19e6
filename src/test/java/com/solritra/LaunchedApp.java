package com.solritra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solritra.controller.OnStubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as a person meets it under Robolectric: started from the launcher activity that its
 * manifest declares, against the server replacement, following each screen that a screen starts.
 */
public final class LaunchedApp {

    private static final long SETTLE_MILLIS = 2000;

    private Activity top;

    /** Starts the server replacement and the launcher activity, and follows the screens it opens until they settle. */
    public static LaunchedApp launch() throws Exception {
        OnStubServer.server();
        Application app = RuntimeEnvironment.getApplication();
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
                quietSince = System.currentTimeMillis();
            } else if (expected == null && System.currentTimeMillis() - quietSince > SETTLE_MILLIS) {
                break;
            } else {
                Thread.sleep(20);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    public Activity top() {
        return top;
    }

    /** The texts that the top screen shows, in view order. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collect(top.getWindow().getDecorView(), texts);
        return texts;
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
