/*
 * Asks whether an audiobook should be downloaded or streamed, and shows its cover. The download
 * choice starts a download and playback through the host MainActivity. The stream choice checks
 * the streaming preference and then either plays or shows a Snackbar with the streamingDisabled
 * text. Both choices load the LibraryAudiobook by libraryAudiobookId and save its
 * askToStreamOrDownload flag as false.
 */
package com.solritra.view.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.enumeration.DownloadStatus;
import com.solritra.util.Utils;
import com.solritra.view.activity.MainActivity;
import com.google.android.material.snackbar.Snackbar;

public class DownloadStreamDialog
    extends BaseDialog
{

    ImageView cover;
    TextView downloadToDevice;
    TextView streamFromTheCloud;

    String coverUrl;
    Integer libraryAudiobookId;
    String streamingDisabled;
    boolean storeListing;
    LibraryDAO libraryDAO;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside does not dismiss this dialog, so it closes only through one of the two
        // choices.
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void afterViewsInjection() {
        Utils.setFont(downloadToDevice, "MaisonNeue-Medium.otf");
        Utils.setFont(streamFromTheCloud, "MaisonNeue-Medium.otf");

        int width = getResources().getDimensionPixelSize(R.dimen.download_stream_popup_size_width);

        // Fixed width from download_stream_popup_size_width, with the height wrapping the content;
        // this is applied when the views are bound.
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        // The height is appended with '&', so it joins a query already in coverUrl, giving
        // "...&height=480". The same drawable serves as placeholder and error image.
        int imageHeight = 480;
        Glide
                .with(getActivity().getApplicationContext())
                .load(coverUrl + "&height=" + imageHeight)
                .placeholder(R.drawable.cfd8dc)
                .error(R.drawable.cfd8dc)
                .into(cover);
    }

    public void onClickDownloadToDevice() {
        dismiss();

        ((MainActivity)getActivity())
                .getAudiobookDownloader()
                .download(libraryAudiobookId);

        ((MainActivity)getActivity())
                .getAudiobookPlayer()
                .play(libraryAudiobookId);

        LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, libraryAudiobookId);
        libraryAudiobook.setAskToStreamOrDownload(false);
        libraryAudiobook.save();
    }

    public void onClickStreamFromCloud() {
        SharedPreferences preferences = getActivity().getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
        // Defaults to true when the preference was never stored, so streaming is allowed unless it
        // has been turned off.
        boolean streamingAllowed = preferences.getBoolean("com.solriTra.ALLOW_STREAMING_PLAYBACK", true);

        // The flag is saved before the branch, so it is stored as false whether playback starts or
        // the Snackbar is shown.
        LibraryAudiobook libraryAudiobook = libraryDAO.get(LibraryAudiobook.class, libraryAudiobookId);
        libraryAudiobook.setAskToStreamOrDownload(false);
        libraryAudiobook.save();

        // Without streaming permission only downloaded audiobooks can be played
        if (streamingAllowed || (!streamingAllowed && libraryAudiobook.getDownloadStatus() == DownloadStatus.DOWNLOADED)) {
            dismiss();

            ((MainActivity)getActivity())
                    .getAudiobookPlayer()
                    .play(libraryAudiobookId);
        } else {
            dismiss();

            final Snackbar snackbar = Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content), streamingDisabled, Snackbar.LENGTH_LONG);
            TextView snackTitle = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            // Lets the streamingDisabled message wrap over up to ten lines in the Snackbar text
            // view.
            snackTitle.setMaxLines(10);

            snackbar.show();
        }
    }

}
