/*
 * Asks a user to confirm buying one audiobook outright, then sends them to the next step depending
 * on whether they are signed in and have a saved payment method. afterViewsInjection reads the
 * current user and fills the price line in one of three shapes: plain price with a members' price,
 * struck-through price followed by a promo price, or a free label. The confirm and join-now
 * handlers then branch on that same user, either starting a retail purchase through the parent's
 * purchaseAudiobook or dismissing and opening sign-up, payment-details or plans screens with the
 * book's details passed along.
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
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.User;
import com.solritra.util.CustomTypefaceSpan;
import com.solritra.util.Utils;
import com.solritra.view.activity.ALCPaymentInfoActivity_;
import com.solritra.view.activity.PlansActivity_;
import com.solritra.view.activity.SignUpActivity_;

import java.text.DecimalFormat;

public class PurchaseAudiobookNoSubscriberDialog extends PurchaseDialog
{

    ImageView cover;
    Button cancel;
    Button confirm;
    TextView buyFor;
    TextView joinNow;
    TextView memberPriceTxt;
    View memberPriceContainer;
    TextView memberSave;

    /**
     * Members' price shown under the regular price; it must be non-null whenever price is positive
     * and no promo applies, because it is formatted in that case.
     */
    Float memberPrice;
    Float memberPromoPrice;
    /**
     * Read only in the promo branch, where together with a signed-out user it decides whether the
     * limited-offer prompt shows.
     */
    boolean bookIsOnSale;

    String buyForStr;
    String memberPriceStr;
    String freeStr;

    Integer audiobookId;
    String coverUrl;

    /**
     * Set from libraryDAO in afterViewsInjection; null means nobody is signed in, and every click
     * handler branches on it.
     */
    private User user;

    LibraryDAO libraryDAO;

    void onClickCancel()
    {
        dismiss();
    }

    void onClickConfirm()
    {
        // Three outcomes. Signed in with no saved payment method and a non-zero price goes to
        // payment details. Any other signed-in case buys directly. Signed out goes to sign-up. For
        // example, price 0 with no saved method skips the payment screen and purchases.
        if(user != null) {
            if (!user.isPaymentMethodSaved() && price != 0) {
                dismiss();
                ALCPaymentInfoActivity_.intent(this).price(price).promoPrice(promoPrice).currency(currency)
                        .audiobookTitle(audiobookTitle).coverUrl(coverUrl).audiobookId(audiobookId).start();
            } else {
                purchaseAudiobook(audiobookId, PurchaseType.RETAIL);
            }
        }else{
            dismiss();
            // freeBook is true only when price is exactly 0; aLaCarte true here and false in
            // onClickJoinNow is what tells the two sign-up entries from this dialog apart.
            SignUpActivity_
                    .intent(this)
                    .price(price)
                    .promoPrice(promoPrice)
                    .currency(currency)
                    .audiobookTitle(audiobookTitle)
                    .coverUrl(coverUrl)
                    .audiobookId(audiobookId)
                    .aLaCarte(true)
                    .freeBook(price == 0)
                    .showMainActivity(false)
                    .internalSign(true)
                    .start();
        }
    }

    void onClickJoinNow()
    {
        dismiss();
        // Signed-in users go to plans; signed-out users go to sign-up with the book details but
        // without the promo price.
        if(user != null)
            PlansActivity_.intent(getActivity()).fromJoinNow(true).start();
        else
            SignUpActivity_
                    .intent(this)
                    .fromJoinNow(true)
                    .price(price)
                    .currency(currency)
                    .audiobookTitle(audiobookTitle)
                    .coverUrl(coverUrl)
                    .audiobookId(audiobookId)
                    .aLaCarte(false)
                    .internalSign(true)
                    .start();
    }

    void onClickMemberSave()
    {
        // The member-savings prompt behaves exactly like join-now.
        onClickJoinNow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The no-title feature has to be requested before the content view is set, which is why it
        // comes before super.onCreateView; touches outside the dialog do not close it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void afterViewsInjection()
    {
        // The user is read once per view creation, and the click handlers act on this snapshot.
        user = libraryDAO.getUser();
        // Always two decimals with grouping: 1234.5 formats as 1,234.50 and 0.5 as 0.50.
        final DecimalFormat decimalFormat = new DecimalFormat("#,###,###,##0.00");

        // price is unboxed here, so it must be non-null; zero or negative prices take the free
        // branch.
        if(price > 0) {
            // currency.toString() must be a code java.util.Currency accepts, otherwise getInstance
            // throws; the symbol returned depends on the default locale.
            final String symbol = java.util.Currency.getInstance(currency.toString()).getSymbol();

            // A null, zero or negative promo price counts as no promotion.
            if (promoPrice == null ||  promoPrice <= 0) {

                memberSave.setVisibility(View.GONE);
                memberPriceContainer.setVisibility(View.VISIBLE);

                // With price 1234.5 the text is buyForStr, the symbol, 1,234.50 and a question
                // mark, joined with no separator added between them.
                buyFor.setText(String.format("%s%s%s?", buyForStr, symbol, decimalFormat.format(price)));

                memberPriceTxt.setText(String.format("%s%s%s", memberPriceStr, symbol, decimalFormat.format(memberPrice)));
            } else {
                // Show the regular price struck through, followed by the promo price
                final Typeface lightFont = Typeface.createFromAsset(getContext().getAssets(), "MaisonNeue-Light.otf");
                final SpannableStringBuilder builder = new SpannableStringBuilder();
                // All three spans cover the whole amount string, and the colour comes from
                // buyFor's default text colour so the crossed-out amount matches the rest of the
                // line.
                final SpannableString originalPrice = new SpannableString(String.format("%s%s", symbol, decimalFormat.format(price)));
                final int color = buyFor.getTextColors().getDefaultColor();
                originalPrice.setSpan(new ForegroundColorSpan(color), 0, originalPrice.length(), 0);
                originalPrice.setSpan(new StrikethroughSpan(), 0, originalPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalPrice.setSpan(new CustomTypefaceSpan("", lightFont), 0, originalPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(buyForStr);
                builder.append(originalPrice);

                builder.append(String.format(" %s%s", symbol, decimalFormat.format(promoPrice)));
                builder.append("?");

                buyFor.setText(builder);

                // The limited-offer prompt appears only for a signed-out user on a sale book; the
                // members' price row is hidden whenever a promo applies.
                if(user == null && bookIsOnSale) {
                    memberSave.setVisibility(View.VISIBLE);
                    memberSave.setText(R.string.join_now_limited_offers);
                }else{
                    memberSave.setVisibility(View.GONE);
                }
                memberPriceContainer.setVisibility(View.GONE);
            }
        }else{
            buyFor.setText(freeStr);
            memberPriceContainer.setVisibility(View.GONE);
            memberSave.setVisibility(View.GONE);
        }

        // Glide is given the application context rather than the activity. coverUrl must be
        // non-null, and the & separator means height=480 is joined onto an existing query string.
        // The same drawable is shown while loading and on error.
        Glide.with(getActivity().getApplicationContext())
                .load(coverUrl.concat("&height=").concat(String.valueOf(480)))
                .error(R.drawable.cfd8dc)
                .placeholder(R.drawable.cfd8dc)
                .into(cover);

        // Fonts are applied from asset files only after all texts are set.
        Utils.setFont(buyFor, "MaisonNeue-Medium.otf");
        Utils.setFont(memberPriceTxt, "MaisonNeue-Bold.otf");
        Utils.setFont(memberSave, "MaisonNeue-Bold.otf");
        Utils.setFont(joinNow, "Georgia-Italic.ttf");
        Utils.setFont(cancel, "MaisonNeue-Bold.otf");
        Utils.setFont(confirm, "MaisonNeue-Bold.otf");
    }

}
