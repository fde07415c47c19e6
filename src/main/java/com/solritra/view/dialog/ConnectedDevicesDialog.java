/*
 * Lists the user's connected devices and lets each one be deauthorized. afterViewsInjection sets
 * up the list and calls loadData, which asks DeviceController for the devices and passes a
 * successful result to updateUi, where a DeviceAdapter is built. The adapter's button callback
 * calls deauthorizeDevice. When the server reports success, that removes the device from the
 * adapter. For the device the app is running on, a confirmation dialog comes first, and a
 * SignOutEvent is then posted on the bus.
 */
package com.solritra.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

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

public class ConnectedDevicesDialog
    extends BaseDialog
{

    TextView title;
    RecyclerView list;

    DeviceController deviceController;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar and lets a tap outside the dialog dismiss it; both are set on the
        // dialog before the content view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void afterViewsInjection() {
        Utils.setFont(title, "MaisonNeue-Bold.otf");

        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        // loadData runs only after the list has its layout manager, so the adapter set later in
        // updateUi can lay out rows.
        loadData();
    }

    void onDoneClick() {
        dismiss();
    }

    void loadData() {
        // With a null response or any status other than SUCCESS, updateUi is not called and the
        // list stays as it was.
        GetDeviceListResponse response = (GetDeviceListResponse) deviceController.getDeviceList();
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            updateUi(response.getDeviceList());
        }
    }

    void deauthorizeDevice(final Device device) {
        // Only the device id goes into the request. The list changes only when the response status
        // is SUCCESS, so a failed call leaves the device shown.
        final CommonResponse response = deviceController.disconnectDevice(new DisconnectDeviceRequest(device.getDeviceId()));
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            removeDevice(device);
        }
    }

    void removeDevice(final Device device) {
        // Uses the adapter that updateUi set. The device reaches this method through
        // deauthorizeDevice from that adapter's button callback.
        adapter.removeDevice(device);
    }

    void updateUi(List<Device> deviceList) {
        // Each call builds a new adapter that replaces the previous one, so the list shows exactly
        // the deviceList passed in.
        adapter = new DeviceAdapter(getActivity(), deviceList, new DeviceAdapter.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(Button button, final Object object) {
                final Device device = (Device)object;
                // Deauthorizing this device also signs the user out, so ask first
                if (device.getDeviceId().equals(Utils.getDeviceId(getActivity()))) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.deauthorize_confirmation)
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    deauthorizeDevice(device);
                                    // The sign-out event is posted after deauthorizeDevice is
                                    // called, and is not conditioned on the disconnect response.
                                    sendEvent(new SignOutEvent());
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                } else {
                    deauthorizeDevice(device);
                }
                // Returns true to DeviceAdapter in both branches, whether a confirmation is shown
                // or the device is deauthorized directly.
                return true;
            }
        });
        list.setAdapter(adapter);
    }

    public void sendEvent(Object event) {
        // Posts on the bus field inherited from BaseDialog.
        bus.post(event);
    }

    private DeviceAdapter adapter;


}
