/*
 * Dialog that lets the user choose a playback speed from ten options, saves it to shared
 * preferences and applies it to the player. afterViewsInjection maps the stored speed to the row
 * to preselect. onItemClick maps the tapped row to a speed and stores it. It applies the speed
 * straight away when the player is playing, and otherwise hands it over through
 * setShouldSetPlaybackSpeed. It then posts a PlaybackSpeedEvent and closes. The playback_speed
 * string array must list its rows in the same order as the 0.75 to 3.0 mapping used in both
 * methods.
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
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.otto.events.PlaybackSpeedEvent;
import com.solritra.player.AudiobookPlayer;
import com.solritra.util.Utils;
import com.solritra.view.activity.BaseActivityWithPlayerControls;
import com.solritra.view.adapter.NameAdapter;

import io.audioengine.mobile.PlayerState;

import java.util.Arrays;
import java.util.List;

@SuppressLint("UnknownNullness")
public class PlaybackSpeedDialog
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

        final List<String> elements = Arrays.asList(getResources().getStringArray(R.array.playback_speed));

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);

        // The stored speed is matched by exact float equality against the same literals that
        // onItemClick writes, so saved values map back to their rows. Any other value, such as
        // 1.1, falls back to row 3 (1.0), and so does a missing key through the 1.0 default.
        final float value = sharedPreferences.getFloat("com.solriTra.PLAYBACK_SPEED_VALUE", 1.0f);
        final int position;
        if (value == 0.75f) {
            position = 0;
        } else if (value == 0.80f) {
            position = 1;
        } else if (value == 0.90f) {
            position = 2;
        } else if (value == 1.00f) {
            position = 3;
        } else if (value == 1.25f) {
            position = 4;
        } else if (value == 1.50f) {
            position = 5;
        } else if (value == 1.75f) {
            position = 6;
        } else if (value == 2.00f) {
            position = 7;
        } else if (value == 2.50f) {
            position = 8;
        } else if (value == 3.00f) {
            position = 9;
        } else {
            position = 3;
        }

        adapter = new NameAdapter(getActivity(), elements, 0, position);
        list.setAdapter(adapter);
        adapter.setItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {

        final float value;
        // Maps rows 0 to 9 to the speeds 0.75, 0.8, 0.9, 1, 1.25, 1.5, 1.75, 2, 2.5 and 3; any
        // other row gives 1. For example, row 4 stores 1.25.
        switch (position) {
            case 0:
                value = 0.75f;
                break;
            case 1:
                value = 0.8f;
                break;
            case 2:
                value = 0.9f;
                break;
            case 3:
                value = 1f;
                break;
            case 4:
                value = 1.25f;
                break;
            case 5:
                value = 1.5f;
                break;
            case 6:
                value = 1.75f;
                break;
            case 7:
                value = 2f;
                break;
            case 8:
                value = 2.5f;
                break;
            case 9:
                value = 3f;
                break;
            default:
                value = 1f;
                break;
        }

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putFloat("com.solriTra.PLAYBACK_SPEED_VALUE", value);
        // commit() writes synchronously, before the player and the bus are updated.
        editor.commit();

        // The host activity must be a BaseActivityWithPlayerControls. If it returns no player,
        // only the stored preference and the event carry the change.
        AudiobookPlayer player = ((BaseActivityWithPlayerControls) getActivity()).getAudiobookPlayer();

        if (player != null) {
            // Only a player in the PLAYING state gets setPlaybackSpeed, and a false result shows a
            // short toast. Any other state receives the value through setShouldSetPlaybackSpeed
            // instead.
            if (player.getState() == PlayerState.PLAYING) {
                if (!player.setPlaybackSpeed(value)) {
                    Toast.makeText(getContext(), "Could not set the Playback Speed", Toast.LENGTH_SHORT).show();
                }
            } else {
                player.setShouldSetPlaybackSpeed(true, value);
            }
        }

        // The event is posted with the stored value whether or not the player accepted it.
        bus.post(new PlaybackSpeedEvent(value));

        dismiss();
    }

}
