/*
 * Shows the library audiobooks that have bookmarks, either as a list or as a two-column grid on
 * tablets in landscape, and swaps in a no-content panel when the query returns nothing. Every
 * reload reads the offline flag from shared preferences, queries LibraryDAO with the current sort
 * and filter, re-sorts in memory for AUTHOR and PROGRESS, and hands the result to updateUi. Row
 * menu actions mark a book finished or unfinished, delete its bookmarks, open detail screens or
 * drive the downloader. Server changes go through LibraryController when connected and are flagged
 * for later sync when not. Bus events refresh single rows or reload everything.
 */
package com.solritra.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.LibraryController;
import com.solritra.controller.enumeration.LibraryFilterType;
import com.solritra.controller.enumeration.LibrarySortType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.request.DeleteAllBookmarksRequest;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.otto.events.AudiobookPlayerBindedEvent;
import com.solritra.otto.events.BookmarksModifiedEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent;
import com.solritra.otto.events.LibraryAudiobookFinishedEvent;
import com.solritra.otto.events.LibraryAudiobookProgressUpdatedEvent;
import com.solritra.otto.events.OfflineModeEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.Utils;
import com.solritra.view.activity.BaseActivity;
import com.solritra.view.activity.BookDetailActivity_;
import com.solritra.view.activity.BookmarkDetailActivity_;
import com.solritra.view.activity.MainActivity;
import com.solritra.view.adapter.BookmarksAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.PlayerState;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BookmarksFragment extends BaseFragment {

    RecyclerView list;
    RelativeLayout noContent;
    Button yourLibrary;
    TextView noContentText;
    private BookmarksAdapter adapter;
    LibraryController controller;
    LibraryDAO libraryDAO;
    /**
     * Sort and filter are instance state that every reload reuses until a selection changes them.
     */
    private LibrarySortType orderBy = LibrarySortType.RECENT;
    private LibraryFilterType filterBy = LibraryFilterType.ALL;
    /**
     * Kept as a field because progress updates pass it to the adapter; it is null until
     * afterViewsInjection runs.
     */
    private LinearLayoutManager manager;

    @Override
    void afterViewsInjection() {
        // A grid is used only when the tablet flag is set and the orientation is landscape; phones
        // and portrait tablets get a single column.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                manager = new GridLayoutManager(getActivity(), 2);
                list.setLayoutManager(manager);
                ((GridLayoutManager)manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // With two columns, position 0 spans both and every later item takes one,
                        // so items from position 1 onward pair up side by side.
                        if (position == 0) {
                            return 2;
                        }
                        return 1;
                    }
                });
            } else {
                manager = new LinearLayoutManager(getActivity());
                list.setLayoutManager(manager);
            }
        } else {
            manager = new LinearLayoutManager(getActivity());
            list.setLayoutManager(manager);
        }
        // Both casts assume the host activity is a MainActivity; any other host throws
        // ClassCastException here.
        adapter = new BookmarksAdapter(getActivity(), ((MainActivity)getActivity()).getLayout());
        adapter.setAudiobookPlayer(((MainActivity)getActivity()).getAudiobookPlayer());
        adapter.setMenuItemClickListener(new BookmarksAdapter.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item, final Object object) {
                // Each case casts the row object to LibraryAudiobook; clear_progress and
                // mark_as_finished both go through markAs with opposite flags, and unknown ids
                // return false.
                switch (item.getItemId()) {
                    case R.id.clear_progress:
                        markAs((LibraryAudiobook) object, false);
                        return true;
                    case R.id.mark_as_finished:
                        markAs((LibraryAudiobook) object, true);
                        return true;
                    case R.id.delete_bookmarks:
                        deleteAllBookmarks((LibraryAudiobook) object);
                        return true;
                    case R.id.view_book_details:
                        // The activity starts 250 ms later, from a Handler bound to the current
                        // thread's looper, rather than at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BookDetailActivity_.intent(getContext())
                                        .extra("libraryAudiobookId", ((LibraryAudiobook) object).getCode())
                                        .extra("storeListing", false).start();
                            }
                        }, 250);
                        return true;
                    case R.id.view_bookmarks:
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BookmarkDetailActivity_.intent(getContext())
                                        .libraryAudiobookId(((LibraryAudiobook)object).getCode())
                                        .start();
                            }
                        }, 250);
                        return true;
                    // Download and resume share one call, and both pass the book's code to the
                    // downloader.
                    case R.id.download_to_device:
                    case R.id.resume_download:
                        ((BaseActivity) getActivity()).getAudiobookDownloader().download(((LibraryAudiobook) object).getCode());
                        return true;
                    case R.id.pause_download:
                        ((BaseActivity) getActivity()).getAudiobookDownloader().pause(((LibraryAudiobook) object).getCode());
                        return true;
                    case R.id.cancel_download:
                        ((BaseActivity) getActivity()).getAudiobookDownloader().cancel(((LibraryAudiobook) object).getCode());
                        return true;
                    case R.id.remove_from_device:
                        ((BaseActivity) getActivity()).getAudiobookDownloader().delete(((LibraryAudiobook) object).getCode());
                        return true;
                    default:
                        return false;
                }
            }
        });
        adapter.setFilterAndSortListener(new BookmarksAdapter.FilterAndSortListener() {
            @Override
            public boolean onFilterSelected(Object label, int position) {
                // The offline flag is read from preferences on every selection, so a change made
                // elsewhere applies at the next filter.
                SharedPreferences preferences = getActivity().getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);

                // Positions outside 0 to 2 leave filterBy as it was, and the query still reruns.
                switch (position) {
                    case 0:
                        filterBy = LibraryFilterType.ALL;
                        break;
                    case 1:
                        filterBy = LibraryFilterType.UNFINISHED;
                        break;
                    case 2:
                        filterBy = LibraryFilterType.COMPLETED;
                        break;
                }
                // The query takes the offline flag (false when unset) together with the current
                // sort and filter.
                List<LibraryAudiobook> content = libraryDAO.getAudiobooksWithBookmarks(preferences.getBoolean("com.solriTra.OFFLINE_MODE", false), orderBy, filterBy);
                // SORT_TYPE is static and stays set after this call; it is assigned just before
                // Collections.sort, which uses LibraryAudiobook's natural ordering. For the other
                // sort types the list keeps the order the DAO returns.
                if (orderBy == LibrarySortType.PROGRESS || orderBy == LibrarySortType.AUTHOR) {
                    LibraryAudiobook.SORT_TYPE = orderBy;
                    Collections.sort(content);
                }
                updateUi(content);
                return true;
            }

            @Override
            public boolean onSortSelected(Object label, int position) {
                SharedPreferences preferences = getActivity().getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);

                // Positions 0 to 3 map to RECENT, TITLE, AUTHOR and PROGRESS; any other position
                // keeps the previous order.
                switch (position) {
                    case 0:
                        orderBy = LibrarySortType.RECENT;
                        break;
                    case 1:
                        orderBy = LibrarySortType.TITLE;
                        break;
                    case 2:
                        orderBy = LibrarySortType.AUTHOR;
                        break;
                    case 3:
                        orderBy = LibrarySortType.PROGRESS;
                        break;
                }
                List<LibraryAudiobook> content = libraryDAO.getAudiobooksWithBookmarks(preferences.getBoolean("com.solriTra.OFFLINE_MODE", false), orderBy, filterBy);
                if (orderBy == LibrarySortType.PROGRESS || orderBy == LibrarySortType.AUTHOR) {
                    LibraryAudiobook.SORT_TYPE = orderBy;
                    Collections.sort(content);
                }
                updateUi(content);
                return true;
            }
        });
        Utils.setFont(noContentText, "Georgia-Italic.ttf");
        Utils.setFont(yourLibrary, "MaisonNeue-Bold.otf");
        list.setAdapter(adapter);
        // The list is asked to show position 1 before the first load, and each non-empty refresh
        // repeats the same request.
        list.scrollToPosition(1);
        loadData();
    }

    void onYourLibraryClick() {
        ((MainActivity) getActivity()).showMyLibrary();
    }

    void loadData() {
        // Returns early when the host is gone, since the preference read below needs
        // getActivity().
        if (isFragmentBeyingDiscarded()) {
            return;
        }
        SharedPreferences preferences = getActivity().getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
        List<LibraryAudiobook> content = libraryDAO.getAudiobooksWithBookmarks(preferences.getBoolean("com.solriTra.OFFLINE_MODE", false), orderBy, filterBy);
        if (orderBy == LibrarySortType.PROGRESS || orderBy == LibrarySortType.AUTHOR) {
            LibraryAudiobook.SORT_TYPE = orderBy;
            Collections.sort(content);
        }
        updateUi(content);
    }

    void updateUi(List<LibraryAudiobook> content) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }
        // On an empty result only visibility changes; the adapter keeps its previous list, hidden
        // behind the no-content panel.
        if (!content.isEmpty()) {
            noContent.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            adapter.setLibraryAudiobookList(content);
            adapter.setLibraryDAO(libraryDAO);
            adapter.notifyDataSetChanged();
            list.scrollToPosition(1);
            return;
        }
        noContent.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
    }

    @Subscribe
    public void onOfflineMode(OfflineModeEvent event) {
        loadData();
    }

    @Subscribe
    public void onBookmarksModified(BookmarksModifiedEvent event) {
        // UPDATED and DELETED refresh the book's row, TRUNCATED removes it, and ADDED reloads the
        // whole list because the book may not be listed yet; other event types are ignored.
        if (event.getModifiedEventType() == BookmarksModifiedEvent.ModifiedEventType.UPDATED || event.getModifiedEventType() == BookmarksModifiedEvent.ModifiedEventType.DELETED) {
            adapter.updateBookmark(event.getLibraryAudiobook());
        } else if (event.getModifiedEventType() == BookmarksModifiedEvent.ModifiedEventType.TRUNCATED) {
            adapter.removeBookmark(event.getLibraryAudiobook());
        } else if (event.getModifiedEventType() == BookmarksModifiedEvent.ModifiedEventType.ADDED) {
            loadData();
        }
    }

    void deleteAllBookmarks(final LibraryAudiobook libraryAudiobook) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }
        // When online, the server deletion must succeed first: a null or non-SUCCESS response
        // returns at once and leaves local data and the row untouched.
        if (ConnectivityUtils.isConnected(getContext())) {
            DeleteAllBookmarksRequest request = new DeleteAllBookmarksRequest(libraryAudiobook.getCode());
            LibraryResponse response = controller.deleteAllBookmarks(request);
            if (response == null || response.getResponseStatus() != ResponseStatus.SUCCESS) {
                return;
            }
            libraryDAO.deleteAllBookmarks(libraryAudiobook);
        } else {
            // When offline, bookmarks are not removed locally; each one is saved with
            // ACTION_DELETE and the sync flag so the deletion can be sent later.
            for (Bookmark bookmark : libraryAudiobook.getAudiobook().bookmarks()) {
                bookmark.setActionType(ActionType.ACTION_DELETE);
                bookmark.setShouldSyncWithServer(true);
                bookmark.save();
            }
        }
        // The row is removed on both the online success path and the offline path.
        updateAdapter(libraryAudiobook);
    }

    void updateAdapter(LibraryAudiobook libraryAudiobook) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }
        // Drops the book's row from the adapter, and is skipped when the fragment is being
        // discarded.
        adapter.removeBookmark(libraryAudiobook);
    }

    void markAs(LibraryAudiobook libraryAudiobook, boolean finished) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }
        // When online, a non-cancelable progress dialog is shown and the server must answer
        // SUCCESS; on failure showError closes the dialog and returns before any local change.
        if (ConnectivityUtils.isConnected(getContext())) {
            // The book title is formatted into the finishing or unfinishing message.
            showProgress(String.format(finished ? markingAsFinished : markingAsUnfinished, libraryAudiobook.getAudiobook().getTitle()));
            MarkFinishedRequest request = new MarkFinishedRequest(libraryAudiobook.getCode(), finished);
            LibraryResponse response = controller.markFinished(request);
            if (response == null || response.getResponseStatus() != ResponseStatus.SUCCESS) {
                showError(unexpectedErrorTryAgain);
                return;
            }
        } else {
            // When offline, the book is flagged for update and sync; the save further down
            // persists these flags.
            libraryAudiobook.setActionType(ActionType.ACTION_UPDATE);
            libraryAudiobook.setShouldSyncWithServer(true);
        }
        LibraryAudiobook currentlyPlayingAudiobook = ((MainActivity)getActivity()).getAudiobookPlayer().getCurrentlyPlayingAudiobook();
        // Codes are compared as int values rather than as boxed objects, so equal codes match;
        // finishing the playing book stops the player with true.
        if (finished && currentlyPlayingAudiobook != null && currentlyPlayingAudiobook.getCode().intValue() == libraryAudiobook.getCode().intValue()) {
            ((MainActivity)getActivity()).getAudiobookPlayer().stop(true);
        }
        localyticsReporter.reportMarkFinished(libraryAudiobook, finished);
        List<Chapter> chapters = libraryAudiobook.getAudiobook().chapters();
        // Finishing moves progress to the end of the last chapter. With three chapters, index 2 is
        // used and the position becomes that chapter's duration. A missing Progress is created,
        // and with no chapters nothing is saved.
        if (finished) {
            if (chapters != null && !chapters.isEmpty()) {
                Progress progress = libraryAudiobook.getProgress();
                if (progress == null) {
                    progress = new Progress();
                    libraryAudiobook.setProgress(progress);
                }
                Chapter chapter = chapters.get(chapters.size() - 1);
                progress.setCode(libraryAudiobook.getCode());
                progress.setPosition(chapter.getDuration());
                progress.setChapter(chapter);
                progress.save();
            }
        } else {
            // Unfinishing rewinds to position 0 of the first chapter, but only when a Progress
            // already exists; no Progress is created here.
            Progress progress = libraryAudiobook.getProgress();
            if (progress != null && chapters != null && !chapters.isEmpty()) {
                Chapter chapter = chapters.get(0);
                progress.setPosition(0L);
                progress.setChapter(chapter);
                progress.save();
            }
            // If this same book is playing, play is called again after the rewind above. If it is
            // the current book but not playing, the player is stopped with false, whereas finishing
            // the current book stops it with true.
            if (currentlyPlayingAudiobook != null
                    && currentlyPlayingAudiobook.equals(libraryAudiobook)
                    && ((MainActivity)getActivity()).getAudiobookPlayer().getState() == PlayerState.PLAYING) {
                ((MainActivity)getActivity()).getAudiobookPlayer().play(libraryAudiobook.getCode());
            } else if (currentlyPlayingAudiobook != null && currentlyPlayingAudiobook.equals(libraryAudiobook)) {
                ((MainActivity)getActivity()).getAudiobookPlayer().stop(false);
            }
        }
        // The first-play date is filled in when absent, whether the book is being finished or
        // unfinished.
        if (libraryAudiobook.getFirstPlayDate() == null) {
            libraryAudiobook.setFirstPlayDate(new Date());
        }
        // Finishing stamps the completion time; unfinishing clears it.
        libraryAudiobook.setCompletedDate(finished ? new Date() : null);
        // This single save persists the dates and, when offline, the sync flags set above.
        libraryAudiobook.save();
        // The dialog is null until showProgress has run at least once.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Snackbar
                .make(getActivity().getWindow().findViewById(android.R.id.content), finished ? markedAsFinished : markedAsUnfinished, Snackbar.LENGTH_LONG)
                .show();
        // This fragment subscribes to the same event, so onLibraryAudiobookFinished refreshes its
        // own row through the bus.
        sendEvent(new LibraryAudiobookFinishedEvent(libraryAudiobook, finished));
    }

    @Subscribe
    public void onLibraryAudiobookFinished(LibraryAudiobookFinishedEvent event) {
        adapter.updateLibraryAudiobook(event.getLibraryAudiobook());
    }

    @Subscribe
    public void onLibraryAudiobookProgressUpdated(LibraryAudiobookProgressUpdatedEvent event) {
        // Passes the layout manager built in afterViewsInjection along with the book.
        adapter.updateCurrentlyPlayingAudiobookProgress(event.getLibraryAudiobook(), manager);
    }

    @Subscribe
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent event) {
        adapter.updateLibraryAudiobookDownloadStatus(event.getLibraryAudiobook());
    }

    @Subscribe
    public void onAudiobookPlayerBinded(AudiobookPlayerBindedEvent event) {
        // Replaces the player the adapter was given at setup with the newly bound one.
        adapter.setAudiobookPlayer(event.getAudiobookPlayer());
    }

    /**
     * Message texts read by markAs and showError; none of them is assigned in this class, and
     * markAs formats the two marking texts with the book title.
     */
    String markedAsFinished;
    String markedAsUnfinished;
    String markingAsUnfinished;
    String markingAsFinished;
    String unexpectedErrorTryAgain;

    /**
     * Holds the last dialog shown; each showProgress call replaces the reference.
     */
    private ProgressDialog progressDialog;

    void showProgress(String label) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }
        // Indeterminate and not cancelable, so it stays up until markAs or showError dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(label);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void showError(String message) {
        if (isFragmentBeyingDiscarded()) {
            return;
        }
        // Null when showProgress has never run.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Snackbar
                .make(getActivity().getWindow().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .show();
    }

    void sendEvent(Object event) {
        // Posts on the bus held by BaseFragment, so every registered subscriber receives it, this
        // fragment included.
        bus.post(event);
    }
}
