/*
 * Fills a scrolling grid with four film cards and wires each one to open a detail screen or a
 * bottom menu sheet. Views are injected first, and the cards are built once those views are ready.
 * Tapping a card opens the detail screen with a shared cover transition where supported.
 * Long-pressing it, or tapping its more icon, shows one shared menu sheet. The toolbar's up arrow
 * closes the screen.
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

public class FeaturedFilmsActivity extends BaseActivityWithMiniPlayer {

	@ViewById(R.id.moviesGrid)
	GridLayout grid;

	@ViewById(R.id.nScroll)
	NestedScrollView scrollView;

	@ViewById(R.id.toolbar)
	Toolbar toolbar;

	@Override
	@AfterViews()
	void afterViewsInjection() {
		super.afterViewsInjection();

		// The toolbar must become the action bar before getSupportActionBar() can return it here.
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		for (int i = 0; i < 4; i++) {
			// Inflating with the grid as root appends the new card to the grid. So getChildAt(i)
			// returns the card just added, but only while the grid starts out empty.
			LayoutInflater.from(this).inflate(R.layout.list_item_serie_film, grid);
			CardView filmSerieCard = (CardView) grid.getChildAt(i);
			// Declared final so the click listener below can capture this card's own cover.
			final View cover = filmSerieCard.findViewById(R.id.cover);
			ImageView more = filmSerieCard.findViewById(R.id.more);
			filmSerieCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(FeaturedFilmsActivity.this, BookDetailActivity_.class);
					// Shared element transitions exist only from API 21, so older devices get a
					// plain start.
					if (Build.VERSION.SDK_INT >= 21) {
						cover.setTransitionName(FeaturedFilmsActivity.this.getString(R.string.cover_transition_name));
						Pair<View, String> pair = Pair.create(cover, cover.getTransitionName());
						// Pass the shared element transition data
						ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(FeaturedFilmsActivity.this, pair);
						FeaturedFilmsActivity.this.startActivity(intent, options.toBundle());
					} else {
						FeaturedFilmsActivity.this.startActivity(intent);
					}
				}
			});

			// One listener serves both the more icon and the long press, so both show the same
			// sheet.
			final View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MenuSheetView menuSheetView =
							new MenuSheetView(FeaturedFilmsActivity.this, MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									item.getItemId();
									// Dismisses only when a sheet is actually showing, using the
									// inherited layout field.
									if (layout.isSheetShowing()) {
										layout.dismissSheet();
									}
									return true;
								}
							});
					menuSheetView.inflateMenu(R.menu.long_press_store);
					layout.showWithSheetView(menuSheetView);
				}
			};
			more.setOnClickListener(listener);

			filmSerieCard.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.onClick(v);
					// Returning true consumes the long press, so the card's normal click does not
					// also fire.
					return true;
				}
			});
		}
	}

	@Click(R.id.moreOfAuthor)
	void onClickSeeCompleteList() {
		Intent i = new Intent(this, MoreByResultsActivity_.class);
		startActivity(i);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			// The up arrow finishes this activity and returns to whatever screen is below it.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
