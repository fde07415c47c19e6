/*
 * Shows a toolbar with an up arrow over a grid of 20 series cards. A tap on a card opens the book
 * detail screen, with the card's cover as a shared-element transition where the platform supports
 * it. The card's more icon, or a long press on the card, opens a bottom-sheet menu.
 * afterViewsInjection must run only after grid, toolbar and the inherited sheet layout are bound,
 * because it uses all three.
 */
package com.solritra.view.activity;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.widget.NestedScrollView;
import androidx.gridlayout.widget.GridLayout;

import com.solritra.R;
import com.flipboard.bottomsheet.commons.MenuSheetView;

/**
 * Holds the series screen's own UI behaviour on top of the mini-player base activity; view fields
 * here are package-private so the binding subclass can assign them.
 */
public class SeriesActivity extends BaseActivityWithMiniPlayer {

    /**
     * Starts empty and receives the 20 inflated cards; its children are read back by index.
     */
    GridLayout grid;

    Toolbar toolbar;

    NestedScrollView scrollView;

    @Override
    void afterViewsInjection() {
        // The base activity's setup runs before this screen's toolbar and grid work.
        super.afterViewsInjection();
        setSupportActionBar(toolbar);
        // The empty title leaves the toolbar blank, so only the up arrow and menu show.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Fill the grid with a fixed number of series items
        for (int i = 0; i < 20; i++) {
            // Inflating with the grid as root attaches the new card and returns the grid, not the
            // card, so the card is fetched by index on the next line.
            LayoutInflater.from(this).inflate(R.layout.list_item_serie_film, grid);

            // Index i matches the card just added only because the grid holds no children before
            // the loop; on pass 0 the only child is index 0, on pass 1 the second, and so on.
            CardView card = (CardView) grid.getChildAt(i);
            // Final so the click listener below can capture this card's own cover.
            final View cover = card.findViewById(R.id.cover);
            ImageView more = (ImageView) card.findViewById(R.id.more);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SeriesActivity.this, BookDetailActivity_.class);
                    // Scene transitions need Lollipop or later; older devices start the same
                    // intent without the animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The transition name comes from a string resource and is set only at
                        // click time, just before the pair is built from it.
                        cover.setTransitionName(getString(R.string.cover_transition_name));
                        View view1 = cover;
                        Pair<View, String> pair = Pair.create(view1, view1.getTransitionName());
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(SeriesActivity.this,
                                pair);
                        startActivity(intent, compat.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }
            });

            // One listener is shared by the more icon and the long press, so both open the same
            // sheet.
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MenuSheetView menuSheet =
                            new MenuSheetView(SeriesActivity.this,
                                    MenuSheetView.MenuType.LIST,
                                    null,
                                    new MenuSheetView.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            // Every menu item is handled the same way: the sheet
                                            // is closed if it is showing and the click is reported
                                            // as consumed.
                                            item.getItemId();
                                            // layout is the inherited bottom-sheet container,
                                            // bound before this method runs.
                                            if (layout.isSheetShowing()) {
                                                layout.dismissSheet();
                                            }
                                            return true;
                                        }
                                    });
                    menuSheet.inflateMenu(R.menu.long_press_store);
                    layout.showWithSheetView(menuSheet);
                }
            };

            more.setOnClickListener(listener);

            card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true marks the long press as consumed, so it doesn't go on to fire
                    // the card's click, which would open the detail screen as well.
                    listener.onClick(view);
                    return true;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow is handled here; every other item goes to the superclass.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The up arrow just closes this screen, returning to whatever is below it on the
                // back stack.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
