/*
 * Dialog that lets the user pick the forward/back skip interval from four options and saves the
 * choice to shared preferences. afterViewsInjection maps the stored seconds to the list row to
 * preselect. onItemClick maps the tapped row back to seconds and stores both the row and the
 * seconds. It then posts a ForwardBackUpdatedEvent, asks the player to refresh its notification,
 * and closes the dialog. The order of rows in the forward_back string array must match the 10, 30,
 * 60, 90 mapping that both methods use.
 */
package com.solritra.view.dialog;

import static android.content.Context.MODE_PRIVATE;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.otto.events.ForwardBackUpdatedEvent;
import com.solritra.util.Utils;
import com.solritra.view.activity.BaseActivityWithMiniPlayer;
import com.solritra.view.adapter.NameAdapter;

import java.util.Arrays;
import java.util.List;

@SuppressLint("UnknownNullness")
public class FastforwardRewindDialog
    extends BaseDialog
    implements NameAdapter.OnItemClickListener
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title feature has to be removed before the content view is created. Tapping outside
        // the dialog dismisses it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    TextView title;

    TextView paceLabel;

    RecyclerView list;

    NameAdapter adapter;

    // Called by the generated subclass once the views are bound.
    void afterViewsInjection() {
        Utils.setFont(title, "Georgia.ttf");

        Utils.setFont(paceLabel, "MaisonNeue-Bold.otf");

        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        final List<String> elements = Arrays.asList(getResources().getStringArray(R.array.forward_back));

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);

        // Maps seconds to a row: 10 goes to row 0, 60 to row 2 and 90 to row 3. A value of 30, a
        // missing key, or any other stored value falls to row 1; for example, a stored 45
        // preselects the 30-second row.
        int intValue = sharedPreferences.getInt("com.solriTra.FORWARD_BACK_VALUE", 30);
        int position = 1;
        switch (intValue) {
            case 10:
                position = 0;
                break;

            case 60:
                position = 2;
                break;

            case 90:
                position = 3;
                break;
        }

        adapter = new NameAdapter(getActivity(), elements, 0, position);
        list.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Inverse of the mapping in afterViewsInjection: row 0 gives 10, row 2 gives 60 and row 3
        // gives 90. Row 1, or any other row, keeps 30.
        int intValue = 30;
        switch (position) {
            case 0:
                intValue = 10;
                break;

            case 2:
                intValue = 60;
                break;

            case 3:
                intValue = 90;
                break;
        }

        editor.putInt("com.solriTra.FORWARD_BACK_POSITION", position);
        editor.putInt("com.solriTra.FORWARD_BACK_VALUE", intValue);
        // commit() writes synchronously, so the read-back on the event line returns the value just
        // stored.
        editor.commit();

        // The event carries the seconds read back from preferences, with intValue as the fallback.
        // The host activity must be a BaseActivityWithMiniPlayer, because it is cast that way
        // right after.
        bus.post(new ForwardBackUpdatedEvent(sharedPreferences.getInt("com.solriTra.FORWARD_BACK_VALUE", intValue)));

        ((BaseActivityWithMiniPlayer) getActivity()).getAudiobookPlayer().refreshNotificationPlayer();

        dismiss();
    }

}
