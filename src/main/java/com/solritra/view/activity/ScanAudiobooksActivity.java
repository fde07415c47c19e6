/*
 * Offers a choice between scanning the device for audiobooks and going straight to the main
 * screen. Skipping opens MainActivity_ on the library for users whose stored country code is US
 * and on discover for everyone else. Scanning needs read-storage permission, which
 * isStoragePermissionGranted checks and, if needed, requests. The scanning screen then opens
 * either at once or from onRequestPermissionsResult once the permission is granted. Both
 * gift-message flags pass through unchanged to whichever screen comes next, and this activity
 * finishes after starting it.
 */
package com.solritra.view.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.controller.enumeration.CountryCode;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.User;
import com.solritra.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_scan_audiobooks)
public class ScanAudiobooksActivity extends BaseActivity {

    /**
     * Read from the launching intent. It is never shown on this screen, only forwarded to the next
     * one.
     */
    @Extra
    boolean showGiftRedemptionMessage;

    @Extra
    boolean showGiftAlreadyRedeemedMessage;

    @Bean
    public LibraryDAO libraryDAO;

    /**
     * Request code attached to the storage permission request made in isStoragePermissionGranted.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 1;

    @ViewById(R.id.text2)
    public TextView text2;

    @ViewById(R.id.text1)
    public TextView text1;

    @ViewById(R.id.scan_now)
    public Button scanNow;

    @ViewById(R.id.skip_for_now)
    public Button skipForNow;

    @AfterViews
    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        Utils.setFont(text2, "Georgia-Italic.ttf");

        Utils.setFont(text1, "MaisonNeue-Bold.otf");

        Utils.setFont(scanNow, "MaisonNeue-Bold.otf");

        Utils.setFont(skipForNow, "MaisonNeue-Demi.otf");
    }

    @Click(R.id.skip_for_now)
    public void onSkipClick() {
        // Discover is the default. Only a non-null user with a non-null country code equal to
        // "US", ignoring case, switches to the library; "us" also matches, and a missing user or
        // code keeps discover.
        User user = libraryDAO.getUser();
        boolean showDiscover = true;
        boolean showLibrary = false;

        //check if User in US so that screen opens on library
        if (user != null && user.getCountryCode() != null
                && user.getCountryCode().equalsIgnoreCase(CountryCode.US.toString())) {
            showDiscover = false;
            showLibrary = true;
        }

        MainActivity_.intent(this).showDiscover(showDiscover).showLibrary(showLibrary)
                .showGiftRedemptionMessage(showGiftRedemptionMessage)
                .showGiftAlreadyRedeemedMessage(showGiftAlreadyRedeemedMessage).start();
        // Finishing removes this screen from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    @Click(R.id.scan_now)
    public void onScanClick()
    {
        // A false result means the system permission dialog may now be showing. Navigation is then
        // left to onRequestPermissionsResult instead of happening here.
        if(isStoragePermissionGranted()) {
            ScanningAudiobooksActivity_.intent(ScanAudiobooksActivity.this)
                    .showGiftRedemptionMessage(showGiftRedemptionMessage)
                    .showGiftAlreadyRedeemedMessage(showGiftAlreadyRedeemedMessage).start();
            finish();
        }
    }


    /**
     * Returns true at once when the permission is already held or the API level is below 23.
     * Otherwise it starts the permission request as a side effect and returns false, so false
     * means "asked", not "denied".
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_STORAGE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because a single permission was requested. An empty
        // array, as when the request is interrupted, counts as not granted and is reported instead
        // of navigating.
        if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ScanningAudiobooksActivity_.intent(ScanAudiobooksActivity.this)
                    .showGiftRedemptionMessage(showGiftRedemptionMessage)
                    .showGiftAlreadyRedeemedMessage(showGiftAlreadyRedeemedMessage).start();
            finish();

        }
        else
            localyticsReporter.reportUploadSelected("Authorization Not Granted");
    }
}
