/*
 * Shows a purchase dialog for one audiobook. It renders the price, struck through beside a promo
 * price when one is set, or a free label when the price is not positive; it also loads the cover
 * and offers paying with money or with a credit. Button taps drive a small state machine. With
 * both regular and gift credits, the credit link turns the two buttons into a choice between them;
 * the choice sets purchaseType and restores the normal buttons, and confirm then passes
 * audiobookId and purchaseType to the inherited purchaseAudiobook. afterViewsInjection and
 * setUpLabels both write to the views, so they only work once the views are bound.
 */
package com.solritra.view.dialog;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.util.CustomTypefaceSpan;
import com.solritra.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import java.text.DecimalFormat;
import java.util.Currency;

/**
 * Dialog for purchasing audiobook with money or, when available, with credits.
 */
@EFragment(R.layout.dialog_purchase_audiobook_subscriber_with_money)
public class PurchaseAudiobookSubscriberWithMoneyDialog extends PurchaseDialog
{

    //----------------------------------------------------------------------------------------//
    //                      LIFECYCLE                                                         //
    //----------------------------------------------------------------------------------------//

    @ViewById (R.id.main_view)
    LinearLayout mainView;

    @ViewById (R.id.cover)
    ImageView cover;

    @ViewById (R.id.cancel)
    Button cancel;

    @ViewById (R.id.confirm)
    Button confirm;

    @ViewById (R.id.buy_with_credit)
    TextView buyWithCredit;

    @ViewById (R.id.buy_with_credit_container)
    LinearLayout buyWithCreditContainer;

    @ViewById (R.id.buy_for)
    TextView buyFor;

    /**
     * Identifier sent with every purchase request; it is boxed, so it stays null if the argument
     * was never supplied.
     */
    @FragmentArg
    Integer audiobookId;

    @FragmentArg
    String coverUrl;

    /**
     * Count of regular credits; together with giftCreditsLeft it decides whether the credit link
     * is shown and which branch onClickUseCredit takes.
     */
    @FragmentArg
    int availableCredits;

    @FragmentArg
    int giftCreditsLeft;

    /**
     * Selects the trial wording in setUpLabels; it is cleared when the gift credit is picked, so
     * the trial text never accompanies a gift purchase.
     */
    @FragmentArg
    boolean isTrial;

    @StringRes (R.string.buy_for)
    String buyForStr;
    @StringRes (R.string.free)
    String freeStr;
    @StringRes (R.string.buy_with_credit)
    String buyWithCreditStr;

    @StringRes (R.string.free_with_trial_credit)
    String freeWithTrialCredit;
    @StringRes (R.string.buy_with_gift_credit)
    String buyWithGiftCredit;
    @StringRes (R.string.buy_with)
    String buyWith;

    // true while the choice between regular and gift credit is shown
    boolean isDispayingCreditOptions;

    /**
     * Type used by a plain confirm. It starts as RETAIL, so confirm pays with money unless the
     * credit choice has set CREDIT or CREDIT_GIFT.
     */
    PurchaseType purchaseType = PurchaseType.RETAIL;

    /**
     * While the credit choice is showing, the cancel button is the gift-credit option: it records
     * CREDIT_GIFT, drops the trial flag and restores the normal labels, so the next confirm buys
     * with a gift credit. Otherwise it closes the dialog.
     */
    @Click (R.id.cancel)
    void onClickCancel()
    {
        if (isDispayingCreditOptions)
        {
            isDispayingCreditOptions = false;
            purchaseType = PurchaseType.CREDIT_GIFT;
            isTrial = false;
            setUpLabels();
        }
        else
        {
            dismiss();
        }
    }

    /**
     * While the choice is showing, confirm is the regular-credit option and only records CREDIT;
     * the purchase itself starts on the following confirm, using whatever purchaseType holds.
     */
    @Click (R.id.confirm)
    void onClickConfirm()
    {
        if (isDispayingCreditOptions)
        {
            isDispayingCreditOptions = false;
            purchaseType = PurchaseType.CREDIT;
            setUpLabels();
        }
        else
        {

            purchaseAudiobook(audiobookId, purchaseType);
        }
    }

    /**
     * With at least one credit of each kind the user must choose, so the link's container is
     * hidden and the choice is shown. With only one kind the purchase starts at once with that
     * type, and with neither nothing happens.
     */
    @Click (R.id.buy_with_credit)
    void onClickUseCredit()
    {
        if (availableCredits >= 1 && giftCreditsLeft >= 1)
        {
            buyWithCreditContainer.setVisibility(View.GONE);
            try
            {
                // Keeps the window width and sets its height to mainView's current height; any
                // exception, for instance from a null dialog or window, is only printed.
                getDialog().getWindow()
                        .setLayout(getDialog().getWindow().getDecorView().getWidth(), mainView.getHeight());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            isDispayingCreditOptions = true;
            setUpLabels();
        }
        else if (availableCredits >= 1)
        {
            purchaseAudiobook(audiobookId, PurchaseType.CREDIT);
        }
        else if (giftCreditsLeft >= 1)
        {
            purchaseAudiobook(audiobookId, PurchaseType.CREDIT_GIFT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // dialog without title bar
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    //----------------------------------------------------------------------------------------//
    //                      INTERNAL
    //----------------------------------------------------------------------------------------//

    @AfterViews
    void afterViewsInjection()
    {
        // Two decimals with grouping: 1234.5 becomes 1,234.50 and 0.5 becomes 0.50. Grouping and
        // decimal characters follow the default locale.
        DecimalFormat formatter = new DecimalFormat("#,###,###,##0.00");
        // A price of zero or less shows the free label and hides the credit option. price is a
        // Float unboxed here, so it has to be supplied.
        if (price > 0)
        {
            // currency's toString must be an ISO 4217 code, otherwise Currency.getInstance throws
            // IllegalArgumentException; the symbol returned depends on the default locale.
            final String actualPriceSymbol = Currency.getInstance(currency.toString()).getSymbol();
            if (promoPrice != null && promoPrice > 0)
            {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                        "MaisonNeue-Light.otf");

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

                // The old price, such as $12.99 for 12.99, is built as its own span so it alone
                // can be recoloured, struck through and set in the light typeface.
                SpannableString actualPrice = new SpannableString(
                        String.format("%s%s", actualPriceSymbol,
                                formatter.format(price)));

                actualPrice.setSpan(new ForegroundColorSpan(buyFor.getTextColors().getDefaultColor()), 0,
                        actualPrice.length(), 0);
                actualPrice.setSpan(new StrikethroughSpan(), 0, actualPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                actualPrice.setSpan(new CustomTypefaceSpan("", typeface), 0, actualPrice.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Result reads buyForStr, the struck price, a space, the promo price and a
                // question mark, e.g. buyForStr + $12.99 + " $9.99?".
                spannableStringBuilder.append(buyForStr);
                spannableStringBuilder.append(actualPrice);
                spannableStringBuilder.append(String.format(" %s%s", actualPriceSymbol,
                        formatter.format(promoPrice)));

                spannableStringBuilder.append("?");
                buyFor.setText(spannableStringBuilder);
            }
            else
            {
                // Without a promo the text is buyForStr followed directly by the symbol and
                // formatted price.
                buyFor.setText(String.format("%s%s%s",buyForStr,
                        Currency.getInstance(currency.toString()).getSymbol(),
                        formatter.format(price)));
            }
            // The credit link appears when either count is non-zero; onClickUseCredit then decides
            // the path.
            if (availableCredits == 0 && giftCreditsLeft == 0)
            {
                buyWithCreditContainer.setVisibility(View.GONE);
            }
            else
            {
                buyWithCreditContainer.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            buyFor.setText(freeStr);
            buyWithCreditContainer.setVisibility(View.GONE);
        }

        // Appends &height=480 to the URL, so coverUrl must be non-null and already carry a query
        // string; the same drawable serves as placeholder and error image.
        Glide.with(getActivity().getApplicationContext())
                .load(coverUrl.concat("&height=").concat(String.valueOf(480)))
                .error(R.drawable.cfd8dc)
                .placeholder(R.drawable.cfd8dc)
                .into(cover);

        Utils.setFont(buyFor, "MaisonNeue-Medium.otf");
        Utils.setFont(buyWithCredit, "MaisonNeue-Bold.otf");
        Utils.setFont(cancel, "MaisonNeue-Bold.otf");
        Utils.setFont(confirm, "MaisonNeue-Bold.otf");
    }

    /**
     * Switches the buttons between the credit choice and the normal pair. The choice repaints
     * cancel as an orange gift-credit button and labels confirm as a trial or regular credit; the
     * normal layout restores the blue cancel and the confirm text.
     */
    private void setUpLabels()
    {
        if(isDispayingCreditOptions)
        {
            buyFor.setText(buyWith);

            cancel.setTextColor(Color.WHITE);
            cancel.setBackgroundResource(R.drawable.purchase_dialog_orange_button);
            cancel.setText(R.string.one_gift_credit);

            if(isTrial ) confirm.setText(R.string.free_trial_credit);
            else confirm.setText(R.string.one_credit);

        }
        else
        {
            // Trial text first, then gift text when a gift credit was picked, else regular credit;
            // each string takes the count "1" through its %s.
            buyFor.setText(String.format(isTrial? freeWithTrialCredit: purchaseType == PurchaseType.CREDIT_GIFT ? buyWithGiftCredit: buyWithCreditStr, "1"));

            cancel.setTextColor(ContextCompat.getColor(getContext(), R.color.sea_blue));
            cancel.setBackgroundResource(R.drawable.purchase_dialog_blue_button);
            cancel.setText(R.string.cancel);
            confirm.setText(R.string.confirm);
        }
    }
}
