/*
 * Acts as the process-wide Application object. On creation it starts crash and usage reporting,
 * Firebase analytics and the Facebook SDK, then opens the ActiveAndroid database. If opening the
 * database throws, it clears the preferences file and rebuilds the database before continuing.
 * Afterwards it registers network monitoring and starts a background lookup of the country for the
 * device's IP. The instance also holds state that screens share while the process lives: the
 * country code, the full-player playlist, a resume-downloads flag and an idling callback for
 * Espresso tests.
 */
package com.solritra;

import android.content.SharedPreferences;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.solritra.controller.AccountController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.response.GetLocationResponse;
import com.solritra.espresso.IdlingCallback;
import com.solritra.espresso.IdlingListener;
import com.solritra.persistence.SearchDAO;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.NetworkAvailability;
import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

import java.util.ArrayList;

@EApplication
public class solriTra extends MultiDexApplication implements
        IdlingListener {

    private static int FOREGROUND_EVENT_DELAY = 3000;

    @Bean
    LocalyticsReporter localyticsReporter;
    @Bean
    SearchDAO searchDAO;
    @Bean
    AccountController accountController;
    @Bean
    NetworkAvailability networkAvailability;

    /**
     * onCreate sets this to true on every process start. Afterwards only setResumeDownloads
     * changes it.
     */
    private boolean resumeDownloads;

    private Handler handler = new Handler();

    private ArrayList<LibraryAudiobook> currentFullPlayerPlaylist;

    private IdlingCallback idlingCallback;

    /**
     * The field stays empty until fetchIPCountryCode succeeds, and it is set back to empty
     * whenever a lookup fails.
     */
    private String ipCountryCode = "";

    public FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        AppCenter.start(this, getString(R.string.hockeyapp_key),
                Analytics.class, Crashes.class);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        resumeDownloads = true;

        FacebookSdk.sdkInitialize(getApplicationContext());

        // A RuntimeException from initialization triggers a full reset: all stored preferences are
        // cleared, and the database file is deleted and recreated under the same name.
        try {
            ActiveAndroid.initialize(this);
            ActiveAndroid.setLoggingEnabled(true);
        } catch (RuntimeException e) {
            // destroy and reset database
            e.printStackTrace();
            try {
                // remove all preferences
                SharedPreferences.Editor pref = getSharedPreferences(Constants.PREFERENCES_NAME,
                        MODE_PRIVATE).edit();
                pref.clear();
                // commit writes synchronously, so the preferences are already gone before the
                // database is rebuilt.
                pref.commit();

                // reset database
                String dbName = getResources().getString(R.string.AA_DB_NAME);
                deleteDatabase(dbName);
                // The database is reinitialized with an explicit configuration that names the same
                // database file just deleted, so an empty database is created in its place.
                ActiveAndroid.initialize(new Configuration.Builder(this).setDatabaseName(dbName)
                        .create());
                ActiveAndroid.setLoggingEnabled(true);

            } catch (Exception ex) {
                // If the reset fails too, the first exception is rethrown, so the crash reports
                // the original initialization error and ex is discarded.
                throw e; // still an error, something else wrong
            }
        }

        networkAvailability.registerNetworkAvailability(getApplicationContext());
        // The @Background annotation makes this call return at once while the lookup runs on a
        // worker thread, so onCreate does not wait on the network.
        fetchIPCountryCode();
    }

    @Background
    public void fetchIPCountryCode() {
        GetLocationResponse getLocationResponse = accountController.getLocation();
        // A null response, a status other than SUCCESS or a missing country each fall through to
        // the empty code.
        if (getLocationResponse != null && getLocationResponse.getResponseStatus() ==
                ResponseStatus.SUCCESS && getLocationResponse.getCountry() != null) {
            ipCountryCode = getLocationResponse.getCountry().getCode();
        } else {
            ipCountryCode = "";
        }
    }

    public String getIpCountryCode() {
        return ipCountryCode;
    }

    public ArrayList<LibraryAudiobook> getCurrentFullPlayerPlaylist() {
        return currentFullPlayerPlaylist;
    }

    public void setCurrentFullPlayerPlaylist(ArrayList<LibraryAudiobook> currentFullPlayerPlaylist) {
        this.currentFullPlayerPlaylist = currentFullPlayerPlaylist;
    }

    public boolean resumeDownloads() {
        return resumeDownloads;
    }

    public void setResumeDownloads(boolean resumeDownloads) {
        this.resumeDownloads = resumeDownloads;
    }

    public IdlingCallback getIdlingCallback() {
        return idlingCallback;
    }

    @Override
    public void setIdlingCallback(IdlingCallback callback) {
        this.idlingCallback = callback;
    }

    @Override
    public void notifyIdlingResource(boolean isIdle) {
        if (this.idlingCallback != null) {
            // When no test has set a callback, the call does nothing.
            this.idlingCallback.notify(isIdle);
        }
    }
}
