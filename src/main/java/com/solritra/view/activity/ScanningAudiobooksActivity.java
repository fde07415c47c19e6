/*
 * Shows a full-screen scanning dialog while MediaScanner looks for audiobooks, then moves on to
 * the main screen. afterViewsInjection starts a scan and a rotating animation, and records the
 * start time, but only when no scan is already running. The scanFinished bus subscriber waits so
 * that this screen stays up at least two seconds from that start. It then opens MainActivity_ on
 * the library with the upload dialog and the count of queued audiobooks. Cancel stops the scan and
 * goes to the main screen, choosing library or discover by the user's country code. The
 * gift-message flags are forwarded on both paths.
 */
package com.solritra.view.activity;

import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritra.R;
import com.solritra.controller.enumeration.CountryCode;
import com.solritra.otto.events.AudiobookScanResult;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.User;
import com.solritra.scanner.MediaScanner;
import com.solritra.util.Utils;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.dialog_scanning_audiobooks)
public class ScanningAudiobooksActivity extends BaseActivity {

    // minimum time the scanning dialog stays visible, in milliseconds
    private static final long MIN_SCANNING_DIALOG_DELAY = 2000L;

    @Bean
    public LibraryDAO libraryDAO;

    @Bean
    MediaScanner mediaScanner;

    private Animation rotatingAnim;
    /**
     * Stays 0 when a scan was already running on entry. In that case delta in scanFinished is
     * large and the delay clamps to 0.
     */
    private long scanStartedAt;

    @Extra
    boolean showGiftRedemptionMessage;

    @Extra
    boolean showGiftAlreadyRedeemedMessage;

    @ViewById(R.id.custom_progress)
    ImageView customProgress;

    @ViewById(R.id.cancel)
    Button cancel;

    @ViewById(R.id.scanning_label)
    public TextView scanningLabel;

    @ViewById(R.id.your_device_label)
    public TextView yourDeviceLabel;

    @AfterViews
    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        // Hides the status bar so the dialog covers the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Utils.setFont(cancel, "MaisonNeue-Demi.otf");

        Utils.setFont(scanningLabel, "MaisonNeue-Bold.otf");

        Utils.setFont(yourDeviceLabel, "Georgia-Italic.ttf");

        // Guard against starting a second scan. If one is running, the start time and the
        // animation are left unset, and rotatingAnim stays null.
        if (!mediaScanner.isRunning()) {
            scanStartedAt = System.currentTimeMillis();
            mediaScanner.scanForAudiobooks(false);

            rotatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotating);
            // Duration in milliseconds, overriding whatever the animation resource specifies.
            rotatingAnim.setDuration(2000);
            customProgress.startAnimation(rotatingAnim);
        }
    }

    @Click(R.id.cancel)
    public void onCancel() {

        mediaScanner.cancelScanAndUpload(true);

        // Same routing as the skip button on the previous screen: "US" (any case) goes to the
        // library, and anything else, including a null user or code, goes to discover.
        User user = libraryDAO.getUser();
        boolean showDiscover = true;
        boolean showLibrary = false;

        //check if User in US so that screen opens on library
        if (user != null && user.getCountryCode() != null &&
                user.getCountryCode().equalsIgnoreCase(CountryCode.US.toString())) {

            showDiscover = false;
            showLibrary = true;
        }

        MainActivity_.intent(ScanningAudiobooksActivity.this).showDiscover(showDiscover).showLibrary(showLibrary).showGiftRedemptionMessage(showGiftRedemptionMessage).showGiftAlreadyRedeemedMessage(showGiftAlreadyRedeemedMessage).start();
        finish();
    }

    @Subscribe
    public void scanFinished(AudiobookScanResult result) {
        // Example: the result arrives 500 ms after the start, giving a delay of 2000 - 500 = 1500
        // ms. After 3000 ms the delay would be -1000, so it is clamped to 0 and the switch happens
        // immediately.
        long delta = System.currentTimeMillis() - scanStartedAt;
        long delay = MIN_SCANNING_DIALOG_DELAY - delta;
        if ( delay < 0 )
            delay = 0;
        // Start a new handler to start the activity
        final Handler handler = new Handler();
        final long finalDelay = delay;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Null when this instance did not start the scan itself.
                if (rotatingAnim != null)
                    rotatingAnim.cancel();
                // The queued count is read when the runnable runs, after the delay, not when the
                // scan event arrived.
                MainActivity_.intent(ScanningAudiobooksActivity.this).showLibrary(true).showUploadDialog(true).showGiftRedemptionMessage(showGiftRedemptionMessage).showGiftAlreadyRedeemedMessage(showGiftAlreadyRedeemedMessage).scannedAudiobooksCount(libraryDAO.getUploadQueueAudiobooksCount()).start();
                finish();
            }
        }, finalDelay);
    }
}
