/*
 * Drives the connected-devices screen, reached from Settings, for a new account that is also
 * signed in on another phone. Deleting the other device's row leaves one row, and the server then
 * lists only this phone's id. Deleting this phone's row and confirming the dialog leads to the
 * tutorial screen and leaves no stored user.
 */
package com.solritra.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.DeviceController_;
import com.solritra.controller.response.GetDeviceListResponse;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.Device;
import com.solritra.view.activity.ConnectedDevicesActivity_;
import com.solritra.view.activity.TutorialActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 8: the account's devices, from Settings. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedDevicesTest {

    private static Phone devices() throws Exception {
        // The account signed in on another phone too.
        Phone phone = Phone.settingsOf(Phone.newAccount(Phone.FREE_BOOK));
        // The test waits for the activity and for the "Deauthorize" text so the list rows exist
        // before anything clicks them.
        phone.tap(R.id.devices);
        phone.settle(ConnectedDevicesActivity_.class);
        phone.waitFor("Deauthorize");
        return phone;
    }

    /**
     * getChildAt counts the RecyclerView's attached child views, so row is a position among the
     * rows on screen.
     */
    private static void deauthorize(Phone phone, int row) {
        ((RecyclerView) phone.top().findViewById(R.id.list)).getChildAt(row).findViewById(R.id.deauthorize).performClick();
    }

    /**
     * Asks the server for the device list through DeviceController, apart from what the screen
     * shows.
     */
    private static List<String> onServer() {
        List<String> ids = new ArrayList<>();
        for (Device device : ((GetDeviceListResponse) DeviceController_.getInstance_(RuntimeEnvironment.getApplication()).getDeviceList()).getDeviceList()) {
            ids.add(device.getDeviceId());
        }
        return ids;
    }

    @Test
    public void theListShowsTheDevicesAndRemovesAnother() throws Exception {
        Phone phone = devices();
        // Each device row has its own button, so two buttons mean two devices.
        assertEquals(2, Collections.frequency(phone.texts(), "Deauthorize"));

        deauthorize(phone, 0);

        // Row 0 is the other phone. The test waits until a single button remains, and the server
        // keeps only DEVICE_ID.
        assertEquals(1, Collections.frequency(phone.waitFor("Deauthorize", 1), "Deauthorize"));
        assertEquals(Collections.singletonList(Phone.DEVICE_ID), onServer());
    }

    @Test
    public void removingThisDeviceSignsOut() throws Exception {
        Phone phone = devices();

        // Row 1 is this phone, and deleting it first shows a confirmation dialog.
        deauthorize(phone, 1);
        Dialog confirmation = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirmation).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        phone.settle(TutorialActivity_.class);
        // After the tutorial screen appears, the local store holds no user, so the sign-out
        // cleared it.
        assertNull(LibraryDAO_.getInstance_(RuntimeEnvironment.getApplication()).getUser());
    }
}
