/*
 * Binds a list of library audiobooks to a RecyclerView of bookmark rows, optionally preceded by
 * one header row holding sort and filter spinners. While sortAndFilter is true the header takes
 * adapter position 0 and each book at list index i sits at position i + 1, so every conversion
 * between list index and adapter position adds that offset. The list, the DAO and the menu
 * listener are supplied through setters and must be set before a book row is bound; the player is
 * optional and decides whether rows show listening progress or only a chapter total. Tapping a row
 * opens the bookmark detail screen, while the overflow button builds a menu whose items depend on
 * download status and saved progress and forwards the choice to OnMenuItemClickListener. The
 * update methods either re-notify a single row or rewrite a visible row's views directly with live
 * playback progress.
 */
package com.solritra.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.player.AudiobookPlayer;
import com.solritra.util.Utils;
import com.solritra.view.activity.BookmarkDetailActivity_;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter with two view types: type 0 is the sort and filter header and type 1 is a book row;
 * getItemViewType, onCreateViewHolder and onBindViewHolder must agree on this mapping.
 */
public class BookmarksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Rows to display. It may be null until set, and getItemCount treats null the same as empty.
     * The setter stores the caller's own list, so removeBookmark also removes the entry from that
     * list.
     */
    private List<LibraryAudiobook> libraryAudiobookList;
    /**
     * Queried for authors and narrators on every bind of a book row, so it must be set before the
     * first book row is bound.
     */
    private LibraryDAO libraryDAO;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * When this is null, book rows show the total chapter count instead of progress bars, and
     * updateCurrentlyPlayingAudiobookProgress does nothing.
     */
    private AudiobookPlayer audiobookPlayer;
    /**
     * Both spinner adapters are built once in the constructor and given to each header holder the
     * first time it is bound.
     */
    private NameSpinnerAdapter sortArrayAdapter;
    private NameSpinnerAdapter filterArrayAdapter;
    private FilterAndSortListener filterAndSortListener;
    /**
     * Hosts the bottom sheet menu on non-tablet screens. The sheet is dismissed before a chosen
     * item is forwarded.
     */
    private BottomSheetLayout layout;
    /**
     * The raw arrays are kept so that a spinner's selected index can be turned back into its label
     * for FilterAndSortListener.
     */
    private String[] sortArray;
    private String[] filterArray;
    /**
     * Controls whether the header row exists; it defaults to true. Every position calculation in
     * this class adds 1 while it is set.
     */
    private boolean sortAndFilter = true;

    /**
     * Loads the sort and filter labels from resources and wraps them in spinner adapters.
     * Arrays.asList gives fixed-size list views backed by the arrays.
     */
    public BookmarksAdapter(Context context, BottomSheetLayout layout) {
        this.context = context;
        this.layout = layout;
        this.sortArray = context.getResources().getStringArray(R.array.sort_bookmarks);
        this.sortArrayAdapter = new NameSpinnerAdapter(context, Arrays.asList(sortArray));
        this.filterArray = context.getResources().getStringArray(R.array.filter_bookmarks);
        this.filterArrayAdapter = new NameSpinnerAdapter(context, Arrays.asList(filterArray));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 inflates the header layout and view type 1 inflates a bookmark row;
        // getItemViewType produces only these two values.
        switch (viewType) {
            case 0:
                View filterSortView = LayoutInflater.from(context).inflate(R.layout.list_item_filter_sort, parent, false);
                return new FilterSortViewHolder(filterSortView);
            case 1:
                View view = LayoutInflater.from(context).inflate(R.layout.list_item_bookmark, parent, false);
                return new SimpleViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only while sortAndFilter is on. With it off,
        // position 0 is an ordinary book row of type 1.
        if (sortAndFilter && position == 0) {
            return 0;
        }

        return 1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SimpleViewHolder) {
            final SimpleViewHolder viewHolder = (SimpleViewHolder) holder;
            // Removes the header offset. For example, with the header shown, adapter position 3
            // maps to list index 2.
            final LibraryAudiobook libraryAudiobook = libraryAudiobookList.get(position - (sortAndFilter ? 1 : 0));
            viewHolder.title.setText(libraryAudiobook.getAudiobook().getTitle());
            // The count shown is the size of the audiobook's bookmark list.
            viewHolder.bookmarksCount.setText(String.valueOf(libraryAudiobook.getAudiobook().bookmarks().size()));
            // Only the first author is shown. The text is cleared when there is none, so a
            // recycled holder does not keep the previous row's name.
            List<AuthorAudiobook> authors = libraryDAO.getAll(AuthorAudiobook.class, "audiobook", libraryAudiobook.getAudiobook().getId());
            if (!authors.isEmpty()) {
                viewHolder.author.setText(authors.get(0).getAuthor().getName());
            } else {
                viewHolder.author.setText("");
            }

            // Narrators follow the same rule as authors: the first is shown, and the text is
            // cleared when the list is empty.
            List<NarratorAudiobook> narrators = libraryDAO.getAll(NarratorAudiobook.class, "audiobook", libraryAudiobook.getAudiobook().getId());
            if (narrators.size() > 0) {
                viewHolder.narratedBy.setText(narrators.get(0).getNarrator().getName());
            } else {
                viewHolder.narratedBy.setText("");
            }

            // Progress is drawn only when a player is attached and the book has saved progress;
            // otherwise the else branch shows the total chapter count.
            Progress progress = libraryAudiobook.getProgress();
            if (audiobookPlayer != null && progress != null) {
                Chapter chapter = progress.getChapter();
                if (chapter != null) {
                    viewHolder.chapter.setText(String.format(context.getResources().getString(R.string.chapter), String.valueOf(chapter.getChapterNumber())));
                }
                List<Chapter> chapters = libraryAudiobook.getAudiobook().chapters();
                // A downloaded book shows the device icon and the progressTime bar. Downloading,
                // paused and not-downloaded books show the cloud icon and the streaming bar. In
                // both cases the bar's maximum is the total duration the player computes from the
                // chapter list, and its progress is the time listened to, cast to int.
                switch (libraryAudiobook.getDownloadStatus()) {
                    case DOWNLOADED:
                        viewHolder.cloud.setVisibility(View.GONE);
                        viewHolder.downloaded.setVisibility(View.VISIBLE);
                        viewHolder.progressTimeStreaming.setVisibility(View.GONE);
                        viewHolder.progressTime.setVisibility(View.VISIBLE);
                        viewHolder.progressTime.setMax(audiobookPlayer.getAudiobookDuration(chapters));
                        viewHolder.progressTime.setProgress((int) libraryAudiobook.getTimeListenedTo());
                        break;
                    case DOWNLOADING:
                    case PAUSED:
                    case NOT_DOWNLOADED:
                        viewHolder.cloud.setVisibility(View.VISIBLE);
                        viewHolder.downloaded.setVisibility(View.GONE);
                        viewHolder.progressTime.setVisibility(View.GONE);
                        viewHolder.progressTimeStreaming.setVisibility(View.VISIBLE);
                        viewHolder.progressTimeStreaming.setMax(audiobookPlayer.getAudiobookDuration(chapters));
                        viewHolder.progressTimeStreaming.setProgress((int) libraryAudiobook.getTimeListenedTo());
                        break;
                }

                // A completed date takes priority over the time-left text. Time left is shown only
                // when the progress has a chapter.
                if (libraryAudiobook.getCompletedDate() != null) {
                    viewHolder.timeLeft.setText(context.getString(R.string.finished));
                } else {
                    if (chapter != null) {
                        viewHolder.timeLeft.setText(String.format(context.getResources().getString(R.string.time_left), Utils.formatMillisecondsToHoursMinutesAndSeconds(libraryAudiobook.getTimeLeft(), Utils.Format.SHORT_FORMAT)));
                    }
                }
            } else {
                // No player or no saved progress: the row shows the chapter total, hides both bars
                // and both status icons, and still marks finished books.
                viewHolder.chapter.setText(String.format(context.getResources().getString(R.string.total_chapters), String.valueOf(libraryAudiobook.getAudiobook().getTotalNumberOfChapters())));
                viewHolder.progressTime.setVisibility(View.GONE);
                viewHolder.progressTimeStreaming.setVisibility(View.GONE);
                viewHolder.cloud.setVisibility(View.GONE);
                viewHolder.downloaded.setVisibility(View.GONE);
                if (libraryAudiobook.getCompletedDate() != null) {
                    viewHolder.timeLeft.setText(context.getString(R.string.finished));
                }
            }

            // Loads the cover through the application context, with the same drawable as
            // placeholder and error image. The height parameter is appended with '&', so it forms
            // a separate query parameter only if the cover URL already has a query string.
            Glide.with(context.getApplicationContext())
                    .load(libraryAudiobook.getAudiobook().getCoverUrl().concat("&height=").concat(String.valueOf(480)))
                    .error(R.drawable.cfd8dc)
                    .placeholder(R.drawable.cfd8dc)
                    .into(viewHolder.cover);

            // Tapping the row opens the detail screen for this book, passing its code as the id.
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // From API 21 the cover is named for a shared-element transition and the scene
                    // animation options are passed along. The cast requires the adapter's context
                    // to be an Activity.
                    if (Build.VERSION.SDK_INT >= 21) {
                        viewHolder.cover.setTransitionName(context.getString(R.string.cover_transition_name));
                        Pair<View, String> pair = Pair.create(viewHolder.cover, viewHolder.cover.getTransitionName());
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pair);

                        BookmarkDetailActivity_
                                .intent(context)
                                .libraryAudiobookId(libraryAudiobook.getCode())
                                .withOptions(options.toBundle())
                                .start();
                    } else {
                        BookmarkDetailActivity_
                                .intent(context)
                                .libraryAudiobookId(libraryAudiobook.getCode())
                                .start();
                    }
                }
            });
            // The overflow button builds both a PopupMenu and a MenuSheetView on each click, but
            // only one of them is shown, chosen by the isTablet resource.
            View.OnClickListener moreListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final PopupMenu menu = new PopupMenu(context, viewHolder.more);
                    // Sheet selections close the sheet if it is still showing, then hand the item
                    // and this row's audiobook to menuItemClickListener and return its result.
                    final MenuSheetView menuSheet = new MenuSheetView(context, MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (layout.isSheetShowing()) {
                                layout.dismissSheet();
                            }
                            if (menuItemClickListener.onMenuItemClick(item, libraryAudiobook)) {
                                return true;
                            }
                            return false;
                        }
                    });

                    Menu itemMenu;
                    // Tablets inflate the menu into the popup; other screens inflate it into the
                    // sheet. itemMenu refers to whichever one was inflated, so the visibility
                    // rules below apply to either.
                    if (context.getResources().getBoolean(R.bool.isTablet)) {
                        menu.inflate(R.menu.menu_bookmarks);
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (menuItemClickListener.onMenuItemClick(item, libraryAudiobook)) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        itemMenu = menu.getMenu();
                    } else {
                        menuSheet.inflateMenu(R.menu.menu_bookmarks);
                        itemMenu = menuSheet.getMenu();
                    }

                    // Download actions follow the status. Downloaded shows only remove;
                    // downloading shows pause and cancel; paused shows resume and cancel; not
                    // downloaded shows only download.
                    switch (libraryAudiobook.getDownloadStatus()) {
                        case DOWNLOADED:
                            itemMenu.findItem(R.id.download_to_device).setVisible(false);
                            itemMenu.findItem(R.id.resume_download).setVisible(false);
                            itemMenu.findItem(R.id.pause_download).setVisible(false);
                            itemMenu.findItem(R.id.cancel_download).setVisible(false);
                            itemMenu.findItem(R.id.remove_from_device).setVisible(true);
                            break;
                        case DOWNLOADING:
                            itemMenu.findItem(R.id.download_to_device).setVisible(false);
                            itemMenu.findItem(R.id.pause_download).setVisible(true);
                            itemMenu.findItem(R.id.resume_download).setVisible(false);
                            itemMenu.findItem(R.id.cancel_download).setVisible(true);
                            itemMenu.findItem(R.id.remove_from_device).setVisible(false);
                            break;
                        case PAUSED:
                            itemMenu.findItem(R.id.download_to_device).setVisible(false);
                            itemMenu.findItem(R.id.pause_download).setVisible(false);
                            itemMenu.findItem(R.id.resume_download).setVisible(true);
                            itemMenu.findItem(R.id.cancel_download).setVisible(true);
                            itemMenu.findItem(R.id.remove_from_device).setVisible(false);
                            break;
                        case NOT_DOWNLOADED:
                            itemMenu.findItem(R.id.download_to_device).setVisible(true);
                            itemMenu.findItem(R.id.pause_download).setVisible(false);
                            itemMenu.findItem(R.id.resume_download).setVisible(false);
                            itemMenu.findItem(R.id.cancel_download).setVisible(false);
                            itemMenu.findItem(R.id.remove_from_device).setVisible(false);
                            break;
                    }

                    Progress progress = libraryAudiobook.getProgress();
                    // The first chapter is taken as index 0 of the chapter list. It is the
                    // reference point for deciding whether any progress exists.
                    Chapter firstChapter = libraryAudiobook.getAudiobook().chapters().get(0);
                    // Clear progress is offered only when saved progress is away from the very
                    // start: a different part, a different chapter, or a position of 1000 or more.
                    // For example, the first chapter at position 500 hides the item, and the same
                    // chapter at position 1500 shows it.
                    if (progress != null && progress.getChapter() != null &&
                            (progress.getChapter().getPartNumber().intValue() != firstChapter.getPartNumber().intValue()
                                    || progress.getChapter().getChapterNumber().intValue() != firstChapter.getChapterNumber().intValue()
                                    || progress.getPosition() >= 1000)) {
                        itemMenu.findItem(R.id.clear_progress).setVisible(true);
                    } else {
                        itemMenu.findItem(R.id.clear_progress).setVisible(false);
                    }

                    // Mark as finished is hidden once a completed date exists.
                    if (libraryAudiobook.getCompletedDate() != null) {
                        itemMenu.findItem(R.id.mark_as_finished).setVisible(false);
                    } else {
                        itemMenu.findItem(R.id.mark_as_finished).setVisible(true);
                    }

                    // On tablets the popup's menu is cast to MenuBuilder and shown through
                    // MenuPopupHelper anchored to the more button, so that item icons can be
                    // forced visible.
                    if (context.getResources().getBoolean(R.bool.isTablet)) {
                        MenuPopupHelper helper = new MenuPopupHelper(context, (MenuBuilder) menu.getMenu(), viewHolder.more);
                        helper.setForceShowIcon(true);
                        helper.show();
                    } else {
                        // The sheet is refreshed from its menu after the visibility changes above,
                        // then shown in the bottom sheet layout.
                        menuSheet.updateMenu();
                        layout.showWithSheetView(menuSheet);
                    }
                }
            };

            // The listener is reattached on every bind, so it always captures the audiobook
            // currently bound to this holder.
            viewHolder.more.setOnClickListener(moreListener);
        } else if (holder instanceof FilterSortViewHolder) {
            // Header row: both spinners are shown, and the checkbox container and both dividers
            // are hidden.
            FilterSortViewHolder filterSortViewHolder = (FilterSortViewHolder) holder;
            filterSortViewHolder.sort.setVisibility(View.VISIBLE);
            filterSortViewHolder.filter.setVisibility(View.VISIBLE);
            filterSortViewHolder.checkboxContainer.setVisibility(View.GONE);
            filterSortViewHolder.divider2.setVisibility(View.GONE);
            filterSortViewHolder.divider.setVisibility(View.GONE);
            // An adapter is assigned only when the spinner has none, so rebinding a holder keeps
            // the user's current selection. The initial selection is set to the first entry
            // without animation.
            if (filterSortViewHolder.sort.getAdapter() == null) {
                filterSortViewHolder.sort.setAdapter(sortArrayAdapter);
                filterSortViewHolder.sort.setSelection(0, false);
            }
            if (filterSortViewHolder.filter.getAdapter() == null) {
                filterSortViewHolder.filter.setAdapter(filterArrayAdapter);
                filterSortViewHolder.filter.setSelection(0, false);
            }

            // Selection listeners are installed only if filterAndSortListener was set before this
            // bind. The chosen index is mapped back to its label in the stored array.
            if (filterAndSortListener != null) {
                filterSortViewHolder.sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        filterAndSortListener.onSortSelected(sortArray[i], i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                filterSortViewHolder.filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        filterAndSortListener.onFilterSelected(filterArray[i], i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list still yields one row while the header is enabled. For example,
        // five books with the header give 6 rows, and no books give 1.
        if (libraryAudiobookList == null || libraryAudiobookList.isEmpty()) {
            return sortAndFilter ? 1 : 0;
        }

        return libraryAudiobookList.size() + (sortAndFilter ? 1 : 0);
    }

    /**
     * Only stores the reference; the caller must notify the adapter to redraw.
     */
    public void setLibraryAudiobookList(List<LibraryAudiobook> libraryAudiobookList) {
        this.libraryAudiobookList = libraryAudiobookList;
    }

    public void setLibraryDAO(LibraryDAO libraryDAO) {
        this.libraryDAO = libraryDAO;
    }

    public void setMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    /**
     * Finds the book with equals and refreshes its row at list index plus the header offset. Books
     * not in the list are ignored.
     */
    public void updateBookmark(LibraryAudiobook library) {
        int position = libraryAudiobookList.indexOf(library);
        if (position != -1) {
            notifyItemChanged(position + (sortAndFilter ? 1 : 0));
        }
    }

    /**
     * Removes the book from the shared list. Removing the last book triggers a full refresh;
     * otherwise only the shifted row is removed, for example list index 2 becomes adapter position
     * 3 with the header shown.
     */
    public void removeBookmark(LibraryAudiobook library) {
        int position = libraryAudiobookList.indexOf(library);
        if (position != -1) {
            libraryAudiobookList.remove(position);
            if (libraryAudiobookList.isEmpty()) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(position + (sortAndFilter ? 1 : 0));
            }
        }
    }

    /**
     * Same refresh as updateBookmark, but it tolerates a list that has not been set yet.
     */
    public void updateLibraryAudiobook(LibraryAudiobook library) {
        if (libraryAudiobookList != null) {
            int position = libraryAudiobookList.indexOf(library);
            if (position != -1) {
                notifyItemChanged(position + (sortAndFilter ? 1 : 0));
            }
        }
    }

    /**
     * Matches by the int value of the code instead of equals, so the passed object can be a
     * different instance. Its download status is copied into the list's own entry before that row
     * is refreshed.
     */
    public void updateLibraryAudiobookDownloadStatus(LibraryAudiobook library) {
        int position = -1;
        for (int i = 0; i < libraryAudiobookList.size(); i++) {
            LibraryAudiobook libraryAudiobook = libraryAudiobookList.get(i);
            if (libraryAudiobook.getCode().intValue() == library.getCode().intValue()) {
                libraryAudiobook.setDownloadStatus(library.getDownloadStatus());
                position = i;
                break;
            }
        }

        if (position != -1) {
            notifyItemChanged(position + (sortAndFilter ? 1 : 0));
        }
    }

    /**
     * Rewrites a visible row directly instead of rebinding it. findViewByPosition returns null for
     * rows that are off screen, and then nothing happens. When the player reports a playing
     * chapter, its live duration, time listened and time left are used; otherwise the values come
     * from the book's saved progress.
     */
    public void updateCurrentlyPlayingAudiobookProgress(LibraryAudiobook library, LinearLayoutManager layoutManager) {
        if (libraryAudiobookList != null) {
            int position = libraryAudiobookList.indexOf(library);
            if (position != -1) {
                View view = layoutManager.findViewByPosition(position + (sortAndFilter ? 1 : 0));
                if (view != null && audiobookPlayer != null) {
                    Chapter chapter = this.audiobookPlayer.getPlayingChapter();
                    if (chapter != null) {
                        // Same icon and bar choice as in onBindViewHolder, but driven by the
                        // player's current state rather than stored values.
                        switch (library.getDownloadStatus()) {
                            case DOWNLOADED:
                                ((TextView) view.findViewById(R.id.chapter)).setText(String.format(context.getResources().getString(R.string.chapter), String.valueOf(chapter.getChapterNumber())));

                                view.findViewById(R.id.cloud).setVisibility(View.GONE);
                                view.findViewById(R.id.downloaded).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.progress_time_streaming).setVisibility(View.GONE);
                                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_time);
                                progressBar.setVisibility(View.VISIBLE);
                                // Uses the player's overall duration, not a duration computed from
                                // this book's chapter list.
                                progressBar.setMax((int) audiobookPlayer.getAudiobookDuration());
                                progressBar.setProgress((int) audiobookPlayer.getTimeListenedTo());

                                if (library.getCompletedDate() != null) {
                                    ((TextView) view.findViewById(R.id.time_left)).setText(context.getString(R.string.finished));
                                } else {
                                    ((TextView) view.findViewById(R.id.time_left)).setText(String.format(context.getResources().getString(R.string.time_left), Utils.formatMillisecondsToHoursMinutesAndSeconds(audiobookPlayer.getTimeLeft(), Utils.Format.SHORT_FORMAT)));
                                }
                                break;
                            case DOWNLOADING:
                            case PAUSED:
                            case NOT_DOWNLOADED:
                                ((TextView) view.findViewById(R.id.chapter)).setText(String.format(context.getResources().getString(R.string.chapter), String.valueOf(chapter.getChapterNumber())));
                                view.findViewById(R.id.cloud).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.downloaded).setVisibility(View.GONE);
                                view.findViewById(R.id.progress_time).setVisibility(View.GONE);
                                ProgressBar progressBarStream = (ProgressBar) view.findViewById(R.id.progress_time_streaming);
                                progressBarStream.setVisibility(View.VISIBLE);
                                progressBarStream.setMax((int) audiobookPlayer.getAudiobookDuration());
                                progressBarStream.setProgress((int) audiobookPlayer.getTimeListenedTo());

                                if (library.getCompletedDate() != null) {
                                    ((TextView) view.findViewById(R.id.time_left)).setText(context.getString(R.string.finished));
                                } else {
                                    ((TextView) view.findViewById(R.id.time_left)).setText(String.format(context.getResources().getString(R.string.time_left), Utils.formatMillisecondsToHoursMinutesAndSeconds(audiobookPlayer.getTimeLeft(), Utils.Format.SHORT_FORMAT)));
                                }

                                break;
                        }
                    } else {
                        // No chapter is playing, so the saved progress is used in the same way as
                        // onBindViewHolder. Nothing is updated when the book has no progress.
                        Progress progress = library.getProgress();
                        if (progress != null) {
                            chapter = progress.getChapter();
                            List<Chapter> chapters = library.getAudiobook().chapters();
                            switch (library.getDownloadStatus()) {
                                case DOWNLOADED:
                                    if (chapter != null) {
                                        ((TextView) view.findViewById(R.id.chapter)).setText(String.format(context.getResources().getString(R.string.chapter), String.valueOf(chapter.getChapterNumber())));
                                    }

                                    view.findViewById(R.id.progress_time_streaming).setVisibility(View.GONE);
                                    view.findViewById(R.id.downloaded).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.cloud).setVisibility(View.GONE);
                                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_time);
                                    progressBar.setVisibility(View.VISIBLE);
                                    // In this branch, as in binding, the maximum comes from the
                                    // book's chapter list and the progress and time left come from
                                    // stored values.
                                    progressBar.setMax(audiobookPlayer.getAudiobookDuration(chapters));
                                    progressBar.setProgress((int) library.getTimeListenedTo());

                                    if (library.getCompletedDate() != null) {
                                        ((TextView) view.findViewById(R.id.time_left)).setText(context.getString(R.string.finished));
                                    } else {
                                        ((TextView) view.findViewById(R.id.time_left)).setText(String.format(context.getResources().getString(R.string.time_left), Utils.formatMillisecondsToHoursMinutesAndSeconds(library.getTimeLeft(), Utils.Format.SHORT_FORMAT)));
                                    }
                                    break;
                                case DOWNLOADING:
                                case PAUSED:
                                case NOT_DOWNLOADED:
                                    if (chapter != null) {
                                        ((TextView) view.findViewById(R.id.chapter)).setText(String.format(context.getResources().getString(R.string.chapter), String.valueOf(chapter.getChapterNumber())));
                                    }
                                    view.findViewById(R.id.progress_time).setVisibility(View.GONE);
                                    view.findViewById(R.id.downloaded).setVisibility(View.GONE);
                                    view.findViewById(R.id.cloud).setVisibility(View.VISIBLE);
                                    ProgressBar progressBarStream = (ProgressBar) view.findViewById(R.id.progress_time_streaming);
                                    progressBarStream.setVisibility(View.VISIBLE);
                                    progressBarStream.setMax(audiobookPlayer.getAudiobookDuration(chapters));
                                    progressBarStream.setProgress((int) library.getTimeListenedTo());

                                    if (library.getCompletedDate() != null) {
                                        ((TextView) view.findViewById(R.id.time_left)).setText(context.getString(R.string.finished));
                                    } else {
                                        ((TextView) view.findViewById(R.id.time_left)).setText(String.format(context.getResources().getString(R.string.time_left), Utils.formatMillisecondsToHoursMinutesAndSeconds(library.getTimeLeft(), Utils.Format.SHORT_FORMAT)));
                                    }

                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Setting a player switches subsequently bound rows from the chapter-total layout to the
     * progress layout.
     */
    public void setAudiobookPlayer(AudiobookPlayer audiobookPlayer) {
        this.audiobookPlayer = audiobookPlayer;
    }

    public void setFilterAndSortListener(FilterAndSortListener filterAndSortListener) {
        this.filterAndSortListener = filterAndSortListener;
    }

    public boolean isSortAndFilter() {
        return sortAndFilter;
    }

    /**
     * Changing this shifts every row by one position, and the setter does not notify the adapter.
     */
    public void setSortAndFilter(boolean sortAndFilter) {
        this.sortAndFilter = sortAndFilter;
    }

    /**
     * Receives the chosen menu item together with the row's LibraryAudiobook as data. Returning
     * true marks the item as handled.
     */
    public interface OnMenuItemClickListener {

        boolean onMenuItemClick(MenuItem menuItem, Object data);
    }

    /**
     * Receives the selected label and its index. This adapter ignores the boolean each method
     * returns.
     */
    public interface FilterAndSortListener {

        boolean onSortSelected(Object object, int position);

        boolean onFilterSelected(Object object, int position);
    }

    /**
     * Looks up every row view once at creation, so binding needs no findViewById calls.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final TextView author;
        public final TextView narratedBy;
        public final TextView chapter;
        public final TextView timeLeft;
        public final ImageView cover;
        public final ImageView cloud;
        public final ImageView downloaded;
        public final TextView bookmarksCount;
        public final ImageView more;
        public final ProgressBar progressTime;
        public final View view;
        public ProgressBar progressTimeStreaming;

        public SimpleViewHolder(View view) {
            super(view);
            this.view = view;
            this.title = (TextView) view.findViewById(R.id.title);
            this.bookmarksCount = (TextView) view.findViewById(R.id.bookmarks_count);
            this.cover = (ImageView) view.findViewById(R.id.cover);
            this.cloud = (ImageView) view.findViewById(R.id.cloud);
            this.downloaded = (ImageView) view.findViewById(R.id.downloaded);
            this.author = (TextView) view.findViewById(R.id.author);
            this.narratedBy = (TextView) view.findViewById(R.id.narrated_by);
            this.chapter = (TextView) view.findViewById(R.id.chapter);
            this.timeLeft = (TextView) view.findViewById(R.id.time_left);
            this.more = (ImageView) view.findViewById(R.id.more);
            this.progressTime = (ProgressBar) view.findViewById(R.id.progress_time);
            this.progressTimeStreaming = (ProgressBar) view.findViewById(R.id.progress_time_streaming);

            // Fonts are applied once when the holder is created, not on each bind.
            Utils.setFont(bookmarksCount, "MaisonNeue-Bold.otf");
            Utils.setFont(title, "Georgia.ttf");
            Utils.setFont(author, "MaisonNeue-Light.otf");
            Utils.setFont(narratedBy, "MaisonNeue-Light.otf");
            Utils.setFont(chapter, "MaisonNeue-Light.otf");
            Utils.setFont(timeLeft, "MaisonNeue-Light.otf");
        }
    }

    /**
     * Holds the two spinners and the extra views that onBindViewHolder hides for the bookmarks
     * header.
     */
    public static class FilterSortViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatSpinner sort;
        public final AppCompatSpinner filter;
        public View checkboxContainer;
        public View divider2;
        public View divider;

        public FilterSortViewHolder(View view) {
            super(view);
            filter = (AppCompatSpinner) view.findViewById(R.id.filter);
            sort = (AppCompatSpinner) view.findViewById(R.id.sort);
            checkboxContainer = view.findViewById(R.id.checkbox_container);
            divider2 = view.findViewById(R.id.divider2);
            divider = view.findViewById(R.id.divider);
        }
    }
}
