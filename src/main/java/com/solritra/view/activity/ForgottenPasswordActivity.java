/*
 * Asks the server to send a password-reset email to an address the user types. Tapping submit runs
 * the Saripaar validator over the @Email-annotated field. If it passes, the address goes to
 * sendResetPassword, which shows a blocking progress dialog, calls the account controller and
 * reports the outcome in a snackbar; if it fails, the collected validation messages are shown
 * instead. The progress dialog is shared state: showProgress creates it and showError dismisses
 * it, so every outcome, including success, ends in showError.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solritra.R;
import com.solritra.controller.AccountController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.enumeration.ResponseText;
import com.solritra.controller.request.SendResetPasswordRequest;
import com.solritra.controller.response.AccountResponse;
import com.solritra.util.Utils;
import com.google.android.material.snackbar.Snackbar;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;

import java.util.List;

public class ForgottenPasswordActivity extends BaseActivity implements Validator.ValidationListener {

    TextView ohNo;

    TextView title;
    TextView message;
    Button submit;

    @Email(messageResId = R.string.email_error_message)
    EditText email;

    private ProgressDialog progressDialog;
    /**
     * The validator is bound to this activity so it can read the annotated email field, but
     * results only reach this class once afterViewsInjection registers the listener.
     */
    private Validator validator = new Validator(this);

    AccountController accountController;

    String passwordChangedMessage;

    String resettingPassword;

    String invalidEmail;

    String unexpectedErrorTryAgain;

    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();
        Utils.setFont(ohNo, "TriPlay.ttf");
        Utils.setFont(title, "MaisonNeue-Bold.otf");
        Utils.setFont(message, "MaisonNeue-Book.otf");
        Utils.setFont(submit, "MaisonNeue-Bold.otf");
        Utils.setFont(email, "MaisonNeue-Bold.otf");

        // Without this listener, validate() would run its checks but neither onValidationSucceeded
        // nor onValidationFailed would be called.
        validator.setValidationListener(this);
    }

    void onSubmitClicked() {
        validator.validate();
    }

    void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // The dialog text comes from a resource string, so it must be loaded before this runs.
        progressDialog.setMessage(resettingPassword);
        // The dialog cannot be dismissed by the user; only showError closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void showError(String errorMessage) {
        // The null check covers validation errors, which call showError before any dialog has been
        // created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Snackbar.make(submit, errorMessage, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onValidationSucceeded() {
        sendResetPassword(email.getText().toString());
    }

    void sendResetPassword(String emailAddress) {
        // The dialog is shown before the request so the user cannot resubmit while it is pending.
        showProgress();
        SendResetPasswordRequest request = new SendResetPasswordRequest(emailAddress);
        AccountResponse response = accountController.sendResetPassword(request);

        // A null response, or a failure whose text is anything other than USER_NOT_FOUND, falls
        // through to the generic error message at the end.
        if (response != null) {
            if (response.getResponseStatus() == ResponseStatus.SUCCESS) {
                // The success confirmation also goes through showError, because that method
                // dismisses the progress dialog before showing the snackbar.
                showError(passwordChangedMessage);
                return;
            } else {
                if (response.getResponseText() == ResponseText.USER_NOT_FOUND) {
                    showError(invalidEmail);
                    return;
                }
            }
        }

        showError(unexpectedErrorTryAgain);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each collated message gets a trailing newline, so two errors give "first\nsecond\n"; an
        // empty list would show an empty snackbar.
        String errorMessage = "";
        for (ValidationError error : errors) {
            errorMessage += error.getCollatedErrorMessage(this).concat("\n");
        }

        showError(errorMessage);
    }
}
