/*
 * Full-screen confirmation screen. Once its views are bound, it applies fonts, shows today's date
 * as the acceptance date and a date five years ahead in the expiry text, and picks one of two
 * images by credit count. OK returns RESULT_OK to the caller and closes the screen.
 */
package com.solritra.view.activity;

import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritra.R;
import com.solritra.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GiftCreditRedemptionSuccessActivity extends BaseActivity {

    TextView receivedGiftLabel, details, yourGiftLabel, yourGift, dateAcceptedLabel, dateAccepted, expires;
    ImageView giftCreditsNumberImage;
    Button ok;

    String giftCreditsLabel;
    int giftCreditsNumber;

    /**
     * Used as the format string for the expiry text, with the formatted expiry date as its only
     * argument.
     */
    String giftExpires;

    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Utils.setFont(receivedGiftLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(details, "MaisonNeue-Medium.otf");
        Utils.setFont(yourGiftLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(dateAcceptedLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(yourGift, "Georgia-BoldItalic.ttf");
        Utils.setFont(dateAccepted, "Georgia-BoldItalic.ttf");
        Utils.setFont(expires, "MaisonNeue-BookItalic.otf");
        Utils.setFont(ok, "MaisonNeue-Bold.otf");

        // One pattern (full month name, two-digit day, four-digit year, default locale) formats
        // both the acceptance date and the expiry date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        String dateNowStr = simpleDateFormat.format(new Date());
        dateAccepted.setText(dateNowStr);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Expiry is five calendar years after the current device time.
        calendar.add(Calendar.YEAR, 5);
        Date expiryDate = calendar.getTime();
        String expiryDateStr = simpleDateFormat.format(expiryDate);
        expires.setText(String.format(giftExpires, expiryDateStr));

        yourGift.setText(giftCreditsLabel);

        //Change image
        if(giftCreditsNumber> 1){
            // Reached for any count above one, so 2 or 5 credits also show this image; counts of
            // 1, 0 or below fall to the else branch.
            giftCreditsNumberImage.setImageResource(R.drawable.img_three_credit);
        } else {
            giftCreditsNumberImage.setImageResource(R.drawable.img_one_credit);
        }
    }

    public void onOkClick() {
        // RESULT_OK is set before finish so that a caller that used startForResult sees success.
        setResult(RESULT_OK);
        finish();
    }
}
