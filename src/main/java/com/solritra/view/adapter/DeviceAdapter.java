/*
 * Lists Device records, each with a name, a subtitle giving platform and date, a type icon and a
 * deauthorize button. Button taps go to the listener given at construction, together with the
 * row's Device. The owner can then call removeDevice, which drops that device from the list held
 * here and animates its row away.
 */
package com.solritra.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.persistence.model.Device;
import com.solritra.util.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.SimpleViewHolder> {

    public interface OnButtonClickListener {
        /**
         * This adapter ignores the returned boolean.
         */
        boolean onButtonClick(Button button, Object deviceObject);
    }

    private final Context context;
    /**
     * Held by reference, so removeDevice also changes the caller's list.
     */
    private List<Device> deviceList;
    private OnButtonClickListener buttonClickListener;

    public DeviceAdapter(Context context, List<Device> deviceList, OnButtonClickListener buttonClickListener) {
        this.context = context;
        this.deviceList = deviceList;
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleViewHolder(LayoutInflater.from(context).inflate(R.layout.device_element, parent, false));
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, int position) {
        final Device device = deviceList.get(position);
        holder.title.setText(device.getName());
        // The platform name is lower-cased and then capitalized, so ANDROID becomes Android. It is
        // followed by a slash and the creation date, written with the full month name, a two-digit
        // day and a four-digit year in the default locale.
        holder.subtitle.setText(StringUtils.capitalize(device.getPlatform().toString().toLowerCase()).concat(" / ").concat(new SimpleDateFormat("MMMM dd, yyyy").format(device.getCreationDate())));
        holder.deauthorize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    // Passes the Device captured at bind time, which is the one shown in that row
                    // when it was last bound.
                    buttonClickListener.onButtonClick(holder.deauthorize, device);
                }
            }
        });

        // Tablets, phones and desktop-style agents each get their own icon. A type not listed here
        // leaves the icon background as it was.
        switch (device.getDeviceType()) {
            case IPAD:
            case ANDROID_TABLET:
            case WINDOWS_TABLET:
                holder.icon.setBackgroundResource(R.drawable.ic_tablet_gry);
                break;
            case ANDROID:
            case IPHONE:
            case BLACKBERRY:
            case IPOD:
            case J2ME:
            case WINDOWS_PHONE:
                holder.icon.setBackgroundResource(R.drawable.ic_mobile_gry);
                break;
            case MAC_SYNC_AGENT:
            case WEB:
            case WINDOWS_STORE:
            case WINDOWS_SYNC_AGENT:
                holder.icon.setBackgroundResource(R.drawable.ic_desktop_gry_copy_3);
                break;
        }
    }

    @Override
    public int getItemCount() {
        if (deviceList != null) {
            return deviceList.size();
        } else {
            return 0;
        }
    }

    public void removeDevice(Device device) {
        // Matches by equals and removes only the first match. A device that is not in the list
        // causes no change and no notification.
        int deviceIndex = deviceList.indexOf(device);

        if (deviceIndex != -1) {
            deviceList.remove(deviceIndex);
            notifyItemRemoved(deviceIndex);
        }
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView title;
        public final TextView subtitle;
        public final Button deauthorize;

        public SimpleViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.title = (TextView) view.findViewById(R.id.title);
            this.subtitle = (TextView) view.findViewById(R.id.subtitle);
            this.deauthorize = (Button) view.findViewById(R.id.deauthorize);
            Utils.setFont(this.title, "MaisonNeue-Bold.otf");
            Utils.setFont(this.subtitle, "MaisonNeue-Light.otf");
            Utils.setFont(this.deauthorize, "MaisonNeue-Bold.otf");
        }
    }
}
