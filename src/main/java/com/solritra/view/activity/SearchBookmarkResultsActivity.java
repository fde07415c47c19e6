/*
 * Shows the audiobooks that have bookmarks matching a search text, in a list under a toolbar
 * titled with that text. Once the toolbar, list and search text are set, afterViewsInjection sets
 * up the action bar and a BookmarksAdapter backed by libraryDAO. loadData then queries libraryDAO,
 * honouring the offline-mode preference, and updateUi hands the result to the adapter and redraws
 * the list.
 */
package com.solritra.view.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.view.adapter.BookmarksAdapter;

import java.util.List;

public class SearchBookmarkResultsActivity extends BaseActivityWithMiniPlayer {

    Toolbar toolbar;
    RecyclerView list;
    String textToSearch;

    private BookmarksAdapter adapter;

    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(textToSearch);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adapter = new BookmarksAdapter(this, layout);
        adapter.setLibraryDAO(libraryDAO);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // Runs last because updateUi writes into the adapter created above.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void loadData() {
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.solriTra.PREFERENCES",
                Context.MODE_PRIVATE);
        // An unset preference reads as false, so downloaded-only filtering is off by default.
        boolean showOnlyDownloaded = sharedPreferences.getBoolean("com.solriTra.OFFLINE_MODE", false);
        List<LibraryAudiobook> libraryAudiobooks = libraryDAO.getAudiobooksWithBookmarks(textToSearch, 0, Integer.MAX_VALUE, showOnlyDownloaded);
        updateUi(libraryAudiobooks);
    }

    void updateUi(List<LibraryAudiobook> libraryAudiobooks) {
        adapter.setLibraryAudiobookList(libraryAudiobooks);
        adapter.notifyDataSetChanged();
    }
}
