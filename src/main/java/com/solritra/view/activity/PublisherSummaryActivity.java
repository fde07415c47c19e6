/*
 * Screen that shows an audiobook's publisher summary. After view injection it installs the toolbar
 * as the action bar, titled with the audiobook title and showing an up arrow, applies custom fonts
 * and renders the summary as HTML. Choosing the home action finishes the screen.
 */
package com.solritra.view.activity;

import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.solritra.util.Utils;

public class PublisherSummaryActivity extends BaseActivityWithMiniPlayer {

    Toolbar toolbar;

    TextView text;

    TextView publisherSummaryLabel;

    String publisherSummary;

    String audiobookTitle;

    NestedScrollView scrollView;

    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();
        setSupportActionBar(toolbar);
        Utils.setFont(publisherSummaryLabel, "MaisonNeue-Bold.otf");
        Utils.setFont(text, "Georgia.ttf");
        getSupportActionBar().setTitle(audiobookTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A null summary leaves the text view unchanged. Otherwise Html.fromHtml turns the markup
        // into styled text.
        if(publisherSummary != null)
            text.setText(Html.fromHtml(this.publisherSummary));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes this activity, returning to whatever screen lies beneath
        // it.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
