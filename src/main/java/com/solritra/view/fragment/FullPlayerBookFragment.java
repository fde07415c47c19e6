/*
 * Shows the current audiobook in the full player: cover, title, author or narrator, time left with
 * a percentage bar, bookmark count and sleep timer. afterViewsInjection fills the views once from
 * libraryAudiobook, taking the player from the hosting activity. onAudiobookPlayerBinded and the
 * player listener's update refresh the time-left text and bar as playback moves. Sample books hide
 * time left, bookmarks and chapters. Public setters let the activity drive the sleep-timer and
 * bookmark-count views, which are null-checked because a layout may lack them.
 */
package com.solritra.view.fragment;

import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.otto.events.AudiobookPlayerBindedEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Narrator;
import com.solritra.persistence.model.Progress;
import com.solritra.player.AudiobookPlayer;
import com.solritra.util.Utils;
import com.solritra.view.activity.BaseActivityWithPlayerControls;
import com.solritra.view.activity.BookmarkDetailActivity_;
import com.solritra.view.dialog.AddBookmarkNoteDialog_;
import com.solritra.view.dialog.ChaptersDialog_;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.AudioEngineException;
import io.audioengine.mobile.PlayerState;

public class FullPlayerBookFragment extends BaseFragment implements AudiobookPlayer.AudiobookPlayerListener {
    private AudiobookPlayer audiobookPlayer;

    LibraryAudiobook libraryAudiobook;

    boolean isSampleBook;

    LibraryDAO libraryDAO;

    ImageView cover;

    TextView bookTitle;

    TextView bookAuthor;

    ProgressBar progress;

    TextView timeLeft;

    TextView sleepLeft;

    RelativeLayout bookmarks;

    TextView bookmarksCountText;

    LinearLayout sleepTimer;

    RelativeLayout card;

    ImageButton chaptersButton;

    ImageButton addBookmark;

    @Override
    void afterViewsInjection() {
        // The host activity must be a BaseActivityWithPlayerControls or this cast throws. The
        // player it returns may still be null; onAudiobookPlayerBinded replaces it later.
        audiobookPlayer = ((BaseActivityWithPlayerControls) getActivity()).getAudiobookPlayer();
        Utils.setFont(timeLeft, "MaisonNeue-Light.otf");
        Utils.setFont(sleepLeft, "MaisonNeue-Book.otf");
        Utils.setFont(bookTitle, "MaisonNeue-Demi.otf");
        Utils.setFont(bookAuthor, "MaisonNeue-Light.otf");

        // setClipToOutline exists from API 21 (Lollipop) on, so older devices skip the rounded
        // clipping of the card.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            card.setClipToOutline(true);
        }

        // With no libraryAudiobook nothing below runs, and the views keep their layout defaults.
        if (libraryAudiobook != null) {
            Progress progress = libraryAudiobook.getProgress();
            Audiobook audiobook = libraryAudiobook.getAudiobook();

            bookTitle.setText(audiobook.getTitle());

            if (!isSampleBook) {
                timeLeft.setVisibility(View.VISIBLE);
                if (addBookmark != null) {
                    addBookmark.setVisibility(View.VISIBLE);
                }
                if (chaptersButton != null) {
                    chaptersButton.setVisibility(View.VISIBLE);
                }
                // A count of zero hides the bookmarks badge entirely instead of showing "0".
                int bookmarksCount = libraryAudiobook.getAudiobook().bookmarks().size();
                if (bookmarksCount > 0) {
                    bookmarks.setVisibility(View.VISIBLE);
                    bookmarksCountText.setText(String.valueOf(bookmarksCount));
                } else {
                    bookmarks.setVisibility(View.GONE);
                }

                if (bookAuthor != null) {
                    bookAuthor.setText(libraryAudiobook.getAuthorName());
                }
                // Here progress is the local Progress record, which shadows the ProgressBar field,
                // hence this.progress for the bar. With the bar's max at 100, a percentage of 40
                // fills it to 40, and "%d%%" renders it as "(40%)" after the formatted duration.
                if (progress != null && audiobookPlayer != null) {
                    String durationLeft = Utils.formatMillisecondsToHoursMinutesAndSeconds(libraryAudiobook.getTimeLeft(),
                            Utils.Format.SHORT_FORMAT);
                    long percentage = Utils.getPercentageCompleted(libraryAudiobook.getTimeLeft(),
                            audiobookPlayer.getAudiobookDuration(audiobook.chapters()));
                    timeLeft.setText(String.format("%s remaining (%d%%)", durationLeft, percentage));
                    this.progress.setMax(100);
                    this.progress.setProgress((int)percentage);
                }
            } else {
                // Sample books show the narrator instead of the author.
                try {
                    // get(0) throws on an empty narrator list. The exception is caught and
                    // printed, leaving the author view's text as it was.
                    bookAuthor.setText(audiobook.getNarratorList().get(0).getName());
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                bookmarks.setVisibility(View.GONE);
                timeLeft.setVisibility(View.INVISIBLE);
                if (addBookmark != null) {
                    addBookmark.setVisibility(View.GONE);
                }
                if (chaptersButton != null) {
                    chaptersButton.setVisibility(View.GONE);
                }
                // In this branch no local variable shadows the field, so this.progress is the
                // ProgressBar, reset to empty for samples.
                this.progress.setProgress(0);
            }

            // The appended parameter starts with '&', so it extends the query string already on
            // the cover URL. The same drawable serves as both placeholder and error image.
            Glide.with(getActivity().getApplicationContext())
                .load(libraryAudiobook.getAudiobook().getCoverUrl()
                    .concat("&height=").concat(String.valueOf(480)))
                .error(R.drawable.cfd8dc)
                .placeholder(R.drawable.cfd8dc)
                .into(cover);
        }
    }

    @Override
    public void updatePlayback(PlayerState state) {
    }

    @Subscribe
    public void onAudiobookPlayerBinded(AudiobookPlayerBindedEvent event) {
        // The player from the event replaces the one taken from the activity. Time left is
        // recalculated only when a Progress record exists.
        audiobookPlayer = event.getAudiobookPlayer();
        if (audiobookPlayer != null && libraryAudiobook != null) {
            Progress progress = libraryAudiobook.getProgress();
            Audiobook audiobook = libraryAudiobook.getAudiobook();
            if (progress != null) {
                progress.getChapter();
                String durationLeft = Utils.formatMillisecondsToHoursMinutesAndSeconds(libraryAudiobook.getTimeLeft(),
                        Utils.Format.SHORT_FORMAT);
                long percentage = Utils.getPercentageCompleted(libraryAudiobook.getTimeLeft(),
                        audiobookPlayer.getAudiobookDuration(audiobook.chapters()));
                timeLeft.setText(String.format("%s remaining (%d%%)", durationLeft, percentage));
                this.progress.setMax(100);
                this.progress.setProgress((int)percentage);
            }
        }
    }

    /**
     * If the player fails to report the playing chapter or position, the AudioEngineException is
     * printed and no dialog is shown.
     */
    void onClickAddBookmark() {
        try {
            AddBookmarkNoteDialog_.builder()
                .libraryAudiobook(libraryAudiobook)
                .chapter(audiobookPlayer.getPlayingChapter())
                .position(audiobookPlayer.getPosition())
                .build()
                .show(getChildFragmentManager(), "add_bookmark_dialog");
        } catch (AudioEngineException exc) {
            exc.printStackTrace();
        }
    }

    void onChapters() {
        if (libraryAudiobook != null) {
            ChaptersDialog_.builder()
                .libraryAudiobook(libraryAudiobook)
                .titleStr(libraryAudiobook.getAudiobook().getTitle())
                .build()
                .show(getChildFragmentManager(), "chapters_dialog");
        }
    }

    void onClickViewBookmarks() {
        // Opens the bookmark detail screen for this book, identified by the library audiobook's
        // code.
        BookmarkDetailActivity_.intent(this)
            .libraryAudiobookId(libraryAudiobook.getCode())
            .start();
    }

    /**
     * Zero or negative seconds leave the last countdown text in place. Positive values are shown
     * with a leading "-".
     */
    public void updateSleepTimer(int seconds) {
        if (sleepTimer != null && seconds > 0) {
            sleepLeft.setText("-".concat(Utils.formatSecondsToHoursMinutesAndSeconds(seconds)));
        }
    }

    public void updateSleepTimerIcon(boolean isVisible) {
        if (sleepTimer != null) {
            if (isVisible) {
                sleepTimer.setVisibility(View.VISIBLE);
            } else {
                sleepTimer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the same rule as the initial setup: a positive count shows the badge with the
     * number, and zero hides it.
     */
    public void updateBookmarksCount(int bookmarksCount) {
        if (bookmarks != null) {
            if (bookmarksCount > 0) {
                bookmarks.setVisibility(View.VISIBLE);
                bookmarksCountText.setText(String.valueOf(bookmarksCount));
            } else {
                bookmarks.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void update(LibraryAudiobook libraryAudiobook, PlayerState state, long timeLeft, long chapterDuration, long position,
                       Chapter chapter, int lastChapterNumber) {
        // Only timeLeft from the listener call is used. A value of zero or less leaves the
        // previous text and bar unchanged.
        if (timeLeft > 0) {
            try {
                String durationLeft = Utils.formatMillisecondsToHoursMinutesAndSeconds(timeLeft,
                        Utils.Format.SHORT_FORMAT);
                // Uses the player's own total duration rather than summing the book's chapters as
                // the other two calculations do. A NullPointerException, such as from a missing
                // player, is caught and printed.
                long percentage = Utils.getPercentageCompleted(timeLeft, audiobookPlayer.getAudiobookDuration());
                this.timeLeft.setText(String.format("%s remaining (%d%%)", durationLeft, percentage));
                progress.setMax(100);
                progress.setProgress((int)percentage);
            } catch (NullPointerException exc) {
                exc.printStackTrace();
            }
        }
    }

    public void enableChaptersButton(boolean enabled) {
        // Null-checked because the layout in use may not include the chapters button.
        if (chaptersButton != null) {
            chaptersButton.setEnabled(enabled);
        }
    }

}
