/*
 * Asks for confirmation before buying one audiobook at retail price, with no sign-in or
 * payment-method checks, and shows its price line and cover. afterViewsInjection fills the text
 * with the plain price, a struck-through price followed by the promo price, or a free label.
 * Confirm starts a retail purchase through the parent's purchaseAudiobook, while cancel dismisses.
 */
package com.solritra.view.dialog;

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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.controller.enumeration.PurchaseType;
import com.solritra.util.CustomTypefaceSpan;
import com.solritra.util.Utils;

import java.text.DecimalFormat;

public class PurchaseAudiobookSubscriberNoCreditDialog extends PurchaseDialog
{

    ImageView cover;
    Button cancel;
    Button confirm;
    TextView buyFor;

    String buyForStr;
    String freeStr;

    Integer audiobookId;
    String coverUrl;

    void onClickCancel()
    {
        dismiss();
    }

    void onClickConfirm()
    {
        // Starts a retail purchase without dismissing first and without checking sign-in or a
        // saved payment method.
        purchaseAudiobook(audiobookId, PurchaseType.RETAIL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Requested before the content view exists, as a window feature must be; outside taps do
        // not close the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void afterViewsInjection()
    {
        // Two decimals with grouping, so 49.9 becomes 49.90.
        final DecimalFormat decimalFormat = new DecimalFormat("#,###,###,##0.00");
        // price is unboxed, so it must be set; zero or negative values show the free label.
        if(price > 0) {
            // Throws unless currency.toString() is a code java.util.Currency recognises.
            final String symbol = java.util.Currency.getInstance(currency.toString()).getSymbol();

            // A null or non-positive promo price falls back to the plain price, e.g. price 12
            // gives buyForStr, the symbol, 12.00 and a question mark.
            if (promoPrice == null ||  promoPrice <= 0) {
                buyFor.setText(String.format("%s%s%s?", buyForStr, symbol, decimalFormat.format(price)));
            } else {
                // Show the regular price struck through, followed by the promo price
                final Typeface lightFont = Typeface.createFromAsset(getContext().getAssets(), "MaisonNeue-Light.otf");
                final SpannableStringBuilder builder = new SpannableStringBuilder();
                final SpannableString originalPrice = new SpannableString(String.format("%s%s", symbol, decimalFormat.format(price)));
                // The crossed-out amount keeps the field's default text colour.
                final int color = buyFor.getTextColors().getDefaultColor();
                originalPrice.setSpan(new ForegroundColorSpan(color), 0, originalPrice.length(), 0);
                originalPrice.setSpan(new StrikethroughSpan(), 0, originalPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalPrice.setSpan(new CustomTypefaceSpan("", lightFont), 0, originalPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(buyForStr);
                builder.append(originalPrice);

                builder.append(String.format(" %s%s", symbol, decimalFormat.format(promoPrice)));
                builder.append("?");

                buyFor.setText(builder);
            }
        }else{
            buyFor.setText(freeStr);
        }

        // coverUrl must be non-null; height=480 is appended after an & separator, and the same
        // drawable is shown while loading and on failure.
        Glide.with(getActivity().getApplicationContext())
                .load(coverUrl.concat("&height=").concat(String.valueOf(480)))
                .error(R.drawable.cfd8dc)
                .placeholder(R.drawable.cfd8dc)
                .into(cover);

        Utils.setFont(buyFor, "MaisonNeue-Medium.otf");
        Utils.setFont(cancel, "MaisonNeue-Bold.otf");
        Utils.setFont(confirm, "MaisonNeue-Bold.otf");
    }

}
