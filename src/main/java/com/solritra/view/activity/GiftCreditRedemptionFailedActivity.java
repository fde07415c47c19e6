/*
 * Full-screen message screen with a title, a message and an OK button: after its views are bound
 * it sets full-screen flags and custom fonts, and OK finishes the activity.
 */
package com.solritra.view.activity;

import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solritra.util.Utils;

public class GiftCreditRedemptionFailedActivity extends BaseActivity {

    TextView titleLabel, message;
    Button ok;

    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Utils.setFont(titleLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(message, "MaisonNeue-Medium.otf");
        Utils.setFont(ok, "MaisonNeue-Bold.otf");
    }

    public void onOkClick() {
        finish();
    }
}
