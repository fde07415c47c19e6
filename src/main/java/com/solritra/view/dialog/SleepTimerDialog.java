/*
 * Offers a list of sleep-timer durations read from a string array, preselects the row matching the
 * last value chosen, and on a tap schedules that value on the host activity's audiobook player,
 * stores it, posts a SleepTimerChangedEvent on the bus and closes. getSelectedIndex and
 * onItemClick are inverse mappings between row positions 0 to 7 and the values 0, 300 to 1800 in
 * steps of 300, and -1.
 */
package com.solritra.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.otto.events.SleepTimerChangedEvent;
import com.solritra.util.Utils;
import com.solritra.view.activity.BaseActivityWithPlayerControls;
import com.solritra.view.adapter.NameAdapter;

import java.util.Arrays;
import java.util.List;

public class SleepTimerDialog extends BaseDialog implements NameAdapter.OnItemClickListener {

    /**
     * Static, so the last choice outlives the dialog and is shared by every instance; its initial
     * 0 maps to row 0.
     */
    public static int lastSleepTimer;

    RecyclerView list;
    TextView title;
    TextView durationLabel;
    NameAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both calls touch the dialog window before any view is returned, and the no-title feature
        // has to be requested before content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void afterViewsInjection() {
        Utils.setFont(title, "Georgia.ttf");
        Utils.setFont(durationLabel, "MaisonNeue-Bold.otf");

        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<String> items = Arrays.asList(getResources().getStringArray(R.array.sleep_timer_duration));
        adapter = new NameAdapter(getActivity(), items);
        // The preselected row comes from lastSleepTimer, so it reflects whatever was last chosen
        // in this process.
        adapter.setSelectedIndex(getSelectedIndex());
        list.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    public int getSelectedIndex() {
        switch (lastSleepTimer) {
            case 300:
                return 1;
            case 600:
                return 2;
            case 900:
                return 3;
            case 1200:
                return 4;
            case 1500:
                return 5;
            case 1800:
                return 6;
            case -1:
                return 7;
            default:
                return 0;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Row 0 and any position above 7 keep 0; for example row 3 gives 900 and row 7 gives -1.
        int sleepTimer = 0;
        switch (position) {
            case 1:
                sleepTimer = 300;
                break;
            case 2:
                sleepTimer = 600;
                break;
            case 3:
                sleepTimer = 900;
                break;
            case 4:
                sleepTimer = 1200;
                break;
            case 5:
                sleepTimer = 1500;
                break;
            case 6:
                sleepTimer = 1800;
                break;
            case 7:
                sleepTimer = -1;
                break;
        }
        ((BaseActivityWithPlayerControls)getActivity()).getAudiobookPlayer().scheduleSleepTimer(sleepTimer);
        lastSleepTimer = sleepTimer;
        bus.post(new SleepTimerChangedEvent(sleepTimer));
        dismiss();
    }
}
