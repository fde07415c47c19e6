/*
 * Builds the settings screen: it reads and writes playback and network preferences in one private
 * shared-preferences file, shows account, plan, credit and renewal details, and handles sign-out.
 * afterViewsInjection wires the controls and starts two background loads. loadUserDetails reads
 * the stored user and loadSubscription queries credit, subscription and plan details, and both
 * pass their results to updateUi on the UI thread. updateUi decides whether the booster button
 * appears and may start loadBoosterPromo, which reports back through updateBoosterButton or
 * resetBoosterButton. The background loads carry ids so onDestroy can cancel them, and signOut
 * tears down the player, local data and preferences before handing over to the tutorial screen.
 */
package com.solritra.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.controller.AccountController;
import com.solritra.controller.BillingController;
import com.solritra.controller.CreditController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.ResponseText;
import com.solritra.controller.enumeration.SubscriptionStatus;
import com.solritra.controller.model.Promotion;
import com.solritra.controller.model.Subscription;
import com.solritra.controller.request.GetPlanRequest;
import com.solritra.controller.request.GetPromoDetailsRequest;
import com.solritra.controller.response.AccountResponse;
import com.solritra.controller.response.GetCreditDetailsResponse;
import com.solritra.controller.response.GetPlanResponse;
import com.solritra.controller.response.GetPromoDetailsResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.solriTra;
import com.solritra.espresso.IdlingCallback;
import com.solritra.espresso.IdlingListener;
import com.solritra.otto.events.CreditsAvailableEvent;
import com.solritra.otto.events.CurrentlyPlayingAudiobookEvent;
import com.solritra.otto.events.ForwardBackUpdatedEvent;
import com.solritra.otto.events.SignOutEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.User;
import com.solritra.player.AudiobookPlayer;
import com.solritra.util.ShakeDetector;
import com.solritra.util.Utils;
import com.solritra.view.activity.BaseActivityWithMiniPlayer;
import com.solritra.view.activity.BuyExtraCreditActivity_;
import com.solritra.view.activity.BuyGiftCreditActivity_;
import com.solritra.view.activity.ConnectedDevicesActivity_;
import com.solritra.view.activity.MainActivity;
import com.solritra.view.activity.TutorialActivity_;
import com.solritra.view.adapter.NameSpinnerAdapter;
import com.solritra.view.dialog.ConnectedDevicesDialog_;
import com.solritra.view.dialog.DebugDialog_;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;

/**
 * Views, string resources and click handlers are bound through the AndroidAnnotations annotations.
 * The shake listener opens a debug dialog, and IdlingListener passes busy and idle state on to the
 * host activity.
 */
@EFragment(R.layout.fragment_settings)
public class SettingsFragment extends BaseFragment implements ShakeDetector.Listener, IdlingListener {

    @Inject
    LibraryDAO libraryDAO;

    @Inject
    SubscriptionController subscriptionController;

    @Inject
    BillingController billingController;

    @Inject
    AccountController accountController;

    @Inject
    CreditController creditController;

    @Inject
    solriTra solriTra;

    @ViewById
    SwitchCompat allowStreaming;

    @ViewById
    AppCompatSpinner forwardBack;

    @ViewById
    SwitchCompat downloadOnlyWiFi;

    @ViewById
    SwitchCompat uploadOnlyWiFi;

    @ViewById
    TextView name;

    @ViewById
    TextView plan;

    @ViewById
    TextView credits;

    @ViewById
    TextView giftCredits;

    @ViewById
    Button getCreditBoosterButton;

    @ViewById
    TextView signOut;

    @ViewById
    CircleImageView profileImage;

    @ViewById
    RelativeLayout faq;

    @ViewById
    RelativeLayout devices;

    @ViewById
    RelativeLayout termsConditions;

    @ViewById
    RelativeLayout privacyPolicy;

    @ViewById
    ScrollView scrollView;

    @ViewById
    TextView networkPlaybackLabel;

    @ViewById
    TextView allowStreamingLabel;

    @ViewById
    TextView downloadOnlyWifiLabel;

    @ViewById
    TextView uploadOnlyWifiLabel;

    @ViewById
    TextView forwardBackLabel;

    @ViewById
    TextView accountLabel;

    @ViewById
    TextView planRenewalDateLabel;

    @ViewById
    TextView connectedDevicesLabel;

    @ViewById
    TextView helpSupportLabel;

    @ViewById
    TextView faqLabel;

    @ViewById
    TextView version;

    @ViewById
    TextView emailLabel;

    @ViewById
    TextView contactCustomerSupportLabel;

    @ViewById
    TextView legalLabel;

    @ViewById
    TextView termsConditionsLabel;

    @ViewById
    TextView privacyPolicyLabel;

    @StringRes(R.string.signing_out)
    String signingOut;

    @StringRes(R.string.unexpected_error_try_again)
    String unexpectedErrorTryAgain;

    @StringRes(R.string.unexpected_error_try_again_with_code)
    String unexpectedErrorTryAgainWithCode;

    @StringRes(R.string.subscription_cancelling)
    String cancellingDate;

    @StringRes(R.string.subscription_cancelled)
    String cancelledDate;

    @StringRes(R.string.subscription_frozen)
    String frozenDate;

    @StringRes(R.string.subscription_suspended)
    String suspendedDate;

    @StringRes(R.string.subscription_renewal_date)
    String renewalDate;

    @StringRes(R.string.available_credits_present)
    String creditsAvailable;

    @StringRes(R.string.available_gift_credits_present)
    String giftCreditsAvailable;

    @StringRes(R.string.version_no)
    String versionStr;

    @StringRes
    String emailAccount;

    @StringRes
    String facebookAccount;

    @StringRes
    String googleAccount;

    /**
     * These are indices into the R.array.forward_back entries shown by the spinner. The selection
     * listener maps them to skip lengths of 10, 30, 60 and 90 seconds, and the restore switch maps
     * lengths back to indices.
     */
    private static final int POSITION_10 = 0;
    private static final int POSITION_30 = 1;
    private static final int POSITION_60 = 2;
    private static final int POSITION_90 = 3;

    /**
     * Holds the last subscription from loadSubscription. resetBoosterButton reuses it, so the
     * booster decision still holds after a failed promo lookup.
     */
    private Subscription subscription;

    /**
     * Gift credit count from the latest successful credit call. It is reset to 0 at the start of
     * each loadSubscription, so a failed call shows zero.
     */
    private int giftCreditsLeft;

    private SensorManager sensorManager;
    private ShakeDetector shakeDetector;

    private ProgressDialog progressDialog;

    /**
     * When this is non-null, updateUi goes through loadBoosterPromo. resetBoosterButton nulls it
     * so that the next updateUi shows the plain button instead of looking the code up again.
     */
    private String boosterPromoCode;
    /**
     * Promotion from a successful lookup, with its code attached; it is passed to
     * BuyExtraCreditActivity_ when the booster button is clicked, and is null otherwise.
     */
    private Promotion promotion;

    /**
     * When true, the booster button is clicked programmatically as soon as it becomes visible. The
     * click handler sets it back to false, so the purchase screen opens only once.
     */
    boolean isExtraCreditsAction;

    @AfterViews
    void afterViewsInjection () {

        // Without this, onCreateOptionsMenu is not called and the gift menu item never appears.
        setHasOptionsMenu(true);

        // Every preference key in this fragment lives in this one private file, which signOut
        // clears entirely.
        final SharedPreferences sharedPreferences = solriTra.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);

        NameSpinnerAdapter adapter = new NameSpinnerAdapter(getActivity(), Arrays.asList(getResources().getStringArray(R.array.forward_back)));
        forwardBack.setAdapter(adapter);
        // Each selection saves both the index and its skip length in seconds; for example, index 2
        // stores 60. It then broadcasts the stored length and refreshes the player notification so
        // its skip controls use the new value.
        forwardBack.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("com.solriTra.FORWARD_BACK_POSITION", position);
                // An index outside 0 to 3 writes no length and keeps the previous one, which the
                // event then reads back (30 if none was ever set).
                switch (position) {
                    case POSITION_10:
                        editor.putInt("com.solriTra.FORWARD_BACK_VALUE", 10);
                        break;

                    case POSITION_30:
                        editor.putInt("com.solriTra.FORWARD_BACK_VALUE", 30);
                        break;

                    case POSITION_60:
                        editor.putInt("com.solriTra.FORWARD_BACK_VALUE", 60);
                        break;

                    case POSITION_90:
                        editor.putInt("com.solriTra.FORWARD_BACK_VALUE", 90);
                        break;
                }
                // commit writes synchronously, so the getInt just below sees the new value.
                editor.commit();

                bus.post(new ForwardBackUpdatedEvent(sharedPreferences.getInt("com.solriTra.FORWARD_BACK_VALUE", 30)));

                // getActivity returns null once the fragment is detached, and in that case the
                // notification refresh is skipped.
                MainActivity mainActivity = (MainActivity)getActivity();
                if (mainActivity != null) {
                    AudiobookPlayer player = mainActivity.getAudiobookPlayer();
                    player.refreshNotificationPlayer();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Restores the spinner from the stored length rather than the stored index. Any length
        // other than 10, 60 or 90, including a missing one, selects the 30 entry. The listener is
        // already attached, so this selection may also fire it and rewrite the same values.
        switch (sharedPreferences.getInt("com.solriTra.FORWARD_BACK_VALUE", 30)) {
            case 10:
                forwardBack.setSelection(POSITION_10, true);
                break;

            case 30:
            default:
                forwardBack.setSelection(POSITION_30, true);
                break;

            case 60:
                forwardBack.setSelection(POSITION_60, true);
                break;

            case 90:
                forwardBack.setSelection(POSITION_90, true);
                break;
        }

        // Each switch starts from its stored value (default true) and commits every toggle at
        // once; there is no separate save step.
        allowStreaming.setChecked(sharedPreferences.getBoolean("com.solriTra.ALLOW_STREAMING_PLAYBACK", true));
        allowStreaming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("com.solriTra.ALLOW_STREAMING_PLAYBACK", isChecked);
                editor.commit();
            }
        });

        downloadOnlyWiFi.setChecked(sharedPreferences.getBoolean("com.solriTra.UPLOAD_ONLY_OVER_WIFI", true));
        downloadOnlyWiFi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("com.solriTra.UPLOAD_ONLY_OVER_WIFI", isChecked);
                editor.commit();
            }
        });

        uploadOnlyWiFi.setChecked(sharedPreferences.getBoolean("com.solriTra.DOWNLOAD_ONLY_OVER_WIFI", true));
        uploadOnlyWiFi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("com.solriTra.DOWNLOAD_ONLY_OVER_WIFI", isChecked);
                editor.commit();
            }
        });

        Utils.setFont(name, "MaisonNeue-Bold.otf");
        Utils.setFont(plan, "MaisonNeue-Book.otf");
        Utils.setFont(credits, "Georgia-BoldItalic.ttf");
        Utils.setFont(giftCredits, "Georgia-BoldItalic.ttf");
        Utils.setFont(getCreditBoosterButton, "MaisonNeue-Bold.otf");

        Utils.setFont(networkPlaybackLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(allowStreamingLabel, "MaisonNeue-Medium.otf");
        Utils.setFont(downloadOnlyWifiLabel, "MaisonNeue-Medium.otf");
        Utils.setFont(uploadOnlyWifiLabel, "MaisonNeue-Medium.otf");
        Utils.setFont(forwardBackLabel, "MaisonNeue-Medium.otf");

        Utils.setFont(accountLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(planRenewalDateLabel, "MaisonNeue-Medium.otf");
        Utils.setFont(connectedDevicesLabel, "MaisonNeue-Medium.otf");

        Utils.setFont(helpSupportLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(faqLabel, "MaisonNeue-Medium.otf");
        Utils.setFont(version, "MaisonNeue-Medium.otf");
        // The email label is null-checked here and in updateUi, so a layout without that view does
        // not crash.
        if (emailLabel != null) {
            Utils.setFont(emailLabel, "MaisonNeue-Medium.otf");
        }
        Utils.setFont(contactCustomerSupportLabel, "MaisonNeue-Medium.otf");

        Utils.setFont(legalLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(termsConditionsLabel, "MaisonNeue-Medium.otf");
        Utils.setFont(privacyPolicyLabel, "MaisonNeue-Medium.otf");
        Utils.setFont(signOut, "MaisonNeue-Bold.otf");

        // The sensor manager is kept for onStart, which begins listening; the detector calls
        // hearShake on this fragment.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        shakeDetector = new ShakeDetector(this);

        // versionStr is a format template that takes the app version string.
        version.setText(String.format(versionStr, Utils.getAppVersion(getActivity())));

        // The stored code is read once here; loadBoosterPromo and resetBoosterButton later change
        // the field, not this read.
        boosterPromoCode = sharedPreferences.getString("com.solriTra.CURRENT_PROMO_CODE", null);

        // Both loads run on background threads, user details after 50 ms and subscription after
        // 500 ms, and each ends in updateUi.
        loadUserDetails();

        loadSubscription();
    }

    /**
     * Fires only while the detector is running, between onStart and onStop.
     */
    @Override
    public void hearShake() {
        DebugDialog_.builder()
                .build()
                .show(getActivity().getSupportFragmentManager(), "debug_dialog");
    }

    /**
     * Shake listening follows visibility: it starts here and stops in onStop, so the sensor is not
     * used while the screen is hidden.
     */
    @Override
    public void onStart() {
        super.onStart();
        shakeDetector.start(sensorManager);
    }

    @Override
    public void onStop() {
        super.onStop();
        shakeDetector.stop();
    }

    /**
     * Cancels pending or running loads with these ids so they do not touch views after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BackgroundExecutor.cancelAll("load_user_details", true);
        BackgroundExecutor.cancelAll("load_subscription", true);
        BackgroundExecutor.cancelAll("load_booster_promo", true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_settings, menu);
    }

    /**
     * Only the gift menu item is handled here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.send_a_gift) {
            return super.onOptionsItemSelected(item);
        }
        BuyGiftCreditActivity_.intent(getContext()).start();
        return true;
    }

    /**
     * Clearing the flag first stops updateUi and updateBoosterButton from clicking the button
     * again. promotion is null unless a promo lookup succeeded.
     */
    @Click(R.id.getCreditBoosterButton)
    void onGetBoosterCreditClicked () {
        isExtraCreditsAction = false;
        BuyExtraCreditActivity_.intent(this).promotion(promotion).start();
    }

    @Click(R.id.myPrivacy)
    void onMyPrivacyCenterClick () {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/privacyCenter"));
        // The page opens only if some activity can handle the view intent; otherwise the click
        // does nothing. The FAQ, terms and privacy handlers below follow the same pattern.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * The isTablet boolean resource chooses between a dialog over this screen on tablets and a
     * separate activity on phones.
     */
    @UiThread
    @Click(R.id.devices)
    void onDevicesClicked () {
        if (getResources().getBoolean(R.bool.isTablet)) {
            ConnectedDevicesDialog_.builder()
                    .build()
                    .show(getActivity().getSupportFragmentManager(), "devices_dialog");
        } else {
            ConnectedDevicesActivity_.intent(this).start();
        }
    }

    @Click(R.id.contact_customer_support_label)
    void onContactCustomerSupportClicked () {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An empty subject and body leave both for the user to fill in.
        Uri data = Uri.parse("mailto:support@vendor.example?subject=" + "" + "&body=" + "");
        intent.setType("plain/text");
        intent.setData(data);
        startActivity(intent);
    }

    @Click(R.id.faq)
    void onFAQClicked () {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.vendor.example"));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Click(R.id.termsConditions)
    void onTermsConditionsClicked () {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/tcs.html"));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Click(R.id.privacyPolicy)
    void onPrivacyPolicyClicked () {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/privacy.html"));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Click(R.id.signOut)
    void onSignOutClicked () {
        signOut();
    }

    /**
     * Runs on a background thread after 50 ms and does nothing if the fragment is being discarded.
     * The server call counts as done when it succeeds or reports no session, since either way the
     * user is signed out. Local teardown then stops playback, clears the current book, sets the
     * sleep timer to 0, resets the engine, wipes library data and all preferences, and starts the
     * tutorial while finishing this activity.
     */
    @Background(delay = 50)
    void signOut () {
        if (!isFragmentBeyingDiscarded()) {
            showProgress(signingOut);
            // Marks the app busy for UI tests; the call after the branch marks it idle again.
            notifyIdlingResource(false);
            AccountResponse response = accountController.signOut();
            if (response != null && (response.getResponseStatus() == ResponseStatus.SUCCESS || response.getResponseText() == ResponseText.NO_SESSION)) {
                AudiobookPlayer player = ((BaseActivityWithMiniPlayer) getActivity()).getAudiobookPlayer();
                player.stop(true);
                player.setCurrentlyPlayingAudiobook(null);
                player.scheduleSleepTimer(0);
                player.resetAudioEngine();
                libraryDAO.clearUserData();
                // Clearing the whole file also drops the skip length, the Wi-Fi switches, the
                // promo code and the cached credit count.
                solriTra.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE)
                        .edit()
                        .clear()
                        .commit();

                progressDialog.dismiss();

                localyticsReporter.reportSignOut();

                // Tells bus subscribers that nothing is playing any more.
                sendEvent(new CurrentlyPlayingAudiobookEvent(null, false));

                TutorialActivity_.intent(getActivity()).start();
                getActivity().finish();
            } else {
                // With a response, the response text's string form is inserted into the with-code
                // template; a null response gets the generic message instead.
                showError (response != null ? String.format(unexpectedErrorTryAgainWithCode, response.getResponseText().toString()) : unexpectedErrorTryAgain);
            }
            notifyIdlingResource(true);
        }
    }

    @Override
    public void setIdlingCallback (IdlingCallback idlingCallback) {
    }

    /**
     * Forwards the state only when the host activity implements IdlingListener; otherwise the call
     * has no effect.
     */
    @Override
    public void notifyIdlingResource(boolean isIdleNow) {
        if (getActivity() instanceof IdlingListener) {
            ((IdlingListener)getActivity()).notifyIdlingResource(isIdleNow);
        }
    }

    /**
     * Reads the user from local storage rather than the network. Because updateUi turns a null
     * credit count into "0", this call also shows zero credits until loadSubscription reports.
     */
    @Background(id = "load_user_details", delay = 50)
    void loadUserDetails () {
        notifyIdlingResource(false);
        if (!isFragmentBeyingDiscarded()) {
            User user = libraryDAO.getUser();
            if (user != null) {
                updateUi(user, null, null, giftCreditsLeft, null);
            }
        }
    }

    /**
     * Fetches gift credits, then subscription details, then the plan name, all on this one
     * background thread.
     */
    @Background(id = "load_subscription", delay = 500)
    void loadSubscription () {
        if (!isFragmentBeyingDiscarded()) {
            giftCreditsLeft = 0;
            GetCreditDetailsResponse creditDetailsResponse = creditController.getCreditDetails();
            if (creditDetailsResponse != null && creditDetailsResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                giftCreditsLeft = creditDetailsResponse.getGiftDetails().getAvailableCredit();
            }

            GetSubscriptionDetailsResponse response = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();
            // A response is used when it succeeds or still reports more than zero credits; for
            // example, a failed status with 3 credits still shows 3.
            if (response != null && (response.getResponseStatus() == ResponseStatus.SUCCESS || response.getAvailableCredit() > 0)) {
                subscription = response.getSubscription();
                // With a subscription, the plan lookup decides the outcome. Success shows the plan
                // name, credits and renewal details, and caches the credit count for
                // resetBoosterButton. Failure shows 0 credits and passes no subscription, which
                // hides the booster button.
                if (subscription != null) {
                    final GetPlanResponse planResponse = (GetPlanResponse) billingController.getPlan(new GetPlanRequest(subscription.getPlanId()));

                    if (planResponse != null && planResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                        updateUi(null, planResponse.getPlan().getName(), String.valueOf(response.getAvailableCredit()), giftCreditsLeft, subscription);

                        SharedPreferences.Editor editor = solriTra.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE).edit();
                        editor.putInt("com.solriTra.AVAILABLE_CREDIT", response.getAvailableCredit());
                        editor.commit();

                    } else {
                        updateUi(null, null, "0", giftCreditsLeft, null);
                    }
                } else {
                    // With no subscription, only the reported credit count is shown, and the
                    // booster button is hidden.
                    updateUi(null, null, response.getAvailableCredit().toString(), giftCreditsLeft, null);
                }
            } else {
                updateUi(null, null, "0", giftCreditsLeft, null);
            }
        }

        // Runs even when the loads were skipped, so tests see the screen as idle after every call.
        notifyIdlingResource(true);
    }

    /**
     * Shows the event's credit count but passes 0 gift credits and no subscription, so the gift
     * label reads zero and the booster button hides until the next full load.
     */
    @Subscribe
    public void onCreditsAvailable (CreditsAvailableEvent event) {
        updateUi(null, null, String.valueOf(event.getAvailableCredit()), 0, null);
    }

    /**
     * A bus sign-out request goes through the same background sign-out as the button.
     */
    @Subscribe
    public void onSignOut (SignOutEvent event) {
        signOut();
    }

    /**
     * Each argument updates only its own views, and a null leaves them unchanged, except
     * availableCredit, where null means "0". Views are null-checked, so a call that arrives
     * without them skips those updates.
     */
    @UiThread
    void updateUi (User user, String planName, String availableCredit, int giftCredits, Subscription subscription) {
        if (!isFragmentBeyingDiscarded()) {
            if (name != null && user != null && user.getName() != null) {
                name.setText(user.getName());
            }

            if (profileImage != null && user != null && user.getAvatarUrl() != null) {
                // Requests the avatar with a height of 90 appended to its URL; the same drawable
                // shows while loading and on error.
                Glide.with(getActivity().getApplicationContext())
                        .load(user.getAvatarUrl().concat("&height=").concat(String.valueOf(90)))
                        .error(R.drawable.cfd8dc)
                        .placeholder(R.drawable.cfd8dc)
                        .into(profileImage);
            }

            if (plan != null && planName != null) {
                plan.setText(planName);
            }

            // Social logins show the email in their own template, or just the service name when no
            // email is stored; other accounts use the plain email template.
            if (emailLabel != null && user != null) {
                if (user.isFacebookActive()) {
                    if (user.getEmail() != null) {
                        emailLabel.setText(String.format(facebookAccount, user.getEmail()));
                    } else {
                        emailLabel.setText("Facebook");
                    }
                } else if (user.isGoogleActive()) {
                    if (user.getEmail() != null) {
                        emailLabel.setText(String.format(googleAccount, user.getEmail()));
                    } else {
                        emailLabel.setText("Google");
                    }
                } else {
                    emailLabel.setText(String.format(emailAccount, user.getEmail()));
                }
            }

            // Only the first matching state is shown, in this order: inactive with an update date
            // (cancelled), upcoming cancellation, suspension, unfreeze (frozen), then next
            // renewal. If none has a date, the label keeps its old text. Dates use the full month
            // name, a two-digit day and the year, in US English.
            if (subscription != null && planRenewalDateLabel != null) {
                if (subscription.getStatus() == SubscriptionStatus.INACTIVE && subscription.getUpdateDate() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                    planRenewalDateLabel.setText(String.format(cancelledDate, sdf.format(subscription.getUpdateDate())));
                } else if (subscription.getUpcomingCancellationDate() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                    planRenewalDateLabel.setText(String.format(cancellingDate, sdf.format(subscription.getUpcomingCancellationDate())));
                } else if (subscription.getSuspendedDate() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                    planRenewalDateLabel.setText(String.format(suspendedDate, sdf.format(subscription.getSuspendedDate())));
                } else if (subscription.getUnfreezeDate() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                    planRenewalDateLabel.setText(String.format(frozenDate, sdf.format(subscription.getUnfreezeDate())));
                } else if (subscription.getNextCreditRenewalDate() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                    planRenewalDateLabel.setText(renewalDate.concat(" ").concat(sdf.format(subscription.getNextCreditRenewalDate())));
                }
            }

            if (availableCredit == null) {
                availableCredit = "0";
            }

            if (credits != null) {
                // Singular wording for a single credit, kept local so the plural template survives later updates
                String giftCreditsFormat = giftCreditsAvailable;
                if (giftCredits == 1) {
                    giftCreditsFormat = giftCreditsAvailable.replace("s", "");
                }
                this.giftCredits.setText(String.format(giftCreditsFormat, giftCredits));

                // Parses the strings that callers build with String.valueOf or toString, or the
                // "0" default.
                int availableCreditValue = Integer.valueOf(availableCredit);
                String creditsFormat = creditsAvailable;
                // Zero and one both take the singular form, while the gift label does so only at
                // exactly one.
                if (availableCreditValue <= 1) {
                    creditsFormat = creditsAvailable.replace("s", "");
                }
                credits.setText(String.format(creditsFormat, availableCreditValue));
                // The booster button is offered only for active or delinquent subscriptions that
                // are not trials; any other case hides it.
                if (subscription != null &&
                        (subscription.getStatus() == SubscriptionStatus.ACTIVE || subscription.getStatus() == SubscriptionStatus.DELINQUENT) &&
                        !subscription.isTrial()) {
                    // A stored promo code routes through loadBoosterPromo, which comes back
                    // through updateBoosterButton on success or resetBoosterButton otherwise.
                    // Without a code, the plain button is shown straight away.
                    if (boosterPromoCode != null && (!boosterPromoCode.isEmpty() || getCreditBoosterButton == null)) {
                        loadBoosterPromo();
                    } else {
                        getCreditBoosterButton.setVisibility(View.VISIBLE);
                        if (isExtraCreditsAction) {
                            getCreditBoosterButton.performClick();
                        }
                    }
                } else if (getCreditBoosterButton != null) {
                    getCreditBoosterButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Looks up the stored booster promo on a background thread and, on success, keeps the
     * promotion and shows its call-to-action text on the button.
     */
    @Background(id = "load_booster_promo", delay = 50)
    void loadBoosterPromo () {
        if (!isFragmentBeyingDiscarded()) {
            try {
                GetPromoDetailsRequest request = new GetPromoDetailsRequest(boosterPromoCode, null, true);
                GetPromoDetailsResponse response = (GetPromoDetailsResponse) billingController.getPromoDetails(request);

                SharedPreferences sharedPreferences = solriTra.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);

                if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                    promotion = response.getPromotion();
                    // The code is attached so the purchase screen receives it together with the
                    // promotion.
                    promotion.setPromoCode(boosterPromoCode);

                    updateBoosterButton(promotion.getCallToActionCopy());
                } else {
                    // Only an expired promo is erased from preferences, so later launches skip the
                    // lookup; other failures keep the code for the next visit.
                    if (response != null && response.getResponseText() == ResponseText.PROMO_EXPIRED) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("com.solriTra.CURRENT_PROMO_CODE", null);
                        editor.commit();
                    }

                    resetBoosterButton();
                }
            } catch (Exception ex) {
                // An exception falls back to the plain button in the same way as a failed
                // response.
                resetBoosterButton();
            }
        }
    }

    /**
     * Called on the background thread. Nulling boosterPromoCode before updateUi is what stops
     * updateUi from starting loadBoosterPromo again in a loop. The credit count comes from the
     * value cached by loadSubscription, or 0 if none was cached.
     */
    private void resetBoosterButton() {
        SharedPreferences sharedPreferences = solriTra.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);

        promotion = null;
        boosterPromoCode = null;
        updateUi(null, null, String.valueOf(sharedPreferences.getInt("com.solriTra.AVAILABLE_CREDIT", 0)), giftCreditsLeft, subscription);
    }

    /**
     * Shows the promotion's call-to-action text and, if an extra-credit action is pending, clicks
     * the button to open the purchase screen.
     */
    @UiThread
    void updateBoosterButton (String call_to_action) {
        if (!isFragmentBeyingDiscarded()) {
            getCreditBoosterButton.setText(call_to_action);
            getCreditBoosterButton.setVisibility(View.VISIBLE);
            if (isExtraCreditsAction) {
                getCreditBoosterButton.performClick();
            }
        }
    }

    /**
     * Posts any object to the shared bus; signOut uses it to announce that nothing is playing.
     */
    public void sendEvent (Object event) {
        bus.post(event);
    }

    /**
     * Creates a new non-cancelable dialog on each call and stores it for signOut or showError to
     * dismiss.
     */
    @UiThread
    void showProgress (String message) {
        if (!isFragmentBeyingDiscarded()) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Dismisses any progress dialog first so the snackbar is not hidden behind it, then shows the
     * message on the activity's content view for the long duration.
     */
    @UiThread
    void showError (String errorMessage) {
        if (!isFragmentBeyingDiscarded()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Snackbar snackbar = Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content), errorMessage, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }
}
