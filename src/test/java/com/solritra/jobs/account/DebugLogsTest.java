/*
 * Checks that shaking the phone while Settings is open leads to a dialog whose first row starts a
 * mail to support with the zipped logs attached. The test adds an accelerometer to Robolectric's
 * sensor manager and sends it readings. It picks row 0 of the "debug_dialog" fragment through
 * Phone.dialogRow. It then checks the started intent's action, its mailto selector and the
 * attached file's provider and file.
 */
package com.solritra.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

/** Job 11: a shake in Settings offers to mail the app's logs to support. */
@RunWith(RobolectricTestRunner.class)
public class DebugLogsTest {

    @Test
    public void aShakeInSettingsMailsTheZippedLogs() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer has to be registered with the shadow sensor manager before Settings
        // opens, so the sensor the app asks for exists.
        shadowOf(sensors).addSensor(accelerometer);
        Phone phone = Phone.settingsOf(Phone.newAccount(Phone.FREE_BOOK));

        for (int shake = 0; shake < 3; shake++) {
            // Sends three strong readings: 30 m/s² along x plus gravity along z. Timestamps are in
            // nanoseconds, so (1000 + shake * 100) * 1000000 gives 1.0 s, 1.1 s and 1.2 s.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 0, 9.8f})
                    .setTimestamp((1000 + shake * 100) * 1000000L).build());
        }
        phone.dialogRow("debug_dialog", 0).performClick();

        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail address and query sit in the selector intent's data, not in the ACTION_SEND
        // intent itself.
        String mailto = mail.getSelector().getDataString();
        assertTrue(mailto, mailto.startsWith("mailto:help@audiobooks.example?"));
        assertTrue(mailto, mailto.endsWith("solriTra 1.15.35.2012291505"));
        Uri logs = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.solritra.fileprovider", logs.getAuthority());
        // Maps the content URI's last segment back to a file in the external cache directory, to
        // prove the zip was really written.
        File zip = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), logs.getLastPathSegment());
        assertTrue(zip.getName().endsWith(".zip") && zip.isFile());
    }
}
