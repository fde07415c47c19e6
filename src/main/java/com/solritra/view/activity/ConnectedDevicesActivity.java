/*
 * Lists the devices tied to the account and lets the user deauthorize them. afterViewsInjection
 * sets the toolbar and layout manager and calls loadData. loadData fetches the list and builds the
 * adapter through updateUi. A button click in a row calls deauthorizeDevice, which removes the row
 * only if the server reports success. Deauthorizing this device asks for confirmation first and
 * then posts SignOutEvent on the bus.
 */
package com.solritra.view.activity;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.DeviceController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.request.DisconnectDeviceRequest;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetDeviceListResponse;
import com.solritra.otto.events.SignOutEvent;
import com.solritra.persistence.model.Device;
import com.solritra.util.Utils;
import com.solritra.view.adapter.DeviceAdapter;

import java.util.List;

public class ConnectedDevicesActivity extends BaseActivity {

    DeviceController deviceController;
    RecyclerView list;

    /**
     * Assigned only in updateUi, so removeDevice depends on a successful loadData having run
     * first.
     */
    private DeviceAdapter adapter;

    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        getSupportActionBar().setTitle(R.string.connected_devices);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The layout manager is set before loadData so the adapter attached later can lay out its
        // rows.
        list.setLayoutManager(new LinearLayoutManager(this));
        loadData();
    }

    /**
     * A null response or a non-success status leaves the list without an adapter, and no error is
     * shown.
     */
    void loadData() {
        GetDeviceListResponse response = (GetDeviceListResponse) deviceController.getDeviceList();
        if ((response != null) && (response.getResponseStatus() == ResponseStatus.SUCCESS)) {
            updateUi(response.getDeviceList());
        }
    }

    void deauthorizeDevice(Device device) {
        // The request carries only the device id. The row stays in the list unless the response
        // status is SUCCESS.
        CommonResponse response = deviceController.disconnectDevice(new DisconnectDeviceRequest(device.getDeviceId()));
        if ((response != null) && (response.getResponseStatus() == ResponseStatus.SUCCESS)) {
            removeDevice(device);
        }
    }

    /**
     * Updates only the local adapter and fetches nothing again from the server.
     */
    void removeDevice(Device device) {
        adapter.removeDevice(device);
    }

    /**
     * Builds a new adapter each time, replacing any earlier one along with its rows.
     */
    void updateUi(List<Device> deviceList) {
        adapter = new DeviceAdapter(this, deviceList,
                new DeviceAdapter.OnButtonClickListener() {
                    @Override
                    public boolean onButtonClick(Button button, Object data) {
                        // The adapter passes the row's data as Object, so this cast requires every
                        // item to be a Device.
                        final Device device = (Device) data;

                        // Deauthorizing the current device signs the user out, so ask first
                        if (device.getDeviceId().equals(Utils.getDeviceId(ConnectedDevicesActivity.this))) {
                            new AlertDialog.Builder(ConnectedDevicesActivity.this)
                                    .setMessage(R.string.deauthorize_confirmation)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int which) {
                                            d.dismiss();
                                            deauthorizeDevice(device);
                                            // SignOutEvent is posted right after the deauthorize
                                            // call, whatever that call's response status.
                                            sendEvent(new SignOutEvent());
                                        }
                                    })
                                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface d, int which) {
                                            d.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        } else {
                            deauthorizeDevice(device);
                        }

                        // Returns true for both branches, including while the confirmation dialog
                        // is still open.
                        return true;
                    }
                });
        list.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the event on the shared bus, reaching every registered subscriber for that event type.
     */
    public void sendEvent(Object event) {
        bus.post(event);
    }
}
