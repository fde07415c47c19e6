/*
 * Shows the tutorial screen with sign-up, sign-in and browse buttons and sets their fonts once
 * views are bound. When a non-empty gift token arrived as an extra, it opens the gift-redeem
 * screen for a result under request code 5432. Each button closes this screen before starting its
 * target, and sign-in and sign-up receive the gift token. onOptionSelected turns an OK result from
 * the redeem screen into one of those two paths.
 */
package com.solritra.view.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritra.R;
import com.solritra.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tutorial)
public class TutorialActivity extends BaseActivity {

    @Extra
    String giftToken;

    @ViewById(R.id.content)
    RelativeLayout content;

    @ViewById(R.id.sign_up)
    Button signUp;

    @ViewById(R.id.sign_in)
    Button signIn;

    @ViewById(R.id.browse)
    Button browse;

    @ViewById(R.id.text1)
    public
    TextView text1;

    @ViewById(R.id.text2)
    public
    TextView text2;


    @AfterViews
    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        Utils.setFont(signUp, "MaisonNeue-Bold.otf");

        Utils.setFont(signIn, "MaisonNeue-Demi.otf");
        Utils.setFont(browse, "MaisonNeue-Demi.otf");



        Utils.setFont(text1, "MaisonNeue-Bold.otf");
        Utils.setFont(text2, "Georgia-Italic.ttf");


        // A null or empty token skips the redeem screen. Its result comes back through
        // onActivityResult with request code 5432, which hands it to onOptionSelected.
        if (giftToken != null && !giftToken.isEmpty())
            GiftCreditRedeemActivity_.intent(this)
                .giftToken(giftToken)
                .showSignInSignUp(true)
                .startForResult(5432);


    }


    @Click(R.id.sign_in)
    void onClickSignIn() {
        // finish only marks this activity for closing, so the start call below still runs; the
        // user cannot return to the tutorial with Back.
        finish();
        SignInActivity_.intent(this).giftToken(giftToken).start();
    }


    @Click(R.id.sign_up)
    void onClickSignUp() {
        finish();
        SignUpActivity_.intent(this).giftToken(giftToken).start();


    }

    @Click(R.id.browse)
    void onClickBrowse() {
        finish();
        // Browse passes no gift token and instead asks the main screen to show its discover view.
        MainActivity_.intent(this).showDiscover(true).start();
    }

    /**
     * Any result code other than RESULT_OK does nothing. With OK, the boolean extra selectedSignIn
     * picks sign-in when true and sign-up when it is false or absent.
     */
    public void onOptionSelected(int resultCode, Intent data) {
        if(resultCode == RESULT_OK)
        if (data.getBooleanExtra("selectedSignIn",false))
            onClickSignIn();
        else
            onClickSignUp();
    }

}
