/*
 * Backs the library list's RecyclerView with three kinds of row: a filter-and-sort header at
 * adapter position 0, one swipeable row per library audiobook at its list index plus one, and a
 * row for the book currently being uploaded. Book rows show listening and download progress. Their
 * taps, swipe buttons and overflow menus are passed as resource ids to the listener interfaces
 * declared near the end, except rating and book details, which the adapter handles itself. The
 * owner must supply the DAO, player and listeners through setters before rows bind. It then
 * reports state changes through the update, remove and setCurrentlyUploadingBook methods, which
 * turn list indices into adapter positions. The upload row either takes the place of the book row
 * whose title matches the upload, or is appended after the last book.
 */
package com.solritra.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.solritra.R;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.UploadQueueItem;
import com.solritra.persistence.model.enumeration.DownloadStatus;
import com.solritra.persistence.model.enumeration.ProviderType;
import com.solritra.player.AudiobookPlayer;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.Utils;
import com.solritra.view.activity.BookDetailActivity_;
import com.solritra.view.activity.BookmarkDetailActivity_;
import com.solritra.view.dialog.DownloadStreamDialog_;
import com.solritra.view.dialog.RateAndReviewDialog_;
import com.solritra.view.fragment.MyLibraryFragment;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Extends the swipe library's adapter so that its item manager, mItemManger, can track which rows
 * have an open drawer. For that to work, every book row is registered with bindView while it is
 * bound.
 */
public class MyLibraryAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType. The row and uploading codes inflate the same
     * layout and differ only in how onBindViewHolder fills it.
     */
    private static final int FILTER_TYPE = 0;
    private static final int ROW_TYPE = 1;
    private static final int UPLOADING_TYPE = 2;
    private final Context context;
    private List<LibraryAudiobook> audiobookList;
    /**
     * Adapter position (list index plus one) of the book row that the upload replaces, or -1 when
     * no title matched and the upload gets its own trailing row. It is only read while
     * currentlyUploadingBook is non-null.
     */
    private int existingItemPosition;
    /**
     * Upload shown in the list. While null, there is no upload row and getItemCount adds nothing
     * for it.
     */
    private UploadQueueItem currentlyUploadingBook;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * Queried for authors and narrators each time a book row binds, so it must be set before the
     * first book row is bound.
     */
    private LibraryDAO libraryDAO;
    private SwipeButtonListener swipeButtonListener;
    private AlphaAnimation downloadCompleteAnimation;
    private FilterAndSortListener filterAndSortListener;
    /**
     * Spinner labels, loaded once from resources. The position the spinner reports indexes
     * straight into these arrays when the filter-and-sort listener is called.
     */
    private String[] sortArray;
    private String[] filterArray;
    private NameSpinnerAdapter sortArrayAdapter;
    private NameSpinnerAdapter filterArrayAdapter;
    /**
     * Bottom-sheet host passed to each book row. On phones it displays the overflow menu.
     */
    private BottomSheetLayout layout;
    /**
     * Starts playback when a row is tapped. While it is null, the download and progress widgets
     * keep whatever state they were last bound with.
     */
    private AudiobookPlayer audiobookPlayer;

    /**
     * The context must be an Activity, and an AppCompatActivity for the dialogs, because the click
     * handlers cast it. A null or empty list leaves only the header row.
     */
    public MyLibraryAdapter(Context context, BottomSheetLayout layout, List<LibraryAudiobook> audiobookList) {
        this.context = context;
        this.layout = layout;
        this.audiobookList = audiobookList;
        sortArray = context.getResources().getStringArray(R.array.sort_my_library);
        sortArrayAdapter = new NameSpinnerAdapter(context, Arrays.asList(sortArray));
        filterArray = context.getResources().getStringArray(R.array.filter_my_library);
        filterArrayAdapter = new NameSpinnerAdapter(context, Arrays.asList(filterArray));
    }

    /**
     * Tells the swipe item manager which child view id in every row is the SwipeLayout it opens
     * and closes.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Header rows get a FilterSortViewHolder. Book and upload rows both get a SimpleViewHolder
     * built from the same layout. Unknown types return null; getItemViewType only produces the
     * three handled codes.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case FILTER_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_filter_sort, parent, false);
                return new FilterSortViewHolder(context, view);
            case ROW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_my_library, parent, false);
                return new SimpleViewHolder(context, view, layout);
            case UPLOADING_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.list_item_my_library, parent, false);
                return new SimpleViewHolder(context, view, layout);
            default:
                return null;
        }
    }

    /**
     * Example with three books and an upload that matches no title: existingItemPosition is -1 and
     * getItemCount is 5, so position 0 is the header, 1 to 3 are books and 4 is the upload. If the
     * upload matched the second book instead, existingItemPosition would be 2, and position 2
     * would show the upload in place of that book.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return FILTER_TYPE;
        } else if (currentlyUploadingBook != null && (position == existingItemPosition || (existingItemPosition == -1 && position == getItemCount() - 1))) {
            return UPLOADING_TYPE;
        } else {
            return ROW_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Upload rows and book rows share SimpleViewHolder, so the view type is computed again
        // here to choose the branch.
        if (holder instanceof SimpleViewHolder) {
            int type = getItemViewType(position);
            if (type == UPLOADING_TYPE) {
                if (currentlyUploadingBook != null) {
                    SimpleViewHolder viewHolder = ((SimpleViewHolder) holder);
                    // The upload row shows the fade overlay, cannot be swiped, and hides the
                    // bookmark and download controls, so state left by a book row bound earlier
                    // does not show through.
                    viewHolder.fadeEffect.setVisibility(View.VISIBLE);
                    viewHolder.swipe.setEnabled(false);
                    viewHolder.bookmarksCount.setVisibility(View.GONE);
                    viewHolder.downloadButton.setVisibility(View.GONE);
                    // Row details of the book being uploaded come from the file's own metadata
                    MediaMetadataRetriever metadata = new MediaMetadataRetriever();
                    try {
                        metadata.setDataSource(currentlyUploadingBook.getFilePath());
                        String author = "";
                        String title;
                        // Artist is tried first, then author, and the text is empty if neither is
                        // present.
                        String artistOrAuthor = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                        if (artistOrAuthor != null && !artistOrAuthor.isEmpty()) {
                            author = artistOrAuthor;
                        } else {
                            artistOrAuthor = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
                            if (artistOrAuthor != null && !artistOrAuthor.isEmpty()) {
                                author = artistOrAuthor;
                            }
                        }
                        viewHolder.author.setText(author);
                        title = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                        if (title == null || title.isEmpty()) {
                            title = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        }
                        viewHolder.title.setText(title);
                        // When there is no embedded picture, or the picture fails to decode, the
                        // cover falls back to the placeholder drawable.
                        byte[] albumArt = metadata.getEmbeddedPicture();
                        if (albumArt != null && albumArt.length > 0) {
                            // Decodes to the card height in both width and height to keep the
                            // bitmap small.
                            int imageViewDimension = context.getResources().getDimensionPixelSize(R.dimen.my_library_card_height);
                            Bitmap bitmapImage = Utils.decodeBitmapFromByteArray(albumArt, imageViewDimension, imageViewDimension);
                            if (bitmapImage != null) {
                                viewHolder.cover.setImageBitmap(bitmapImage);
                            } else {
                                viewHolder.cover.setImageResource(R.drawable.cfd8dc);
                            }
                        } else {
                            viewHolder.cover.setImageResource(R.drawable.cfd8dc);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            metadata.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Book rows undo the upload styling, because this holder may last have shown the
                // upload row.
                final SimpleViewHolder viewHolder = ((SimpleViewHolder) holder);
                viewHolder.fadeEffect.setVisibility(View.GONE);
                viewHolder.swipe.setEnabled(true);
                // Position 0 is the header, so adapter position p maps to list index p - 1.
                final LibraryAudiobook libraryAudiobook = audiobookList.get(position - 1);
                if (audiobookPlayer != null) {
                    // Chooses which of three progress bars is visible. Downloaded books show
                    // listening progress, books that are not downloaded or paused show the
                    // streaming variant, and downloading books show the download percentage. Both
                    // listening bars use the runtime as their maximum and the time listened, cast
                    // to int, as their progress.
                    switch (libraryAudiobook.getDownloadStatus()) {
                        case DOWNLOADED:
                            viewHolder.downloadButton.setVisibility(View.GONE);
                            viewHolder.downloadProgress.setVisibility(View.GONE);
                            viewHolder.progressDownload.setVisibility(View.GONE);
                            viewHolder.progressTimeStreaming.setVisibility(View.GONE);
                            viewHolder.progressTime.setVisibility(View.VISIBLE);
                            viewHolder.progressTime.setMax(libraryAudiobook.getAudiobook().getRuntime());
                            viewHolder.progressTime.setProgress((int) libraryAudiobook.getTimeListenedTo());
                            break;
                        case NOT_DOWNLOADED:
                        case PAUSED:
                            viewHolder.progressTime.setVisibility(View.GONE);
                            viewHolder.progressDownload.setVisibility(View.GONE);
                            viewHolder.progressTimeStreaming.setVisibility(View.VISIBLE);
                            viewHolder.progressTimeStreaming.setMax(libraryAudiobook.getAudiobook().getRuntime());
                            viewHolder.progressTimeStreaming.setProgress((int) libraryAudiobook.getTimeListenedTo());
                            viewHolder.downloadButton.setVisibility(View.VISIBLE);
                            viewHolder.downloadProgress.setVisibility(View.GONE);
                            viewHolder.downloadButton.setImageResource(R.drawable.ic_download_drk);
                            break;
                        // The percentage runs from 0 to 100 and is also written into the time-left
                        // text; for example, 42 fills the bar to 42 of 100.
                        case DOWNLOADING:
                            viewHolder.progressTime.setVisibility(View.GONE);
                            viewHolder.progressTimeStreaming.setVisibility(View.GONE);
                            viewHolder.progressDownload.setVisibility(View.VISIBLE);
                            viewHolder.downloadButton.setVisibility(View.VISIBLE);
                            viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                            int downloadPercentage = libraryAudiobook.getDownloadProgress();
                            viewHolder.downloadProgress.setProgress(downloadPercentage);
                            viewHolder.downloadButton.setImageResource(R.drawable.ic_download_pause_0);
                            viewHolder.timeLeft.setText(String.format(context.getString(R.string.download_progress), String.valueOf(downloadPercentage)));
                            viewHolder.progressDownload.setProgress(downloadPercentage);
                            viewHolder.progressDownload.setMax(100);
                            break;
                    }

                    // Time-left text is skipped while downloading, because the percentage was
                    // written into the same view above. A finished book always reads "finished". A
                    // progress with no chapter, or no progress at all, blanks the text.
                    if (libraryAudiobook.getDownloadStatus() != DownloadStatus.DOWNLOADING) {
                        if (libraryAudiobook.getCompletedDate() != null) {
                            viewHolder.timeLeft.setText(context.getString(R.string.finished));
                        } else {
                            Progress progress = libraryAudiobook.getProgress();
                            if (progress != null) {
                                if (progress.getChapter() != null) {
                                    viewHolder.timeLeft.setText(String.format(context.getResources().getString(R.string.time_left), Utils.formatMillisecondsToHoursMinutesAndSeconds(libraryAudiobook.getTimeLeft(), Utils.Format.SHORT_FORMAT)));
                                } else {
                                    viewHolder.timeLeft.setText("");
                                }
                            } else {
                                viewHolder.timeLeft.setText("");
                            }
                        }
                    }
                }
                // While a book downloads, the download button cancels user-provided books and
                // pauses all others. For paused or not-downloaded books it starts a download, and
                // for downloaded books it does nothing. Each action reaches menuItemClickListener
                // as a menu resource id, and nothing happens if that listener is unset.
                viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null) {
                            if (libraryAudiobook.getDownloadStatus() == DownloadStatus.DOWNLOADING) {
                                if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.USER) {
                                    menuItemClickListener.onMenuItemClick(R.id.cancel_download, libraryAudiobook);
                                } else {
                                    menuItemClickListener.onMenuItemClick(R.id.pause_download, libraryAudiobook);
                                }
                            } else if (libraryAudiobook.getDownloadStatus() == DownloadStatus.PAUSED
                                    || libraryAudiobook.getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED) {
                                menuItemClickListener.onMenuItemClick(R.id.download_to_device, libraryAudiobook);
                            }
                        }
                    }
                });
                viewHolder.title.setText(libraryAudiobook.getAudiobook().getTitle());
                viewHolder.title.setText(libraryAudiobook.getAudiobook().getTitle());
                viewHolder.author.setText(libraryAudiobook.getAuthorName());
                // Fetched once per bind and captured by the menu callbacks, so rate and review can
                // build its subtitle without querying again.
                final List<AuthorAudiobook> authorAudiobookList = libraryDAO.getAll(AuthorAudiobook.class, "audiobook", libraryAudiobook.getAudiobook().getId());
                final List<NarratorAudiobook> narratorAudiobookList = libraryDAO.getAll(NarratorAudiobook.class, "audiobook", libraryAudiobook.getAudiobook().getId());
                // The first narrator not named "Not Yet Available" is shown. If every narrator has
                // that name, the text is blank.
                if (!narratorAudiobookList.isEmpty()) {
                    viewHolder.narratedBy.setText("");
                    for (NarratorAudiobook narratorAudiobook : narratorAudiobookList) {
                        if (!narratorAudiobook.getNarrator().getName().equalsIgnoreCase("Not Yet Available")) {
                            viewHolder.narratedBy.setText(narratorAudiobook.getNarrator().getName());
                            break;
                        }
                    }
                } else {
                    viewHolder.narratedBy.setText("");
                }
                // The badge shows the bookmark count and opens the bookmark screen by library
                // code. On Lollipop and later the cover becomes a shared-element transition, which
                // needs the context to be an Activity.
                final List<Bookmark> bookmarks = libraryAudiobook.getAudiobook().bookmarks();
                if (!bookmarks.isEmpty()) {
                    viewHolder.bookmarksCount.setVisibility(View.VISIBLE);
                    viewHolder.bookmarksCount.setText(String.valueOf(bookmarks.size()));
                    viewHolder.bookmarksCount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                viewHolder.cover.setTransitionName(context.getString(R.string.cover_transition_name));
                                Pair<View, String> pair1 = Pair.create((View) viewHolder.cover, viewHolder.cover.getTransitionName());
                                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pair1);
                                BookmarkDetailActivity_.intent(context).libraryAudiobookId(libraryAudiobook.getCode()).withOptions(transitionActivityOptions.toBundle()).start();
                            } else {
                                BookmarkDetailActivity_.intent(context).libraryAudiobookId(libraryAudiobook.getCode()).start();
                            }
                        }
                    });
                } else {
                    viewHolder.bookmarksCount.setVisibility(View.GONE);
                }
                // Appends a height of 480 to the cover URL; the leading ampersand assumes the URL
                // already carries a query string. Glide shows the placeholder drawable while
                // loading and on error.
                String url = libraryAudiobook.getAudiobook().getCoverUrl();
                Glide.with(context.getApplicationContext())
                        .load(url.concat("&height=").concat(String.valueOf(480)))
                        .error(R.drawable.cfd8dc)
                        .placeholder(R.drawable.cfd8dc)
                        .into(viewHolder.cover);
                // The drawer opens from the left edge and lies under the row. Each download status
                // shows exactly one matching set of buttons, and every button passes its id to
                // swipeButtonListener. It then closes all open drawers, so the row does not stay
                // open after the action.
                final SwipeLayout swipeLayout = viewHolder.swipe;
                swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.bottom_wrapper));
                if (libraryAudiobook.getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED) {
                    swipeLayout.findViewById(R.id.remove).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.resume).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.pause).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.download).setVisibility(View.VISIBLE);
                    swipeLayout.findViewById(R.id.cancel).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (swipeButtonListener != null) {
                                swipeButtonListener.onSwipeButtonClicked(R.id.download, libraryAudiobook);
                            }
                            mItemManger.removeShownLayouts(swipeLayout);
                            mItemManger.closeAllItems();
                        }
                    });
                } else if (libraryAudiobook.getDownloadStatus() == DownloadStatus.DOWNLOADING) {
                    swipeLayout.findViewById(R.id.download).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.resume).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.remove).setVisibility(View.GONE);
                    if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.FINDAWAY) {
                        swipeLayout.findViewById(R.id.cancel).setVisibility(View.GONE);
                        swipeLayout.findViewById(R.id.pause).setVisibility(View.VISIBLE);
                    } else {
                        swipeLayout.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
                        swipeLayout.findViewById(R.id.pause).setVisibility(View.GONE);
                    }
                    swipeLayout.findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (swipeButtonListener != null) {
                                swipeButtonListener.onSwipeButtonClicked(R.id.pause, libraryAudiobook);
                            }
                            mItemManger.removeShownLayouts(swipeLayout);
                            mItemManger.closeAllItems();
                        }
                    });
                    swipeLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (swipeButtonListener != null) {
                                swipeButtonListener.onSwipeButtonClicked(R.id.cancel, libraryAudiobook);
                            }
                            mItemManger.removeShownLayouts(swipeLayout);
                            mItemManger.closeAllItems();
                        }
                    });
                } else if (libraryAudiobook.getDownloadStatus() == DownloadStatus.PAUSED) {
                    swipeLayout.findViewById(R.id.remove).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.download).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.pause).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.resume).setVisibility(View.VISIBLE);
                    swipeLayout.findViewById(R.id.cancel).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.resume).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (swipeButtonListener != null) {
                                swipeButtonListener.onSwipeButtonClicked(R.id.resume, libraryAudiobook);
                            }
                            mItemManger.removeShownLayouts(swipeLayout);
                            mItemManger.closeAllItems();
                        }
                    });
                } else if (libraryAudiobook.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
                    swipeLayout.findViewById(R.id.download).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.pause).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.resume).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.remove).setVisibility(View.VISIBLE);
                    swipeLayout.findViewById(R.id.cancel).setVisibility(View.GONE);
                    swipeLayout.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (swipeButtonListener != null) {
                                swipeButtonListener.onSwipeButtonClicked(R.id.remove, libraryAudiobook);
                            }
                            mItemManger.removeShownLayouts(swipeLayout);
                            mItemManger.closeAllItems();
                        }
                    });
                }
                // The menu is rebuilt on every tap, so item visibility reflects the book's status
                // when it is tapped. That status may have been changed since bind by
                // updateLibraryAudiobookDownloadStatus, which modifies this same object.
                final View.OnClickListener moreClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popupMenu = new PopupMenu(context, viewHolder.more);
                        // A click on a sheet item first dismisses the sheet, then uses the same
                        // handler as the tablet popup.
                        MenuSheetView menuSheetView = new MenuSheetView(context, MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (viewHolder.layout.isSheetShowing()) {
                                    viewHolder.layout.dismissSheet();
                                }
                                return MyLibraryAdapter.this.onMenuItemClick(item, libraryAudiobook, viewHolder, authorAudiobookList, narratorAudiobookList);
                            }
                        });
                        // Tablets show a popup menu, phones a bottom sheet
                        Menu menu;
                        if (context.getResources().getBoolean(R.bool.isTablet)) {
                            popupMenu.inflate(R.menu.long_press_my_library);
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    return MyLibraryAdapter.this.onMenuItemClick(item, libraryAudiobook, viewHolder, authorAudiobookList, narratorAudiobookList);
                                }
                            });
                            menu = popupMenu.getMenu();
                        } else {
                            menuSheetView.inflateMenu(R.menu.long_press_my_library);
                            menu = menuSheetView.getMenu();
                        }
                        // Clear progress appears only when progress has moved past the very start
                        // of the book: a different part or chapter from the first, or position
                        // 1000 or more within the first chapter. For example, if the first chapter
                        // is part 1, chapter 1, progress there at position 500 hides the item, and
                        // position 1500 shows it. No chapters, no progress or no progress chapter
                        // also hides it.
                        Progress progress = libraryAudiobook.getProgress();
                        Chapter firstChapter = null;
                        if (libraryAudiobook.getAudiobook().chapters() != null && libraryAudiobook.getAudiobook().chapters().size() > 0) {
                            firstChapter = libraryAudiobook.getAudiobook().chapters().get(0);
                        }
                        if (firstChapter != null && progress != null && progress.getChapter() != null &&
                                (progress.getChapter().getPartNumber().intValue() != firstChapter.getPartNumber().intValue()
                                        || progress.getChapter().getChapterNumber().intValue() != firstChapter.getChapterNumber().intValue()
                                        || progress.getPosition() >= 1000)) {
                            menu.findItem(R.id.clear_progress).setVisible(true);
                        } else {
                            menu.findItem(R.id.clear_progress).setVisible(false);
                        }
                        // The download items mirror the swipe buttons, with two differences.
                        // Paused books also offer cancel. Downloading books always offer cancel,
                        // and also offer pause for the checked provider type.
                        switch (libraryAudiobook.getDownloadStatus()) {
                            case DOWNLOADED:
                                menu.findItem(R.id.remove_from_device).setVisible(true);
                                menu.findItem(R.id.pause_download).setVisible(false);
                                menu.findItem(R.id.cancel_download).setVisible(false);
                                menu.findItem(R.id.resume_download).setVisible(false);
                                menu.findItem(R.id.download_to_device).setVisible(false);
                                break;
                            case NOT_DOWNLOADED:
                                menu.findItem(R.id.download_to_device).setVisible(true);
                                menu.findItem(R.id.pause_download).setVisible(false);
                                menu.findItem(R.id.resume_download).setVisible(false);
                                menu.findItem(R.id.cancel_download).setVisible(false);
                                menu.findItem(R.id.remove_from_device).setVisible(false);
                                break;
                            case PAUSED:
                                menu.findItem(R.id.resume_download).setVisible(true);
                                menu.findItem(R.id.cancel_download).setVisible(true);
                                menu.findItem(R.id.pause_download).setVisible(false);
                                menu.findItem(R.id.download_to_device).setVisible(false);
                                menu.findItem(R.id.remove_from_device).setVisible(false);
                                break;
                            case DOWNLOADING:
                                menu.findItem(R.id.cancel_download).setVisible(true);
                                if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.FINDAWAY) {
                                    menu.findItem(R.id.pause_download).setVisible(true);
                                } else {
                                    menu.findItem(R.id.pause_download).setVisible(false);
                                }
                                menu.findItem(R.id.resume_download).setVisible(false);
                                menu.findItem(R.id.download_to_device).setVisible(false);
                                menu.findItem(R.id.remove_from_device).setVisible(false);
                                break;
                        }
                        // Mark as finished is offered only while no completed date is set.
                        if (libraryAudiobook.getCompletedDate() != null) {
                            menu.findItem(R.id.mark_as_finished).setVisible(false);
                        } else {
                            menu.findItem(R.id.mark_as_finished).setVisible(true);
                        }
                        // User-provided books hide the details and rating items. For other books,
                        // the visibility the menu resource declares for these items is left
                        // unchanged.
                        if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.USER) {
                            menu.findItem(R.id.view_book_details).setVisible(false);
                            menu.findItem(R.id.rate_review).setVisible(false);
                        }
                        // A MenuPopupHelper with forced icons anchors to the more button, so the
                        // tablet popup draws item icons. Phones update the sheet with the
                        // visibility changes and show it in the row's bottom-sheet layout.
                        if (context.getResources().getBoolean(R.bool.isTablet)) {
                            MenuPopupHelper menuHelper = new MenuPopupHelper(context, (MenuBuilder) popupMenu.getMenu(), viewHolder.more);
                            menuHelper.setForceShowIcon(true);
                            menuHelper.show();
                        } else {
                            menuSheetView.updateMenu();
                            viewHolder.layout.showWithSheetView(menuSheetView);
                        }
                    }
                };
                viewHolder.more.setOnClickListener(moreClickListener);
                // A row tap is checked in this order. If the device is offline and the book is not
                // downloaded, a toast is shown. If the book asks to choose, the stream-or-download
                // dialog opens. If streaming is turned off in preferences (the default is on) and
                // the book is not downloaded, a snackbar with up to ten lines of text is shown.
                // Otherwise the player plays the book by its code.
                viewHolder.view.findViewById(R.id.row).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences preferences = context.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
                        if (!ConnectivityUtils.isConnected(context) && libraryAudiobook.getDownloadStatus() != DownloadStatus.DOWNLOADED) {
                            Toast.makeText(context, R.string.internet_connection_required, Toast.LENGTH_LONG).show();
                        } else if (libraryAudiobook.isAskToStreamOrDownload()) {
                            DownloadStreamDialog_.builder()
                                    .coverUrl(libraryAudiobook.getAudiobook().getCoverUrl())
                                    .libraryAudiobookId(libraryAudiobook.getCode())
                                    .storeListing(false)
                                    .build().show(((AppCompatActivity) context).getSupportFragmentManager(), "download_stream_dialog");
                        } else if (!preferences.getBoolean("com.solriTra.ALLOW_STREAMING_PLAYBACK", true) && libraryAudiobook.getDownloadStatus() != DownloadStatus.DOWNLOADED) {
                            Snackbar snackbar = Snackbar.make(((AppCompatActivity) context).getWindow().findViewById(android.R.id.content), context.getResources().getString(R.string.streaming_disabled), Snackbar.LENGTH_LONG);
                            TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
                            snackbarText.setMaxLines(10);
                            snackbar.show();
                        } else {
                            audiobookPlayer.play(libraryAudiobook.getCode());
                        }
                    }
                });
                // Registers the row with the swipe manager so its open or closed state follows the
                // position as holders are reused.
                mItemManger.bindView(holder.itemView, position);
                Utils.setFont(viewHolder.title, "MaisonNeue-Demi.otf");
                Utils.setFont(viewHolder.author, "MaisonNeue-Book.otf");
                Utils.setFont(viewHolder.timeLeft, "MaisonNeue-Book.otf");
                Utils.setFont(viewHolder.narratedBy, "MaisonNeue-Book.otf");
            }
        } else if (holder instanceof FilterSortViewHolder) {
            // The header shows only the two spinners; the dividers and the checkbox container stay
            // hidden.
            final FilterSortViewHolder viewHolder = ((FilterSortViewHolder) holder);
            viewHolder.sort.setVisibility(View.VISIBLE);
            viewHolder.filter.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.divider2.setVisibility(View.GONE);
            viewHolder.checkboxesLayout.setVisibility(View.GONE);
            // Adapters and initial selections are set only the first time a holder binds, so later
            // rebinds keep the user's current choice. The starting selection comes from the
            // fragment's static ORDER_BY and FILTER_BY ordinals, whose order must match the string
            // arrays.
            if (viewHolder.sort.getAdapter() == null) {
                viewHolder.sort.setAdapter(sortArrayAdapter);
                viewHolder.sort.setSelection(MyLibraryFragment.ORDER_BY.ordinal(), false);
            }
            if (viewHolder.filter.getAdapter() == null) {
                viewHolder.filter.setAdapter(filterArrayAdapter);
                viewHolder.filter.setSelection(MyLibraryFragment.FILTER_BY.ordinal(), false);
            }
            // The listeners are replaced on every bind and pass the label and its index, such as
            // sortArray[2] and 2. filterAndSortListener must be set by the time a selection fires.
            viewHolder.sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filterAndSortListener.onSortSelected(sortArray[position], position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            viewHolder.filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    filterAndSortListener.onFilterSelected(filterArray[position], position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Asks menuItemClickListener first. Only if it returns false does the adapter handle rate and
     * review or book details itself, and it returns false for any other item.
     * menuItemClickListener is dereferenced without a check, so it must be set before a menu is
     * used.
     */
    private boolean onMenuItemClick(MenuItem item, LibraryAudiobook libraryAudiobook, SimpleViewHolder viewHolder,
                                    List<AuthorAudiobook> authorAudiobookList, List<NarratorAudiobook> narratorAudiobookList) {
        if (menuItemClickListener.onMenuItemClick(item.getItemId(), libraryAudiobook)) {
            return true;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.rate_review) {
            // Subtitle is "author - narrator" when both are known
            String subtitle = "";
            if (authorAudiobookList != null && !authorAudiobookList.isEmpty() && narratorAudiobookList != null && !narratorAudiobookList.isEmpty()) {
                subtitle = authorAudiobookList.get(0).getAuthor().getName();
                for (NarratorAudiobook narratorAudiobook : narratorAudiobookList) {
                    String narratorName = narratorAudiobook.getNarrator().getName();
                    if (!narratorName.equalsIgnoreCase("Not Yet Available")) {
                        subtitle = subtitle.concat(" - ").concat(narratorName);
                        break;
                    }
                }
            }
            RateAndReviewDialog_.builder()
                    .titleStr(libraryAudiobook.getAudiobook().getTitle())
                    .libraryAudiobook(libraryAudiobook)
                    .subtitleStr(subtitle)
                    .build().show(((AppCompatActivity) context).getSupportFragmentManager(), "rate_and_review");
            return true;
        } else if (itemId == R.id.view_book_details) {
            // Details open through the holder so the row's cover can take part in the transition.
            viewHolder.showBookDetails(libraryAudiobook.getCode());
            return true;
        }
        return false;
    }

    /**
     * Three books and no upload give 4, and a trailing upload row makes it 5. An empty or null
     * list still gives 1 for the header, or 2 with a trailing upload.
     */
    @Override
    public int getItemCount() {
        // Header row, plus a trailing row for an upload that matches no existing book
        int uploadingPlusOneForExisting = currentlyUploadingBook != null && existingItemPosition == -1 ? 1 : 0;

        if (audiobookList == null || audiobookList.isEmpty()) {
            return uploadingPlusOneForExisting + 1;
        } else {
            return uploadingPlusOneForExisting + audiobookList.size() + 1;
        }
    }

    /**
     * Copies download progress from old entries onto equal entries in the new list, so percentages
     * set by updateLibraryAudiobookDownloadProgress survive a reload. Equality is decided by the
     * model's equals. It modifies entries of the given list and does not notify, so the caller
     * must refresh the adapter.
     */
    public void setAudiobookList(List<LibraryAudiobook> audiobookList) {
        if (this.audiobookList != null && this.audiobookList.size() > 0) {
            for (LibraryAudiobook audiobook : this.audiobookList) {
                int index = audiobookList.indexOf(audiobook);
                if (index > -1) {
                    audiobookList.get(index).setDownloadProgress(audiobook.getDownloadProgress());
                }
            }
        }
        this.audiobookList = audiobookList;
    }

    public List<LibraryAudiobook> getAudiobookList() {
        return audiobookList;
    }

    public void setLibraryDAO(LibraryDAO libraryDAO) {
        this.libraryDAO = libraryDAO;
    }

    public void setMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    /**
     * Looks the book up by equals and redraws its row at list index plus one. Books not in the
     * list are ignored.
     */
    public void updateLibraryAudiobook(LibraryAudiobook libraryAudiobook) {
        int position = audiobookList.indexOf(libraryAudiobook);
        if (position != -1) {
            notifyItemChanged(position + 1);
        }
    }

    /**
     * Removing the last book triggers a full refresh that leaves only the header. Otherwise the
     * row at list index plus one is removed as a single item.
     */
    public void removeLibraryAudiobook(LibraryAudiobook libraryAudiobook) {
        int position = audiobookList.indexOf(libraryAudiobook);
        if (position != -1) {
            audiobookList.remove(position);
            if (audiobookList.isEmpty()) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(position + 1);
            }
        }
    }

    /**
     * Copies only the status onto the stored entry and keeps the list's own object. Downloaded and
     * not-downloaded reset progress to 0, while paused keeps it, so a paused row's percentage
     * remains for a later resume.
     */
    public void updateLibraryAudiobookDownloadStatus(LibraryAudiobook updatedAudiobook) {
        int index = audiobookList.indexOf(updatedAudiobook);
        if (index > -1) {
            LibraryAudiobook libraryAudiobook = audiobookList.get(index);
            libraryAudiobook.setDownloadStatus(updatedAudiobook.getDownloadStatus());
            if (updatedAudiobook.getDownloadStatus() == DownloadStatus.NOT_DOWNLOADED
                    || updatedAudiobook.getDownloadStatus() == DownloadStatus.DOWNLOADED) {
                libraryAudiobook.setDownloadProgress(0);
            }
            notifyItemChanged(index + 1);
        }
    }

    /**
     * Rows are matched by id: user-provided books by their code as a string, and all others by
     * provider audiobook id. For example, a user book with code 17 matches "17". Only the first
     * match is updated, and its row at index plus one is redrawn.
     */
    public void updateLibraryAudiobookDownloadProgress(String providerAudiobookId, int downloadProgress) {
        for (int i = 0; i < audiobookList.size(); i++) {
            LibraryAudiobook libraryAudiobook = audiobookList.get(i);
            String id = libraryAudiobook.getAudiobook().getProviderType() == ProviderType.USER ? String.valueOf(libraryAudiobook.getCode()) : libraryAudiobook.getAudiobook().getProviderAudiobookId();
            if (id.equals(providerAudiobookId)) {
                libraryAudiobook.setDownloadProgress(downloadProgress);
                int position = i + 1;
                notifyItemChanged(position);
                break;
            }
        }
    }

    /**
     * Binding skips the download-status and progress display until this is set.
     */
    public void setAudiobookPlayer(AudiobookPlayer audiobookPlayer) {
        this.audiobookPlayer = audiobookPlayer;
    }

    public void setSwipeButtonListener(SwipeButtonListener listener) {
        this.swipeButtonListener = listener;
    }

    public void setFilterAndSortListener(FilterAndSortListener listener) {
        this.filterAndSortListener = listener;
    }

    /**
     * Does nothing when an equal upload is already set. Otherwise it resets the match, finds the
     * first book whose title equals the upload's title ignoring case, and stores that book's
     * adapter position. It then redraws everything, because the row count may change. Passing null
     * clears the upload row.
     */
    public void setCurrentlyUploadingBook(UploadQueueItem currentlyUploadingBook) {
        if (this.currentlyUploadingBook == null || !this.currentlyUploadingBook.equals(currentlyUploadingBook)) {
            this.existingItemPosition = -1;
            this.currentlyUploadingBook = currentlyUploadingBook;
            if (currentlyUploadingBook != null) {
                for (int i = 0; i < audiobookList.size(); i++) {
                    if (audiobookList.get(i).getAudiobook().getTitle().equalsIgnoreCase(currentlyUploadingBook.getAudiobookTitle())) {
                        existingItemPosition = i + 1;
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the swipe button's view id and the LibraryAudiobook as an Object. The adapter
     * ignores the return value.
     */
    public interface SwipeButtonListener {
        boolean onSwipeButtonClicked(int resourceId, Object object);
    }

    /**
     * Receives the chosen label from the string arrays together with its index. The adapter
     * ignores the return values.
     */
    public interface FilterAndSortListener {
        boolean onFilterSelected(Object filter, int position);

        boolean onSortSelected(Object filter, int position);
    }

    /**
     * Receives menu and download-button ids with the LibraryAudiobook. For overflow-menu items,
     * returning true stops the adapter's own handling of that item.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int resourceId, Object object);
    }

    /**
     * Holds the views of one library row, shared by book rows and the upload row. Every view is
     * looked up once in the constructor.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        public final ProgressBar progressTime;
        public final ImageView cover;
        public final TextView author;
        public final View view;
        public final TextView bookmarksCount;
        public final TextView narratedBy;
        public final TextView timeLeft;
        public ImageButton downloadButton;
        public ProgressBar downloadProgress;
        public BottomSheetLayout layout;
        public View fadeEffect;
        public final SwipeLayout swipe;
        public ImageView more;
        public ProgressBar progressDownload;
        public ProgressBar progressTimeStreaming;
        /**
         * Must be an Activity, since showBookDetails casts it to build the transition.
         */
        private Context context;

        public SimpleViewHolder(Context context, View view, BottomSheetLayout layout) {
            super(view);
            this.context = context;
            this.layout = layout;
            this.view = view;
            fadeEffect = view.findViewById(R.id.fade_effect);
            more = view.findViewById(R.id.more);
            title = view.findViewById(R.id.title);
            cover = view.findViewById(R.id.cover);
            author = view.findViewById(R.id.author);
            swipe = view.findViewById(R.id.swipe);
            timeLeft = view.findViewById(R.id.time_left);
            downloadButton = view.findViewById(R.id.download_button);
            downloadProgress = view.findViewById(R.id.download_progress);
            narratedBy = view.findViewById(R.id.narrated_by);
            progressTime = view.findViewById(R.id.progress_time);
            bookmarksCount = view.findViewById(R.id.bookmarks_count);
            progressDownload = view.findViewById(R.id.progress_download);
            progressTimeStreaming = view.findViewById(R.id.progress_time_streaming);
        }

        /**
         * Opens book details for a library code with storeListing set to false. On Lollipop and
         * later the cover becomes a shared-element transition named by the cover transition
         * string.
         */
        public void showBookDetails(Integer libraryAudiobookId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cover.setTransitionName(context.getString(R.string.cover_transition_name));
                Pair<View, String> pair1 = Pair.create((View) cover, cover.getTransitionName());
                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, pair1);
                BookDetailActivity_.intent(context).extra("libraryAudiobookId", libraryAudiobookId).extra("storeListing", false).withOptions(transitionActivityOptions.toBundle()).start();
            } else {
                BookDetailActivity_.intent(context).extra("libraryAudiobookId", libraryAudiobookId).extra("storeListing", false).start();
            }
        }
    }

    /**
     * Holds the header's two spinners and the extra views that this adapter always hides.
     */
    public static class FilterSortViewHolder extends RecyclerView.ViewHolder {

        public final AppCompatSpinner filter;
        public final AppCompatSpinner sort;
        public View divider;
        public View divider2;
        public View checkboxesLayout;

        public FilterSortViewHolder(final Context context, View view) {
            super(view);
            filter = view.findViewById(R.id.filter);
            sort = view.findViewById(R.id.sort);
            divider = view.findViewById(R.id.divider);
            divider2 = view.findViewById(R.id.divider2);
            checkboxesLayout = view.findViewById(R.id.checkbox_container);
        }
    }

}
