/*
 * Feeds a navigation drawer ListView with ten fixed entries, taking titles and icons from the
 * parallel titleRes and imgRes arrays. Positions 4 and 8 are disabled divider rows. Every other
 * row shows its icon and title and is then adjusted by position: the offline row gets a switch
 * backed by shared preferences, the upload row shows upload state, and ordinary rows underline the
 * selected entry. Upload state arrives through setUploadingStatus, which stores it and calls
 * notifyDataSetChanged so that getView redraws the upload row.
 */
package com.solritra.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.solritra.R;
import com.solritra.persistence.model.enumeration.UploadingStatus;
import com.solritra.util.Utils;

public class NavMenuAdapter extends BaseAdapter {

    /**
     * Row indexes into titleRes and imgRes. Reordering the arrays means updating these constants
     * and the divider positions in getItemViewType together.
     */
    private static final int UPLOAD_POSITION = 5;
    private static final int DOWNLOAD_POSITION = 6;
    private static final int GIVE_A_GIFT_POSITION = 9;

    /**
     * Upload counters read only by the upload row: totalFiles and failedCount feed the finished
     * message.
     */
    private int totalFiles;

    /**
     * Upload progress as a percent, shown against a bar whose max is set to 100.
     */
    private int progress;

    private int failedCount;

    /**
     * Position that gets the underline; only ordinary rows (not upload, offline, gift or dividers)
     * can show it.
     */
    private int selected;

    private CancelAudiobookUploadListener cancelUploadListener;

    private UploadingStatus uploadingStatus = UploadingStatus.NO_STATUS;

    private CompoundButton.OnCheckedChangeListener offlineListener;

    /**
     * Indexed by position. Entries 4 and 8 belong to the divider rows and are never read, since
     * getView uses the arrays only for non-divider rows.
     */
    private int[] titleRes = new int[] {
            R.string.my_library,
            R.string.discover,
            R.string.wishList,
            R.string.bookmarks,
            R.string.empty,
            R.string.upload_audiobooks,
            R.string.downloaded_only,
            R.string.settings,
            R.string.empty,
            R.string.send_gift
    };

    /**
     * Must stay the same length and order as titleRes, because getCount uses titleRes.length and
     * getView indexes both arrays with the same position.
     */
    private int[] imgRes = new int[] {
            R.drawable.ic_my_library_drk_87,
            R.drawable.ic_discover_drk_87,
            R.drawable.ic_wish_list_filled_drk_87,
            R.drawable.ic_bookmark_drk_87,
            R.drawable.cfd8dc,
            R.drawable.ic_upload_medium_grey_outline,
            R.drawable.ic_offline_mode_drk_87,
            R.drawable.ic_settings_drk_87,
            R.drawable.cfd8dc,
            R.drawable.ic_send_gift
    };

    private LayoutInflater inflater;

    private Context context;

    public NavMenuAdapter(Context context, int selected) {
        this.selected = selected;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return titleRes.length;
    }

    @Override
    public Object getItem(int position) {
        // There are no item objects; callers work with positions only.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a divider and type 1 a menu entry. The ListView recycles views only within a
        // type, so a divider layout is never handed back for an entry.
        if (position == 4 || position == 8) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Divider rows can't be tapped or selected.
        return getItemViewType(position) != 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);

        // Recycled entry views keep the visibility, text and listeners from their last position.
        // That is why each branch below sets every control it shows or hides.
        if (view == null) {
            if (type == 0) {
                view = inflater.inflate(R.layout.menu_line_nav_drawer, null);
                view.setEnabled(false);
            } else {
                view = inflater.inflate(R.layout.menu_nav_drawer, null);
            }
        }

        if (type != 0) {

            View uploadInfoView = view.findViewById(R.id.upload_info);
            TextView uploadStatusLabelView = (TextView) view.findViewById(R.id.upload_status_label);
            ImageButton cancelButton = (ImageButton) view.findViewById(R.id.cancel_upload_button);
            ImageView uploadStatusIcon = (ImageView) view.findViewById(R.id.ic_upload_status);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.upload_progress_bar);
            TextView progressLabelView = (TextView) view.findViewById(R.id.upload_progress_label);

            // Progress is a percentage. For example, progress 42 fills 42 of 100 and, while
            // uploading, the label shows "42%".
            progressBar.setMax(100);

            ((ImageView)view.findViewById(R.id.icon)).setImageResource(imgRes[position]);
            TextView titleTextView = ((TextView)view.findViewById(R.id.title));
            titleTextView.setText(titleRes[position]);

            Utils.setFont(titleTextView, "MaisonNeue-Bold.otf");

            View underline = view.findViewById(R.id.underline);
            SwitchCompat toggle = (SwitchCompat)view.findViewById(R.id.toggle);
            if (position == DOWNLOAD_POSITION) {
                toggle.setVisibility(View.VISIBLE);
                underline.setVisibility(View.GONE);
                uploadStatusIcon.setVisibility(View.GONE);
                uploadInfoView.setVisibility(View.GONE);
                // Shows the stored choice, which the lists read, before the listener is rebound.
                toggle.setChecked(context.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE).getBoolean("com.solriTra.OFFLINE_MODE", false));
                // offlineListener stays null until setOfflineListener runs, and in that case the
                // switch is left with no listener.
                toggle.setOnCheckedChangeListener(NavMenuAdapter.this.offlineListener);
            } else if (position == UPLOAD_POSITION) {
                toggle.setVisibility(View.GONE);
                underline.setVisibility(View.GONE);

                // The tap calls the cancel listener directly, so setCancelUploadListener must have
                // run before the button can be pressed.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelUploadListener.onCancelClick();
                    }
                });

                // NO_STATUS hides the info block, the status icon and the cancel button, leaving
                // only icon and title.
                if (uploadingStatus == UploadingStatus.NO_STATUS) {
                    uploadInfoView.setVisibility(View.GONE);
                    uploadStatusIcon.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    uploadStatusLabelView.setText(uploadingStatus.toString());
                } else if (uploadingStatus == UploadingStatus.SCANNING) {
                    uploadInfoView.setVisibility(View.VISIBLE);
                    uploadStatusIcon.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);

                    uploadStatusIcon.setImageResource(R.drawable.ic_focus_grn);
                    progressBar.setVisibility(View.GONE);
                    progressLabelView.setVisibility(View.GONE);
                    uploadStatusLabelView.setText(uploadingStatus.toString());
                } else if (uploadingStatus == UploadingStatus.UPLOADING) {
                    uploadInfoView.setVisibility(View.VISIBLE);
                    uploadStatusIcon.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);

                    uploadStatusIcon.setImageResource(R.drawable.ic_focus_grn);
                    progressBar.setVisibility(View.VISIBLE);
                    progressLabelView.setVisibility(View.VISIBLE);
                    uploadStatusLabelView.setText(uploadingStatus.toString());

                    progressBar.setProgress(progress);
                    progressLabelView.setText(String.format("%d%%", progress));
                } else if (uploadingStatus == UploadingStatus.AUDIOBOOKS_UPLOADED) {
                    uploadInfoView.setVisibility(View.VISIBLE);
                    uploadStatusIcon.setVisibility(View.VISIBLE);

                    cancelButton.setVisibility(View.GONE);

                    uploadStatusIcon.setImageResource(R.drawable.ic_focus_grn);
                    progressBar.setVisibility(View.GONE);
                    progressLabelView.setVisibility(View.GONE);

                    // For example, totalFiles 10 with failedCount 3 fills upload_with_failed with
                    // 7 uploaded and 3 failed.
                    if (failedCount > 0) {
                        uploadStatusLabelView.setText(String.format(context.getString(R.string.upload_with_failed),
                                totalFiles - failedCount,
                                failedCount));
                    } else {
                        // With no failures, the status's own toString text serves as the format
                        // pattern, filled with totalFiles.
                        uploadStatusLabelView.setText(String.format(uploadingStatus.toString(), totalFiles));
                    }
                } else if (uploadingStatus == UploadingStatus.NO_AUDIOBOOKS_FOUND) {
                    uploadInfoView.setVisibility(View.VISIBLE);
                    uploadStatusIcon.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);

                    uploadStatusIcon.setImageResource(R.drawable.ic_error_red);

                    // The progress bar and its label are hidden together, so a row left from the
                    // UPLOADING state loses both.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                        progressLabelView.setVisibility(View.GONE);
                    }
                    
                    uploadStatusLabelView.setText(uploadingStatus.toString());
                }
            } else if (position == GIVE_A_GIFT_POSITION) {
                toggle.setVisibility(View.GONE);
                underline.setVisibility(View.GONE);
                uploadStatusIcon.setVisibility(View.GONE);
                uploadInfoView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            } else {
                toggle.setVisibility(View.GONE);
                uploadStatusIcon.setVisibility(View.GONE);
                uploadInfoView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                // Only the entry matching selected is underlined; every other ordinary row clears
                // the underline a recycled view may carry.
                if (position == selected) {
                    underline.setVisibility(View.VISIBLE);
                } else {
                    underline.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    public void setOfflineListener(CompoundButton.OnCheckedChangeListener offlineListener) {
        this.offlineListener = offlineListener;
    }

    public void setCancelUploadListener(CancelAudiobookUploadListener listener) {
        this.cancelUploadListener = listener;
    }

    /**
     * All four values replace the previous ones at once; notifyDataSetChanged then rebuilds the
     * visible rows so the upload row reflects them.
     */
    public void setUploadingStatus(UploadingStatus uploadingStatus, int totalFiles, int progress, int failedCount) {
        this.uploadingStatus = uploadingStatus;
        this.failedCount = failedCount;
        this.totalFiles = totalFiles;
        this.progress = progress;
        notifyDataSetChanged();
    }

    public interface CancelAudiobookUploadListener {
        void onCancelClick();
    }
}
