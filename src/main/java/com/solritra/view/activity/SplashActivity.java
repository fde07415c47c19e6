/*
 * Entry screen that routes by stored account state each time it resumes. With no stored user it
 * opens the tutorial. Otherwise it asks the account controller for user details, copies them into
 * the stored user on success, and starts the audiobook player and a library refresh. If the
 * session is missing, a social-login user is cleared back to the tutorial, while an email user is
 * signed in again with the stored credentials. On that success path the activity stays open until
 * an AudiobookLibrarySizeEvent arrives through the bus; the handler then opens the main screen on
 * library or discover and finishes.
 */
package com.solritra.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solritra.controller.AccountController;
import com.solritra.controller.enumeration.CountryCode;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.ResponseText;
import com.solritra.controller.response.AccountResponse;
import com.solritra.controller.response.GetUserDetailsResponse;
import com.solritra.solriTra;
import com.solritra.otto.events.AudiobookLibrarySizeEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Device;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.User;
import com.solritra.player.AudiobookPlayer_;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.Utils;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.squareup.otto.Subscribe;

public class SplashActivity
    extends BaseActivity
{

    solriTra solriTra;

    /**
     * accountController and libraryDAO are used without null checks in onResume and
     * getUserDetails, so both must be set before the activity resumes.
     */
    AccountController accountController;

    LibraryDAO libraryDAO;

    LocalyticsReporter localyticsReporter;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWithGCM();
    }

    @Override
    public void onResume() {
        // The routing below runs on every resume, not only on first launch.
        super.onResume();
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(this, "YOUR_ADWORDS_CONVERSION_ID");
        User user = libraryDAO.getUser();
        if (user == null) {
            TutorialActivity_
                .intent(this)
                .start();
            finish();
        } else {
            getUserDetails();
        }
    }

    void registerWithGCM() {}

    void afterInjection() {}

    void getUserDetails() {
        // A null response or an unexpected status falls through to the last branch. Only SUCCESS
        // and the NO_SESSION text get special handling.
        GetUserDetailsResponse getUserDetailsResponse = (GetUserDetailsResponse) accountController.getUserDetails();
        if ((getUserDetailsResponse != null)&&(getUserDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS)) {
            User user = libraryDAO.getUser();
            user.setPaymentMethodSaved(getUserDetailsResponse.isPaymentMethodSaved());
            user.setAvatarUrl(getUserDetailsResponse.getAvatarUrl());
            user.setName(getUserDetailsResponse.getFullName());
            user.setCountryCode(getUserDetailsResponse.getCountryCode());
            user.save();
            localyticsReporter.setDimensions(getUserDetailsResponse.getMemberType(), getUserDetailsResponse.getUserType());
            // This branch does not call finish; the activity closes later in
            // onAudiobookLibrarySize.
            AudiobookPlayer_
                .intent(this)
                .start();
            libraryTask.refreshLibrary(false);
            reportPushIsEnabled();
        } else if ((getUserDetailsResponse != null)&&(getUserDetailsResponse.getResponseText() == ResponseText.NO_SESSION)) {
            User user = libraryDAO.getUser();
            // Social-login accounts are not signed in again from here; their local data is cleared
            // and the user restarts from the tutorial.
            if ((user.isFacebookActive())||(user.isGoogleActive())) {
                libraryDAO.clearUserData();
                TutorialActivity_
                    .intent(this)
                    .start();
                finish();
            } else {
                // Email accounts sign in again with the stored email and password, tied to this
                // device's id.
                AccountResponse accountResponse = accountController.signIn(user.getEmail(), user.getPassword(), new Device(Utils.getDeviceId(this)));
                if ((accountResponse!= null)&&(accountResponse.getResponseStatus() == ResponseStatus.SUCCESS)) {
                    getUserDetailsResponse = (GetUserDetailsResponse) accountController.getUserDetails();
                    // If this second details call fails, the stored user is left unchanged but the
                    // player still starts and the library still refreshes.
                    if ((getUserDetailsResponse != null)&&(getUserDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS)) {
                        user.setPaymentMethodSaved(getUserDetailsResponse.isPaymentMethodSaved());
                        user.setAvatarUrl(getUserDetailsResponse.getAvatarUrl());
                        user.setName(getUserDetailsResponse.getFullName());
                        user.setCountryCode(getUserDetailsResponse.getCountryCode());
                        user.save();
                        googleAnalyticsReporter.reportSignEvent(user, "login");
                        localyticsReporter.setDimensions(getUserDetailsResponse.getMemberType(), getUserDetailsResponse.getUserType());
                    }
                    AudiobookPlayer_
                        .intent(this)
                        .start();
                    libraryTask.refreshLibrary(false);
                    reportPushIsEnabled();
                } else {
                    libraryDAO.clearUserData();
                    TutorialActivity_
                        .intent(this)
                        .start();
                    finish();
                }
            }
        } else {
            // For a null or otherwise failed response the player starts and the main screen opens
            // straight on the library, without waiting for a library-size event.
            AudiobookPlayer_
                .intent(this)
                .start();
            MainActivity_
                .intent(this)
                .showLibrary(true)
                .start();
            finish();
        }
    }

    @Subscribe
    public void onAudiobookLibrarySize(AudiobookLibrarySizeEvent event) {
        // Defaults to the library screen; only the branch below switches to discover.
        boolean showDiscover = false;
        boolean showLibrary = true;
        User user = libraryDAO.getUser();
        // Outside the US, an empty library opens the discover screen instead
        if (((user == null)||(user.getCountryCode() == null))||(!user.getCountryCode().equalsIgnoreCase(CountryCode.US.toString()))) {
            // Discover needs both an empty reported size and no stored library audiobooks. For
            // example, a user with country code "gb", event size 0 and no stored LibraryAudiobook
            // rows gets discover. Any user whose code equals "US" ignoring case always gets the
            // library.
            if ((event.getSize() == 0)&&(libraryDAO.getAll(LibraryAudiobook.class).size() == 0)) {
                showDiscover = true;
                showLibrary = false;
            }
        }
        MainActivity_
            .intent(this)
            .showDiscover(showDiscover)
            .showLibrary(showLibrary)
            .start();
        finish();
    }

    private void reportPushIsEnabled() {
        // Mode 0 is MODE_PRIVATE, so the preferences file is readable only by this app.
        SharedPreferences settings = getSharedPreferences("com.solriTra.PREFERENCES", 0);
        boolean keyMissing = !settings.contains("com.solriTra.PUSH_IS_ENABLED");
        boolean oldValue = settings.getBoolean("com.solriTra.PUSH_IS_ENABLED", false);
        boolean isEnabled = Utils.isPushNotificationsEnabled(this);
        // Reports only on first run or on a change. For example, stored false and now true writes
        // true and reports true, while stored true and still true does nothing. A missing key with
        // the setting disabled is still written and reported once.
        if ((keyMissing)||(isEnabled!= oldValue)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("com.solriTra.PUSH_IS_ENABLED", isEnabled);
            // commit writes synchronously on the calling thread, so the stored value is in place
            // before the report is sent.
            editor.commit();
            localyticsReporter.reportPushEnabled(isEnabled);
        }
    }

}
