/*
 * Signs a user in by email and password, Facebook or Google, then stores the account locally and
 * decides which screen comes next. The button, the keyboard action and validation feed
 * executeSignIn, and the two social buttons feed executeSignInWithFacebook or
 * executeSignInWithGoogle through onActivityResult. Each of these calls the server off the UI
 * thread, optionally redeems giftToken, and hands the results to handleResponse on the UI thread.
 * The screen that follows is chosen in one of two places: handleResponse when internalSign is set,
 * otherwise onAudiobookLibrarySize when the bus delivers a library size. The progressDialog field
 * is shared by these steps and is dismissed by whichever step ends the flow.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solritra.R;
import com.solritra.controller.AccountController;
import com.solritra.controller.BillingController;
import com.solritra.controller.GiftController;
import com.solritra.controller.SubscriptionController;
import com.solritra.controller.enumeration.Currency;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.ResponseText;
import com.solritra.controller.request.AcceptGiftCreditRequest;
import com.solritra.controller.request.PurchaseAudiobookRequest;
import com.solritra.controller.request.SignInWithFacebookRequest;
import com.solritra.controller.request.SignInWithGoogleRequest;
import com.solritra.controller.response.AccountResponse;
import com.solritra.controller.response.CommonResponse;
import com.solritra.controller.response.GetSubscriptionDetailsResponse;
import com.solritra.controller.response.GetUserDetailsResponse;
import com.solritra.controller.response.PurchaseAudiobookResponse;
import com.solritra.solriTra;
import com.solritra.espresso.IdlingCallback;
import com.solritra.espresso.IdlingListener;
import com.solritra.otto.events.AudiobookLibrarySizeEvent;
import com.solritra.otto.events.AudiobookPurchasedEvent;
import com.solritra.otto.events.UserLoggedInEvent;
import com.solritra.persistence.model.Device;
import com.solritra.persistence.model.User;
import com.solritra.player.AudiobookPlayer_;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.CustomTypefaceSpan;
import com.solritra.util.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import java.util.Arrays;
import java.util.List;

@EActivity(R.layout.activity_sign_in)
public class SignInActivity extends BaseActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        Validator.ValidationListener, IdlingListener {

    /**
     * Request code for the Google sign-in intent; onActivityResult sends every other request code
     * to the Facebook callback manager.
     */
    private static final int GOOGLE_SIGN_IN = 0;

    @ViewById
    EditText email;

    /**
     * Saripaar rule with a minimum length of 0 and any character scheme, so it sets no length or
     * character-class limit on the password.
     */
    @ViewById
    @Password(min = 0, scheme = Password.Scheme.ANY)
    EditText password;

    @ViewById
    TextView signInLabel;

    @ViewById
    TextView orLabel;

    @ViewById
    TextView signUp;

    @ViewById
    Button signIn;

    @ViewById
    ImageButton google;

    @ViewById
    ImageButton facebook;

    @ViewById
    TextView privacyPolicyAndUseTerms;

    @ViewById
    TextView forgot;

    @StringRes
    String invalidEmail;

    @StringRes
    String internalErrorSignIn;

    @StringRes
    String deviceLimitExceeded;

    @StringRes
    String incorrectPassword;

    @StringRes
    String noNetworkConnectionSignIn;

    @StringRes
    String bySigningIn;

    @StringRes
    String termsOfUseString;

    @StringRes
    String privacyPolicyString;

    @StringRes
    String and;

    @StringRes
    String signingIn;

    @StringRes
    String unexpectedErrorTryAgain;

    @StringRes
    String unexpectedErrorTryAgainWithCode;

    @StringRes
    String itemSuccessfullyAddedToYourLibrary;

    @StringRes
    String purchasingAudiobook;

    @Bean
    AccountController accountController;

    @Bean
    SubscriptionController subscriptionController;

    @Bean
    BillingController billingController;

    @Bean
    GiftController giftController;

    /**
     * Defaults to true when the launching intent carries no such extra; it decides whether back
     * opens TutorialActivity_ and whether onAudiobookLibrarySize opens a follow-up screen.
     */
    @Extra
    boolean showMainActivity = true;

    /**
     * When true, back only finishes, and handleResponse goes on to the purchase or payment screens
     * instead of waiting for the library size event.
     */
    @Extra
    boolean internalSign;

    @Extra
    boolean trial;

    @Extra
    String giftToken;

    /**
     * With internalSign set, chooses the single-audiobook purchase path over the plan or trial
     * path in handleResponse.
     */
    @Extra
    boolean aLaCarte;

    /**
     * Lets the purchase run without a saved payment method, and stops onAudiobookLibrarySize from
     * finishing when showMainActivity is false.
     */
    @Extra
    boolean freeBook;

    /**
     * Boxed and may be null; it is forwarded to ALCPaymentInfoActivity_ and to reportBuy after a
     * purchase.
     */
    @Extra
    Float price;

    @Extra
    Float promoPrice;

    @Extra
    Integer audiobookId;

    @Extra
    String audiobookTitle;

    @Extra
    Currency currency;

    @Extra
    String coverUrl;

    @App
    solriTra solriTra;

    private GoogleApiClient apiClient;

    /**
     * Set after a successful sign-in when the gift credit was accepted, then forwarded to the next
     * screen by onAudiobookLibrarySize.
     */
    private boolean showGiftRedemptionMessage;

    /**
     * Set when the server answers ALREADY_ACCEPTED for the gift token; it also clears
     * showGiftRedemptionMessage.
     */
    private boolean showGiftAlreadyRedeemedMessage;

    /**
     * Created with the activity; facebookSignIn registers its callback on it and onActivityResult
     * feeds it the Facebook result, so both must use this same instance.
     */
    private CallbackManager manager = CallbackManager.Factory.create();

    /**
     * Replaced by each showProgress call; handleResponse, purchaseAudiobook and
     * onAudiobookLibrarySize dismiss it without a null check, so they rely on showProgress having
     * run first.
     */
    private ProgressDialog progressDialog;

    /**
     * Built and saved by handleResponse; its saved payment flag is then read to pick the next
     * screen.
     */
    private User user;

    /**
     * Built with this activity as the target, so it scans the annotated fields declared here.
     */
    private Validator validator = new Validator(this);

    /**
     * Set by a test harness through setIdlingCallback; it stays null in normal runs, so
     * notifyIdlingResource then does nothing.
     */
    private IdlingCallback idlingCallback;

    /**
     * Connection failures of the auto-managed Google client end here and are ignored; the Google
     * button still builds its sign-in intent from apiClient.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Do nothing
    }

    @AfterViews
    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        // Lets the keyboard submit the form, so the password field can sign in without a tap on
        // the button.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the custom IME action id R.id.sign_in, or to IME_NULL, which a
                // hardware Enter key sends; returning true consumes the event.
                if (actionId == R.id.sign_in || actionId == EditorInfo.IME_NULL) {
                    signIn();
                    return true;
                }
                return false;
            }
        });

        // Requesting an ID token for the configured client id is what makes getIdToken in
        // onActivityResult return the token sent to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.google_client_id))
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends failures to onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // BURST mode runs every rule and reports all failures together in one onValidationFailed
        // call.
        validator.setValidationMode(Validator.Mode.BURST);
        validator.setValidationListener(this);

        Utils.setFont(signInLabel, "Georgia-Italic.ttf");
        Utils.setFont(email, "MaisonNeue-Bold.otf");
        Utils.setFont(password, "MaisonNeue-Bold.otf");
        Utils.setFont(orLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(signUp, "Georgia-Italic.ttf");
        Utils.setFont(signIn, "MaisonNeue-Bold.otf");
        Utils.setFont(forgot, "MaisonNeue-Bold.otf");

        // Builds the legal notice from four pieces appended with no separators: bySigningIn, the
        // terms link, and, and the privacy link, so the resource strings must carry their own
        // spacing.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(bySigningIn);

        Typeface tfBold = Typeface.createFromAsset(getAssets(), "MaisonNeue-Demi.otf");

        SpannableString useTerms = new SpannableString(termsOfUseString);
        useTerms.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.audiobooks.example/terms"));
                // Starts the browser only if some activity can handle the view intent, which
                // avoids an ActivityNotFoundException on devices without one.
                if (browserIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browserIntent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Turns off the underline the clickable span would draw itself; the underline and
                // white color come from the separate spans added next.
                ds.setUnderlineText(false);
            }
        }, 0, useTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        useTerms.setSpan(new UnderlineSpan(), 0, useTerms.length(), 0);
        useTerms.setSpan(new ForegroundColorSpan(Color.WHITE), 0, useTerms.length(), 0);
        // Applies the demi-bold typeface loaded from assets to the link text only, leaving the
        // surrounding words in the view's own font.
        useTerms.setSpan(new CustomTypefaceSpan("", tfBold), 0, useTerms.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(useTerms);

        ssb.append(and);

        SpannableString privacyPolicy = new SpannableString(privacyPolicyString);
        // Same construction as the terms link, but it opens the privacy page.
        privacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.audiobooks.example/privacy"));
                if (browserIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(browserIntent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyPolicy.setSpan(new UnderlineSpan(), 0, privacyPolicy.length(), 0);
        privacyPolicy.setSpan(new ForegroundColorSpan(Color.WHITE), 0, privacyPolicy.length(), 0);
        privacyPolicy.setSpan(new CustomTypefaceSpan("", tfBold), 0, privacyPolicy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(privacyPolicy);

        privacyPolicyAndUseTerms.setText(ssb);
        // LinkMovementMethod is what delivers taps to the ClickableSpans, and a transparent
        // highlight color hides the tap highlight.
        privacyPolicyAndUseTerms.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyAndUseTerms.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        // When internalSign is set, back returns to the previous screen; otherwise it may open the
        // tutorial first, and in either case this activity finishes.
        if (internalSign) {
            finish();
        } else {
            if (showMainActivity) {
                TutorialActivity_.intent(this).start();
            }

            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GOOGLE_SIGN_IN) {
            // Only a successful result is used; a cancelled or failed Google sign-in is ignored
            // with no message, and no progress dialog is up yet at this point.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                executeSignInWithGoogle(result.getSignInAccount().getIdToken());
            }
        } else {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Click({R.id.forgot})
    void onForgetClicked() {
        // Reports the event before opening the reset screen; this activity stays on the back
        // stack.
        localyticsReporter.reportSelectedForgotPassword();
        ForgottenPasswordActivity_.intent(this).start();
    }

    @Click({R.id.facebook})
    void facebookSignIn() {
        // The callback handles only onSuccess, passing the access token on to the server sign-in;
        // cancel and error are silently ignored.
        LoginManager.getInstance().registerCallback(manager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                executeSignInWithFacebook(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

        // Asks Facebook only for the email read permission; the result comes back through
        // onActivityResult to manager.
        List<String> permissionNeeds = Arrays.asList("email");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    @Click({R.id.google})
    void googleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    @Click({R.id.signIn})
    void signIn() {
        boolean emailIsValid = email != null
                && !TextUtils.isEmpty(email.getText())
                && Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches();

        if (emailIsValid) {
            validator.validate();
        } else {
            showError(getString(R.string.email_error_message));
        }
    }

    @Click({R.id.signUp})
    void signUp() {
        // Passes on the flow flags and the gift token so sign-up ends the same way, and finishes
        // so back does not come back to this form.
        SignUpActivity_.intent(this).showMainActivity(showMainActivity).internalSign(internalSign).giftToken(giftToken).start();
        finish();
    }

    @Background
    void executeSignIn() {
        // showProgress is posted to the UI thread and returns at once, so the network call below
        // does not wait for the dialog to appear.
        showProgress();
        // Marks the app busy for the test idling resource around the blocking sign-in call; only
        // the email path does this.
        notifyIdlingResource(false);

        AccountResponse response = accountController.signIn(email.getText().toString(),
                password.getText().toString(), new Device(Utils.getDeviceId(this)));

        notifyIdlingResource(true);

        if (response != null) {
            if (response.getResponseStatus() == ResponseStatus.SUCCESS) {
                // After a successful sign-in, the user details and subscription details are
                // fetched one after another on this background thread.
                GetUserDetailsResponse userResponse = (GetUserDetailsResponse) accountController.getUserDetails();
                GetSubscriptionDetailsResponse subscriptionDetailsResponse = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();

                // A gift token is redeemed only after sign-in succeeds; a failure other than
                // ALREADY_ACCEPTED leaves both gift flags as they were.
                if (giftToken != null && !giftToken.isEmpty()) {
                    AcceptGiftCreditRequest request = new AcceptGiftCreditRequest(giftToken);
                    CommonResponse giftCreditResponse = giftController.acceptGiftCredit(request);

                    if (giftCreditResponse != null) {
                        if (giftCreditResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                            showGiftRedemptionMessage = true;
                        } else if (giftCreditResponse.getResponseText() == ResponseText.ALREADY_ACCEPTED) {
                            showGiftRedemptionMessage = false;
                            showGiftAlreadyRedeemedMessage = true;
                        }
                    } else {
                        showGiftRedemptionMessage = false;
                    }
                }

                // Passes false and false for the Facebook and Google flags because this is the
                // email sign-in; handleResponse runs later on the UI thread.
                handleResponse(userResponse, subscriptionDetailsResponse, false, false);
            } else {
                // Maps server error codes to messages; USER_NOT_FOUND and INVALID_EMAIL share one
                // message, and any other code is shown by name through
                // unexpectedErrorTryAgainWithCode.
                switch (response.getResponseText()) {
                    case USER_NOT_FOUND:
                    case INVALID_EMAIL:
                        showError(invalidEmail);
                        break;

                    case INCORRECT_PASSWORD:
                        showError(incorrectPassword);
                        break;

                    case DEVICE_LIMIT_EXCEEDED:
                        showError(deviceLimitExceeded);
                        break;

                    case INTERNAL_ERROR:
                        showError(internalErrorSignIn);
                        break;

                    default:
                        showError(String.format(unexpectedErrorTryAgainWithCode, response.getResponseText().toString()));
                        break;
                }
            }
        } else {
            // A null response is reported as no connection when the device is offline, otherwise
            // as an unexpected error.
            if (ConnectivityUtils.isConnected(this)) {
                showError(unexpectedErrorTryAgain);
            } else {
                showError(noNetworkConnectionSignIn);
            }
        }
    }

    @Background
    void executeSignInWithFacebook(final String accessToken) {
        showProgress();

        // Sends the Facebook access token with this device's id; the rest of the method matches
        // executeSignIn, except that it passes true for facebookActive.
        AccountResponse response = accountController.signInWithFacebook(new SignInWithFacebookRequest(accessToken, new Device(Utils.getDeviceId(this))));

        if (response != null) {
            if (response.getResponseStatus() == ResponseStatus.SUCCESS) {
                GetUserDetailsResponse userResponse = (GetUserDetailsResponse) accountController.getUserDetails();
                GetSubscriptionDetailsResponse subscriptionDetailsResponse = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();

                if (giftToken != null && !giftToken.isEmpty()) {
                    AcceptGiftCreditRequest request = new AcceptGiftCreditRequest(giftToken);
                    CommonResponse giftCreditResponse = giftController.acceptGiftCredit(request);

                    if (giftCreditResponse != null) {
                        if (giftCreditResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                            showGiftRedemptionMessage = true;
                        } else if (giftCreditResponse.getResponseText() == ResponseText.ALREADY_ACCEPTED) {
                            showGiftRedemptionMessage = false;
                            showGiftAlreadyRedeemedMessage = true;
                        }
                    } else {
                        showGiftRedemptionMessage = false;
                    }
                }

                handleResponse(userResponse, subscriptionDetailsResponse, true, false);
            } else {
                switch (response.getResponseText()) {
                    case USER_NOT_FOUND:
                    case INVALID_EMAIL:
                        showError(invalidEmail);
                        break;

                    case INCORRECT_PASSWORD:
                        showError(incorrectPassword);
                        break;

                    case DEVICE_LIMIT_EXCEEDED:
                        showError(deviceLimitExceeded);
                        break;

                    case INTERNAL_ERROR:
                        showError(internalErrorSignIn);
                        break;

                    default:
                        showError(String.format(unexpectedErrorTryAgainWithCode, response.getResponseText().toString()));
                        break;
                }
            }
        } else {
            if (ConnectivityUtils.isConnected(this)) {
                showError(unexpectedErrorTryAgain);
            } else {
                showError(noNetworkConnectionSignIn);
            }
        }
    }

    @Background
    void executeSignInWithGoogle(String idToken) {
        showProgress();

        // Sends the Google ID token with this device's id and handles the result as the other
        // sign-ins do, passing true for googleActive.
        AccountResponse response = accountController.signInWithGoogle(new SignInWithGoogleRequest(idToken, new Device(Utils.getDeviceId(this))));

        if (response != null) {
            if (response.getResponseStatus() == ResponseStatus.SUCCESS) {
                GetUserDetailsResponse userResponse = (GetUserDetailsResponse) accountController.getUserDetails();
                GetSubscriptionDetailsResponse subscriptionDetailsResponse = (GetSubscriptionDetailsResponse) subscriptionController.getSubscriptionDetails();

                if (giftToken != null && !giftToken.isEmpty()) {
                    AcceptGiftCreditRequest request = new AcceptGiftCreditRequest(giftToken);
                    CommonResponse giftCreditResponse = giftController.acceptGiftCredit(request);

                    if (giftCreditResponse != null) {
                        if (giftCreditResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                            showGiftRedemptionMessage = true;
                        } else if (giftCreditResponse.getResponseText() == ResponseText.ALREADY_ACCEPTED) {
                            showGiftRedemptionMessage = false;
                            showGiftAlreadyRedeemedMessage = true;
                        }
                    } else {
                        showGiftRedemptionMessage = false;
                    }
                }

                handleResponse(userResponse, subscriptionDetailsResponse, false, true);
            } else {
                switch (response.getResponseText()) {
                    case USER_NOT_FOUND:
                    case INVALID_EMAIL:
                        showError(invalidEmail);
                        break;

                    case INCORRECT_PASSWORD:
                        showError(incorrectPassword);
                        break;

                    case DEVICE_LIMIT_EXCEEDED:
                        showError(deviceLimitExceeded);
                        break;

                    case INTERNAL_ERROR:
                        showError(internalErrorSignIn);
                        break;

                    default:
                        showError(String.format(unexpectedErrorTryAgainWithCode, response.getResponseText().toString()));
                        break;
                }
            }
        } else {
            if (ConnectivityUtils.isConnected(this)) {
                showError(unexpectedErrorTryAgain);
            } else {
                showError(noNetworkConnectionSignIn);
            }
        }
    }

    @UiThread
    void handleResponse(GetUserDetailsResponse userResponse, GetSubscriptionDetailsResponse subscriptionDetailsResponse, boolean facebookActive, boolean googleActive) {
        // Without user details nothing is stored, even though the server sign-in succeeded;
        // showError also dismisses the progress dialog.
        if (userResponse == null) {
            showError(unexpectedErrorTryAgain);
            return;
        }

        user = new User();
        user.setAvatarUrl(userResponse.getAvatarUrl());
        user.setSnid(userResponse.getSnid());
        user.setName(userResponse.getFullName());
        user.setPaymentMethodSaved(userResponse.isPaymentMethodSaved());
        // Leaves the subscription id null when either the response or its subscription is missing.
        user.setSubscriptionId((subscriptionDetailsResponse != null && subscriptionDetailsResponse.getSubscription() != null) ? subscriptionDetailsResponse.getSubscription().getId() : null);

        // Falls back to the typed email when the server returns none, which for a social sign-in
        // may be whatever is left in the field.
        if (userResponse.getEmail() != null) {
            user.setEmail(userResponse.getEmail());
        } else {
            user.setEmail(email.getText().toString());
        }

        user.setPassword(password.getText().toString());
        user.setFacebookActive(facebookActive);
        user.setGoogleActive(googleActive);
        user.setCountryCode(userResponse.getCountryCode());
        // The user is saved before the library refresh and the login event, which come next.
        user.save();

        localyticsReporter.setDimensions(userResponse.getMemberType(), userResponse.getUserType());

        libraryTask.refreshLibrary(false);

        bus.post(new UserLoggedInEvent(user));

        AudiobookPlayer_.intent(this).start();

        localyticsReporter.reportLogin(user);

        googleAnalyticsReporter.reportSignEvent(user, "login");

        reportPushIsEnabled();

        // When internalSign is false the method ends here with the dialog still showing;
        // onAudiobookLibrarySize dismisses it and moves on.
        if (internalSign) {
            if (aLaCarte) {
                // For example, aLaCarte with no saved payment method but freeBook true goes
                // straight to purchaseAudiobook, which keeps the dialog up and changes its
                // message.
                if ((user.isPaymentMethodSaved() || freeBook)) {
                    purchaseAudiobook();
                } else {
                    progressDialog.dismiss();

                    ALCPaymentInfoActivity_.intent(this)
                            .currency(currency)
                            .audiobookTitle(audiobookTitle)
                            .coverUrl(coverUrl)
                            .audiobookId(audiobookId)
                            .price(price)
                            .promoPrice(promoPrice)
                            .start();

                    finish();
                }
            } else {
                // Outside the single-audiobook path, a saved payment method just closes this
                // screen; without one, trial picks TrialPaymentInfoActivity_ over PlansActivity_.
                if (user.isPaymentMethodSaved()) {
                    progressDialog.dismiss();

                    finish();
                } else {
                    progressDialog.dismiss();

                    if (trial) {
                        TrialPaymentInfoActivity_.intent(this).start();
                    } else {
                        PlansActivity_.intent(this).start();
                    }

                    finish();
                }
            }
        }
    }

    @Background
    void purchaseAudiobook() {
        // Reuses the dialog opened by showProgress and swaps its text for the purchase message
        // with the audiobook title filled in.
        refreshMessage();

        // Buys the audiobook given by the audiobookId extra as a RETAIL purchase.
        PurchaseAudiobookRequest request = new PurchaseAudiobookRequest(audiobookId, PurchaseType.RETAIL);
        PurchaseAudiobookResponse response = (PurchaseAudiobookResponse) billingController.purchaseAudiobook(request);

        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            // On success the price is reported, the returned library item is saved, and the
            // purchase event goes to the bus before the screen finishes.
            googleAdWordsReporter.reportBuy(this, price);

            libraryTask.save(response.getLibraryAudiobook());

            progressDialog.dismiss();
            sendEvent(new AudiobookPurchasedEvent(response.getLibraryAudiobook()));
            Snackbar.make(signIn, itemSuccessfullyAddedToYourLibrary, Snackbar.LENGTH_LONG).show();

            finish();
        } else {
            // A failed purchase shows the server's response text as it is, or the generic message
            // when there is no response.
            showError(response != null ? response.getResponseText().toString() : unexpectedErrorTryAgain);
        }
    }

    @UiThread
    void refreshMessage() {
        progressDialog.setMessage(String.format(purchasingAudiobook, audiobookTitle));
    }

    @UiThread
    void sendEvent(Object object) {
        // Lets background methods such as purchaseAudiobook post to the bus from the UI thread.
        bus.post(object);
    }

    @UiThread
    void showProgress() {
        // A new dialog is made on every call; it cannot be cancelled by the user, so only the
        // flow's own dismiss calls remove it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(signingIn);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @UiThread
    void showError(String message) {
        // Guarded because errors such as a bad email format can be shown before any dialog exists;
        // the Snackbar is anchored on the sign-in button.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Snackbar.make(signIn, message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onValidationSucceeded() {
        // Runs only after the email check in signIn and the password rule have both passed.
        executeSignIn();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        String errorMessage = "";

        // Joins every collated message with a newline after each one, so errors "A" and "B" become
        // "A\nB\n" in one Snackbar.
        for (ValidationError error : errors) {
            String message = error.getCollatedErrorMessage(this);
            errorMessage = errorMessage.concat(message.concat("\n"));
        }

        showError(errorMessage);
    }

    @Subscribe
    public void onAudiobookLibrarySize(AudiobookLibrarySizeEvent event) {
        // Skips all work when isBeyingDiscarded() reports true.
        if (!isBeyingDiscarded()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (showMainActivity) {
                // An empty library opens ScanAudiobooksActivity_, any other size opens
                // MainActivity_ on its library tab, and both receive the gift flags set during
                // sign-in.
                if (event.getSize() == 0) {
                    ScanAudiobooksActivity_.intent(this)
                            .showGiftRedemptionMessage(showGiftRedemptionMessage)
                            .showGiftAlreadyRedeemedMessage(showGiftAlreadyRedeemedMessage)
                            .start();

                    finish();
                } else {
                    MainActivity_.intent(this)
                            .showDiscover(false)
                            .showLibrary(true)
                            .showGiftRedemptionMessage(showGiftRedemptionMessage)
                            .showGiftAlreadyRedeemedMessage(showGiftAlreadyRedeemedMessage)
                            .start();

                    finish();
                }
            } else {
                // With showMainActivity false, a free book is left to purchaseAudiobook, which
                // finishes the screen itself when the purchase succeeds.
                if (!freeBook) {
                    finish();
                }
            }
        }
    }

    @Override
    public void setIdlingCallback(IdlingCallback idlingCallback) {
        this.idlingCallback = idlingCallback;
    }

    @Override
    public void notifyIdlingResource(boolean isIdleNow) {
        // Forwards the busy or idle state only when a test harness has set a callback.
        if (idlingCallback != null) {
            idlingCallback.notify(isIdleNow);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch because handling the touch may move it; the result of the
        // dispatch is returned whatever happens below.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        try {

            if (view instanceof EditText) {
                // Focus is read again after dispatch so the bounds test uses the view that holds
                // focus now.
                View w = getCurrentFocus();
                int screenCoords[] = new int[2];

                if (w != null) {
                    w.getLocationOnScreen(screenCoords);
                    // Maps the raw screen touch into the parent's coordinates: a field at screen x
                    // 100 with left 20, touched at raw x 50, gives x = 50 + 20 - 100 = -30, which
                    // is left of 20 and so outside the field.
                    float x = event.getRawX() + w.getLeft() - screenCoords[0];
                    float y = event.getRawY() + w.getTop() - screenCoords[1];

                    // Hide the keyboard when a touch ends outside the focused text field
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                            .getBottom())) {

                        // Hides the soft keyboard and clears focus so the field no longer holds
                        // the cursor after a tap elsewhere.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (getWindow().getCurrentFocus() != null) {
                            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                        }

                        w.clearFocus();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here is printed and dropped so touch handling carries on normally.
            e.printStackTrace();
        }

        return ret;
    }

    private void reportPushIsEnabled() {
        final SharedPreferences settings = getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);

        // Report on the first run or whenever the push setting has changed since the last report
        boolean neverReported = !settings.contains("com.solriTra.PUSH_IS_ENABLED");
        // contains separates a setting never stored from one stored as false: first run with push
        // off reports false, a later run still off reports nothing, and turning push on reports
        // true and stores it.
        boolean wasPushEnabled = settings.getBoolean("com.solriTra.PUSH_IS_ENABLED", false);

        boolean isPushEnabled = Utils.isPushNotificationsEnabled(this);

        if (neverReported || isPushEnabled != wasPushEnabled) {
            // commit writes synchronously, so the stored value is on disk before the report is
            // sent.
            settings.edit().putBoolean("com.solriTra.PUSH_IS_ENABLED", isPushEnabled).commit();
            localyticsReporter.reportPushEnabled(isPushEnabled);
        }
    }
}
