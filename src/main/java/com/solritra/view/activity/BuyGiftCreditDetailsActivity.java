/*
 * Screen that shows gift details under a toolbar; both the Up arrow and the OK button close it.
 * When onResult receives RESULT_OK it passes RESULT_OK back and finishes.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solritra.R;
import com.solritra.util.Utils;

public class BuyGiftCreditDetailsActivity extends BaseActivity {

    Toolbar toolbar;

    TextView giftDetailsLabel;

    TextView details;

    Button ok;

    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        // The toolbar must already be bound here, because it becomes the action bar whose title
        // and Up arrow are set next.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_buy_gift_credit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Utils.setFont(giftDetailsLabel,"Georgia-Italic.ttf");
        Utils.setFont(details, "MaisonNeue-Book.otf");
        Utils.setFont(ok, "MaisonNeue-Bold.otf");
    }

    public void onOkClick() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    /**
     * Any other result code leaves the screen open with its own result unchanged.
     */
    public void onResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
