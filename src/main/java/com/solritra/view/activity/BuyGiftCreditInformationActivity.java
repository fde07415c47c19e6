/*
 * Collects the details for a gift purchase: the recipient's name and email (typed twice), the
 * sender's name, an optional message and a send date. These are then passed, together with the
 * plan extras this screen received, to the review screen. Text watchers update the check-mark
 * icons as the user types and keep the validEmail flag in step with the two email fields. A
 * confirm click first checks that flag, then runs annotation validation, whose callbacks either
 * show the collected errors or start the review screen for a result. When the review screen
 * reports success, this screen reports success to its own caller and closes.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solritra.R;
import com.solritra.controller.BillingController;
import com.solritra.controller.enumeration.PaymentMethod;
import com.solritra.util.LocalyticsReporter;
import com.solritra.util.Utils;
import com.solritra.view.layout.CustomTextInputLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import org.apache.commons.validator.routines.EmailValidator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.activity_buy_gift_credit_information)
public class BuyGiftCreditInformationActivity extends BaseActivity implements Validator.ValidationListener, DatePickerDialog.OnDateSetListener {

    /**
     * Not read here; it is forwarded unchanged to the review screen in onValidationSucceeded, as
     * are the other three extras.
     */
    @Extra
    Integer planPricingId;

    @Extra
    PaymentMethod paymentMethod;

    @Extra
    String selectedGiftLabel;

    @Extra
    int selectedGiftCount;

    @ViewById(R.id.toolbar)
    Toolbar toolbar;

    @ViewById(R.id.clFullNameLayout)
    CustomTextInputLayout gifteeFullNameLayout;

    /**
     * Checked only when the validator runs. The check-mark watcher below gives live feedback
     * separately.
     */
    @ViewById(R.id.etGifteeName)
    @NotEmpty(messageResId = R.string.giftee_name_error_message)
    TextInputEditText gifteeFullName;

    @ViewById(R.id.fromFullNameLayout)
    CustomTextInputLayout fromFullNameLayout;

    @ViewById(R.id.fromFullName)
    @NotEmpty(messageResId = R.string.name_error_message)
    TextInputEditText fromFullName;

    @ViewById(R.id.emailLayout)
    CustomTextInputLayout emailLayout;

    @ViewById(R.id.confirmEmailLayout)
    CustomTextInputLayout confirmEmailLayout;

    @ViewById(R.id.clMessageLayout)
    CustomTextInputLayout messageLayout;

    @ViewById(R.id.clDateLayout)
    CustomTextInputLayout dateLayout;

    @ViewById(R.id.email)
    @Email(messageResId = R.string.email_error_message)
    TextInputEditText email;

    @ViewById(R.id.confirmEmail)
    @Email(messageResId = R.string.email_error_message)
    TextInputEditText confirmEmail;

    @ViewById(R.id.date)
    TextInputEditText date;

    @ViewById(R.id.message)
    TextInputEditText message;

    @ViewById(R.id.confirm)
    Button confirm;

    @ViewById(R.id.tvPurchaseGifstr)
    TextView purchaseGiftLabel;

    @ViewById(R.id.ivFromFullNameCheckMark)
    ImageView fromFullNameCheckMark;

    @ViewById(R.id.ivGifteeFullNameCheckMark)
    ImageView gifteeFullNameCheckMark;

    @ViewById(R.id.ivEmailCheckMark)
    ImageView emailCheckMark;

    @ViewById(R.id.ivConfirmEmailCheckMark)
    ImageView confirmEmailCheckMark;

    @Bean
    BillingController billingController;

    @Bean
    LocalyticsReporter localyticsReporter;

    @StringRes
    String unexpectedErrorTryAgainWithCode;

    @StringRes
    String unexpectedErrorTryAgain;

    @StringRes
    String emailsDoesntMatch;

    @StringRes
    String purchasingGiftCredit;

    /**
     * True only while both email fields hold the same non-empty text. Both email watchers write
     * it, and onConfirmClick reads it before running the validator.
     */
    private boolean validEmail = false;
    /**
     * Collects the annotated fields of this activity. Its listener and burst mode are set in
     * afterViewsInjection, which must happen before any confirm click.
     */
    private Validator validator = new Validator(this);
    private DatePickerDialog datePickerDialog;
    private ProgressDialog progressDialog;
    /**
     * Stays null until the user picks a date strictly after the current moment. The date text
     * shown at start is only a label, so sendDate may be null.
     */
    private Date selectedDate;

    @AfterViews
    @Override
    void afterViewsInjection(){
        super.afterViewsInjection();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_buy_gift_credit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utils.setFont(purchaseGiftLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(gifteeFullName, "MaisonNeue-Bold.otf");
        Utils.setFont(fromFullName, "MaisonNeue-Bold.otf");
        Utils.setFont(confirmEmail, "MaisonNeue-Bold.otf");
        Utils.setFont(message, "MaisonNeue-Bold.otf");
        Utils.setFont(confirm, "MaisonNeue-Bold.otf");
        Utils.setFont(email, "MaisonNeue-Bold.otf");
        Utils.setFont(date, "MaisonNeue-Bold.otf");

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailCheckMark.setVisibility(View.VISIBLE);
                if(EmailValidator.getInstance().isValid(s.toString().trim())) {
                    emailCheckMark.setImageResource(R.drawable.ic_correct_grn);
                } else {
                    emailCheckMark.setImageResource(R.drawable.ic_incorrect_red);
                }

                String newString = s.toString();

                // This runs when the first email changes, so the pair stays in sync whichever
                // field is edited last. The confirm icon is hidden while the two fields differ and
                // shown only once they match.
                if(confirmEmail.getText().toString().equals(s.toString())) {
                    confirmEmailCheckMark.setVisibility(View.VISIBLE);
                    // The second equality test repeats the outer one, so only the length check
                    // decides the branch. Two empty fields therefore show a red icon and leave
                    // validEmail false.
                    if (newString.length() > 0 && confirmEmail.getText().toString().equals(s.toString())) {
                        validEmail = true;
                        confirmEmailCheckMark.setImageResource(R.drawable.ic_correct_grn);

                    } else {
                        validEmail = false;
                        confirmEmailCheckMark.setImageResource(R.drawable.ic_incorrect_red);

                    }
                } else {
                    validEmail = false;
                    confirmEmailCheckMark.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        gifteeFullName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                gifteeFullNameCheckMark.setVisibility(View.VISIBLE);
                // Only checks for non-empty input. Whitespace alone shows green here, but the
                // @NotEmpty rule decides acceptance at validation time.
                if(s.length() > 0) {
                    gifteeFullNameCheckMark.setImageResource(R.drawable.ic_correct_grn);
                } else {
                    gifteeFullNameCheckMark.setImageResource(R.drawable.ic_incorrect_red);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        fromFullName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                fromFullNameCheckMark.setVisibility(View.VISIBLE);
                if(s.length() > 0) {
                    fromFullNameCheckMark.setImageResource(R.drawable.ic_correct_grn);
                } else {
                    fromFullNameCheckMark.setImageResource(R.drawable.ic_incorrect_red);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmEmailCheckMark.setVisibility(View.VISIBLE);
                if(s.length() > 0 && email.getText().toString().equals(s.toString())) {
                    validEmail = true;
                    confirmEmailCheckMark.setImageResource(R.drawable.ic_correct_grn);

                } else {
                    validEmail = false;
                    confirmEmailCheckMark.setImageResource(R.drawable.ic_incorrect_red);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        validator.setValidationListener(this);
        // Burst mode checks every rule and reports all failures in one onValidationFailed call,
        // rather than stopping at the first failure.
        validator.setValidationMode(Validator.Mode.BURST);

        // The same asset is loaded again for the floating hints of the six input layouts, in both
        // the expanded and collapsed states.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "MaisonNeue-Bold.otf");

        gifteeFullNameLayout.setExpandedTypeface(typeface);
        gifteeFullNameLayout.setCollapsedTypeface(typeface);

        fromFullNameLayout.setExpandedTypeface(typeface);
        fromFullNameLayout.setCollapsedTypeface(typeface);

        emailLayout.setExpandedTypeface(typeface);
        emailLayout.setCollapsedTypeface(typeface);

        confirmEmailLayout.setExpandedTypeface(typeface);
        confirmEmailLayout.setCollapsedTypeface(typeface);

        messageLayout.setExpandedTypeface(typeface);
        messageLayout.setCollapsedTypeface(typeface);

        dateLayout.setExpandedTypeface(typeface);
        dateLayout.setCollapsedTypeface(typeface);

        gifteeFullNameLayout.setCollapsedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_collapsed_hint_size));
        gifteeFullNameLayout.setExpandedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_expanded_hint_size));

        fromFullNameLayout.setCollapsedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_collapsed_hint_size));
        fromFullNameLayout.setExpandedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_expanded_hint_size));

        emailLayout.setCollapsedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_collapsed_hint_size));
        emailLayout.setExpandedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_expanded_hint_size));

        confirmEmailLayout.setCollapsedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_collapsed_hint_size));
        confirmEmailLayout.setExpandedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_expanded_hint_size));

        messageLayout.setCollapsedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_collapsed_hint_size));
        messageLayout.setExpandedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_expanded_hint_size));

        dateLayout.setCollapsedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_collapsed_hint_size));
        dateLayout.setExpandedTextSize(getResources().getDimensionPixelSize(R.dimen.gift_screen_expanded_hint_size));

        // The pattern gives the full month name, a two-digit day and a four-digit year. This text
        // is display only and does not set selectedDate.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");

        date.setText(dateFormat.format(new Date()));

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The dialog is kept and reused across clicks, so it is dismissed when the activity
        // pauses.
        if(datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cancels background tasks registered under this id and interrupts any that are running.
        // The same id must be used wherever such a task is declared.
        BackgroundExecutor.cancelAll("purchase_gift_credit", true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            // Finishing here sets no result, so the caller gets Android's default cancelled
            // result.
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Click(R.id.confirm)
    public void onConfirmClick() {
        // The cheap match check comes first. The validator, and so the review screen, is reached
        // only when both email fields hold the same non-empty text.
        if(!validEmail) {
            showError(emailsDoesntMatch);
        } else {
            validator.validate();
        }

    }

    @Click(R.id.date)
    public void onDateClick() {
        // Built once, on the first click. The allowed range runs from the current moment to one
        // year later, because the same calendar is advanced by a year after the minimum is set.
        if(datePickerDialog == null) {

            Calendar calendar = Calendar.getInstance();
            int curYear = calendar.get(Calendar.YEAR);
            int curMonth = calendar.get(Calendar.MONTH);
            int curDay = calendar.get(Calendar.DAY_OF_MONTH);

            datePickerDialog = new DatePickerDialog(this, R.style.CustomDatePicker, this, curYear, curMonth, curDay);

            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

            calendar.add(Calendar.YEAR, 1);
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        }

        datePickerDialog.show();

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy");
        // The calendar keeps the current time of day, so only year, month and day are replaced.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        selectedDate = calendar.getTime();

        date.setText(format.format(selectedDate));

        // The check happens after the text is set, so the field always shows the picked day.
        // Because the calendar's time was taken moments before the new Date() it is compared with,
        // picking today makes selectedDate null, while picking tomorrow keeps it.
        if (!selectedDate.after(new Date())) {
            selectedDate = null;
        }
    }

    @Override
    public void onValidationSucceeded() {

        // All four values are read raw, without trimming.
        String gifteeEmail = email.getText().toString();
        String from = fromFullName.getText().toString();
        String messageStr = message.getText().toString();
        String gifteeName = gifteeFullName.getText().toString();

        // The request code 9876 must match the one in @OnActivityResult for onResult to receive
        // the review screen's answer.
        BuyGiftCreditReviewMessageActivity_.intent(BuyGiftCreditInformationActivity.this).gifteeEmail(gifteeEmail).gifteeName(gifteeName).from(from).messageStr(messageStr).sendDate(selectedDate).planPricingId(planPricingId).paymentMethod(paymentMethod).selectedGiftLabel(selectedGiftLabel).selectedGiftCount(selectedGiftCount).startForResult(9876);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        String errorStr = "";
        for (ValidationError error : errors) {
            // Each error is joined with its field's messages and ends with a newline. For example,
            // two failing fields give two lines, with a trailing newline after the last.
            errorStr += error.getCollatedErrorMessage(this).concat("\n");
        }

        showError(errorStr);
    }

    void showProgress() {
        // Each call creates a new dialog and replaces the reference. showError and onStop dismiss
        // only the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(purchasingGiftCredit);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void showError(String string) {
        if(progressDialog != null) {
            // Clears any progress dialog first, so an error shown during work does not sit behind
            // a blocking dialog that cannot be cancelled.
            progressDialog.dismiss();

        }

        Snackbar result = Snackbar.make(findViewById(android.R.id.content), string, Snackbar.LENGTH_LONG);
        TextView textView = result.getView().findViewById(R.id.snackbar_text);
        // Allows up to ten lines so that several collected validation errors stay readable in one
        // snackbar.
        textView.setMaxLines(10);
        result.show();
    }

    @OnActivityResult(9876)
    public void onResult(int resultCode) {
        // Any other result code, such as the user backing out of review, leaves this form open
        // with its entries intact.
        if(resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
