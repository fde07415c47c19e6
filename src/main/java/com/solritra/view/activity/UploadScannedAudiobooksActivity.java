/*
 * Asks whether to upload the audiobooks a scan found, and shows the count from the foundBooks
 * extra. Once views are bound it goes fullscreen, sets fonts and fills the labels from format
 * strings; on Wi-Fi it also hides the upload-later button. Each button updates the Wi-Fi-only
 * preference or calls MediaScanner, then closes the screen.
 */
package com.solritra.view.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solritra.R;
import com.solritra.scanner.MediaScanner;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_upload_scanned_audiobooks)
public class UploadScannedAudiobooksActivity extends BaseActivity {

    @ViewById(R.id.found_books_label)
    TextView foundBooksLabel;

    @ViewById(R.id.upload_now_label)
    TextView updateNowLabel;

    @ViewById(R.id.upload_now)
    Button uploadNow;

    @ViewById(R.id.do_not_upload)
    Button doNotUpload;

    @ViewById(R.id.upload_later)
    Button uploadLater;

    @Extra
    int foundBooks;

    @Bean
    MediaScanner mediaScanner;


    /**
     * Format strings loaded from resources before the views are bound; afterViewsInjection formats
     * each one with a single argument.
     */
    String uploadNowString;
    String usingData;
    String foundBooksString;

    @AfterViews
    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Utils.setFont(uploadNow, "MaisonNeue-Bold.otf");
        Utils.setFont(uploadLater, "MaisonNeue-Bold.otf");
        Utils.setFont(doNotUpload, "MaisonNeue-Bold.otf");
        Utils.setFont(updateNowLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(foundBooksLabel, "MaisonNeue-Bold.otf");


        // On Wi-Fi the upload-now text gets an empty argument and upload-later is hidden.
        // Otherwise the usingData text is inserted and upload-later is offered.
        if (ConnectivityUtils.isWifiConnected(this)) {
            uploadLater.setVisibility(View.GONE);
            uploadNow.setText(String.format(uploadNowString, ""));
        } else {
            uploadLater.setVisibility(View.VISIBLE);
            uploadNow.setText(String.format(uploadNowString, usingData));
        }

        // foundBooks is 0 when the extra was absent, because injectExtras_ sets it only when the
        // key exists.
        foundBooksLabel.setText(String.format(foundBooksString, foundBooks));
    }


    @Click(R.id.upload_now)
    public void uploadNow() {

        // Uploading without Wi-Fi sets DOWNLOAD_ONLY_OVER_WIFI to false; on Wi-Fi the preference
        // is left as it is. commit writes synchronously, before the service starts.
        if (!ConnectivityUtils.isWifiConnected(this)) {
            SharedPreferences.Editor editor = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE).edit();
            editor.putBoolean("com.solriTra.DOWNLOAD_ONLY_OVER_WIFI", false);
            editor.commit();
        }

        mediaScanner.startUploadingService();
        finish();
    }


    @Click(R.id.upload_later)
    public void uploadLater() {
        // Sets the Wi-Fi-only preference to true and closes without starting the upload service.
        SharedPreferences.Editor editor = getSharedPreferences("com.solriTra.PREFERENCES", MODE_PRIVATE).edit();
        editor.putBoolean("com.solriTra.DOWNLOAD_ONLY_OVER_WIFI", true);
        editor.commit();

        finish();
    }

    @Click(R.id.do_not_upload)
    public void doNotUploadClick() {
        // Unlike the other two buttons, this stops the scanner's work instead of only recording a
        // preference.
        mediaScanner.cancelScanAndUpload(true);
        finish();
    }


}
