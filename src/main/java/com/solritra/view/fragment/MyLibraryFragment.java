/*
 * Shows the signed-in user's audiobook library as a list, along with a now-playing bar and an
 * upload status top bar, and keeps all three current from bus events. Every reload takes the same
 * path: read the static ORDER_BY and FILTER_BY, decide from connectivity and the offline-mode
 * preference whether to query only downloaded books, query the DAO, sort in memory for progress or
 * author order, then hand the list and the now-playing book to updateUi on the main thread.
 * Methods marked @Background run off the main thread and pass view work to @UiThread methods. Row
 * menus, swipe buttons and the now-playing bar send download actions to the activity's downloader
 * and finish/reset actions to markAs, which broadcasts its result as an event that this class also
 * handles.
 */
package com.solritra.view.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.controller.AccountController;
import com.solritra.controller.LibraryController;
import com.solritra.controller.enumeration.LibraryFilterType;
import com.solritra.controller.enumeration.LibrarySortType;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.solriTra;
import com.solritra.otto.events.AudiobookPlayerBindedEvent;
import com.solritra.otto.events.BookmarksModifiedEvent;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.otto.events.CurrentlyPlayingAudiobookEvent;
import com.solritra.otto.events.LibraryAudiobookDeletedEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadProgressEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent;
import com.solritra.otto.events.LibraryAudiobookFinishedEvent;
import com.solritra.otto.events.LibraryAudiobookProgressUpdatedEvent;
import com.solritra.otto.events.LibrarySyncedEvent;
import com.solritra.otto.events.OfflineModeEvent;
import com.solritra.otto.events.RequestBookPagerUpdateEvent;
import com.solritra.otto.events.ReviewCancelledEvent;
import com.solritra.otto.events.ReviewUpdatedEvent;
import com.solritra.otto.events.UpdateBookPagerEvent;
import com.solritra.otto.events.UploadingStatusUpdateEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.persistence.model.enumeration.DownloadStatus;
import com.solritra.persistence.model.enumeration.ProviderType;
import com.solritra.persistence.model.enumeration.UploadingStatus;
import com.solritra.player.AudiobookPlayer;
import com.solritra.scanner.MediaScanner;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.LibraryTask;
import com.solritra.util.Utils;
import com.solritra.view.activity.BaseActivity;
import com.solritra.view.activity.BookDetailActivity_;
import com.solritra.view.activity.BookmarkDetailActivity_;
import com.solritra.view.activity.MainActivity;
import com.solritra.view.adapter.MyLibraryAdapter;
import com.solritra.view.dialog.DownloadStreamDialog_;
import com.solritra.view.dialog.RateAndReviewDialog_;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.fragment_my_library)
public class MyLibraryFragment extends BaseFragment {

    /**
     * Kept as MainActivity for getAudiobookPlayer, getLayout and isStoragePermissionGranted. It is
     * set in afterViewsInjection, so every handler that dereferences it assumes the views were
     * injected first.
     */
    private MainActivity activity;

    @ViewById(R.id.audiobook_list)
    RecyclerView list;
    @ViewById(R.id.no_content)
    RelativeLayout noContent;
    @ViewById(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @ViewById(R.id.browse_store)
    Button browseStore;
    @ViewById(R.id.browse_description)
    TextView browseDescription;
    /**
     * The now-playing bar view. Several methods also declare a local LibraryAudiobook named
     * nowPlaying that shadows this field, which is why updateUi reaches the view through
     * this.nowPlaying.
     */
    @ViewById(R.id.now_playing)
    LinearLayout nowPlaying;
    @ViewById(R.id.no_content_text)
    TextView noContentText;
    /**
     * Visible in the UPLOADING state. SCANNING makes it INVISIBLE, which keeps its space in the
     * layout, and the two finished states make it GONE.
     */
    @ViewById(R.id.upload_progress)
    ProgressBar uploadProgressBar;
    @ViewById(R.id.upload_progress_label)
    TextView uploadProgressLabel;
    /**
     * Starts a scan for local audiobooks. It is disabled when a SCANNING or UPLOADING status
     * arrives and enabled again on NO_STATUS.
     */
    @ViewById(R.id.no_audiobooks_found)
    Button uploadAudiobooksButton;

    @Bean
    solriTra solriTra;
    // Topbar
    @ViewById(R.id.upload_top_bar)
    View uploadProgressTopBar;
    @ViewById(R.id.upload_status_label)
    TextView uploadStatusLabel;
    @ViewById(R.id.cancel_upload)
    ImageButton cancelUploadButton;

    // Strings
    @StringRes(R.string.marking_as_finished)
    String markingAsFinished;
    @StringRes(R.string.marking_as_unfinished)
    String markingAsUnfinished;
    @StringRes(R.string.marked_as_finished)
    String markedAsFinished;
    @StringRes(R.string.marked_as_unfinished)
    String markedAsUnfinished;
    @StringRes(R.string.unexpected_error_try_again)
    String unexpectedErrorTryAgain;
    @StringRes(R.string.audiobook_removed_successfully)
    String audiobookRemovedSuccessfully;
    /**
     * Format string filled with the current book number and the total number of books during an
     * upload.
     */
    @StringRes(R.string.uploading_library_label)
    String uploadingLabelStr;
    /**
     * Format string filled first with the number of books that uploaded and then with the number
     * that failed.
     */
    @StringRes(R.string.upload_with_failed)
    String uploadWithFailed;

    @Bean
    MediaScanner mediaScanner;
    @Bean
    LibraryTask libraryTask;
    @Bean
    LibraryController libraryController;
    @Bean
    LibraryDAO libraryDAO;
    @Bean
    AccountController accountController;

    /**
     * Created anew by each showProgress call on the main thread, and dismissed by markAs on
     * success or by showError on failure.
     */
    private ProgressDialog progressDialog;
    /**
     * Either a two-column grid or a single-column list, chosen once in afterViewsInjection.
     */
    private RecyclerView.LayoutManager manager;
    private MyLibraryAdapter adapter;

    /**
     * Static, so the chosen sort and filter survive this fragment being recreated and are shared
     * by every instance in the process. In this class they are changed by the adapter's sort and
     * filter callbacks, and every reload reads them.
     */
    public static LibrarySortType ORDER_BY = LibrarySortType.RECENT;
    public static LibraryFilterType FILTER_BY = LibraryFilterType.ALL;

    /**
     * Wires the adapter, list and refresh layout, and only then reads the scanner's current upload
     * state and starts the first load. That order matters: onUploadStatusEvent reads the adapter's
     * item count, and updateUi writes into the adapter, so both need it to exist.
     */
    @Override
    void afterViewsInjection() {
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // MainActivity.
        activity = (MainActivity) getActivity();
        // Initialize the adapter, layout manager and swipe/refresh layout
        adapter = new MyLibraryAdapter(activity, activity.getLayout(), new ArrayList<LibraryAudiobook>());
        // Update the currently uploading book
        adapter.setCurrentlyUploadingBook(mediaScanner.getCurrentUploadingItem());
        // Set the audiobook player
        adapter.setAudiobookPlayer(((MainActivity) getActivity()).getAudiobookPlayer());
        // Set the library dao
        adapter.setLibraryDAO(libraryDAO);
        // Menu item click listener
        adapter.setMenuItemClickListener(new MyLibraryAdapter.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int id, Object object) {
                // Ids come from the adapter's row menu, and the object is the row's
                // LibraryAudiobook. Finish and clear both go through markAs, and the remaining ids
                // pass the row's code to the activity's downloader. Returning false leaves an
                // unknown id unhandled so another listener can take it.
                switch (id) {
                    case R.id.mark_as_finished:
                        LibraryAudiobook libraryAudiobook = (LibraryAudiobook) object;
                        markAs(libraryAudiobook, true);
                        return true;
                    case R.id.clear_progress:
                        LibraryAudiobook libraryAudiobook2 = (LibraryAudiobook) object;
                        markAs(libraryAudiobook2, false);
                        return true;
                    // Download and resume share one call: the downloader's download method
                    // receives the code in both cases.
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
        // Set the swipe button click listener
        adapter.setSwipeButtonListener(new MyLibraryAdapter.SwipeButtonListener() {
            @Override
            public boolean onSwipeButtonClicked(int id, Object object) {
                // Same routing as the row menu but for the swipe buttons, whose ids differ. Resume
                // maps to download, the same way resume_download does in the menu.
                switch (id) {
                    case R.id.download:
                    case R.id.resume:
                        ((BaseActivity) getActivity()).getAudiobookDownloader().download(((LibraryAudiobook) object).getCode());
                        return true;
                    case R.id.cancel:
                        ((BaseActivity) getActivity()).getAudiobookDownloader().cancel(((LibraryAudiobook) object).getCode());
                        return true;
                    case R.id.remove:
                        ((BaseActivity) getActivity()).getAudiobookDownloader().delete(((LibraryAudiobook) object).getCode());
                        return true;
                    case R.id.pause:
                        ((BaseActivity) getActivity()).getAudiobookDownloader().pause(((LibraryAudiobook) object).getCode());
                        return true;
                    default:
                        return false;
                }
            }
        });
        // This is for the filter by library action
        adapter.setFilterAndSortListener(new MyLibraryAdapter.FilterAndSortListener() {
            // Called when the user picks a filter. It stores the choice in FILTER_BY, then reloads
            // and redraws at once on the calling thread instead of going through loadData.
            @Override
            public boolean onFilterSelected(Object object, int filterType) {
                // Get the current playing audiobook
                LibraryAudiobook nowPlaying = libraryDAO.getCurrentlyPlayingAudiobook();
                // When displaying ONLY downloaded audiobooks, remove streaming
                SharedPreferences preferences = activity.getSharedPreferences("com.solriTra.PREFERENCES", 0);
                // Parsed as (!connected || offlineMode) ? true : false. With no connection, or
                // with the offline-mode preference on, the query is limited to DOWNLOADED books.
                // The preference counts as false when it has never been written.
                boolean onlyDownloaded = !ConnectivityUtils.isConnected(activity) || preferences.getBoolean("com.solriTra.OFFLINE_MODE", false) ? true : false;
                // Maps the integers 0 to 5 to filters. Any other value keeps the previous
                // FILTER_BY, and the list is reloaded anyway.
                switch (filterType) {
                    case 1:
                        FILTER_BY = LibraryFilterType.UNPLAYED;
                        break;
                    case 2:
                        FILTER_BY = LibraryFilterType.UNFINISHED;
                        break;
                    case 3:
                        FILTER_BY = LibraryFilterType.COMPLETED;
                        break;
                    case 4:
                        FILTER_BY = LibraryFilterType.DOWNLOADED;
                        break;
                    case 5:
                        FILTER_BY = LibraryFilterType.UPLOADED;
                        break;
                    case 0:
                        FILTER_BY = LibraryFilterType.ALL;
                        break;
                }
                // Query with the new order by / filter by
                List<LibraryAudiobook> libraryAudiobooks = libraryDAO.getLibraryAudiobooks(onlyDownloaded ? DownloadStatus.DOWNLOADED : null, false, ORDER_BY, FILTER_BY);
                // If the order by type is Progress or Author, sort using the Comparable
                if (ORDER_BY == LibrarySortType.PROGRESS || ORDER_BY == LibrarySortType.AUTHOR) {
                    // Set the order by type so the comparable knows
                    LibraryAudiobook.SORT_TYPE = ORDER_BY;
                    // Sorts in memory after the query. For the other sort types the list keeps the
                    // order the DAO returned. SORT_TYPE is a static field shared by every
                    // comparison, so it has to be assigned before each sort.
                    Collections.sort(libraryAudiobooks);
                }
                // Passes null for the now-playing book when only downloaded books are listed and
                // the current book is missing or not downloaded. Example: offline, with a streamed
                // book whose status is NOT_DOWNLOADED, the result is null and updateUi hides the
                // bar. Online, the DAO's book is passed unchanged, and it may itself be null.
                updateUi(libraryAudiobooks, onlyDownloaded && (nowPlaying == null || nowPlaying.getDownloadStatus() != DownloadStatus.DOWNLOADED) ? null : nowPlaying);
                return true;
            }

            @Override
            public boolean onSortSelected(Object object, int sortOrder) {
                // Get the current playing audiobook
                LibraryAudiobook nowPlaying = libraryDAO.getCurrentlyPlayingAudiobook();
                // When displaying ONLY downloaded audiobooks, remove streaming
                SharedPreferences preferences = activity.getSharedPreferences("com.solriTra.PREFERENCES", 0);
                boolean onlyDownloaded = !ConnectivityUtils.isConnected(activity) || preferences.getBoolean("com.solriTra.OFFLINE_MODE", false) ? true : false;
                // Maps the integers 0 to 5 to sort orders. Any other value keeps the previous
                // ORDER_BY and still triggers a reload.
                switch (sortOrder) {
                    case 1:
                        ORDER_BY = LibrarySortType.TITLE;
                        break;
                    case 2:
                        ORDER_BY = LibrarySortType.AUTHOR;
                        break;
                    case 3:
                        ORDER_BY = LibrarySortType.LENGTH;
                        break;
                    case 4:
                        ORDER_BY = LibrarySortType.PROGRESS;
                        break;
                    case 5:
                        ORDER_BY = LibrarySortType.PURCHASE_DATE;
                        break;
                    case 0:
                        ORDER_BY = LibrarySortType.RECENT;
                        break;
                }
                // Query with the new order by / filter by
                List<LibraryAudiobook> libraryAudiobooks = libraryDAO.getLibraryAudiobooks(onlyDownloaded ? DownloadStatus.DOWNLOADED : null, false, ORDER_BY, FILTER_BY);
                // If the order by type is Progress or Author, sort using the Comparable
                if (ORDER_BY == LibrarySortType.PROGRESS || ORDER_BY == LibrarySortType.AUTHOR) {
                    // Set the order by type so the comparable knows
                    LibraryAudiobook.SORT_TYPE = ORDER_BY;
                    Collections.sort(libraryAudiobooks);
                }
                // Applies the same now-playing rule as the filter callback, so changing the sort
                // can hide the bar when the app is in downloaded-only mode.
                updateUi(libraryAudiobooks, onlyDownloaded && (nowPlaying == null || nowPlaying.getDownloadStatus() != DownloadStatus.DOWNLOADED) ? null : nowPlaying);
                return true;
            }
        });
        // Set typeface
        Utils.setFont(noContentText, "Georgia-Italic.ttf");
        Utils.setFont(browseDescription, "Georgia-Italic.ttf");
        Utils.setFont(browseStore, "MaisonNeue-Bold.otf");
        Utils.setFont(uploadAudiobooksButton, "MaisonNeue-Bold.otf");
        // Set the layout manager depending on if the device is a tablet or not
        if (getResources().getBoolean(R.bool.isTablet)) {
            // Uses a two-column grid only on tablets in landscape. Phones and portrait tablets get
            // a single-column list. The orientation is read once here when the views are injected.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                manager = new GridLayoutManager(activity, 2);
                ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Position 0 takes both spans, so it sits alone on the first row, and
                        // every later item takes one column. Example: positions 1 and 2 share the
                        // second row, and positions 3 and 4 share the third.
                        switch (position) {
                            case 0:
                                return 2;
                            default:
                                return 1;
                        }
                    }
                });
                list.setLayoutManager(manager);
            } else {
                manager = new LinearLayoutManager(activity);
                list.setLayoutManager(manager);
            }
        } else {
            manager = new LinearLayoutManager(activity);
            list.setLayoutManager(manager);
        }
        // Setup the adapter and scroll to the second item position
        list.setAdapter(adapter);
        // Starts the list at position 1, past the item at position 0. updateUi and
        // updateCurrentlyPlayingAudiobook(event) scroll back to the same position after each
        // reload.
        list.scrollToPosition(1);
        ((SimpleItemAnimator) list.getItemAnimator()).setSupportsChangeAnimations(false);
        // Setup the refresh layout
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks the library task for a refresh with true. In this class the
                // spinner is turned off only in onLibrarySynced, whatever the sync status.
                libraryTask.refreshLibrary(true);
            }
        });
        // Initialize the current status for upload
        onUploadStatusEvent(mediaScanner.getCurrentUploadStatus());
        // Load the library
        loadData();
    }

    @Click(R.id.browse_store)
    void onBrowseStoreClick() {
        ((MainActivity) getActivity()).showDiscover();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels loadData tasks that are queued or running under their shared id. The true
        // argument asks for a running task to be interrupted, so a late load is less likely to
        // touch a fragment that has been destroyed.
        BackgroundExecutor.cancelAll("load_data_lib", true);
    }

    @Subscribe
    public void onConnectionChanged(ConnectionChangedEvent e) {
        // A change in connectivity can flip the downloaded-only decision, so the whole list is
        // queried again.
        loadData();
    }

    /**
     * Runs on a background thread under the id that onDestroy cancels. When the DAO has no user,
     * nothing is queried and the views stay as they were. Results reach the views only through
     * updateUi, which the annotation posts to the main thread.
     */
    @Background(id = "load_data_lib")
    void loadData() {
        // Return if the fragment is being discarded
        if (isFragmentBeyingDiscarded())
            return;
        if (libraryDAO.getUser() != null) {
            // Get the current playing audiobook
            LibraryAudiobook nowPlaying = libraryDAO.getCurrentlyPlayingAudiobook();
            // When displaying ONLY downloaded audiobooks, remove streaming
            SharedPreferences preferences = activity.getSharedPreferences("com.solriTra.PREFERENCES", 0);
            boolean onlyDownloaded = !ConnectivityUtils.isConnected(activity) || preferences.getBoolean("com.solriTra.OFFLINE_MODE", false) ? true : false;
            List<LibraryAudiobook> libraryAudiobooks = libraryDAO.getLibraryAudiobooks(onlyDownloaded ? DownloadStatus.DOWNLOADED : null, false, ORDER_BY, FILTER_BY);
            // If the order by type is Progress or Author, sort using the Comparable
            if (ORDER_BY == LibrarySortType.PROGRESS || ORDER_BY == LibrarySortType.AUTHOR) {
                // Set the order by type so the comparable knows
                LibraryAudiobook.SORT_TYPE = ORDER_BY;
                Collections.sort(libraryAudiobooks);
            }
            updateUi(libraryAudiobooks, onlyDownloaded && (nowPlaying == null || nowPlaying.getDownloadStatus() != DownloadStatus.DOWNLOADED) ? null : nowPlaying);
        }
    }

    /**
     * Runs on the main thread. The argument nowPlaying is the book that the caller decided may be
     * shown, not the bar view. That view is this.nowPlaying.
     */
    @UiThread
    void updateUi(List<LibraryAudiobook> libraryAudiobooks, LibraryAudiobook nowPlaying) {
        // Return if the fragment is being discarded
        if (isFragmentBeyingDiscarded())
            return;
        // Setup now playing
        if (this.nowPlaying != null) {
            // The argument only decides whether the bar is visible.
            // updateCurrentlyPlayingAudiobook then rebinds the bar from the player's book, falling
            // back to the DAO's.
            if (nowPlaying != null) {
                this.nowPlaying.setVisibility(View.VISIBLE);
                // Setup the now playing
                updateCurrentlyPlayingAudiobook();
            } else {
                this.nowPlaying.setVisibility(View.GONE);
            }
        }
        // The no-content screen needs all three conditions: no books, nothing to show as playing,
        // and no scan running. A running scan therefore keeps the list visible while books are
        // still being found or uploaded.
        if (libraryAudiobooks.isEmpty() && nowPlaying == null && !mediaScanner.isRunning()) {
            if (noContent != null)
                noContent.setVisibility(View.VISIBLE);
            if (refreshLayout != null)
                refreshLayout.setVisibility(View.GONE);
        } else {
            if (noContent != null)
                noContent.setVisibility(View.GONE);
            if (refreshLayout != null)
                refreshLayout.setVisibility(View.VISIBLE);
            // Only this branch gives the adapter the new list. On the empty branch the adapter
            // keeps its previous rows behind the hidden refresh layout.
            adapter.setAudiobookList(libraryAudiobooks);
            adapter.notifyDataSetChanged();
            if (list != null)
                list.scrollToPosition(1);
        }
        // Posted in both branches, so the book pager also receives an empty list.
        sendEvent(new UpdateBookPagerEvent(libraryAudiobooks));
    }

    /**
     * Runs on a background thread, so the server call below blocks only this worker. Online, it
     * waits for the server and stops with an error on failure. Offline, it only flags the book for
     * later sync. Either way, on success it rewrites the local progress and dates, saves, and
     * posts LibraryAudiobookFinishedEvent.
     */
    @Background
    void markAs(LibraryAudiobook libraryAudiobook, boolean finished) {
        // Return if the fragment is being discarded
        if (isFragmentBeyingDiscarded())
            return;
        // If connected to the internet, make request and sync. If not, just save the new status and send it when connected.
        if (ConnectivityUtils.isConnected(getContext())) {
            // Builds the dialog text by formatting the chosen string with the title. showProgress
            // is posted to the main thread while this method keeps running.
            showProgress(String.format(finished ? markingAsFinished : markingAsUnfinished, libraryAudiobook.getAudiobook().getTitle()));
            MarkFinishedRequest markFinishedRequest = new MarkFinishedRequest(libraryAudiobook.getCode(), finished);
            // Blocking network call on this background thread.
            LibraryResponse libraryResponse = libraryController.markFinished(markFinishedRequest);
            // A null response counts as a failure, the same as any status other than SUCCESS. On
            // failure no local state changes, and showError dismisses the dialog.
            if (libraryResponse != null && libraryResponse.getResponseStatus() == ResponseStatus.SUCCESS) {
                // Yay we did it!
            } else {
                showError(unexpectedErrorTryAgain);
                return;
            }
        } else {
            // Offline path: marks the row for the next sync with the server. The flags are stored
            // by libraryAudiobook.save() further down.
            libraryAudiobook.setActionType(ActionType.ACTION_UPDATE);
            libraryAudiobook.setShouldSyncWithServer(true);
        }
        // See if the book being marked as finished is currently playing, and stop it if it is
        LibraryAudiobook currentlyPlayingAudiobook = ((MainActivity) getActivity()).getAudiobookPlayer().getCurrentlyPlayingAudiobook();
        // Compares the codes as int values, so two separately boxed codes with the same value
        // match. This stop, with true, happens only when marking as finished.
        if (finished && currentlyPlayingAudiobook != null && currentlyPlayingAudiobook.getCode().intValue() == libraryAudiobook.getCode().intValue())
            ((MainActivity) getActivity()).getAudiobookPlayer().stop(true);
        // Report mark finished
        localyticsReporter.reportMarkFinished(libraryAudiobook, finished);
        // Get all of the chapters
        List<Chapter> chapters = libraryAudiobook.getAudiobook().chapters();
        // If finished, move the progress to the end of the last chapter; otherwise reset it to the first chapter
        if (finished) {
            // With no chapters there is no end position to move to, so a finished book keeps its
            // existing progress.
            if (chapters != null && !chapters.isEmpty()) {
                Progress progress = libraryAudiobook.getProgress();
                // If progress is null because it's not been listened to at all, then it should be okay to create a new progress
                if (progress == null) {
                    // The new Progress is attached to the book before it is filled and saved.
                    progress = new Progress();
                    libraryAudiobook.setProgress(progress);
                }
                // Set the progress
                Chapter lastChapter = chapters.get(chapters.size() - 1);
                progress.setCode(libraryAudiobook.getCode());
                // The position is set to the last chapter's full duration, which puts playback at
                // the very end. Example: a last chapter lasting 1800000 gives position 1800000 in
                // that chapter.
                progress.setPosition(lastChapter.getDuration());
                progress.setChapter(lastChapter);
                progress.save();
            }
        } else {
            Progress progress = libraryAudiobook.getProgress();
            // Get the first chapter of the audiobook
            if (progress != null && chapters != null && !chapters.isEmpty()) {
                // Set the progress
                Chapter firstChapter = chapters.get(0);
                // Clearing only rewrites an existing Progress. A book that has never been played
                // keeps null progress.
                progress.setPosition(0L);
                progress.setChapter(firstChapter);
                progress.save();
            }
        }
        // If the audiobook is currently playing then stop it
        if (activity != null
                && activity.getAudiobookPlayer() != null
                && activity.getAudiobookPlayer().getCurrentlyPlayingAudiobook() != null
                && activity.getAudiobookPlayer().getCurrentlyPlayingAudiobook().equals(libraryAudiobook)) {
            // This check uses equals instead of comparing codes. On a match the player is paused
            // and stopped with false, for both finishing and clearing.
            activity.getAudiobookPlayer().pause();
            activity.getAudiobookPlayer().stop(false);
        }
        // Set first play date and completed date
        if (libraryAudiobook.getFirstPlayDate() == null)
            libraryAudiobook.setFirstPlayDate(new Date());
        // Clearing also removes the completed date. With it gone, the now-playing bar no longer
        // shows the finished label, and its menu shows Mark as Finished again.
        libraryAudiobook.setCompletedDate(finished ? new Date() : null);
        // Save it
        libraryAudiobook.save();
        // Only a dialog that has already been created by the time this runs can be dismissed here.
        if (progressDialog != null)
            progressDialog.dismiss();
        // Show snackbar on the activity's content view
        Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content), finished ? markedAsFinished : markedAsUnfinished, Snackbar.LENGTH_LONG).show();
        // Send mark finished
        sendEvent(new LibraryAudiobookFinishedEvent(libraryAudiobook, finished));
    }

    /**
     * Reloads the list at once on the calling thread and does not read the event argument. Unlike
     * updateUi, it does not hide the now-playing bar in downloaded-only mode, and it hides the
     * no-content view even when the list is empty.
     */
    public void updateCurrentlyPlayingAudiobook(CurrentlyPlayingAudiobookEvent event) {
        if (getActivity() != null) {
            // Get the current playing audiobook
            SharedPreferences preferences = activity.getSharedPreferences("com.solriTra.PREFERENCES", 0);
            boolean onlyDownloaded = !ConnectivityUtils.isConnected(activity) || preferences.getBoolean("com.solriTra.OFFLINE_MODE", false) ? true : false;
            // Copying into a new ArrayList means the in-place sort below reorders the copy rather
            // than the DAO's returned list.
            ArrayList<LibraryAudiobook> libraryAudiobooks = new ArrayList<>(libraryDAO.getLibraryAudiobooks(onlyDownloaded ? DownloadStatus.DOWNLOADED : null,false, ORDER_BY, FILTER_BY));
            // If the order by type is Progress or Author, sort using the Comparable
            if (ORDER_BY == LibrarySortType.PROGRESS || ORDER_BY == LibrarySortType.AUTHOR) {
                // Set the order by type so the comparable knows
                LibraryAudiobook.SORT_TYPE = ORDER_BY;
                Collections.sort(libraryAudiobooks);
            }
            // Setup the adapter
            adapter.setAudiobookList(libraryAudiobooks);
            // Set no content to GONE
            if (noContent != null)
                noContent.setVisibility(View.GONE);
            // Show/hide the player
            updateCurrentlyPlayingAudiobook();
            // Refresh
            adapter.notifyDataSetChanged();
            // Scroll back to the top
            list.scrollToPosition(1);
            // Sends the reloaded, sorted list to the pager, the same way updateUi does.
            sendEvent(new UpdateBookPagerEvent(libraryAudiobooks));
        }
    }

    @Click(R.id.cancel_upload)
    public void onCancelUploadButtonClick() {
        // Cancels the scan and upload with true, hides the top bar at once without waiting for a
        // status event, and then refreshes with false.
        mediaScanner.cancelScanAndUpload(true);
        // Make the upload progress bar GONE again
        uploadProgressTopBar.setVisibility(View.GONE);
        // Refresh the library
        libraryTask.refreshLibrary(false);
    }

    @Click(R.id.no_audiobooks_found)
    public void onUploadAudiobooksClick() {
        // Make sure not already scanning
        if (!mediaScanner.isRunning() && activity.isStoragePermissionGranted()) {
            // A scan starts only when none is running and the activity reports storage permission.
            // Otherwise the tap has no effect here.
            mediaScanner.scanForAudiobooks(true);
        }
    }

    @Subscribe
    public void onUploadStatusEvent(UploadingStatusUpdateEvent event) {
        // Each UploadingStatus value sets the top bar, the upload button and the adapter's
        // uploading row as a whole. A status that none of the branches handles changes nothing.
        // afterViewsInjection also calls this method directly with the scanner's current status to
        // restore the bar.
        if (event.getStatus() == UploadingStatus.NO_STATUS) {
            uploadAudiobooksButton.setEnabled(true);
            uploadProgressTopBar.setVisibility(View.GONE);
            adapter.setCurrentlyUploadingBook(null);
            // Show if we don't have audiobooks
            if (adapter.getItemCount() <= 1) {
                if (noContent != null)
                    noContent.setVisibility(View.VISIBLE);
                if (refreshLayout != null)
                    refreshLayout.setVisibility(View.GONE);
            }
        } else if (event.getStatus() == UploadingStatus.SCANNING) {
            // Scanning and uploading both reset the background and dismiss icon first, because a
            // finished state may have animated the bar to another colour and swapped the icon.
            uploadAudiobooksButton.setEnabled(false);
            // Reset any changes that were made to this if animation was played
            uploadProgressTopBar.setBackgroundResource(android.R.color.white);
            // Show the upload progress
            uploadProgressTopBar.setVisibility(View.VISIBLE);
            // Reset the upload progress dismiss icon
            cancelUploadButton.setImageResource(R.drawable.ic_upload_dismiss_drk);
            // Show the upload progress dismiss icon
            cancelUploadButton.setVisibility(View.VISIBLE);
            // Hide the progress bar/label if we're scanning
            uploadProgressBar.setVisibility(View.INVISIBLE);
            uploadProgressLabel.setVisibility(View.INVISIBLE);
            // Update the scanning status
            uploadStatusLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.upload_top_bar_text_color));
            // The status's own toString supplies the label text.
            uploadStatusLabel.setText(event.getStatus().toString());
        } else if (event.getStatus() == UploadingStatus.UPLOADING) {
            // Uploading shows the bar and its percentage, and brings the list back in case the
            // no-content screen was showing.
            uploadAudiobooksButton.setEnabled(false);
            // Reset any changes that were made to this if animation was played
            uploadProgressTopBar.setBackgroundResource(android.R.color.white);
            // Show the upload progress
            uploadProgressTopBar.setVisibility(View.VISIBLE);
            // Reset the upload progress dismiss icon
            cancelUploadButton.setImageResource(R.drawable.ic_upload_dismiss_drk);
            // Show the upload progress dismiss icon
            cancelUploadButton.setVisibility(View.VISIBLE);
            // Show the progress bar again if we're no longer scanning
            uploadProgressBar.setVisibility(View.VISIBLE);
            uploadProgressLabel.setVisibility(View.VISIBLE);
            // Update progress
            uploadProgressBar.setProgress(event.getProgress());
            // Example: progress 42 gives the label "42%". The %% in the format prints a literal
            // percent sign.
            uploadProgressLabel.setText(String.format("%d%%", event.getProgress()));
            // Update the scanning status
            uploadStatusLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.upload_top_bar_text_color));
            // Example: uploading the second of seven books formats the label with 2 and 7.
            uploadStatusLabel.setText(String.format(uploadingLabelStr, event.getCurrentBook(), event.getTotalBooks()));
            // Hide the no audiobooks found 'cause we're uploading now!
            if (noContent != null)
                noContent.setVisibility(View.GONE);
            if (refreshLayout != null)
                refreshLayout.setVisibility(View.VISIBLE);
            // Update the currently uploading book
            adapter.setCurrentlyUploadingBook(mediaScanner.getCurrentUploadingItem());
        } else if (event.getStatus() == UploadingStatus.AUDIOBOOKS_UPLOADED) {
            // Show the upload progress
            uploadProgressTopBar.setVisibility(View.VISIBLE);
            // Update the dismiss icon to white
            cancelUploadButton.setImageResource(R.drawable.ic_upload_dismiss_wht);
            // Show the upload progress dismiss icon
            cancelUploadButton.setVisibility(View.VISIBLE);
            // Hide the upload progress stuff
            uploadProgressBar.setVisibility(View.GONE);
            // Hides the percentage views when the upload is done, leaving only the result text on
            // the coloured bar.
            uploadProgressLabel.setVisibility(View.GONE);
            // Animate the background color from white to the completed color in 250ms
            int colorFrom = ContextCompat.getColor(getContext(), android.R.color.white);
            int colorTo = ContextCompat.getColor(getContext(), R.color.upload_top_bar_completed_background);
            // ArgbEvaluator blends each colour channel separately, so the bar fades through mixed
            // colours over 250 ms instead of jumping.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(250);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    uploadProgressTopBar.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
            // Uploaded
            uploadStatusLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            // Example: 5 books with 2 failures formats the failure string with 3 and 2. With no
            // failures, the status's own text is the format string and receives the total.
            if (event.getFailedCount() > 0)
                uploadStatusLabel.setText(String.format(uploadWithFailed, event.getTotalBooks() - event.getFailedCount(), event.getFailedCount()));
            else
                uploadStatusLabel.setText(String.format(event.getStatus().toString(), event.getTotalBooks()));
            // Update the currently uploading book to null
            adapter.setCurrentlyUploadingBook(null);
        } else if (event.getStatus() == UploadingStatus.NO_AUDIOBOOKS_FOUND) {
            // Show the upload progress
            uploadProgressTopBar.setVisibility(View.VISIBLE);
            // Update the dismiss icon to white
            cancelUploadButton.setImageResource(R.drawable.ic_upload_dismiss_wht);
            // Show the upload progress dismiss icon
            cancelUploadButton.setVisibility(View.VISIBLE);
            // If a scan ended before any upload, the bar is still INVISIBLE from SCANNING and
            // stays that way, because only a VISIBLE bar is switched to GONE.
            if (uploadProgressBar.getVisibility() == View.VISIBLE) {
                // Hide the progress bar/label if it is still visible
                uploadProgressBar.setVisibility(View.GONE);
                uploadProgressLabel.setVisibility(View.GONE);
            }
            // Animate the background color from white to the not found color in 250ms
            int colorFrom = ContextCompat.getColor(getContext(), android.R.color.white);
            int colorTo = ContextCompat.getColor(getContext(), R.color.upload_top_bar_not_found_background);
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(250);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Guards each animation frame in case the view field is null when the frame
                    // runs.
                    if (uploadProgressTopBar != null)
                        uploadProgressTopBar.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
            // Uploaded
            uploadStatusLabel.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            // Same white text and status toString as the other finished state, but without a
            // count.
            uploadStatusLabel.setText(event.getStatus().toString());
            // Update the currently uploading book to null
            adapter.setCurrentlyUploadingBook(null);
        }
    }

    @Subscribe
    public void onOfflineMode(OfflineModeEvent e) {
        // Turning offline mode on or off changes whether only downloaded books are queried, so the
        // list is reloaded.
        loadData();
    }

    @Subscribe
    public void onRequestBookPagerUpdate(RequestBookPagerUpdateEvent event) {
        // Resends the adapter's current list without querying again.
        sendEvent(new UpdateBookPagerEvent(adapter.getAudiobookList()));
    }

    @Subscribe
    public void onLibraryAudiobookFinished(LibraryAudiobookFinishedEvent event) {
        // When the finished book is the one playing, only the now-playing bar is rebound.
        // Otherwise only that book's row in the adapter is updated. The books are compared with
        // equals.
        if (activity.getAudiobookPlayer().getCurrentlyPlayingAudiobook() != null && event.getLibraryAudiobook().equals(activity.getAudiobookPlayer().getCurrentlyPlayingAudiobook()))
            updateCurrentlyPlayingAudiobook();
        else
            adapter.updateLibraryAudiobook(event.getLibraryAudiobook());
    }

    @Subscribe
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent event) {
        SharedPreferences preferences = activity.getSharedPreferences("com.solriTra.PREFERENCES", 0);
        boolean onlyDownloaded = !ConnectivityUtils.isConnected(activity) || preferences.getBoolean("com.solriTra.OFFLINE_MODE", false) ? true : false;
        // In downloaded-only mode a status change can add a book to the result or remove one from
        // it, so the whole list is reloaded. Online, the row is updated in place.
        if (onlyDownloaded) {
            loadData();
        } else {
            adapter.updateLibraryAudiobookDownloadStatus(event.getLibraryAudiobook());
            if (activity != null && activity.getAudiobookPlayer() != null) {
                LibraryAudiobook currentlyPlaying = activity.getAudiobookPlayer().getCurrentlyPlayingAudiobook();
                // Matches on the audiobook's code rather than the library entry's code, then
                // rebinds the bar so its download controls follow the new status.
                if (currentlyPlaying != null && currentlyPlaying.getAudiobook().getCode().equals(event.getLibraryAudiobook().getAudiobook().getCode())) {
                    updateCurrentlyPlayingAudiobook();
                }
            }
        }
    }

    @Subscribe
    public void onLibraryAudiobookDeleted(LibraryAudiobookDeletedEvent event) {
        SharedPreferences preferences = activity.getSharedPreferences("com.solriTra.PREFERENCES", 0);
        boolean onlyDownloaded = !ConnectivityUtils.isConnected(activity) || preferences.getBoolean("com.solriTra.OFFLINE_MODE", false) ? true : false;
        // In downloaded-only mode the row is dropped, because a deleted download no longer
        // qualifies. Otherwise the row stays and shows its new status.
        if (onlyDownloaded)
            adapter.removeLibraryAudiobook(event.getLibraryAudiobook());
        else
            adapter.updateLibraryAudiobookDownloadStatus(event.getLibraryAudiobook());
        // Show snackbar on the activity's content view
        Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content), audiobookRemovedSuccessfully, Snackbar.LENGTH_LONG).show();
    }

    @Subscribe
    public void onLibraryAudiobookProgressUpdated(LibraryAudiobookProgressUpdatedEvent event) {
        // Progress ticks only update the bar's time views. The rows are left alone.
        updateCurrentlyPlayingAudiobookProgress();
    }

    @Subscribe
    public void onReviewCancelled(ReviewCancelledEvent event) {
        // Rebinds only the now-playing rate button, and only when the event's book has the same
        // code as the playing one. The review is read from the player's object, not from the
        // event.
        LibraryAudiobook currentlyPlaying = activity.getAudiobookPlayer().getCurrentlyPlayingAudiobook();
        if (currentlyPlaying != null && currentlyPlaying.getCode().intValue() == event.getLibraryAudiobook().getCode().intValue()) {
            Button rate = (Button) nowPlaying.findViewById(R.id.rate);
            if (currentlyPlaying.getReview() != null) {
                float rating = currentlyPlaying.getReview().getRating();
                // A rating above 0 is shown in amber with its number, for example "4.5". A rating
                // of 0, or no review at all, shows a dash on the dark icon.
                if (rating > 0) {
                    rate.setBackgroundResource(R.drawable.ic_rating_amb);
                    rate.setText(String.valueOf(rating));
                } else {
                    rate.setBackgroundResource(R.drawable.ic_rating_dark);
                    rate.setText("-");
                }
            } else {
                rate.setBackgroundResource(R.drawable.ic_rating_dark);
                rate.setText("-");
            }
        }
    }

    @Subscribe
    public void onReviewUpdated(ReviewUpdatedEvent event) {
        // Applies the same rating rule as onReviewCancelled after a review is saved.
        LibraryAudiobook currentlyPlaying = activity.getAudiobookPlayer().getCurrentlyPlayingAudiobook();
        if (currentlyPlaying != null && currentlyPlaying.getCode().intValue() == event.getLibraryAudiobook().getCode().intValue()) {
            Button rate = (Button) nowPlaying.findViewById(R.id.rate);
            if (currentlyPlaying.getReview() != null) {
                float rating = currentlyPlaying.getReview().getRating();
                if (rating > 0) {
                    rate.setBackgroundResource(R.drawable.ic_rating_amb);
                    rate.setText(String.valueOf(rating));
                } else {
                    rate.setBackgroundResource(R.drawable.ic_rating_dark);
                    rate.setText("-");
                }
            } else {
                rate.setBackgroundResource(R.drawable.ic_rating_dark);
                rate.setText("-");
            }
        }
    }

    @Subscribe
    public void onBookmarksModified(BookmarksModifiedEvent event) {
        // Codes are compared as int values. A match rebinds the bar, which recounts bookmarks.
        // Otherwise only the matching row is refreshed.
        if (activity.getAudiobookPlayer().getCurrentlyPlayingAudiobook() != null && event.getLibraryAudiobook().getCode().intValue() == activity.getAudiobookPlayer().getCurrentlyPlayingAudiobook().getCode().intValue()) {
            updateCurrentlyPlayingAudiobook();
        } else {
            adapter.updateLibraryAudiobook(event.getLibraryAudiobook());
        }
    }

    @Subscribe
    public void onLibrarySynced(LibrarySyncedEvent event) {
        // Only a successful sync reloads the list. After any status, the pull-to-refresh spinner
        // is stopped below.
        if (event.getStatus() == LibrarySyncedEvent.Status.SUCCESS) {
            // Get the current playing audiobook
            LibraryAudiobook nowPlaying = libraryDAO.getCurrentlyPlayingAudiobook();
            // When displaying ONLY downloaded audiobooks, remove streaming
            SharedPreferences preferences = activity.getSharedPreferences("com.solriTra.PREFERENCES", 0);
            boolean onlyDownloaded = !ConnectivityUtils.isConnected(activity) || preferences.getBoolean("com.solriTra.OFFLINE_MODE", false) ? true : false;
            List<LibraryAudiobook> libraryAudiobooks = libraryDAO.getLibraryAudiobooks(onlyDownloaded ? DownloadStatus.DOWNLOADED : null, false, ORDER_BY, FILTER_BY);
            // If the order by type is Progress or Author, sort using the Comparable
            if (ORDER_BY == LibrarySortType.PROGRESS || ORDER_BY == LibrarySortType.AUTHOR) {
                // Set the order by type so the comparable knows
                LibraryAudiobook.SORT_TYPE = ORDER_BY;
                Collections.sort(libraryAudiobooks);
            }
            updateUi(libraryAudiobooks, onlyDownloaded && (nowPlaying == null || nowPlaying.getDownloadStatus() != DownloadStatus.DOWNLOADED) ? null : nowPlaying);
        }
        // Set the refreshing to false
        refreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void onLibraryAudiobookDownloadProgress(LibraryAudiobookDownloadProgressEvent event) {
        // The adapter receives the event's string id and percentage as they are.
        adapter.updateLibraryAudiobookDownloadProgress(event.getProviderAudiobookId(), event.getPercentage());
        AudiobookPlayer player = activity.getAudiobookPlayer();
        if (player != null) {
            LibraryAudiobook currentlyPlaying = player.getCurrentlyPlayingAudiobook();
            if (currentlyPlaying != null && currentlyPlaying.getAudiobook() != null) {
                // USER books are matched by their library code in string form, and other books by
                // the provider's audiobook id. Example: a USER book with code 42 matches an event
                // id of "42".
                if (currentlyPlaying.getAudiobook().getProviderType() == ProviderType.USER && String.valueOf(currentlyPlaying.getCode()).equals(event.getProviderAudiobookId())) {
                    updateCurrentlyPlayingAudiobookDownloadProgress(event.getPercentage());
                } else if (currentlyPlaying.getAudiobook().getProviderType() != ProviderType.USER && String.valueOf(currentlyPlaying.getAudiobook().getProviderAudiobookId()).equals(event.getProviderAudiobookId())) {
                    updateCurrentlyPlayingAudiobookDownloadProgress(event.getPercentage());
                }
            }
        }
    }

    /**
     * Gives the adapter the newly bound player, then posts the DAO's last playing book with false
     * so its subscribers can pick it up.
     */
    @Subscribe
    public void onAudiobookPlayerBinded(AudiobookPlayerBindedEvent event) {
        // Set the bound audiobook player to the adapter
        adapter.setAudiobookPlayer(event.getAudiobookPlayer());
        // Get the last playing audiobook
        LibraryAudiobook lastPlayingAudiobook = libraryDAO.getCurrentlyPlayingAudiobook();
        // Send the currently playing event through
        sendEvent(new CurrentlyPlayingAudiobookEvent(lastPlayingAudiobook, false));
    }

    public void sendEvent(Object event) {
        // Posts on the shared bus. Handlers in this class also receive these events if the
        // fragment is registered with the bus.
        bus.post(event);
    }

    /**
     * Shows the progress dialog when syncing with the server.
     *
     * @param message the message to display in the dialog.
     */
    @UiThread
    void showProgress(String message) {
        // Return if the fragment is being discarded
        if (isFragmentBeyingDiscarded())
            return;
        // Creates a new dialog on every call, and that reference is what markAs and showError
        // dismiss. The dialog cannot be cancelled, so the user cannot back out while the request
        // runs.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Shows the error and prompts the user for another try.
     *
     * @param errorMsg the error message to be displayed.
     */
    @UiThread
    void showError(String errorMsg) {
        // Return if the fragment is being discarded
        if (isFragmentBeyingDiscarded())
            return;
        // Dismisses any open dialog before showing the error snackbar over the activity's content
        // view.
        if (progressDialog != null) progressDialog.dismiss();
        Snackbar.make(getActivity().getWindow().findViewById(android.R.id.content), errorMsg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Switches the now-playing bar into download mode: it hides both time bars and writes the
     * percentage into both download bars and the time label.
     */
    @UiThread
    void updateCurrentlyPlayingAudiobookDownloadProgress(Integer percentage) {
        // Return if the fragment is being discarded
        if (isFragmentBeyingDiscarded())
            return;
        if (nowPlaying != null) {
            TextView timeLeftLabel = (TextView) nowPlaying.findViewById(R.id.time_left);
            ImageButton download = (ImageButton) nowPlaying.findViewById(R.id.download);
            ProgressBar downloadProgress = (ProgressBar) nowPlaying.findViewById(R.id.download_progress);
            ProgressBar timeProgress = (ProgressBar) nowPlaying.findViewById(R.id.progress_time);
            ProgressBar progressDownload = (ProgressBar) nowPlaying.findViewById(R.id.progress_download);
            ProgressBar timeProgressStreaming = (ProgressBar) nowPlaying.findViewById(R.id.progress_time_streaming);
            // Show download progress and hide time progress
            timeProgress.setVisibility(View.GONE);
            timeProgressStreaming.setVisibility(View.GONE);
            progressDownload.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.VISIBLE);
            // Update percentage
            downloadProgress.setProgress(percentage);
            // Update the download button
            download.setImageResource(R.drawable.ic_download_pause_0);
            // Update the time label
            timeLeftLabel.setText(String.format(getString(R.string.download_progress), String.valueOf(percentage)));
            // Progress download
            progressDownload.setProgress(percentage);
            // progress_download is kept on a 0 to 100 scale, so the percentage maps straight onto
            // it.
            progressDownload.setMax(100);
        }
    }

    /**
     * Updates the currently playing audiobook.
     */
    @UiThread
    void updateCurrentlyPlayingAudiobook() {
        // Return if the fragment is being discarded
        if (isFragmentBeyingDiscarded())
            return;
        // Any exception while binding is caught and printed, and the bar stays bound only as far
        // as binding got before the error.
        try {
            AudiobookPlayer audiobookPlayer = activity.getAudiobookPlayer();
            if (audiobookPlayer != null) {
                LibraryAudiobook playerAudiobook = audiobookPlayer.getCurrentlyPlayingAudiobook();
                // If the player has no audiobook, fall back to the currently playing audiobook stored in the library
                final LibraryAudiobook currentlyPlaying = playerAudiobook == null ? libraryDAO.getCurrentlyPlayingAudiobook() : playerAudiobook;
                // With no book from either the player or the DAO, the bar is left as it is,
                // neither shown nor hidden.
                if (currentlyPlaying != null) {
                    if (nowPlaying != null) {
                        // Show the now playing
                        nowPlaying.setVisibility(View.VISIBLE);
                        // Get the download button: Used to show that the audiobook is currently being downloaded
                        ImageButton download = (ImageButton) nowPlaying.findViewById(R.id.download);
                        // The progress bar of the download
                        ProgressBar downloadProgress = (ProgressBar) nowPlaying.findViewById(R.id.download_progress);
                        // The now playing text
                        TextView nowPlayingTxt = (TextView) nowPlaying.findViewById(R.id.now_playing_text);
                        // Get the bookmark relative layout
                        RelativeLayout bookmarkRelativeLayout = (RelativeLayout) nowPlaying.findViewById(R.id.bookmark);
                        // Bookmarks count
                        TextView bookmarkCount = (TextView) nowPlaying.findViewById(R.id.bookmarks_count);
                        // Cover image
                        ImageView cover = (ImageView) nowPlaying.findViewById(R.id.cover);
                        // Title
                        TextView title = (TextView) nowPlaying.findViewById(R.id.title);
                        // Author
                        TextView author = (TextView) nowPlaying.findViewById(R.id.author);
                        // Narrated by
                        TextView narratedBy = (TextView) nowPlaying.findViewById(R.id.narrated_by);
                        // Time left
                        TextView timeLeftLabel = (TextView) nowPlaying.findViewById(R.id.time_left);
                        // Progress
                        ProgressBar timeProgress = (ProgressBar) nowPlaying.findViewById(R.id.progress_time);
                        // More button
                        ImageView more = (ImageView) nowPlaying.findViewById(R.id.more);
                        // Download progress
                        ProgressBar progressDownload = (ProgressBar) nowPlaying.findViewById(R.id.progress_download);
                        // Time progress streaming
                        ProgressBar timeProgressStreaming = (ProgressBar) nowPlaying.findViewById(R.id.progress_time_streaming);
                        // Rate button for review
                        Button rate = (Button) nowPlaying.findViewById(R.id.rate);
                        // Update the player
                        if (audiobookPlayer != null) {
                            // Without stored progress, the progress bars and time label are left
                            // untouched.
                            Progress progress = currentlyPlaying.getProgress();
                            if (progress != null) {
                                List<Chapter> chapters = currentlyPlaying.getAudiobook().chapters();
                                Chapter currentPlayingChapter = progress.getChapter();
                                // Update the progress bars depending on the download status
                                switch (currentlyPlaying.getDownloadStatus()) {
                                    // Not downloaded and paused books both show the streaming bar
                                    // and a download button. Tapping that button starts or resumes
                                    // the download.
                                    case NOT_DOWNLOADED:
                                    case PAUSED:
                                        // Download button
                                        timeProgress.setVisibility(View.GONE);
                                        progressDownload.setVisibility(View.GONE);
                                        downloadProgress.setVisibility(View.GONE);
                                        download.setVisibility(View.VISIBLE);
                                        download.setImageResource(R.drawable.ic_download_drk);
                                        // Streaming progress
                                        timeProgressStreaming.setVisibility(View.VISIBLE);
                                        // The maximum is the player's total duration over these
                                        // chapters. A completed book fills the bar to that
                                        // maximum, whatever the listened time says.
                                        timeProgressStreaming.setMax(audiobookPlayer.getAudiobookDuration(chapters));
                                        // If the audiobook has been finished, set max
                                        if (currentlyPlaying.getCompletedDate() != null)
                                            timeProgressStreaming.setProgress(audiobookPlayer.getAudiobookDuration(chapters));
                                        else
                                            timeProgressStreaming.setProgress((int) currentlyPlaying.getTimeListenedTo());
                                        break;
                                    // The secondary bar starts at 0 of 100.
                                    // updateCurrentlyPlayingAudiobookDownloadProgress then
                                    // advances it as progress events arrive.
                                    case DOWNLOADING:
                                        timeProgress.setVisibility(View.GONE);
                                        timeProgressStreaming.setVisibility(View.GONE);
                                        downloadProgress.setVisibility(View.VISIBLE);
                                        downloadProgress.setProgress(currentlyPlaying.getDownloadProgress());
                                        download.setVisibility(View.VISIBLE);
                                        download.setImageResource(R.drawable.ic_download_pause_0);
                                        progressDownload.setVisibility(View.VISIBLE);
                                        progressDownload.setProgress(0);
                                        progressDownload.setMax(100);
                                        break;
                                    // A downloaded book shows only the regular time bar, with no
                                    // download controls.
                                    case DOWNLOADED:
                                        progressDownload.setVisibility(View.GONE);
                                        timeProgressStreaming.setVisibility(View.GONE);
                                        downloadProgress.setVisibility(View.GONE);
                                        download.setVisibility(View.GONE);
                                        timeProgress.setVisibility(View.VISIBLE);
                                        timeProgress.setMax(audiobookPlayer.getAudiobookDuration(chapters));
                                        // If the audiobook has been finished, set max
                                        if (currentlyPlaying.getCompletedDate() != null)
                                            timeProgress.setProgress(audiobookPlayer.getAudiobookDuration(chapters));
                                        else
                                            timeProgress.setProgress((int) currentlyPlaying.getTimeListenedTo());
                                        break;
                                }
                                // If the audiobook has been finished, set the date to finished
                                if (currentlyPlaying.getCompletedDate() != null) {
                                    // A completed book always reads as finished. Otherwise the
                                    // time left is shown only when the stored progress names a
                                    // chapter.
                                    timeLeftLabel.setText(getString(R.string.finished));
                                } else {
                                    if (currentPlayingChapter != null)
                                        timeLeftLabel.setText(String.format(getString(R.string.time_left), Utils.formatMillisecondsToHoursMinutesAndSeconds(currentlyPlaying.getTimeLeft(), Utils.Format.SHORT_FORMAT)));
                                }
                            }
                        }
                        // Download button
                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The status is read when the button is tapped, from the same
                                // object captured during binding. While downloading, USER books
                                // are cancelled and others are paused. A tap on a downloaded book
                                // does nothing.
                                if (currentlyPlaying.getDownloadStatus() == DownloadStatus.DOWNLOADING) {
                                    if (currentlyPlaying.getAudiobook().getProviderType() == ProviderType.USER)
                                        ((BaseActivity) getActivity()).getAudiobookDownloader().cancel(currentlyPlaying.getCode());
                                    else
                                        ((BaseActivity) getActivity()).getAudiobookDownloader().pause(currentlyPlaying.getCode());
                                } else if (currentlyPlaying.getDownloadStatus() == DownloadStatus.PAUSED || currentlyPlaying.getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED) {
                                    ((BaseActivity) getActivity()).getAudiobookDownloader().download(currentlyPlaying.getCode());
                                }
                            }
                        });
                        // Set typeface on each view
                        Utils.setFont(rate, "MaisonNeue-Bold.otf");
                        Utils.setFont(title, "MaisonNeue-Demi.otf");
                        Utils.setFont(author, "MaisonNeue-Book.otf");
                        Utils.setFont(timeLeftLabel, "MaisonNeue-Book.otf");
                        Utils.setFont(narratedBy, "MaisonNeue-Book.otf");
                        Utils.setFont(nowPlayingTxt, "Georgia-Italic.ttf");
                        // Title, author and narrator labels are filled from the DAO's link tables
                        // for this audiobook's id.
                        title.setText(currentlyPlaying.getAudiobook().getTitle());
                        // Setup the author
                        final List<AuthorAudiobook> authorAudiobookList = libraryDAO.getAll(AuthorAudiobook.class, "audiobook", currentlyPlaying.getAudiobook().getId());
                        // Uses the first linked author only.
                        if (!authorAudiobookList.isEmpty())
                            author.setText(String.format("By %s", authorAudiobookList.get(0).getAuthor().getName()));
                        // Setup the narrator
                        final List<NarratorAudiobook> narratorAudiobookList = libraryDAO.getAll(NarratorAudiobook.class, "audiobook", currentlyPlaying.getAudiobook().getId());
                        // Uses the first narrator whose name is not the placeholder "Not Yet
                        // Available", compared case-insensitively.
                        if (!narratorAudiobookList.isEmpty())
                            for (NarratorAudiobook narratorAudiobook : narratorAudiobookList)
                                if (!narratorAudiobook.getNarrator().getName().equalsIgnoreCase("Not Yet Available")) {
                                    narratedBy.setText(String.format("Read by %s", narratorAudiobook.getNarrator().getName()));
                                    break;
                                }
                        // Get the number of bookmarks here
                        List<Bookmark> bookmarks = currentlyPlaying.getAudiobook().bookmarks();
                        // The bookmark badge appears only when the book has bookmarks. Its count
                        // comes from the size of the list.
                        if (!bookmarks.isEmpty()) {
                            bookmarkRelativeLayout.setVisibility(View.VISIBLE);
                            // Set the number of bookmarks
                            bookmarkCount.setText(String.valueOf(bookmarks.size()));
                            // Set the on click listener
                            bookmarkRelativeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only do this if API level is 21 (Lollipop) or above
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        // Gives the cover the shared transition name, so the
                                        // detail screen can animate the same image in on API 21
                                        // and later.
                                        cover.setTransitionName(getString(R.string.cover_transition_name));
                                        // Define a Pair array with both the view and it's transition name
                                        Pair<View, String> pair = Pair.<View, String>create(cover, cover.getTransitionName());
                                        // Define our shared view transition
                                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair);
                                        // Start the activity passing through the our new shared view transition and the library audiobook id
                                        BookmarkDetailActivity_.intent(getActivity())
                                                .libraryAudiobookId(currentlyPlaying.getCode())
                                                .withOptions(options.toBundle()).start();
                                    } else {
                                        // Use the old startActivity method
                                        BookmarkDetailActivity_.intent(getActivity()).libraryAudiobookId(currentlyPlaying.getCode()).start();

                                    }
                                }
                            });
                        } else {
                            bookmarkRelativeLayout.setVisibility(View.GONE);
                        }
                        // Setup the cover
                        String url = currentlyPlaying.getAudiobook().getCoverUrl();
                        // Requests a 480-pixel-high image by appending a height parameter with
                        // "&", which expects the cover URL to already carry a query string. The
                        // same drawable serves as both placeholder and error image.
                        Glide.with(getActivity().getApplicationContext())
                                .load(url.concat("&height=").concat(String.valueOf(480)))
                                .error(R.drawable.cfd8dc)
                                .placeholder(R.drawable.cfd8dc)
                                .into(cover);
                        // Get the activity's bottom sheet layout
                        final BottomSheetLayout layout = activity.getLayout();
                        // More button
                        more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Create a popup menu (tablets) and a menu sheet (phones) for the options
                                PopupMenu menu = new PopupMenu(getActivity(), more);
                                // The sheet view is built on every tap, even on tablets where only
                                // the popup is shown. Its listener dismisses the sheet before
                                // handling the item.
                                final MenuSheetView sheetView = new MenuSheetView(getActivity(), MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        if (layout.isSheetShowing()) {
                                            layout.dismissSheet();
                                        }
                                        return MyLibraryFragment.this.onMenuItemClick(item, currentlyPlaying, cover, authorAudiobookList, narratorAudiobookList);
                                    }
                                });
                                // Inflate the menu
                                Menu menuInflated;
                                // Tablets inflate the menu into a popup anchored to the more
                                // button, and phones into the bottom sheet. Both routes end in the
                                // same onMenuItemClick.
                                if (getResources().getBoolean(R.bool.isTablet)) {
                                    menu.inflate(R.menu.long_press_my_library);
                                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            return MyLibraryFragment.this.onMenuItemClick(item, currentlyPlaying, cover, authorAudiobookList, narratorAudiobookList);
                                        }
                                    });
                                    menuInflated = menu.getMenu();
                                } else {
                                    sheetView.inflateMenu(R.menu.long_press_my_library);
                                    // Both branches leave menuInflated pointing at the menu that
                                    // the rules below edit. Clear progress is hidden when there is
                                    // no first chapter or no progress, and when playback sits
                                    // within the first 1000 of the first chapter. Example:
                                    // position 500 in part 1, chapter 1 hides it, and position
                                    // 1500 shows it.
                                    menuInflated = sheetView.getMenu();
                                }
                                // Get progress
                                Progress progress = currentlyPlaying.getProgress();
                                // Get first chapter
                                Chapter firstChapter = currentlyPlaying.getAudiobook().chapters() != null && currentlyPlaying.getAudiobook().chapters().size() > 0 ? currentlyPlaying.getAudiobook().chapters().get(0) : null;
                                // Show/hide clear progress button
                                if (firstChapter == null
                                        || progress == null
                                        || progress.getChapter() == null
                                        || (progress.getChapter().getPartNumber().intValue() == firstChapter.getPartNumber().intValue()
                                        && progress.getChapter().getChapterNumber().intValue() == firstChapter.getChapterNumber().intValue()
                                        && progress.getPosition() < 1000))
                                    menuInflated.findItem(R.id.clear_progress).setVisible(false);
                                else
                                    menuInflated.findItem(R.id.clear_progress).setVisible(true);
                                // Show/hide download
                                switch (currentlyPlaying.getDownloadStatus()) {
                                    // Each download status exposes its own items: not downloaded
                                    // shows download, paused shows resume and cancel, downloaded
                                    // shows remove, and downloading shows cancel.
                                    case NOT_DOWNLOADED:
                                        menuInflated.findItem(R.id.download_to_device).setVisible(true);
                                        menuInflated.findItem(R.id.pause_download).setVisible(false);
                                        menuInflated.findItem(R.id.resume_download).setVisible(false);
                                        menuInflated.findItem(R.id.cancel_download).setVisible(false);
                                        menuInflated.findItem(R.id.remove_from_device).setVisible(false);
                                        break;
                                    case PAUSED:
                                        menuInflated.findItem(R.id.download_to_device).setVisible(false);
                                        menuInflated.findItem(R.id.pause_download).setVisible(false);
                                        menuInflated.findItem(R.id.resume_download).setVisible(true);
                                        menuInflated.findItem(R.id.cancel_download).setVisible(true);
                                        menuInflated.findItem(R.id.remove_from_device).setVisible(false);
                                        break;
                                    case DOWNLOADED:
                                        menuInflated.findItem(R.id.download_to_device).setVisible(false);
                                        menuInflated.findItem(R.id.resume_download).setVisible(false);
                                        menuInflated.findItem(R.id.pause_download).setVisible(false);
                                        menuInflated.findItem(R.id.cancel_download).setVisible(false);
                                        menuInflated.findItem(R.id.remove_from_device).setVisible(true);
                                        break;
                                    case DOWNLOADING:
                                        // While downloading, the pause item appears only for the
                                        // single provider type tested below, even though the
                                        // download button above pauses any book that is not a USER
                                        // book.
                                        menuInflated.findItem(R.id.download_to_device).setVisible(false);
                                        // Only display the pause button if the audiobook is Findaway
                                        if (currentlyPlaying.getAudiobook().getProviderType() == ProviderType.FINDAWAY)
                                            menuInflated.findItem(R.id.pause_download).setVisible(true);
                                        else
                                            menuInflated.findItem(R.id.pause_download).setVisible(false);
                                        menuInflated.findItem(R.id.resume_download).setVisible(false);
                                        menuInflated.findItem(R.id.cancel_download).setVisible(true);
                                        menuInflated.findItem(R.id.remove_from_device).setVisible(false);
                                        break;
                                }
                                // Show/hide Mark as Finished
                                if (currentlyPlaying.getCompletedDate() != null)
                                    menuInflated.findItem(R.id.mark_as_finished).setVisible(false);
                                else
                                    menuInflated.findItem(R.id.mark_as_finished).setVisible(true);
                                // If by user then we don't need rate/review and view the book details
                                if (currentlyPlaying.getAudiobook().getProviderType() == ProviderType.USER) {
                                    // USER books have no store details and cannot be rated, so
                                    // both of those items are hidden.
                                    menuInflated.findItem(R.id.view_book_details).setVisible(false);
                                    menuInflated.findItem(R.id.rate_review).setVisible(false);
                                }
                                // Show the bottom sheet or show as dialog
                                if (getResources().getBoolean(R.bool.isTablet)) {
                                    // MenuPopupHelper with forced icons shows the popup's menu
                                    // anchored to the more button, including icons that a plain
                                    // PopupMenu would leave out.
                                    MenuPopupHelper menuHelper = new MenuPopupHelper(getActivity(), (MenuBuilder) menu.getMenu(), more);
                                    menuHelper.setForceShowIcon(true);
                                    menuHelper.show();
                                } else {
                                    // Refreshes the sheet after the visibility edits, so it shows
                                    // the edited menu.
                                    sheetView.updateMenu();
                                    // Show the sheet
                                    layout.showWithSheetView(sheetView);
                                }
                            }
                        });
                        // Tapping the row checks four cases in order: offline with a book that is
                        // not downloaded, the ask-to-stream flag, streaming allowed or book
                        // downloaded, and otherwise streaming disabled.
                        nowPlaying.findViewById(R.id.row).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Get shared preferences
                                SharedPreferences preferences = getActivity().getSharedPreferences("com.solriTra.PREFERENCES", 0);
                                // Detect if the audiobook should be streaming or downloaded
                                if (!ConnectivityUtils.isConnected(getActivity()) && currentlyPlaying.getDownloadStatus() != DownloadStatus.DOWNLOADED)
                                    Toast.makeText(getActivity(), R.string.internet_connection_required, Toast.LENGTH_LONG).show();
                                else if (currentlyPlaying.isAskToStreamOrDownload()) {
                                    // When the book is set to ask, the dialog lets the user choose
                                    // between streaming and downloading.
                                    DownloadStreamDialog_.builder()
                                            .coverUrl(currentlyPlaying.getAudiobook().getCoverUrl())
                                            .libraryAudiobookId(currentlyPlaying.getCode())
                                            .storeListing(false)
                                            .build()
                                            .show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "download_stream_dialog");
                                } else if (preferences.getBoolean("com.solriTra.ALLOW_STREAMING_PLAYBACK", true) || currentlyPlaying.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
                                    // Play the book
                                    audiobookPlayer.play(currentlyPlaying.getCode());
                                } else {
                                    // The snackbar text is allowed up to 10 lines, so the
                                    // streaming-disabled message is not cut short.
                                    Snackbar snackbar = Snackbar.make(((AppCompatActivity) getActivity()).getWindow().findViewById(android.R.id.content), getActivity().getString(R.string.streaming_disabled), Snackbar.LENGTH_LONG);
                                    ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(10);
                                    snackbar.show();
                                }
                            }
                        });
                        // Set the rating
                        if (currentlyPlaying.getReview() != null) {
                            // Applies the same rating rule as the review event handlers.
                            float rating = currentlyPlaying.getReview().getRating();
                            if (rating > 0) {
                                rate.setBackgroundResource(R.drawable.ic_rating_amb);
                                rate.setText(String.valueOf(rating));
                            } else {
                                rate.setBackgroundResource(R.drawable.ic_rating_dark);
                                rate.setText("-");
                            }
                        } else {
                            rate.setBackgroundResource(R.drawable.ic_rating_dark);
                            rate.setText("-");
                        }
                        // Open the rate and review dialog
                        rate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Get the authors
                                String subtitle = "";
                                // The subtitle starts with the first author and then adds the
                                // first narrator that is not the placeholder.
                                if (authorAudiobookList != null && !authorAudiobookList.isEmpty()) {
                                    subtitle = authorAudiobookList.get(0).getAuthor().getName();
                                }
                                // Get the narrator
                                if (narratorAudiobookList != null && !narratorAudiobookList.isEmpty()) {
                                    String narratorStr = "";
                                    for (NarratorAudiobook narratorAudiobook : narratorAudiobookList)
                                        if (!narratorAudiobook.getNarrator().getName().equalsIgnoreCase("Not Yet Available")) {
                                            narratorStr = narratorAudiobook.getNarrator().getName();
                                            break;
                                        }
                                    // The separator is added only when both parts exist. Example:
                                    // "A" and "B" give "A - B", and "A" with no usable narrator
                                    // gives "A".
                                    if (!subtitle.equals("") && !narratorStr.isEmpty())
                                        subtitle += " - ";
                                    if (!narratorStr.isEmpty())
                                        subtitle += narratorStr;
                                }
                                RateAndReviewDialog_.builder()
                                        .titleStr(currentlyPlaying.getAudiobook().getTitle())
                                        .subtitleStr(subtitle)
                                        .libraryAudiobook(currentlyPlaying)
                                        .build()
                                        .show(getActivity().getSupportFragmentManager(), "rate_and_review");
                            }
                        });
                        // If the library audiobook is a user audiobook, hide the rate & review button
                        if (currentlyPlaying.getAudiobook().getProviderType() == ProviderType.USER) {
                            // The rate button is hidden for USER books, matching the menu.
                            rate.setVisibility(View.GONE);
                        } else {
                            rate.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Prints the stack trace instead of rethrowing, so a failure in binding cannot crash
            // the caller.
            e.printStackTrace();
        }
    }

    /**
     * Handles the menu item click listener (either from the menu or bottom sheeet)
     *
     * @param item                 - the menu item being clicked.
     * @param currentlyPlaying     - the library audiobook.
     * @param cover                - the cover.
     * @param authorAudiobookList  - the author list of the book.
     * @param narratorAudiobookList- the narrator of the book.
     * @return true if the menu item click was handled, false otherwise.
     */
    private boolean onMenuItemClick(MenuItem item, LibraryAudiobook currentlyPlaying, ImageView cover,
                                    List<AuthorAudiobook> authorAudiobookList, List<NarratorAudiobook> narratorAudiobookList) {
        // Shared by the popup and the bottom sheet. The book and views are the ones captured when
        // the bar was last bound.
        switch (item.getItemId()) {
            case R.id.mark_as_finished:
                markAs(currentlyPlaying, true);
                return true;
            case R.id.clear_progress:
                markAs(currentlyPlaying, false);
                return true;
            case R.id.view_book_details:
                showBookDetails(currentlyPlaying.getCode(), cover);
                return true;
            case R.id.rate_review:
                String subtitle = "";
                // Unlike the rate button, this builds a subtitle only when both lists have
                // entries, and it uses the first narrator without skipping the placeholder.
                if (authorAudiobookList != null && !authorAudiobookList.isEmpty() && narratorAudiobookList != null && !narratorAudiobookList.isEmpty())
                    subtitle = authorAudiobookList.get(0).getAuthor().getName() + " - " + narratorAudiobookList.get(0).getNarrator().getName();
                RateAndReviewDialog_.builder()
                        .titleStr(currentlyPlaying.getAudiobook().getTitle())
                        .libraryAudiobook(currentlyPlaying)
                        .subtitleStr(subtitle)
                        .build()
                        .show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "rate_and_review");
                return true;
            case R.id.download_to_device:
            case R.id.resume_download:
                ((BaseActivity) getActivity()).getAudiobookDownloader().download(currentlyPlaying.getCode());
                return true;
            case R.id.pause_download:
                ((BaseActivity) getActivity()).getAudiobookDownloader().pause(currentlyPlaying.getCode());
                return true;
            case R.id.cancel_download:
                ((BaseActivity) getActivity()).getAudiobookDownloader().cancel(currentlyPlaying.getCode());
                return true;
            case R.id.remove_from_device:
                ((BaseActivity) getActivity()).getAudiobookDownloader().delete(currentlyPlaying.getCode());
                return true;
            case R.id.share:
                // A plain-text ACTION_SEND with the title as subject, sent through a chooser so
                // the user picks the app.
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, currentlyPlaying.getAudiobook().getTitle());
                // The shared text is the URL that Utils builds from the book and its authors.
                intent.putExtra(Intent.EXTRA_TEXT, Utils.getShareURL(currentlyPlaying, authorAudiobookList));
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getActivity().getString(R.string.share)));
                return true;
        }
        // Unknown item ids return false and are left to other handlers.
        return false;
    }

    /**
     * Updates the currently playing audiobook progress.
     */
    @UiThread
    public void updateCurrentlyPlayingAudiobookProgress() {
        // Return if the fragment is being discarded
        if (isFragmentBeyingDiscarded())
            return;
        // Called on each progress event. Only the time views change, and the bar's other views
        // keep what updateCurrentlyPlayingAudiobook set.
        if (activity != null && activity.getAudiobookPlayer() != null) {
            AudiobookPlayer audiobookPlayer = activity.getAudiobookPlayer();
            LibraryAudiobook currentlyPlaying = audiobookPlayer.getCurrentlyPlayingAudiobook();
            // Setup the now playing
            TextView timeLeftLabel = (TextView) nowPlaying.findViewById(R.id.time_left);
            // Time progress
            ProgressBar timeProgress = (ProgressBar) nowPlaying.findViewById(R.id.progress_time);
            // Time progress streaming
            ProgressBar timeProgressStreaming = (ProgressBar) nowPlaying.findViewById(R.id.progress_time_streaming);
            // A playing chapter means the player holds the live position, so the player's own
            // duration, listened time and time left are used. Without one, the book's stored
            // progress is used instead.
            Chapter currentPlayingChapter = audiobookPlayer.getPlayingChapter();
            if (currentlyPlaying != null) {
                // Load the current audiobooks progress
                if (currentPlayingChapter != null) {
                    // Calculate and set progress
                    switch (currentlyPlaying.getDownloadStatus()) {
                        // Only not downloaded and downloaded books are handled. Paused and
                        // downloading books leave the bars unchanged.
                        case NOT_DOWNLOADED:
                            // Streaming progress
                            timeProgress.setVisibility(View.GONE);
                            timeProgressStreaming.setVisibility(View.VISIBLE);
                            // The duration and listened time are cast to int for the ProgressBar.
                            // Both bars share the same unit, so the ratio is kept.
                            timeProgressStreaming.setMax((int) audiobookPlayer.getAudiobookDuration());
                            timeProgressStreaming.setProgress((int) audiobookPlayer.getTimeListenedTo());
                            // Time left
                            if (currentlyPlaying.getCompletedDate() != null)
                                timeLeftLabel.setText(getString(R.string.finished));
                            else
                                timeLeftLabel.setText(String.format(getString(R.string.time_left), Utils.formatMillisecondsToHoursMinutesAndSeconds(audiobookPlayer.getTimeLeft(), Utils.Format.SHORT_FORMAT)));
                            break;
                        case DOWNLOADED:
                            // Downloaded progress
                            timeProgressStreaming.setVisibility(View.GONE);
                            timeProgress.setVisibility(View.VISIBLE);
                            timeProgress.setMax((int) audiobookPlayer.getAudiobookDuration());
                            timeProgress.setProgress((int) audiobookPlayer.getTimeListenedTo());
                            // Time left
                            if (currentlyPlaying.getCompletedDate() != null)
                                timeLeftLabel.setText(getString(R.string.finished));
                            else
                                timeLeftLabel.setText(String.format(getString(R.string.time_left), Utils.formatMillisecondsToHoursMinutesAndSeconds(audiobookPlayer.getTimeLeft(), Utils.Format.SHORT_FORMAT)));
                            break;
                    }

                } else {
                    // Update the progress
                    Progress progress = currentlyPlaying.getProgress();
                    // With no stored progress and no playing chapter, there is nothing to show,
                    // and the views stay as they were.
                    if (progress != null) {
                        // Get the current chapter
                        Chapter chapter = progress.getChapter();
                        List<Chapter> chapters = currentlyPlaying.getAudiobook().chapters();
                        // Set the progress depending on downloaded or streaming
                        switch (currentlyPlaying.getDownloadStatus()) {
                            case NOT_DOWNLOADED:
                                // Streaming progress
                                timeProgress.setVisibility(View.GONE);
                                timeProgressStreaming.setVisibility(View.VISIBLE);
                                timeProgressStreaming.setMax(audiobookPlayer.getAudiobookDuration(chapters));
                                timeProgressStreaming.setProgress((int) currentlyPlaying.getTimeListenedTo());
                                // Time left
                                if (currentlyPlaying.getCompletedDate() != null)
                                    timeLeftLabel.setText(getString(R.string.finished));
                                else
                                    timeLeftLabel.setText(String.format(getString(R.string.time_left), Utils.formatMillisecondsToHoursMinutesAndSeconds(currentlyPlaying.getTimeLeft(), Utils.Format.SHORT_FORMAT)));
                                break;
                            case DOWNLOADED:
                                // Downloaded progress
                                timeProgressStreaming.setVisibility(View.GONE);
                                timeProgress.setVisibility(View.VISIBLE);
                                timeProgress.setMax(audiobookPlayer.getAudiobookDuration(chapters));
                                timeProgress.setProgress((int) currentlyPlaying.getTimeListenedTo());
                                // Time left
                                if (currentlyPlaying.getCompletedDate() != null)
                                    timeLeftLabel.setText(getString(R.string.finished));
                                else
                                    timeLeftLabel.setText(String.format(getString(R.string.time_left), Utils.formatMillisecondsToHoursMinutesAndSeconds(currentlyPlaying.getTimeLeft(), Utils.Format.SHORT_FORMAT)));
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the book details of the given library audiobook, using a shared cover
     * transition where supported.
     *
     * @param audiobookId the id of the library audiobook.
     * @param cover       the transition cover image view.
     */
    public void showBookDetails(Integer audiobookId, ImageView cover) {
        // Only do this if API level is 21 (Lollipop) or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Names the cover for the shared-element transition, then opens the details screen.
            // The extras are this library audiobook id, with storeListing set to false.
            cover.setTransitionName(getString(R.string.cover_transition_name));
            // Define a Pair array with both the view and it's transition name
            Pair<View, String> pair = Pair.<View, String>create(cover, cover.getTransitionName());
            // Define our shared view transition
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair);
            // Start the activity passing through the our new shared view transition and the library audiobook id
            BookDetailActivity_.intent(getActivity()).extra("libraryAudiobookId", audiobookId).extra("storeListing", false).withOptions(options.toBundle()).start();
        } else {
            // Use the old startActivity method
            BookDetailActivity_.intent(getActivity()).extra("libraryAudiobookId", audiobookId).extra("storeListing", false).start();
        }
    }
}
