/*
 * Screen showing explore results as a two-column grid of book cards under a toolbar with an up
 * button. It adds to the parent's afterViewsInjection setup.
 */
package com.solritra.view.activity;

import android.os.Build;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.view.adapter.BookCardAdapter;

import java.util.ArrayList;

public class DiscoverExploreResultsActivity extends BaseActivityWithMiniPlayer
{
    /**
     * View fields that must be bound before afterViewsInjection runs.
     */
    ImageView exploreCover;
    RecyclerView list;
    Toolbar toolbar;

    private BookCardAdapter adapter;

    @Override
    void afterViewsInjection()
    {
        super.afterViewsInjection();

        // setTransitionName exists only from Lollipop on, so older devices skip the shared cover
        // transition.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            exploreCover.setTransitionName(getString(R.string.cover_transition_name));
        }

        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter starts with an empty list and uses the parent's layout field.
        adapter = new BookCardAdapter(this, layout, new ArrayList<>(), true);

        list.setLayoutManager(new GridLayoutManager(this, 2));
        list.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Up navigation finishes this activity rather than starting a parent screen.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
