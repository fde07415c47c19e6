/*
 * Provides the account-creation screen, with an email-and-password form plus Facebook and Google
 * sign-in, and then sends the user to the next screen that fits the launching context. The email
 * form runs as follows: signUp checks the email address, then the validator checks the annotated
 * fields, then onValidationSucceeded starts executeSignUp on a background thread. The social paths
 * start from facebookSignUp or googleSignUp, and their results come back through callbacks and
 * onActivityResult. Each path ends in handleResponse on the UI thread: it saves the user, posts a
 * login event and routes by the extras. Background and UI methods share progressDialog and the two
 * gift-message flags. For social logins outside the internal flow, routing waits for a
 * library-size event.
 */
package com.solritra.view.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solritra.R;
import com.solritra.controller.AccountController;
import com.solritra.controller.BillingController;
import com.solritra.controller.GiftController;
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
import com.solritra.util.CustomTypefaceSpan;
import com.solritra.util.GoogleAdWordsReporter;
import com.solritra.util.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.squareup.otto.Subscribe;

import org.apache.commons.validator.routines.EmailValidator;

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

/**
 * The extras carry the pending purchase context (book, prices, currency, gift token and routing
 * flags), and other screens receive them unchanged. This class is also the validator's listener,
 * the Google client's failure listener and an idling listener.
 */
@SuppressLint("ResourceType")
@EActivity(R.layout.activity_sign_up)
public class SignUpActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, Validator.ValidationListener, IdlingListener {
    /**
     * Request code for the Google sign-in intent. onActivityResult uses it to pick out the Google
     * result, and it passes every other request code to the Facebook callback manager.
     */
    private static final int GOOGLE_SIGN_IN = 0;
    @Extra
    Currency currency;
    @Extra
    String audiobookTitle;
    @Extra
    String coverUrl;
    @Extra
    Integer audiobookId;
    @Extra
    Float price;
    @Extra
    Float promoPrice;
    /**
     * Used only when internalSign is set. True selects the single-book path (free purchase or
     * payment screen), and false selects the trial or plans screen.
     */
    @Extra
    boolean aLaCarte;
    @Extra
    boolean trial;
    /**
     * When aLaCarte and internalSign are both set, the book is bought at once with no payment
     * screen. When showMainActivity is false, this flag also keeps the activity open in
     * onAudiobookLibrarySize.
     */
    @Extra
    boolean freeBook;
    /**
     * Read only to pass on to the plans screen.
     */
    @Extra
    boolean fromJoinNow;
    /**
     * When true, Back just closes the screen, and handleResponse sends the user to purchase,
     * payment, trial or plans instead of the library.
     */
    @Extra
    boolean internalSign;
    /**
     * Starts as true. It decides whether closing this screen leads to the tutorial, scan or main
     * screen, or just returns to the previous screen.
     */
    @Extra
    boolean showMainActivity = true;
    /**
     * When non-null and non-empty, every successful login path accepts this gift credit before it
     * fetches the user details.
     */
    @Extra
    String giftToken;
    @ViewById
    ImageButton facebook;
    @ViewById
    ImageButton google;
    @ViewById
    Button signUp;
    /**
     * Built and saved in handleResponse from the fetched account details.
     */
    private User user;
    @App
    solriTra solriTra;
    @ViewById(R.id.or)
    TextView orLabel;
    @ViewById(R.id.privacy_policy)
    TextView privacyPolicyAndUseTerms;
    /**
     * Checked only by the validator, which fails on an empty name. The email field has no
     * annotation; signUp checks it with a pattern before the validator runs.
     */
    @NotEmpty(messageResId = R.string.name_error_message)
    @ViewById
    TextInputEditText fullName;
    @ViewById
    TextInputEditText email;
    @ViewById
    ImageView fullNameCheckMark;
    @ViewById
    ImageView emailCheckMark;
    @ViewById
    TextInputLayout passwordInputLayout;
    /**
     * The password needs at least 6 characters of any kind. The focus listener uses the same
     * 6-character limit for its check mark.
     */
    @Password(messageResId = R.string.password_error_message, min = 6, scheme = Password.Scheme.ANY)
    @ViewById
    TextInputEditText password;
    @ViewById
    ImageView passwordCheckMark;
    @ViewById
    TextView signIn;
    @ViewById(R.id.additional_info)
    TextView signUpLabel;
    @ViewById(R.id.show_label)
    TextView showLabel;
    /**
     * Gets the activity results that are not Google results. It passes them on to the callback
     * registered in facebookSignUp.
     */
    private CallbackManager manager = CallbackManager.Factory.create();
    /**
     * Built in afterViewsInjection. googleSignUp needs it to create the sign-in intent.
     */
    private GoogleApiClient apiClient;
    /**
     * showProgress replaces this dialog on each login attempt. showError, the routing branches,
     * the purchase success path and the library-size handler dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Its listener is this activity, set in afterViewsInjection, so validation results come back
     * through onValidationSucceeded or onValidationFailed.
     */
    private Validator validator = new Validator(this);
    @Bean
    GiftController giftController;
    @Bean
    AccountController account;
    @Bean
    BillingController billingController;

    @Bean
    GoogleAdWordsReporter googleAdWordsReporter;

    /**
     * This flag and the next are set on a background thread after gift acceptance. They are read
     * when the scan or main screen is started.
     */
    private boolean showGiftRedemptionMessage;
    private boolean showGiftAlreadyRedeemedMessage;
    /**
     * Holds the state of the show/hide toggle; false means the password is masked.
     */
    private boolean showTextPassword = false;
    @StringRes
    String signingUp;
    @StringRes
    String privacyPolicyString;
    @StringRes
    String internalErrorSignUp;
    @StringRes
    String invalidCountryCode;
    @StringRes
    String userAlreadyExists;
    @StringRes
    String internalErrorSignIn;
    @StringRes
    String invalidEmail;
    @StringRes
    String deviceLimitExceeded;
    @StringRes
    String unexpectedErrorTryAgain;
    /**
     * Used as a format string whose single argument is the server's response text.
     */
    @StringRes
    String unexpectedErrorTryAgainWithCode;
    /**
     * Used as a format string with the audiobook title as its argument.
     */
    @StringRes
    String purchasingAudiobook;
    @StringRes
    String itemSuccessfullyAddedToYourLibrary;
    @StringRes
    String bySigningUp;
    @StringRes
    String termsOfUseString;
    @StringRes
    String and;


    /**
     * Runs once the views are injected. It wires the keyboard action, the Google client, the
     * validator, the fonts, the focus check marks and the clickable legal text. The base class
     * runs its own setup first.
     */
    @AfterViews
    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The custom sign-up action and an unspecified action both take the same path as
                // the button. Returning true consumes the event so the keyboard does nothing more.
                if (actionId == R.id.sign_up || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    signUp();
                    return true;
                }
                return false;
            }
        });
        // Asks for the email and an ID token for the configured client ID. executeSignInWithGoogle
        // later sends that token to the server.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.google_client_id))
                .build();
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and reports failures to onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)

                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // BURST mode reports all failed rules in one callback, and onValidationFailed joins them
        // into a single message.
        validator.setValidationMode(Validator.Mode.BURST);
        validator.setValidationListener(this);

        Utils.setFont(privacyPolicyAndUseTerms, "MaisonNeue-Demi.otf");
        Utils.setFont(signUpLabel, "Georgia-Italic.ttf");
        Utils.setFont(email, "MaisonNeue-Bold.otf");
        Utils.setFont(fullName, "MaisonNeue-Bold.otf");
        Utils.setFont(password, "MaisonNeue-Bold.otf");
        Utils.setFont(orLabel,"MaisonNeue-Bold.otf");
        Utils.setFont(signUp,"MaisonNeue-Bold.otf");
        Utils.setFont(signIn,"Georgia-Italic.ttf");
        Utils.setFont(showLabel,"MaisonNeue-Bold.otf");


        // When a field loses focus, its check mark turns green or red by that field's rule. When
        // it gains focus, the mark is hidden, and for the password the hint changes to the
        // minimum-length message.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (view.getId() == R.id.full_name) {
                        fullNameCheckMark.setVisibility(View.VISIBLE);
                        // A name counts only if it is non-blank after trimming, so "   " gets the
                        // red mark.
                        if (fullName.getText().toString().trim().length() > 0)
                            fullNameCheckMark.setImageResource(R.drawable.ic_correct_grn);
                        else
                            fullNameCheckMark.setImageResource(R.drawable.ic_incorrect_red);
                    } else if (view.getId() == R.id.email) {
                        emailCheckMark.setVisibility(View.VISIBLE);
                        String em = email.getText().toString().trim();
                        // Only the icon uses this validator. The check that blocks submission is
                        // the Patterns.EMAIL_ADDRESS match in signUp.
                        if (EmailValidator.getInstance().isValid(em)) {
                            emailCheckMark.setImageResource(R.drawable.ic_correct_grn);
                        } else
                            emailCheckMark.setImageResource(R.drawable.ic_incorrect_red);
                    } else if (view.getId() == R.id.password) {
                        passwordCheckMark.setVisibility(View.VISIBLE);
                        // Passwords are trimmed here: empty restores the normal hint and shows
                        // red, "abc" (3 characters) shows red, and "abcdef" shows green.
                        if (password.getText().toString().trim().isEmpty()) {
                            passwordInputLayout.setHint(getResources().getString(R.string.password));
                            passwordCheckMark.setImageResource(R.drawable.ic_incorrect_red);
                        } else if (password.getText().toString().trim().length() < 6) {
                            passwordCheckMark.setImageResource(R.drawable.ic_incorrect_red);
                        } else
                            passwordCheckMark.setImageResource(R.drawable.ic_correct_grn);
                    }
                } else {
                    if (view.getId() == R.id.full_name) {
                        fullNameCheckMark.setVisibility(View.INVISIBLE);
                    } else if (view.getId() == R.id.email) {
                        emailCheckMark.setVisibility(View.INVISIBLE);
                    } else if (view.getId() == R.id.password) {
                        passwordCheckMark.setVisibility(View.INVISIBLE);
                        passwordInputLayout.setHint(getResources().getString(R.string.password_min_chars));
                    }
                }
            }
        };

        email.setOnFocusChangeListener(onFocusChangeListener);
        password.setOnFocusChangeListener(onFocusChangeListener);
        fullName.setOnFocusChangeListener(onFocusChangeListener);


        // Builds the legal line from four parts: the intro text, a terms link, the joining word
        // and a privacy link. Each link has its own click, underline, colour and font spans.
        SpannableStringBuilder spans = new SpannableStringBuilder();
        spans.append(bySigningUp);

        Typeface boldFont = Typeface.createFromAsset(this.getAssets(), "MaisonNeue-Demi.otf");
        SpannableString useTerms = new SpannableString(termsOfUseString);
        // Opens the terms page in a browser. updateDrawState turns off the span's own underline,
        // so the underline comes from the separate UnderlineSpan.
        ClickableSpan terms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.audiobook-store.example/terms"));
                // Without this check, starting the intent when no app can open web pages would
                // throw ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

        };
        useTerms.setSpan(terms, 0, useTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        useTerms.setSpan(new UnderlineSpan(), 0, useTerms.length(), 0);
        useTerms.setSpan(new ForegroundColorSpan(Color.WHITE), 0, useTerms.length(), 0);
        // The demi font applies only to the link text, not to the surrounding plain text.
        useTerms.setSpan(new CustomTypefaceSpan("", boldFont), 0, useTerms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.append(useTerms);

        spans.append(and);

        SpannableString priv = new SpannableString(privacyPolicyString);
        // Same behaviour as the terms span, for the privacy page.
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.audiobook-store.example/privacy"));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        priv.setSpan(privacy, 0, priv.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priv.setSpan(new UnderlineSpan(), 0, priv.length(), 0);
        priv.setSpan(new ForegroundColorSpan(Color.WHITE), 0, priv.length(), 0);
        priv.setSpan(new CustomTypefaceSpan("", boldFont), 0, priv.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spans.append(priv);


        privacyPolicyAndUseTerms.setText(spans);
        // A ClickableSpan gets taps only with LinkMovementMethod. The transparent highlight stops
        // the link from flashing when tapped.
        privacyPolicyAndUseTerms.setMovementMethod(LinkMovementMethod.getInstance()); // Make links clickable
        privacyPolicyAndUseTerms.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * In the internal flow Back just closes the screen. Otherwise it opens the tutorial first when
     * showMainActivity is set.
     */
    @Override
    public void onBackPressed() {
        if (internalSign)
            finish();
        else {
            if (showMainActivity)
                TutorialActivity_.intent(this).start();
            finish();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Google results are parsed here, and a failed or cancelled sign-in is dropped without a
     * message. All other results go to the Facebook manager, which calls the callback registered
     * in facebookSignUp.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                executeSignInWithGoogle(acct.getIdToken());
            }
        } else
            manager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers the login callback on each click, then starts the Facebook login with the email
     * permission. On success the access token goes to executeSignInWithFacebook; cancel and error
     * do nothing.
     */
    @Click(R.id.facebook)
    void facebookSignUp() {
        LoginManager.getInstance().registerCallback(manager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        executeSignInWithFacebook(loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                    }
                }
        );
        List<String> permissionNeeds = Arrays.asList("email");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    @Click(R.id.google)
    void googleSignUp() {
        // The sign-in UI returns its result to onActivityResult under GOOGLE_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    /**
     * Checks the email first; a missing or malformed address such as "user@" shows an error, and
     * the other fields are not checked. A valid address starts validation, which reports back
     * through the listener methods.
     */
    @Click(R.id.sign_up)
    void signUp() {
        boolean emailValid = this.email != null && !TextUtils.isEmpty(this.email.getText()) && Patterns.EMAIL_ADDRESS.matcher(this.email.getText()).matches();
        if (!emailValid)
            showError(getString(R.string.email_error_message));
        else
            validator.validate();
    }

    /**
     * Passes every extra on to the sign-in screen and closes this one, so the pending purchase
     * context carries over.
     */
    @Click
    void signIn() {
        SignInActivity_.intent(this).currency(this.currency).showMainActivity(this.showMainActivity).audiobookTitle(this.audiobookTitle).coverUrl(this.coverUrl)
                .audiobookId(this.audiobookId).price(this.price).promoPrice(this.promoPrice).aLaCarte(this.aLaCarte)
                .freeBook(this.freeBook).trial(this.trial).internalSign(this.internalSign).giftToken(this.giftToken).start();
        finish();
    }

    /**
     * Runs on a background thread and needs two successful server calls: create the account, then
     * sign in with this device's ID. After that it accepts the gift token if one is present,
     * fetches the account details and passes them to handleResponse with both social flags false.
     */
    @Background
    void executeSignUp() {
        showProgress();
        AccountResponse response = account.signUp(email.getText().toString(), password.getText().toString(), fullName.getText().toString());
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            response = account.signIn(email.getText().toString(), password.getText().toString(), new Device(Utils.getDeviceId(this)));
            if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                // If gift acceptance fails for any reason other than ALREADY_ACCEPTED, both
                // message flags stay as they were, and login still goes ahead.
                if (giftToken != null && !giftToken.isEmpty()) {
                    AcceptGiftCreditRequest acceptGiftCreditRequest = new AcceptGiftCreditRequest(giftToken);
                    CommonResponse response1 = giftController.acceptGiftCredit(acceptGiftCreditRequest);
                    if (response1 != null) {
                        if (response1.getResponseStatus() == ResponseStatus.SUCCESS)
                            showGiftRedemptionMessage = true;
                        else if (response1.getResponseText() == ResponseText.ALREADY_ACCEPTED) {
                            showGiftRedemptionMessage = false;
                            showGiftAlreadyRedeemedMessage = true;
                        }
                    } else showGiftRedemptionMessage = false;
                }
                // The cast expects the details call to return GetUserDetailsResponse. A null
                // result reaches handleResponse, which shows the generic error.
                GetUserDetailsResponse getUserDetailsResponse = (GetUserDetailsResponse) account.getUserDetails();
                handleResponse(getUserDetailsResponse, false, false);
            } else
                showError((response != null) ? response.getResponseText().toString() : unexpectedErrorTryAgain);
        } else {
            if (response != null) {
                // Maps known sign-up failure codes to messages. Any other code is inserted into
                // the generic message with the code.
                switch (response.getResponseText()) {
                    case INTERNAL_ERROR:
                        showError(internalErrorSignUp);
                        break;
                    case USER_ALREADY_EXISTS:
                        showError(userAlreadyExists);
                        break;
                    case INVALID_COUNTRY_CODE:
                        showError(invalidCountryCode);
                        break;
                    default:
                        showError(String.format(unexpectedErrorTryAgainWithCode, response.getResponseText().toString()));
                        break;
                }
            } else showError(unexpectedErrorTryAgain);

        }
    }

    /**
     * Follows executeSignUp without the account-creation step. The server signs in with the
     * Facebook token and the device ID, then the same gift and details steps run with
     * facebookSignIn set.
     */
    @Background
    void executeSignInWithFacebook(String accessToken) {
        showProgress();
        AccountResponse response = account.signInWithFacebook(new SignInWithFacebookRequest(accessToken, new Device(Utils.getDeviceId(this))));
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            if (giftToken != null && !giftToken.isEmpty()) {
                AcceptGiftCreditRequest acceptGiftCreditRequest = new AcceptGiftCreditRequest(giftToken);
                CommonResponse response1 = giftController.acceptGiftCredit(acceptGiftCreditRequest);
                if (response1 != null) {
                    if (response1.getResponseStatus() == ResponseStatus.SUCCESS)
                        showGiftRedemptionMessage = true;
                    else if (response1.getResponseText() == ResponseText.ALREADY_ACCEPTED) {
                        showGiftRedemptionMessage = false;
                        showGiftAlreadyRedeemedMessage = true;
                    }
                } else showGiftRedemptionMessage = false;
            }
            GetUserDetailsResponse getUserDetailsResponse = (GetUserDetailsResponse) account.getUserDetails();
            handleResponse(getUserDetailsResponse, true, false);
        } else {
            if (response != null) {
                // Sign-in failure mapping: INVALID_EMAIL and USER_NOT_FOUND show the same message.
                switch (response.getResponseText()) {
                    case INTERNAL_ERROR:
                        showError(internalErrorSignIn);
                        break;
                    case INVALID_EMAIL:
                    case USER_NOT_FOUND:
                        showError(invalidEmail);
                        break;
                    case DEVICE_LIMIT_EXCEEDED:
                        showError(deviceLimitExceeded);
                        break;
                    default:
                        showError(String.format(unexpectedErrorTryAgainWithCode, response.getResponseText().toString()));
                        break;
                }
            } else showError(unexpectedErrorTryAgain);
        }
    }

    /**
     * Same as the Facebook path, but sends the Google ID token and passes googleSignIn to
     * handleResponse.
     */
    @Background
    void executeSignInWithGoogle(String accessToken) {
        showProgress();
        AccountResponse response = account.signInWithGoogle(new SignInWithGoogleRequest(accessToken, new Device(Utils.getDeviceId(this))));
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            if (giftToken != null && !giftToken.isEmpty()) {
                AcceptGiftCreditRequest acceptGiftCreditRequest = new AcceptGiftCreditRequest(giftToken);
                CommonResponse response1 = giftController.acceptGiftCredit(acceptGiftCreditRequest);
                if (response1 != null) {
                    if (response1.getResponseStatus() == ResponseStatus.SUCCESS)
                        showGiftRedemptionMessage = true;
                    else if (response1.getResponseText() == ResponseText.ALREADY_ACCEPTED) {
                        showGiftRedemptionMessage = false;
                        showGiftAlreadyRedeemedMessage = true;
                    }
                } else showGiftRedemptionMessage = false;
            }
            GetUserDetailsResponse getUserDetailsResponse = (GetUserDetailsResponse) account.getUserDetails();
            handleResponse(getUserDetailsResponse, false, true);
        } else {
            if (response != null) {
                switch (response.getResponseText()) {
                    case INTERNAL_ERROR:
                        showError(internalErrorSignIn);
                        break;
                    case INVALID_EMAIL:
                    case USER_NOT_FOUND:
                        showError(invalidEmail);
                        break;
                    case DEVICE_LIMIT_EXCEEDED:
                        showError(deviceLimitExceeded);
                        break;
                    default:
                        showError(String.format(unexpectedErrorTryAgainWithCode, response.getResponseText().toString()));
                        break;
                }
            } else showError(unexpectedErrorTryAgain);
        }
    }


    /**
     * Runs on the UI thread. It saves a User built from the details, posts the login event, starts
     * the player, sends reports and then routes. Internal flow: a free single book is bought, a
     * paid single book opens the payment screen, otherwise trial or plans. Outside it, social
     * logins refresh the library, and email sign-ups open the scan screen.
     */
    @UiThread
    void handleResponse(GetUserDetailsResponse response, boolean facebookSignIn, boolean googleSignIn) {
        if (response == null) {
            showError(unexpectedErrorTryAgain);
            return;
        }
        user = new User();
        user.setAvatarUrl(response.getAvatarUrl());
        user.setSnid(response.getSnid());
        user.setPaymentMethodSaved(response.isPaymentMethodSaved());
        user.setName(response.getFullName());
        user.setEmail(response.getEmail());
        // The stored password is whatever is in the password field when this runs.
        user.setPassword(password.getText().toString());
        user.setFacebookActive(facebookSignIn);
        user.setGoogleActive(googleSignIn);
        user.setCountryCode(response.getCountryCode());
        user.save();
        localyticsReporter.setDimensions(response.getMemberType(), response.getUserType());
        bus.post(new UserLoggedInEvent(user));
        AudiobookPlayer_.intent(this).start();
        localyticsReporter.reportAccountSetUp(user);
        googleAnalyticsReporter.reportSignEvent(user, "sign_up");
        googleAdWordsReporter.reportRegistration(this);
        reportPushIsEnabled();
        if (internalSign) {
            if (aLaCarte) {
                if (freeBook) {
                    // The progress dialog stays open; purchaseAudiobook changes its message and
                    // dismisses it when the purchase succeeds.
                    purchaseAudiobook();
                } else {
                    progressDialog.dismiss();
                    ALCPaymentInfoActivity_.intent(this).currency(currency).audiobookTitle(audiobookTitle).coverUrl(coverUrl)
                            .audiobookId(audiobookId).price(price).promoPrice(promoPrice).start();
                    finish();
                }
            } else {
                progressDialog.dismiss();
                if (trial) {
                    TrialPaymentInfoActivity_.intent(this).start();
                    finish();
                } else {
                    PlansActivity_.intent(this).fromJoinNow(fromJoinNow).start();
                    finish();
                }
            }
        } else {
            if (googleSignIn || facebookSignIn) {
                // The dialog stays up here; onAudiobookLibrarySize closes it and navigates once
                // the refresh reports the library size.
                libraryTask.refreshLibrary(false);
            } else {
                progressDialog.dismiss();
                if (showMainActivity)
                    ScanAudiobooksActivity_.intent(this).showGiftRedemptionMessage(showGiftRedemptionMessage)
                            .showGiftAlreadyRedeemedMessage(showGiftAlreadyRedeemedMessage).start();
                finish();
            }
        }

    }

    /**
     * Otto subscriber for the refresh result, skipped while isBeyingDiscarded is true. With
     * showMainActivity, a size of 0 opens the scan screen and any other size opens the main screen
     * on the library tab; both get the gift flags. Without it, the screen closes unless freeBook
     * is set.
     */
    @Subscribe
    public void onAudiobookLibrarySize(AudiobookLibrarySizeEvent event) {
        if (!isBeyingDiscarded()) {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (showMainActivity) {
                if (event.getSize() == 0) {
                    ScanAudiobooksActivity_.intent(this).showGiftRedemptionMessage(showGiftRedemptionMessage)
                            .showGiftAlreadyRedeemedMessage(showGiftAlreadyRedeemedMessage).start();
                    finish();
                } else {
                    MainActivity_.intent(this).showDiscover(false).showLibrary(true)
                            .showGiftRedemptionMessage(showGiftRedemptionMessage)
                            .showGiftAlreadyRedeemedMessage(showGiftAlreadyRedeemedMessage).start();
                    finish();
                }
            } else {
                if (!freeBook)
                    finish();
            }
        }
    }

    /**
     * Runs on a background thread: it updates the dialog message, then buys the book as a RETAIL
     * purchase. On success it reports the price, saves the library entry, posts the purchase
     * event, shows a snackbar and closes. On failure it shows the response text, or the generic
     * message if there is no response.
     */
    @Background
    void purchaseAudiobook() {
        refreshMessage();
        PurchaseAudiobookRequest purchaseAudiobookRequest = new PurchaseAudiobookRequest(audiobookId, PurchaseType.RETAIL);
        PurchaseAudiobookResponse response = (PurchaseAudiobookResponse) billingController.purchaseAudiobook(purchaseAudiobookRequest);
        if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
            googleAdWordsReporter.reportBuy(this, price);
            libraryTask.save(response.getLibraryAudiobook());
            progressDialog.dismiss();
            sendEvent(new AudiobookPurchasedEvent(response.getLibraryAudiobook()));
            Snackbar.make(signIn, itemSuccessfullyAddedToYourLibrary, Snackbar.LENGTH_LONG).show();
            finish();
        } else
            showError((response != null) ? response.getResponseText().toString() : unexpectedErrorTryAgain);
    }

    @UiThread
    void refreshMessage() {
        // For example, a title of "Dune" is placed into the purchasing message.
        progressDialog.setMessage(String.format(purchasingAudiobook, audiobookTitle));
    }

    /**
     * Posting from the UI thread keeps bus subscribers on the main thread even when the caller is
     * a background method.
     */
    @UiThread
    void sendEvent(Object object) {
        bus.post(object);
    }

    /**
     * Creates a new non-cancelable, indeterminate dialog on each call and replaces the previous
     * reference.
     */
    @UiThread
    void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(signingUp);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @UiThread
    void showError(String message) {
        // Dismisses the dialog only if one was ever created, because errors such as a failed email
        // check can happen before any progress dialog exists.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Snackbar snackBar = Snackbar.make(signUp, message, Snackbar.LENGTH_LONG);
        View snackBarView = snackBar.getView();
        TextView tv = (TextView) snackBarView.findViewById(R.id.snackbar_text);
        // Allows up to 10 lines so that multi-line validation messages are shown in full.
        tv.setMaxLines(10);
        snackBar.show();
    }

    @Override
    public void onValidationSucceeded() {
        executeSignUp();
    }

    /**
     * Joins each failure message with a trailing newline. For example, an empty name and a
     * 3-character password give two lines.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        String message = "";
        for (ValidationError error : errors) {
            message = message + error.getCollatedErrorMessage(this) + "\n";
        }
        showError(message);
    }

    /**
     * Switches between masked and plain text; a null transformation shows the characters. The
     * cursor is put back at the end after the change, and then the state flag flips.
     */
    @Click(R.id.show_label)
    public void onShowTextPasswordClick() {
        if (showTextPassword) {
            showLabel.setText(R.string.show);
            password.setTransformationMethod(new PasswordTransformationMethod());
        } else {
            showLabel.setText(R.string.hide);
            password.setTransformationMethod(null);
        }
        password.setSelection(password.getText().length());
        showTextPassword = !showTextPassword;
    }

    /**
     * Hides the keyboard and clears focus when a tap ends outside the focused text field. The
     * event is dispatched first, and focus is read again afterwards because the touch may have
     * moved it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        try {
            if (v instanceof EditText) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                if (w == null)
                    return ret;
                w.getLocationOnScreen(scrcoords);
                // Converts raw screen coordinates into the field's parent coordinates. For
                // example, a field at screen x 100 with left 20 gives x = 50 + 20 - 100 = -30 for
                // a tap at raw x 50, and -30 < 20 counts as outside.
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];

                if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getWindow().getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                    w.clearFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Both idling methods pass straight through to the application object.
     */
    @Override
    public void setIdlingCallback(IdlingCallback idlingCallback) {
        solriTra.setIdlingCallback(idlingCallback);
    }

    @Override
    public void notifyIdlingResource(boolean idleState) {
        solriTra.notifyIdlingResource(idleState);
    }

    /**
     * Reports the push-notification state only on the first call or when it changed. For example,
     * stored true and now false writes false and reports it, while an unchanged state does
     * nothing. commit writes synchronously.
     */
    private void reportPushIsEnabled() {
        SharedPreferences preferences = getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
        boolean isFirstCall = !preferences.contains("com.solriTra.PUSH_IS_ENABLED");
        boolean pushWasEnabled = preferences.getBoolean("com.solriTra.PUSH_IS_ENABLED", false);
        boolean pushIsEnabled = Utils.isPushNotificationsEnabled(this);
        if (isFirstCall || pushIsEnabled != pushWasEnabled) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("com.solriTra.PUSH_IS_ENABLED", pushIsEnabled);
            editor.commit();
            localyticsReporter.reportPushEnabled(pushIsEnabled);
        }
    }
}
