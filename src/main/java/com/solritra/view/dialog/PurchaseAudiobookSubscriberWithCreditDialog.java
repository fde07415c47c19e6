/*
 * Shows the dialog for a subscriber paying with a credit. When the subscriber has both regular and
 * gift credits, it first turns the cancel and confirm buttons into a choice between a gift credit
 * and a regular credit. Once a credit kind is chosen, or when only one kind is available, the same
 * buttons go back to Cancel and Confirm. Confirm then starts purchaseAudiobook with CREDIT_GIFT or
 * CREDIT. setUpLabels redraws the label and both buttons every time the mode changes.
 */
package com.solritra.view.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.util.Utils;

public class PurchaseAudiobookSubscriberWithCreditDialog extends PurchaseDialog {

    Integer audiobookId;

    ImageView cover;

    String coverUrl;

    Button cancel;

    Button confirm;

    TextView buyFor;

    boolean trial;

    boolean isGiftCredit;

    int regularCredits;

    int giftCredits;

    String buyWithCredit;

    String freeWithTrialCredit;

    String buyWithGiftCredit;

    String buyWith;

    boolean showCreditOptions;

    void onClickCancel() {
        // Choosing a gift credit also clears trial, so the label cannot show the trial wording
        // afterwards.
        if (showCreditOptions) { // Click on "One gift credit"
            trial = false;
            isGiftCredit = true;
            showCreditOptions = false;
            setUpLabels();
        } else { // True "Cancel" click
            dismiss();
        }
    }

    void onClickConfirm() {
        if (showCreditOptions) { // Click on "One credit"
            // Choosing a regular credit leaves trial as it is, so the label may still show the
            // trial wording.
            showCreditOptions = false;
            isGiftCredit = false;
            setUpLabels();
        } else { // Click on "Confirm" (with whatever kind of credit)
            purchaseAudiobook(audiobookId, isGiftCredit ? PurchaseType.CREDIT_GIFT : PurchaseType.CREDIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title and stops the dialog from closing on an outside touch, before the view
        // is created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void afterViewsInjection() {

        // Appends "&height=480" to the URL, which assumes coverUrl already has a query string. The
        // same drawable is shown while loading and on error.
        Glide.with(getActivity().getApplicationContext()).load(coverUrl.concat("&height=").concat(String.valueOf(480))).error(R.drawable.cfd8dc).placeholder(R.drawable.cfd8dc).into(cover);
        Utils.setFont(buyFor, "MaisonNeue-Medium.otf");
        Utils.setFont(cancel, "MaisonNeue-Bold.otf");
        Utils.setFont(confirm, "MaisonNeue-Bold.otf");

        // Choice mode is used only when both counts are positive, for example regular 3 and gift
        // 2.
        showCreditOptions = regularCredits > 0 && giftCredits > 0;
        if (!isGiftCredit) {
            // A true value from the arguments is kept. Otherwise a gift credit is assumed only
            // when there are no regular credits, for example regular 0 and gift 2.
            isGiftCredit = regularCredits == 0 && giftCredits > 0;
        }

        setUpLabels();
    }

    private void setUpLabels() {
        if (showCreditOptions) {
            buyFor.setText(buyWith);
            cancel.setTextColor(Color.WHITE);
            cancel.setBackgroundResource(R.drawable.purchase_dialog_orange_button);
            cancel.setText(R.string.one_gift_credit);
            confirm.setText(R.string.one_credit);
        } else {
            // Gift wording comes first, then trial, then regular, with "1" put into the chosen
            // template.
            buyFor.setText(String.format(isGiftCredit ? buyWithGiftCredit : trial ? freeWithTrialCredit : buyWithCredit, "1"));
            // The cancel button is styled blue again because choice mode may have turned it
            // orange.
            cancel.setTextColor(ContextCompat.getColor(getContext(), R.color.sea_blue));
            cancel.setBackgroundResource(R.drawable.purchase_dialog_blue_button);
            cancel.setText(R.string.cancel);
            confirm.setText(R.string.confirm);
        }
    }

}
