/*
 * Shows the confirmation after a gift credit purchase: the label of the gift bought, today's date
 * and an expiry date five years later. afterViewsInjection fills these views. The selected label
 * and the expiry format string must already be assigned when it runs. Closing the screen by back,
 * the OK button or toolbar home calls finish.
 */
package com.solritra.view.activity;

import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solritra.R;
import com.solritra.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BuyGiftCreditSuccessActivity extends BaseActivity {
    /**
     * Text shown in the purchased view. It stays null if no value is supplied.
     */
    String selectedGiftLabel;

    Toolbar toolbar;
    TextView successLabel;
    TextView message;
    TextView purchasedLabel;
    TextView purchased;
    TextView dateLabel;
    TextView date;
    TextView expires;
    Button ok;

    /**
     * Format string with one %s, which receives the formatted expiry date.
     */
    String giftExpires;

    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_buy_gift_credit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Every view passed to setFont must be bound by now, or these calls get a null view.
        Utils.setFont(purchasedLabel,"MaisonNeue-Bold.otf");
        Utils.setFont(expires,"MaisonNeue-BookItalic.otf");
        Utils.setFont(successLabel,"MaisonNeue-Bold.otf");
        Utils.setFont(purchased,"Georgia-BoldItalic.ttf");
        Utils.setFont(message,"MaisonNeue-Medium.otf");
        Utils.setFont(dateLabel,"MaisonNeue-Bold.otf");
        Utils.setFont(date,"Georgia-BoldItalic.ttf");
        Utils.setFont(ok,"MaisonNeue-Bold.otf");

        purchased.setText(selectedGiftLabel);
        // The pattern gives the full month name, a two-digit day and a four-digit year in the
        // default locale.
        SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy");
        date.setText(format.format(new Date()));

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Expiry is the current time plus five calendar years, shown with the same format as the
        // purchase date.
        c.add(Calendar.YEAR, 5);
        expires.setText(String.format(giftExpires, format.format(c.getTime())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK in the same way as the OK button. Toolbar home calls finish
        // without setting a result.
        setResult(RESULT_OK);
        finish();
    }

    public void onOkClick() {
        setResult(RESULT_OK);
        finish();
    }
}
