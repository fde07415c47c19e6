/*
 * Drives a sliding panel whose collapsed form is a mini player and whose expanded form is a full
 * player, both fed by the inherited audiobook player and by Otto bus events. Once the player is
 * bound, updatePlayerInfo picks sample mode or library-book mode and fills the views, and the
 * player's update callback then refreshes progress on each tick. In portrait the full player is a
 * pager of book fragments, and attachedFragment receives the progress, sleep-timer and bookmark
 * updates that landscape shows in this activity's own views. skipBackToChapterIndex and
 * interactionWasOnFullPlayer track a chapter the user has chosen before the player reports it.
 */
package com.solritra.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.solritra.R;
import com.solritra.controller.LibraryController;
import com.solritra.controller.enumeration.ResponseStatus;
import com.solritra.controller.request.MarkFinishedRequest;
import com.solritra.controller.response.LibraryResponse;
import com.solritra.otto.events.AudioVolumeChangedEvent;
import com.solritra.otto.events.AudiobookPlayerBindedEvent;
import com.solritra.otto.events.BookmarksModifiedEvent;
import com.solritra.otto.events.ChapterSelectedEvent;
import com.solritra.otto.events.ConnectedChromecast;
import com.solritra.otto.events.ConnectingChromecast;
import com.solritra.otto.events.CurrentlyPlayingAudiobookEvent;
import com.solritra.otto.events.ForwardBackUpdatedEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent;
import com.solritra.otto.events.LibraryAudiobookFinishedEvent;
import com.solritra.otto.events.PlaybackBufferingEvent;
import com.solritra.otto.events.PlaybackSpeedEvent;
import com.solritra.otto.events.RequestBookPagerUpdateEvent;
import com.solritra.otto.events.SampleProgressEvent;
import com.solritra.otto.events.SampleStateEvent;
import com.solritra.otto.events.SleepTimerChangedEvent;
import com.solritra.otto.events.SleepTimerUpdatedEvent;
import com.solritra.otto.events.UpdateBookPagerEvent;
import com.solritra.persistence.LibraryDAO;
import com.solritra.persistence.model.Audiobook;
import com.solritra.persistence.model.AuthorAudiobook;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.NarratorAudiobook;
import com.solritra.persistence.model.Progress;
import com.solritra.persistence.model.enumeration.ActionType;
import com.solritra.persistence.model.enumeration.ProviderType;
import com.solritra.util.ConnectivityUtils;
import com.solritra.util.SwipeDetector;
import com.solritra.util.Utils;
import com.solritra.view.adapter.FullPlayerBookAdapter;
import com.solritra.view.dialog.AddBookmarkNoteDialog_;
import com.solritra.view.dialog.ChaptersDialog_;
import com.solritra.view.dialog.FastforwardRewindDialog_;
import com.solritra.view.dialog.PlaybackSpeedDialog_;
import com.solritra.view.dialog.RateAndReviewDialog_;
import com.solritra.view.dialog.SleepTimerDialog;
import com.solritra.view.dialog.SleepTimerDialog_;
import com.solritra.view.fragment.FullPlayerBookFragment;
import com.solritra.view.widget.CustomViewPager;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.material.snackbar.Snackbar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.AudioEngineException;
import io.audioengine.mobile.PlayerState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Several views (timeLeft, bookmarks, cover, more, sleepTimer, chaptersMp and others) are
 * null-checked before use, while others such as playPause, replay and chapterProgress are used
 * directly, so a subclass layout must provide the latter and edits should keep the existing checks
 * on the former.
 */
public abstract class BaseActivityWithMiniPlayer extends BaseActivityWithPlayerControls {
    SlidingUpPanelLayout slidingLayout;
    CustomViewPager booksPager;
    RelativeLayout card;
    RelativeLayout playerHeader;
    TextView position;
    TextView length;
    /**
     * Seek bar over the current chapter in milliseconds; its max is set to the chapter duration,
     * and a drag by the user seeks the player directly.
     */
    SeekBar chapterProgress;
    TextView playbackSpeed;
    TextView chapterView;
    TextView timeLeft;
    LinearLayout sleepTimer;
    TextView sleepLeft;
    FrameLayout topPanel;
    RelativeLayout miniPlayer;
    ImageButton replayMp;
    ImageButton forwardMp;
    ProgressBar progressMp;
    /**
     * Small spinner on the mini player, shown together with loadingIndicator while playback is
     * buffering.
     */
    ProgressBar miniLoadingIndicator;
    ImageView coverMp;
    TextView bookTitleMp;
    TextView narratedByMp;
    ImageButton playPauseMp;
    ImageButton chaptersMp;
    LinearLayout miniPlayerAdditionalButtons;
    ProgressBar loadingIndicator;
    ImageButton more;
    ImageButton addBookmark;
    ImageButton addBookmarkMp;
    RelativeLayout bookmarks;
    TextView bookmarksCountText;
    View playerBackground;
    ImageButton skipChapter;
    ImageButton backChapter;
    ImageButton replay;
    ImageButton forward;
    ImageButton sleepTimerButton;
    ImageButton playPause;
    /**
     * Cast route button; set up in afterViewsInjection, hidden during samples, recoloured on
     * connection changes and used as the anchor for the Cast introduction overlay.
     */
    MediaRouteButton mediaRouteButton;
    ImageButton volume;
    ImageButton maxVolumeIcon;
    /**
     * Volume bar scaled 0 to 100 as a percentage of the music stream's maximum, not in raw stream
     * steps.
     */
    SeekBar volumeSeekBar;
    ImageButton chaptersButton;
    ImageView playerLogo;
    ImageView cover;
    TextView bookTitle;
    TextView bookAuthor;
    /**
     * Whole-book completion bar in landscape with max 100; distinct from chapterProgress and from
     * the Progress model objects used elsewhere.
     */
    ProgressBar progress;
    /**
     * Filled in updatePlayerInfo for a library book and read by the rate and share menu actions
     * and the landscape author label; nothing else in this class assigns them, so they stay null
     * until a library book has been shown.
     */
    private List<AuthorAudiobook> authorAudiobookList;
    private List<NarratorAudiobook> narratorAudiobookList;
    /**
     * Message strings for markAs and showError; no code in this class assigns them, and markAs
     * shows its progress dialog only when both marked strings are non-null.
     */
    String unexpectedErrorTryAgain;
    String markedAsFinished;
    String markedAsUnfinished;
    String markingAsUnfinished;
    String markingAsFinished;
    String connectingChromecast;
    /**
     * Book the player is showing; replaced by onCurrentlyPlaying, onAudiobookPlayerBinded and
     * every update callback, and read by the bookmark, chapter, menu and mark-finished actions.
     */
    private LibraryAudiobook libraryAudiobook;
    private ProgressDialog progressDialog;
    /**
     * Format strings for the chapter label: chapterOf takes chapter number then total chapters,
     * partAndChapter takes part number then chapter number; speed takes one float.
     */
    String chapterOf;
    String partAndChapter;
    String speed;
    /**
     * Pager playlist; onUpdateBooksPager copies it from the event and moves the playing book to
     * index 0, and updatePlayerInfo falls back to the application's stored playlist when it is
     * still null.
     */
    public ArrayList<LibraryAudiobook> libraryBooks;
    /**
     * Sleep timer setting in seconds as last reported by SleepTimerChangedEvent; reset to 0 when
     * the countdown reaches 0 or a different book is swiped in.
     */
    public int currentSleepTimerValue;
    public boolean newlyAddedBook;
    /**
     * Set when the user starts a chapter or book change from this activity; while set,
     * onUpdateBooksPager ignores pager updates and update() does not overwrite
     * skipBackToChapterIndex, and update() clears it once the player reports the chosen chapter.
     */
    public boolean interactionWasOnFullPlayer;
    /**
     * Lets the next updatePlayerInfo skip re-selecting a pager page right after onUpdateBooksPager
     * has rebuilt and positioned the pager.
     */
    public boolean justRefreshedPager;
    private FullPlayerBookAdapter booksAdapter;
    private int selectedBookIndex;
    private Handler handler;
    /**
     * attachedFragment is the pager fragment that receives progress, sleep and bookmark updates;
     * selectedFragment is the one for the page most recently selected, promoted to attached when
     * the swipe settles or the pager is rebuilt.
     */
    private FullPlayerBookFragment attachedFragment;
    private FullPlayerBookFragment selectedFragment;
    /**
     * True for 1.5 s after a back-chapter tap (except at chapter 0), so a second tap in that
     * window steps back a chapter instead of restarting the current one.
     */
    private boolean wasDoubleTap;
    private Runnable hideVolumeBarRunnable;
    public boolean isVolumeBarEvent;
    public boolean previousWasSample;
    /**
     * Pending debounced chapter change from backChapter or skipChapter; replacing it on each tap
     * makes a burst of taps end in a single play call.
     */
    private Runnable skipBackChaptersRunnable;
    private Runnable bookSwipeRunnable;
    /**
     * Chapter index the user is navigating to, possibly ahead of the player; -1 means it is
     * unknown, in which case backChapter just seeks to the start.
     */
    private int skipBackToChapterIndex = -1;
    LibraryDAO libraryDAO;
    LibraryController libraryController;
    private SharedPreferences sharedPreferences;
    private Runnable doubleTapRunnable;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private CastContext castContext;
    private Snackbar castSnackbar;
    /**
     * Set when a server event brings progress for a different chapter or with a newer update date
     * than the one held; onPlayPause then calls play instead of pause or resume so the player
     * reloads from the new position.
     */
    private boolean updatePlayerProgress;
    public boolean showCastFtu;

    /**
     * Registered in onResume and removed in onPause; any state other than no devices available
     * arms the Cast introduction overlay, and nothing in this class sets showCastFtu back to
     * false.
     */
    private CastStateListener castStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int newState) {
            if (newState != CastState.NO_DEVICES_AVAILABLE) {
                showCastFtu = true;
            }
        }
    };

    /**
     * Public and overridable; a subclass returning false makes afterViewsInjection skip Cast
     * setup, leaving castContext null so the resume and pause hooks skip the listener.
     */
    public boolean isCastAvailable() {
        return true;
    }

    /**
     * Runs once the views are bound and wires gestures, Cast, seek bars and the panel animation;
     * handler and sharedPreferences are created here, so the other methods that use them depend on
     * this having run first.
     */
    @Override
    void afterViewsInjection() {
        super.afterViewsInjection();

        // Swiping between pages is turned off; a horizontal swipe on the pager becomes replay for
        // direction 0 and forward for any other value.
        if (booksPager != null) {
            booksPager.setPagingEnabled(false);
            booksPager.setTouchEventListener(new CustomViewPager.CustomViewPagerTouchEventListener() {
                @Override
                public void onSwipeToDirection(int direction) {
                    if (direction == 0) {
                        replay();
                    } else {
                        forward();
                    }
                }
            });
        }

        // Cast setup errors are caught so the activity works without Cast; castContext is then
        // null and the Cast state listener is never added.
        if (isCastAvailable()) {
            try {
                castContext = CastContext.getSharedInstance(this);
                CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
            } catch (Exception e) {
                castContext = null;
                e.printStackTrace();
            }
        }

        // Outline clipping exists from API 21; on older versions the card is simply left
        // unclipped.
        if (Build.VERSION.SDK_INT >= 21 && card != null) {
            card.setClipToOutline(true);
        }

        handler = new Handler();
        // Shared preference file read for FORWARD_BACK_VALUE (seconds, default 30) and
        // PLAYBACK_SPEED_VALUE (default 1.0).
        sharedPreferences = solriTra.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);

        // The page listener is attached only in portrait, because addBookPagerListener checks the
        // orientation itself.
        addBookPagerListener();

        // Mini-player gestures: left-to-right rewinds, right-to-left fast-forwards, a tap expands
        // the panel. Unlike replay() and forward(), these do not resume a paused player, do not
        // cross chapter boundaries when seeking, and are ignored while a sample plays.
        new SwipeDetector(miniPlayer).setOnSwipeListener(new SwipeDetector.OnSwipeEvent() {
            @Override
            public void swipeEventDetected(View view, SwipeDetector.SwipeTypeEnum swipeType) {
                // rewind
                if (swipeType == SwipeDetector.SwipeTypeEnum.LEFT_TO_RIGHT) {
                    try {
                        if (!audiobookPlayer.isSampling()) {
                            // get replay/forward setting
                            int seconds = sharedPreferences.getInt("com.solriTra.FORWARD_BACK_VALUE", 30);

                            if (seconds == 0) {
                                // get current chapter, go previous
                                int previousChapter = audiobookPlayer.getCurrentlyPlayingAudiobook().getAudiobook().chapters().indexOf(audiobookPlayer.getPlayingChapter()) - 1;
                                if (previousChapter >= 0) {
                                    audiobookPlayer.play(audiobookPlayer.getCurrentlyPlayingAudiobook().getCode(),
                                                         audiobookPlayer.getCurrentlyPlayingAudiobook().getAudiobook().chapters().get(previousChapter),
                                                         0L);
                                }
                            } else {
                                // Example: at 95000 ms with a 30 s setting this seeks to 65000 ms.
                                audiobookPlayer.seekTo((int) audiobookPlayer.getPosition() - (seconds * 1000), false, "");
                            }
                        }
                    } catch (AudioEngineException e) {
                    }
                } else if (swipeType == SwipeDetector.SwipeTypeEnum.RIGHT_TO_LEFT) {
                    // fast forward
                    try {
                        if (!audiobookPlayer.isSampling()) {
                            // The forward swipe acts only while playing; in any other state it is
                            // ignored.
                            if (audiobookPlayer.getState() == PlayerState.PLAYING) {
                                // get replay/forward setting
                                int seconds = sharedPreferences.getInt("com.solriTra.FORWARD_BACK_VALUE", 30);

                                if (seconds == 0) {
                                    // get current chapter, go next
                                    int nextChapter = audiobookPlayer.getCurrentlyPlayingAudiobook().getAudiobook().chapters().indexOf(audiobookPlayer.getPlayingChapter()) + 1;
                                    // The bound check keeps get() inside the list on the last
                                    // chapter.
                                    if (nextChapter < audiobookPlayer.getNumberOfChapters()) {
                                        audiobookPlayer.play(audiobookPlayer.getCurrentlyPlayingAudiobook().getCode(),
                                                             audiobookPlayer.getCurrentlyPlayingAudiobook().getAudiobook().chapters().get(nextChapter),
                                                             0L);
                                    }
                                } else {
                                    // Example: at 95000 ms with a 30 s setting this seeks to
                                    // 125000 ms.
                                    audiobookPlayer.seekTo((int) audiobookPlayer.getPosition() + (seconds * 1000), false, "");
                                }
                            }
                        }
                    } catch (AudioEngineException e) {
                    }
                } else if (swipeType == SwipeDetector.SwipeTypeEnum.TOUCH) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });

        Utils.setFont(bookTitleMp, "Georgia.ttf");
        Utils.setFont(narratedByMp, "Roboto-Regular.ttf");

        // initialize replay/forward icons
        setReplayForwardIcons();

        // initialize the speed
        float value = sharedPreferences.getFloat("com.solriTra.PLAYBACK_SPEED_VALUE", 1.0f);
        // speed is a format string with one float argument, filled here with the stored speed or
        // 1.0 when none is stored.
        playbackSpeed.setText(String.format(this.speed, value));

        Utils.setFont(position, "MaisonNeue-Book.otf");
        Utils.setFont(length, "MaisonNeue-Book.otf");
        Utils.setFont(playbackSpeed, "MaisonNeue-Light.otf");
        Utils.setFont(chapterView, "MaisonNeue-Medium.otf");

        // Only changes made by the user seek, so the setProgress calls from update() and the event
        // handlers do not feed back into the player; every move during a drag issues its own seek.
        chapterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    audiobookPlayer.seekTo(progress, true, "");
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, a paused or buffering player is resumed, so scrubbing also
                // starts playback.
                if (audiobookPlayer.getState() == PlayerState.PAUSED || audiobookPlayer.getState() == PlayerState.BUFFERING) {
                    audiobookPlayer.resume();
                }
            }
        });

        // Pixels the top panel shrinks by when the panel is fully expanded.
        final int difference = getResources().getDimensionPixelSize(R.dimen.player_top_panel_height_difference);

        // animate when sliding player
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // At offset 1.0 the mini player is removed from layout; any smaller offset keeps
                // it visible while it fades.
                if (slideOffset == 1.0) {
                    miniPlayer.setVisibility(View.GONE);
                } else {
                    miniPlayer.setVisibility(View.VISIBLE);
                }

                // Cross-fade between the two headers: at offset 0.25 the mini player has alpha
                // 0.75 and the full-player header 0.25.
                miniPlayer.setAlpha(1.0f - slideOffset);
                playerHeader.setAlpha(slideOffset);

                // Top panel height is the mini player's height minus the scaled difference; with a
                // 200 px mini player, a difference of 80 px and offset 0.5 it becomes 160 px.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) miniPlayer.getLayoutParams();

                // The top panel's parent layout type differs between layouts, so the params are
                // cast to one type and, on ClassCastException, to the other; portrait tries
                // LinearLayout first and landscape RelativeLayout first.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    try {
                        LinearLayout.LayoutParams topPanelLayoutParams = (LinearLayout.LayoutParams) topPanel.getLayoutParams();
                        topPanelLayoutParams.height = (int) (layoutParams.height - (difference * slideOffset));
                        topPanel.setLayoutParams(topPanelLayoutParams);
                    } catch (ClassCastException e) {
                        RelativeLayout.LayoutParams topPanelLayoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
                        topPanelLayoutParams.height = (int) (layoutParams.height - (difference * slideOffset));
                        topPanel.setLayoutParams(topPanelLayoutParams);
                    }
                } else {
                    try {
                        RelativeLayout.LayoutParams topPanelLayoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
                        topPanelLayoutParams.height = (int) (layoutParams.height - (difference * slideOffset));
                        topPanel.setLayoutParams(topPanelLayoutParams);
                    } catch (ClassCastException e) {
                        LinearLayout.LayoutParams topPanelLayoutParams = (LinearLayout.LayoutParams) topPanel.getLayoutParams();
                        topPanelLayoutParams.height = (int) (layoutParams.height - (difference * slideOffset));
                        topPanel.setLayoutParams(topPanelLayoutParams);
                    }
                }
            }

            @Override
            public void onPanelStateChanged(View panel,
                                            SlidingUpPanelLayout.PanelState previousState,
                                            SlidingUpPanelLayout.PanelState newState) {
                // Returning to collapsed after a drag cancels any pending full-player interaction
                // and asks for a pager refresh, letting onUpdateBooksPager act again.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED && previousState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    interactionWasOnFullPlayer = false;
                    sendEvent(new RequestBookPagerUpdateEvent());
                } else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING && previousState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    // In portrait, the fragment for the selected book is looked up when a drag
                    // starts and none is attached yet, so progress updates reach the expanding
                    // view.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && attachedFragment == null) {
                        if (booksAdapter != null) {
                            attachedFragment = (FullPlayerBookFragment) booksAdapter.getRegisteredFragment(selectedBookIndex);
                        }
                    }
                    // The Cast overlay is posted one second after the drag starts, once any Cast
                    // device has been seen; it uses a fresh Handler rather than the shared one, so
                    // nothing here cancels it.
                    if (showCastFtu) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFtu();
                            }
                        }, 1000);
                    }
                }
            }
        });

        // One long-press listener on both skip buttons opens the dialog for choosing the skip
        // interval.
        final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                FastforwardRewindDialog_.builder().build().show(getSupportFragmentManager(), "fastforward_rewind");

                return true;
            }
        };

        replay.setOnLongClickListener(longClickListener);
        forward.setOnLongClickListener(longClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (castContext != null) {
            castContext.addCastStateListener(castStateListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (castContext != null) {
            castContext.removeCastStateListener(castStateListener);
        }
    }

    /**
     * Unregisters the listener added in onAudiobookPlayerBinded so the player stops calling back
     * into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (audiobookPlayer != null) {
            audiobookPlayer.unregisterAudiobookPlayerListener(this);
        }
    }

    /**
     * Back closes, in order of priority, an open bottom sheet, then an expanded or anchored panel,
     * and only otherwise leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (layout != null && layout.isSheetShowing()) {
            layout.dismissSheet();
        } else if (slidingLayout != null && (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The listener is kept in onPageChangeListener so onUpdateBooksPager can remove it before
     * moving the pager programmatically and then add a fresh one, keeping that move from starting
     * playback.
     */
    private void addBookPagerListener() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            booksPager.addOnPageChangeListener(onPageChangeListener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(final int position) {
                    // A page change acts only when its fragment exists, and the switch is
                    // debounced by 1.5 s: each new selection cancels the previous runnable, so
                    // swiping across several books plays only the one the user stops on.
                    selectedFragment = (FullPlayerBookFragment) booksAdapter.getRegisteredFragment(position);
                    if (selectedFragment != null) {
                        handler.removeCallbacks(bookSwipeRunnable);
                        bookSwipeRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The count check covers the adapter having been replaced with a
                                // shorter list during the delay.
                                if (booksAdapter.getCount() > position) {
                                    LibraryAudiobook libraryAudiobook = (LibraryAudiobook) booksAdapter.getLibraryAudibook(position);
                                    // Re-selecting the book already selected just reattaches its
                                    // fragment; a different book starts playing and the sleep
                                    // timer is cancelled, with the icon, the dialog's remembered
                                    // value and currentSleepTimerValue all reset to 0.
                                    if (selectedBookIndex != position) {
                                        interactionWasOnFullPlayer = true;
                                        audiobookPlayer.play(libraryAudiobook.getCode());
                                        selectedBookIndex = position;
                                        audiobookPlayer.scheduleSleepTimer(0);

                                        // reset sleep timer
                                        updateSleepTimerIcon(0);
                                        SleepTimerDialog.lastSleepTimer = 0;
                                        currentSleepTimerValue = 0;
                                    }
                                    attachedFragment = selectedFragment;
                                }
                            }
                        };
                        handler.postDelayed(bookSwipeRunnable, 1500);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Only 10, 30, 60 and 90 seconds have icons; any other value, including 0 for chapter mode,
     * leaves the current icons unchanged.
     */
    public void setReplayForwardIcons() {
        int seconds = sharedPreferences.getInt("com.solriTra.FORWARD_BACK_VALUE", 30);

        if (seconds == 10) {
            forward.setImageResource(R.drawable.player_forward_10_drk);
            replay.setImageResource(R.drawable.player_replay_10_drk);
        } else if (seconds == 30) {
            forward.setImageResource(R.drawable.player_forward_30_drk);
            replay.setImageResource(R.drawable.player_replay_30_drk);
        } else if (seconds == 60) {
            forward.setImageResource(R.drawable.player_forward_60_drk);
            replay.setImageResource(R.drawable.player_replay_60_drk);
        } else if (seconds == 90) {
            forward.setImageResource(R.drawable.player_forward_90_drk);
            replay.setImageResource(R.drawable.player_replay_90_drk);
        }
    }

    void onBackClicked() {
        if (slidingLayout != null && (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    void onClickViewBookmarks() {
        BookmarkDetailActivity_.intent(this).libraryAudiobookId(libraryAudiobook.getCode()).start();
    }

    /**
     * Captures the playing chapter and position at the moment of the tap for the note dialog; on a
     * player error no dialog opens and no message is shown, whereas onClickAddBookmark shows the
     * error snackbar.
     */
    void onClickAddBookmarkMp() {
        try {
            AddBookmarkNoteDialog_.builder().libraryAudiobook(libraryAudiobook)
                                  .chapter(audiobookPlayer.getPlayingChapter())
                                  .position(audiobookPlayer.getPosition())
                                  .build()
                                  .show(getSupportFragmentManager(), "add_bookmark_dialog");
        } catch (AudioEngineException e) {
        }
    }

    void onChaptersMp() {
        if (libraryAudiobook != null) {
            ChaptersDialog_.builder().libraryAudiobook(libraryAudiobook).titleStr(libraryAudiobook.getAudiobook().getTitle()).build().show(getSupportFragmentManager(), "chapters_dialog");
        }
    }

    /**
     * Any failure while building the dialog, including a null book, ends in the generic error
     * snackbar instead of a crash.
     */
    void onChaptersLabelClick() {
        try {
            ChaptersDialog_.builder().libraryAudiobook(libraryAudiobook).titleStr(libraryAudiobook.getAudiobook().getTitle()).build()
                    .show(getSupportFragmentManager(), "chapters_dialog");
        } catch (Exception e) {
            e.printStackTrace();
            showError(unexpectedErrorTryAgain);
        }
    }

    void onForward() {
        forward();
    }

    void onForwardMp() {
        forward();
    }

    void onPlaybackSpeedClick() {
        PlaybackSpeedDialog_.builder().build().show(getSupportFragmentManager(), "playback_speed");
    }

    /**
     * In chapter mode asks the player for the next chapter; otherwise seeks ahead by the interval
     * and resumes if not already playing, so forwarding from pause also starts playback. Example:
     * a 30 s setting at 120000 ms seeks to 150000 ms.
     */
    void forward() {
        try {
            // get replay/forward setting
            int seconds = sharedPreferences.getInt("com.solriTra.FORWARD_BACK_VALUE", 30);

            if (seconds == 0) {
                audiobookPlayer.nextChapter();
            } else {
                audiobookPlayer.seekTo(audiobookPlayer.getPosition() + (seconds * 1000), false, "forward");
                if (audiobookPlayer.getState() != PlayerState.PLAYING) {
                    audiobookPlayer.resume();
                }
            }
        } catch (AudioEngineException e) {
            e.printStackTrace();
        }
    }

    void onReplay() {
        replay();
    }

    void onReplayMp() {
        replay();
    }

    /**
     * With an unknown index (-1) it seeks to 0. Otherwise a first tap more than 5 s into the
     * chapter restarts it, while a tap within the first 5 s, or a repeat tap within 1.5 s, steps
     * back a chapter. Example: 40 s into chapter 4, tap one schedules a restart; tap two within
     * 1.5 s cancels it and plays chapter 3.
     */
    void backChapter() {
        if (libraryAudiobook != null) {
            if (skipBackToChapterIndex >= 0) {
                // If the position cannot be read, millis stays 0, which sends the tap down the
                // previous-chapter branch.
                long millis = 0L;
                try {
                    millis = audiobookPlayer.getPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!wasDoubleTap && millis > 5000L) {
                    handler.removeCallbacks(skipBackChaptersRunnable);
                    skipBackChaptersRunnable = new Runnable() {
                        @Override
                        public void run() {
                            audiobookPlayer.seekTo(0L, false, "");
                            audiobookPlayer.restartEndOfChapterSleepTimer();

                            if (audiobookPlayer != null) {
                                if (audiobookPlayer.getState() == PlayerState.PAUSED || audiobookPlayer.getState() == PlayerState.BUFFERING) {
                                    audiobookPlayer.resume();
                                }
                            }
                        }
                    };
                    // The 500 ms delay gives a second tap time to cancel this restart and replace
                    // it with a chapter step.
                    handler.postDelayed(skipBackChaptersRunnable, 500);
                } else {
                    // At chapter 0 the index stays 0, so stepping back from the first chapter
                    // replays it from the start.
                    if (skipBackToChapterIndex > 0) {
                        skipBackToChapterIndex--;
                    }
                    interactionWasOnFullPlayer = true;
                    // The chapter is fixed now, and a later tap within 500 ms replaces this
                    // runnable rather than adding a second play call.
                    final Chapter newChapter = libraryAudiobook.getAudiobook().chapters().get(skipBackToChapterIndex);
                    handler.removeCallbacks(skipBackChaptersRunnable);
                    skipBackChaptersRunnable = new Runnable() {
                        @Override
                        public void run() {
                            audiobookPlayer.play(libraryAudiobook.getCode(), newChapter, 0L);
                            audiobookPlayer.restartEndOfChapterSleepTimer();
                        }
                    };
                    handler.postDelayed(skipBackChaptersRunnable, 500);
                }
                // The skip button is disabled when the target is the last chapter, since
                // skipChapter would have nowhere to go.
                if (skipBackToChapterIndex == libraryAudiobook.getAudiobook().chapters().size() - 1) {
                    skipChapter.setEnabled(false);
                } else {
                    skipChapter.setEnabled(true);
                }
            } else {
                audiobookPlayer.seekTo(0L, false, "");
            }

            // Arms repeat-tap mode for 1.5 s so quick taps keep stepping back instead of
            // restarting the same chapter; at index 0 no repeat is armed.
            if (skipBackToChapterIndex != 0) {
                wasDoubleTap = true;
            }
            handler.removeCallbacks(doubleTapRunnable);
            doubleTapRunnable = new Runnable() {
                @Override
                public void run() {
                    wasDoubleTap = false;
                }
            };
            handler.postDelayed(doubleTapRunnable, 1500);
        }
    }

    /**
     * Advances the target index by one up to the last chapter and plays it after 500 ms; fast taps
     * accumulate, so three quick taps from chapter 2 play only chapter 5. From an unknown index of
     * -1 the first tap targets chapter 0.
     */
    void skipChapter() {
        if (libraryAudiobook != null && skipBackToChapterIndex < libraryAudiobook.getAudiobook().chapters().size() - 1) {
            skipBackToChapterIndex = skipBackToChapterIndex + 1;
            interactionWasOnFullPlayer = true;

            if (skipBackToChapterIndex == libraryAudiobook.getAudiobook().chapters().size() - 1) {
                skipChapter.setEnabled(false);
            } else {
                skipChapter.setEnabled(true);
            }

            final Chapter newChapter = libraryAudiobook.getAudiobook().chapters().get(skipBackToChapterIndex);
            handler.removeCallbacks(skipBackChaptersRunnable);
            skipBackChaptersRunnable = new Runnable() {
                @Override
                public void run() {
                    audiobookPlayer.play(libraryAudiobook.getCode(), newChapter, 0L);
                    audiobookPlayer.restartEndOfChapterSleepTimer();
                }
            };
            handler.postDelayed(skipBackChaptersRunnable, 500);
        }
    }

    void onSleepButtonClick() {
        SleepTimerDialog_.builder().build().show(getSupportFragmentManager(), "sleep_timer");
    }

    /**
     * While casting, the button opens the Cast route dialog through the route button. Otherwise it
     * toggles the volume bar: showing it hides the speed and sleep buttons and schedules this
     * method again after 2 s, which hides the bar and restores those buttons.
     */
    public void onVolumeClick() {
        if (audiobookPlayer.getCastPlayback() != null) {
            mediaRouteButton.performClick();
        } else {
            if (volumeSeekBar.getVisibility() == View.VISIBLE) {
                volumeSeekBar.setVisibility(View.GONE);
                maxVolumeIcon.setVisibility(View.GONE);
                // Speed is offered only on API 23 and above and not during a sample; the second
                // block repeats the first and then applies the sample check, so the sample check
                // decides.
                if (Build.VERSION.SDK_INT >= 23) {
                    playbackSpeed.setVisibility(View.VISIBLE);
                } else {
                    playbackSpeed.setVisibility(View.GONE);
                }
                if (audiobookPlayer.getSamplingAudiobook() != null) {
                    playbackSpeed.setVisibility(View.GONE);
                    sleepTimerButton.setVisibility(View.GONE);
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        playbackSpeed.setVisibility(View.VISIBLE);
                    } else {
                        playbackSpeed.setVisibility(View.GONE);
                    }
                    sleepTimerButton.setVisibility(View.VISIBLE);
                }
                // Hiding the bar by hand cancels the pending auto-hide so it does not reopen the
                // bar two seconds later.
                handler.removeCallbacks(hideVolumeBarRunnable);
            } else {
                volumeSeekBar.setVisibility(View.VISIBLE);
                maxVolumeIcon.setVisibility(View.VISIBLE);
                playbackSpeed.setVisibility(View.GONE);
                sleepTimerButton.setVisibility(View.GONE);
                hideVolumeBarRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onVolumeClick();
                    }
                };
                handler.postDelayed(hideVolumeBarRunnable , 2000);
            }
        }
    }

    /**
     * Maps the music stream volume to one of seven icons by percentage: up to 5, 20, 40, 60, 80,
     * 95, and above 95. Example: 9 of 15 steps is 900 / 15 = 60 percent by integer division, which
     * selects ic_vol_3_drk.
     */
    public void updateVolumeIcon() {
        if (audiobookPlayer != null && audiobookPlayer.getAudioManager() != null) {
            int currentVolume = audiobookPlayer.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audiobookPlayer.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volumePercent = (currentVolume * 100) / maxVolume;
            int orientation = getResources().getConfiguration().orientation;
            maxVolumeIcon.setImageResource(R.drawable.ic_vol_6_drk);
            if (volumePercent <= 5) {
                volume.setImageResource(R.drawable.ic_vol_0_drk);
            } else if (volumePercent > 0 && volumePercent <= 20) {
                volume.setImageResource(R.drawable.ic_vol_1_drk);
            } else if (volumePercent > 20 && volumePercent <= 40) {
                volume.setImageResource(R.drawable.ic_vol_2_drk);
            } else if (volumePercent > 40 && volumePercent <= 60) {
                volume.setImageResource(R.drawable.ic_vol_3_drk);
            } else if (volumePercent > 60 && volumePercent <= 80) {
                volume.setImageResource(R.drawable.ic_vol_4_drk);
            } else if (volumePercent > 80 && volumePercent <= 95) {
                volume.setImageResource(R.drawable.ic_vol_5_drk);
            }  else {
                volume.setImageResource(R.drawable.ic_vol_6_drk);
            }
        }
    }

    /**
     * skipMillis is the stored setting in seconds, multiplied by 1000. A stored 0
     * means jump by whole chapters instead of by time.
     */
    void replay() {
        // Any exception, such as having no playing book, is printed and otherwise ignored.
        try {
            // get replay/forward setting
            int skipMillis = sharedPreferences.getInt("com.solriTra.FORWARD_BACK_VALUE", 30) * 1000;

            if (skipMillis == 0) {
                audiobookPlayer.previousChapter();
            } else {
                List<Chapter> chapters = audiobookPlayer.getCurrentlyPlayingAudiobook().getAudiobook().chapters();
                int index = chapters.indexOf(audiobookPlayer.getPlayingChapter());
                long currentPos = audiobookPlayer.getPosition();

                // Inside a chapter, or on the first chapter, it seeks back by the interval.
                // Otherwise the rewind crosses into the previous chapter: with 30 s set and 12000
                // ms into chapter 5 it plays chapter 4 from its duration minus |12000 - 30000|,
                // i.e. 18 s before its end. At exactly 30000 ms it starts at the end of the
                // previous chapter.
                if (index == 0 || currentPos > skipMillis) {
                    audiobookPlayer.seekTo(currentPos - skipMillis, false, "replay");
                } else {
                    Chapter chapter = chapters.get(index - 1);

                    long startTime = chapter.getDuration() - Math.abs(currentPos - skipMillis);

                    audiobookPlayer.play(libraryAudiobook.getCode(), chapter, startTime);
                }
                // Replaying while paused resumes, so the rewind also starts playback.
                if (audiobookPlayer.getState() != PlayerState.PLAYING) {
                    audiobookPlayer.resume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onPlaybackSpeedEvent(PlaybackSpeedEvent event) {
        playbackSpeed.setText(String.format(this.speed, event.getSpeed()));
    }

    /**
     * Keeps the activity icon, the portrait fragment's on/off icon and the dialog's remembered
     * value in step with the new setting.
     */
    @Subscribe
    public void onSleepTimerChanged(SleepTimerChangedEvent event) {
        currentSleepTimerValue = event.getNewValue();
        updateSleepTimerIcon(event.getNewValue());
        if (attachedFragment != null) {
            attachedFragment.updateSleepTimerIcon(event.getNewValue() != 0);
        }
        SleepTimerDialog.lastSleepTimer = event.getNewValue();
    }

    /**
     * -1 has its own icon and 0 shows the idle icon; 300 to 1800 seconds, in 300-second (5-minute)
     * steps, each have an icon, and any other value leaves the icon unchanged.
     */
    public void updateSleepTimerIcon(int newValue) {
        if (newValue == -1) {
            sleepTimerButton.setImageResource(R.drawable.ic_sleep_c_h_drk);
        } else {
            switch (newValue) {
                case 0:
                    sleepTimerButton.setImageResource(R.drawable.player_sleep_drk);
                    break;
                case 300:
                    sleepTimerButton.setImageResource(R.drawable.ic_sleep_05_drk);
                    break;
                case 600:
                    sleepTimerButton.setImageResource(R.drawable.ic_sleep_10_drk);
                    break;
                case 900:
                    sleepTimerButton.setImageResource(R.drawable.ic_sleep_15_drk);
                    break;
                case 1200:
                    sleepTimerButton.setImageResource(R.drawable.ic_sleep_20_drk);
                    break;
                case 1500:
                    sleepTimerButton.setImageResource(R.drawable.ic_sleep_25_drk);
                    break;
                case 1800:
                    sleepTimerButton.setImageResource(R.drawable.ic_sleep_30_drk);
                    break;
            }
        }
    }

    /**
     * Landscape shows the countdown with a leading minus and hides it at 0; portrait hands the
     * seconds to the attached fragment. In either orientation a 0 clears the remembered sleep
     * values.
     */
    @Subscribe
    public void onSleepTimerUpdated(SleepTimerUpdatedEvent event) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (sleepTimer != null) {
                if (event.getSecondsRemaining() > 0) {
                    sleepTimer.setVisibility(View.VISIBLE);
                    sleepLeft.setText("-" + Utils.formatSecondsToMinutesAndSeconds(event.getSecondsRemaining()));
                } else {
                    sleepTimer.setVisibility(View.GONE);
                }
            }
        } else {
            if (attachedFragment != null) {
                attachedFragment.updateSleepTimer(event.getSecondsRemaining());
            }
        }

        if (event.getSecondsRemaining() == 0) {
            SleepTimerDialog.lastSleepTimer = 0;
            currentSleepTimerValue = 0;
        }
    }

    /**
     * Sample progress drives both bars and labels, with the sample's duration as the max in place
     * of a chapter duration.
     */
    @Subscribe
    public void onSampleProgress(SampleProgressEvent event) {
        position.setText(Utils.formatMillisecondsToHoursMinutesAndSeconds(event.getProgress()));
        length.setText(Utils.formatMillisecondsToHoursMinutesAndSeconds(event.getDuration()));
        progressMp.setMax(event.getDuration());
        progressMp.setProgress(event.getProgress());
        chapterProgress.setMax(event.getDuration());
        chapterProgress.setProgress(event.getProgress());
    }

    /**
     * Recounts bookmarks from the held book; landscape shows the badge only for a positive count,
     * portrait passes the count to the attached fragment.
     */
    @Subscribe
    public void onBookmarksModified(BookmarksModifiedEvent event) {
        int count = libraryAudiobook.getAudiobook().bookmarks().size();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (count > 0 && bookmarks != null) {
                bookmarks.setVisibility(View.VISIBLE);
                bookmarksCountText.setText(String.valueOf(count));
            } else if (bookmarks != null) {
                bookmarks.setVisibility(View.GONE);
            }
        } else {
            if (attachedFragment != null) {
                attachedFragment.updateBookmarksCount(count);
            }
        }
    }

    /**
     * Tablets show a popup menu anchored at the more button; other devices show a bottom sheet in
     * the inherited sheet layout, which dismisses itself before handing the item to
     * onMenuItemClick.
     */
    void showOptions() {
        final PopupMenu popup = new PopupMenu(this, more);
        final MenuSheetView menuSheetView =
                new MenuSheetView(this, MenuSheetView.MenuType.LIST, null, new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (layout.isSheetShowing()) {
                            layout.dismissSheet();
                        }

                        return BaseActivityWithMiniPlayer.this.onMenuItemClick(item);
                    }
                });

        if (getResources().getBoolean(R.bool.isTablet)) {
            popup.inflate(R.menu.activity_full_player);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    return BaseActivityWithMiniPlayer.this.onMenuItemClick(menuItem);
                }
            });
        } else {
            menuSheetView.inflateMenu(R.menu.activity_full_player);
        }

        // Both containers are created each time, but only the one matching the device was
        // inflated, and this picks its menu.
        Menu menu = getResources().getBoolean(R.bool.isTablet) ? popup.getMenu() : menuSheetView.getMenu();

        // Mark as finished is hidden once the book has a completed date, and bookmarks are offered
        // only when some exist.
        if (libraryAudiobook.getCompletedDate() != null) {
            menu.findItem(R.id.mark_as_finished).setVisible(false);
        } else {
            menu.findItem(R.id.mark_as_finished).setVisible(true);
        }

        if (!libraryAudiobook.getAudiobook().bookmarks().isEmpty()) {
            menu.findItem(R.id.bookmarks).setVisible(true);
        } else {
            menu.findItem(R.id.bookmarks).setVisible(false);
        }

        // Books of the USER provider type hide details, rating and sharing.
        if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.USER) {
            menu.findItem(R.id.view_book_details).setVisible(false);
            menu.findItem(R.id.rate_review).setVisible(false);
            menu.findItem(R.id.share).setVisible(false);
        }

        if (getResources().getBoolean(R.bool.isTablet)) {
            // The popup is shown through MenuPopupHelper so that setForceShowIcon can display the
            // item icons.
            MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), more);
            menuHelper.setForceShowIcon(true);
            menuHelper.show();
        } else {
            menuSheetView.updateMenu();
            layout.showWithSheetView(menuSheetView);
        }
    }

    /**
     * Returns true for every item, so each click counts as handled. The rate and share actions
     * read the author and narrator lists filled by updatePlayerInfo.
     */
    private boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.view_book_details:
            BookDetailActivity_.intent(this).libraryAudiobookId(libraryAudiobook.getCode()).storeListing(false).start();
            break;
        case R.id.rate_review:
            String title = libraryAudiobook.getAudiobook().getTitle();
            // The first author and first narrator form the subtitle "author - narrator", with an
            // empty name where a list is empty.
            String author = !authorAudiobookList.isEmpty() ? authorAudiobookList.get(0).getAuthor().getName() : "";
            String narrator = !narratorAudiobookList.isEmpty() ? narratorAudiobookList.get(0).getNarrator().getName() : "";

            RateAndReviewDialog_.builder().titleStr(title).libraryAudiobook(libraryAudiobook).subtitleStr(author.concat(" - ").concat(narrator)).build().show(getSupportFragmentManager(), "rate_and_review");
            break;
        case R.id.share:
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, libraryAudiobook.getAudiobook().getTitle());
            String shareMessage = Utils.getShareURL(libraryAudiobook, authorAudiobookList);
            share.putExtra(Intent.EXTRA_TEXT, shareMessage);
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
            break;
        case R.id.bookmarks:
            BookmarkDetailActivity_.intent(BaseActivityWithMiniPlayer.this).libraryAudiobookId(libraryAudiobook.getCode()).start();
            break;
        case R.id.mark_as_finished:
            markAs(libraryAudiobook, true);
            break;
        }
        return true;
    }

    /**
     * Online, it shows progress and calls the server; a null or failed response shows the error
     * and returns before any local change. Offline, it flags the book for later sync and carries
     * on. It then stops playback if finishing the playing book, rewrites local progress, stamps
     * the dates, saves and announces the change on the bus.
     */
    void markAs(LibraryAudiobook libraryAudiobook, boolean finished) {
        if (!isBeyingDiscarded()) {
            if (ConnectivityUtils.isConnected(this)) {
                String title = libraryAudiobook.getAudiobook().getTitle();

                if (markedAsFinished != null && markedAsUnfinished != null) {
                    // The progress text is filled with the book title, or "book" when the title is
                    // null.
                    showProgress(String.format(finished ? markingAsFinished : markingAsUnfinished, title == null ? "book" : title));
                }

                // markFinished returns its response directly, so this method waits for the server
                // before updating anything locally.
                MarkFinishedRequest request = new MarkFinishedRequest(libraryAudiobook.getCode(), finished);
                LibraryResponse response = libraryController.markFinished(request);

                if (response != null && response.getResponseStatus() == ResponseStatus.SUCCESS) {
                    // nothing to do on success
                } else {
                    showError(unexpectedErrorTryAgain);
                    return;
                }
            } else {
                // Offline changes are recorded as an update to sync with the server later, and the
                // local update below still runs.
                libraryAudiobook.setActionType(ActionType.ACTION_UPDATE);
                libraryAudiobook.setShouldSyncWithServer(true);
            }

            boolean wasCurrentlyPlayed = false;
            LibraryAudiobook currentAudiobook = audiobookPlayer.getCurrentlyPlayingAudiobook();
            // Codes are compared by intValue so boxed numbers are compared by value rather than by
            // reference.
            if (finished && currentAudiobook != null && currentAudiobook.getCode().intValue() == libraryAudiobook.getCode().intValue()) {
                wasCurrentlyPlayed = true;
                audiobookPlayer.stop(true);
            }

            localyticsReporter.reportMarkFinished(libraryAudiobook, finished);

            // update local progress
            List<Chapter> chapters = libraryAudiobook.getAudiobook().chapters();
            if (finished) {
                if (chapters != null && !chapters.isEmpty()) {
                    Progress progress = libraryAudiobook.getProgress();
                    if (progress == null) {
                        progress = new Progress();
                        libraryAudiobook.setProgress(progress);
                    }
                    // Finishing sets progress to the end of the last chapter, creating a Progress
                    // when the book has none; a book with no chapters gets no progress change.
                    Chapter chapter = chapters.get(chapters.size() - 1);

                    progress.setCode(libraryAudiobook.getCode());
                    progress.setPosition(chapter.getDuration());
                    progress.setChapter(chapter);
                    progress.save();
                }
            } else {
                // Unfinishing resets existing progress to the start of the first chapter; a book
                // without progress keeps none.
                Progress progress = libraryAudiobook.getProgress();
                if (progress != null && chapters != null && !chapters.isEmpty()) {
                    Chapter chapter = chapters.get(0);
                    progress.setPosition(0L);
                    progress.setChapter(chapter);
                    progress.save();
                }
                // After un-finishing, a book that is playing is reloaded from the reset position;
                // if it is loaded but not playing, the player is stopped.
                if (libraryAudiobook.equals(audiobookPlayer.getCurrentlyPlayingAudiobook())
                        && audiobookPlayer.getState() == PlayerState.PLAYING) {
                    audiobookPlayer.play(libraryAudiobook.getCode());
                } else if (libraryAudiobook.equals(audiobookPlayer.getCurrentlyPlayingAudiobook())) {
                    audiobookPlayer.stop(false);
                }
            }

            // A book marked without ever being played still gets a first-play date, set to now.
            if (libraryAudiobook.getFirstPlayDate() == null) {
                libraryAudiobook.setFirstPlayDate(new Date());
            }

            libraryAudiobook.setCompletedDate(finished ? new Date() : null);
            libraryAudiobook.save();

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            Snackbar.make(getWindow().findViewById(android.R.id.content), finished ? markedAsFinished : markedAsUnfinished, Snackbar.LENGTH_LONG).show();
            // The pager refresh comes first; the finished event is also handled by
            // onLibraryAudiobookFinished in this class, which redraws the labels from the progress
            // just saved.
            sendEvent(new RequestBookPagerUpdateEvent());
            sendEvent(new LibraryAudiobookFinishedEvent(libraryAudiobook, finished));

            // The panel is collapsed because playback of this book was stopped above.
            if (wasCurrentlyPlayed) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    /**
     * Non-cancelable, so it stays until markAs or showError dismisses it; each call replaces the
     * field, so only the latest dialog is dismissed.
     */
    void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void showError(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Snackbar.make(getWindow().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    void sendEvent(Object event) {
        bus.post(event);
    }

    /**
     * Jumps straight to the chosen chapter from its start and restarts the end-of-chapter sleep
     * timer; the interaction flag keeps update() from overwriting the target until the player
     * reports it. A chapter not in the list gives index -1.
     */
    @Subscribe
    public void onChapterSelected(ChapterSelectedEvent event) {
        interactionWasOnFullPlayer = true;
        skipBackToChapterIndex = libraryAudiobook.getAudiobook().chapters().indexOf(event.getChapter());

        if (skipBackToChapterIndex == libraryAudiobook.getAudiobook().chapters().size() - 1) {
            skipChapter.setEnabled(false);
        } else {
            skipChapter.setEnabled(true);
        }

        audiobookPlayer.play(libraryAudiobook.getCode(), event.getChapter(), 0L);
        audiobookPlayer.restartEndOfChapterSleepTimer();
    }

    @Subscribe
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent event) {
        // Only the download status is copied, and only when the event concerns the held book,
        // matched by code value.
        if (libraryAudiobook != null && event.getLibraryAudiobook().getCode().intValue() == libraryAudiobook.getCode().intValue()) {
            libraryAudiobook.setDownloadStatus(event.getLibraryAudiobook().getDownloadStatus());
        }
    }

    void onClickPlayPause() {
        onPlayPause();
    }

    void onClickPlayPauseMiniPlayer() {
        onPlayPause();
    }

    void onClickAddBookmark() {
        try {
            AddBookmarkNoteDialog_.builder().libraryAudiobook(libraryAudiobook)
                                  .chapter(audiobookPlayer.getPlayingChapter())
                                  .position(audiobookPlayer.getPosition())
                                  .build()
                                  .show(getSupportFragmentManager(), "add_bookmark_dialog");

        } catch (AudioEngineException e) {
            e.printStackTrace();
            showError(unexpectedErrorTryAgain);
        }
    }

    void onChapters() {
        if (libraryAudiobook != null) {
            ChaptersDialog_.builder().libraryAudiobook(libraryAudiobook).titleStr(libraryAudiobook.getAudiobook().getTitle()).build().show(getSupportFragmentManager(), "chapters_dialog");
        }
    }

    /**
     * A sample toggles with its own call. Otherwise play and pause toggle, except that a pending
     * server progress update, or any state other than playing or paused, makes it call play so the
     * player reloads the book. The flag is cleared only when a currently playing book exists.
     */
    void onPlayPause() {
        if (audiobookPlayer.isSampling()) {
            audiobookPlayer.resumeOrPauseSample();
        } else {
            interactionWasOnFullPlayer = true;
            if (audiobookPlayer.getState() == PlayerState.PLAYING && !updatePlayerProgress) {
                audiobookPlayer.pause();
            } else if (audiobookPlayer.getState() == PlayerState.PAUSED && !updatePlayerProgress) {
                audiobookPlayer.resume();
            } else {
                if (audiobookPlayer.getCurrentlyPlayingAudiobook() != null) {
                    updatePlayerProgress = false;
                    audiobookPlayer.play(audiobookPlayer.getCurrentlyPlayingAudiobook().getCode());
                } else if (libraryAudiobook != null) {
                    audiobookPlayer.play(libraryAudiobook.getCode());
                }
            }
        }
    }

    /**
     * Resets the chapter target to 0 and redraws the labels and bars from the saved progress of
     * the held book, or of the event's book when none is held, then pushes that chapter and
     * position into the player.
     */
    @Subscribe
    public void onLibraryAudiobookFinished(LibraryAudiobookFinishedEvent event) {
        skipBackToChapterIndex = 0;
        LibraryAudiobook libraryAudiobook = this.libraryAudiobook != null ? this.libraryAudiobook : event.getLibraryAudiobook();
        if (libraryAudiobook != null) {
            Progress progress = libraryAudiobook.getProgress();
            Audiobook audiobook = libraryAudiobook.getAudiobook();

            if (progress != null) {
                Chapter chapter = progress.getChapter();

                position.setText(Utils.formatMillisecondsToHoursMinutesAndSeconds(progress.getPosition()));
                if (chapter != null) {
                    // Books with parts show part and chapter; otherwise chapter out of total
                    // chapters.
                    if (chapter.getPartNumber() > 0) {
                        chapterView.setText(String.format(partAndChapter, chapter.getPartNumber(), chapter.getChapterNumber()));
                    } else {
                        chapterView.setText(String.format(chapterOf, chapter.getChapterNumber(), audiobook.getTotalNumberOfChapters()));
                    }

                    length.setText(Utils.formatMillisecondsToHoursMinutesAndSeconds(chapter.getDuration()));
                    // Durations are narrowed to int for the bars; int milliseconds reach about
                    // 24.8 days, far above a chapter's length.
                    chapterProgress.setMax(chapter.getDuration().intValue());
                    chapterProgress.setProgress(progress.getPosition().intValue());
                    progressMp.setMax(chapter.getDuration().intValue());
                    progressMp.setProgress(progress.getPosition().intValue());
                } else {
                    // Without a chapter the whole runtime becomes the bar maximum.
                    chapterProgress.setMax(audiobook.getRuntime());
                    chapterProgress.setProgress(progress.getPosition().intValue());
                    progressMp.setMax(audiobook.getRuntime());
                    progressMp.setProgress(progress.getPosition().intValue());
                }

                if (audiobookPlayer != null) {
                    audiobookPlayer.setPlayingChapter(chapter);
                    audiobookPlayer.setCurrentPosition(progress.getPosition());
                }

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    String timeLeftString = Utils.formatMillisecondsToHoursMinutesAndSeconds(libraryAudiobook.getTimeLeft(), Utils.Format.SHORT_FORMAT);
                    // Completion percentage from the time left against the full duration of the
                    // book's chapters; with 45 percent the label ends in "remaining (45%)".
                    long percentageCompleted = Utils.getPercentageCompleted(libraryAudiobook.getTimeLeft(), audiobookPlayer.getAudiobookDuration(audiobook.chapters()));

                    if (timeLeft != null) {
                        timeLeft.setText(String.format("%s remaining (%d%%)", timeLeftString, percentageCompleted));
                    }
                    if (this.progress != null) {
                        this.progress.setMax(100);
                        this.progress.setProgress((int) percentageCompleted);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onForwardBackUpdated(ForwardBackUpdatedEvent event) {
        setReplayForwardIcons();
    }

    @Subscribe
    public void onSampleState(SampleStateEvent event) {
        // Prepared and buffering rebuild the whole view through updatePlayerInfo; stopped also
        // resets the mini progress bar.
        if (event.getState() == SampleStateEvent.State.PLAYING) {
            playPauseMp.setImageResource(R.drawable.ic_miniplayer_pause_wht);
            playPause.setImageResource(R.drawable.player_pause_drk);
        } else if (event.getState() == SampleStateEvent.State.PAUSED || event.getState() == SampleStateEvent.State.STOPPED) {
            playPauseMp.setImageResource(R.drawable.ic_miniplayer_play_wht);
            playPause.setImageResource(R.drawable.player_play_drk);
            if (event.getState() == SampleStateEvent.State.STOPPED) {
                progressMp.setProgress(0);
            }
        } else if (event.getState() == SampleStateEvent.State.PREPARED
                || event.getState() == SampleStateEvent.State.BUFFERING) {
            updatePlayerInfo();
        }
    }

    @Subscribe
    public void onCurrentlyPlaying(CurrentlyPlayingAudiobookEvent event) {
        try {

            // The old progress is taken before the held book is replaced so the two can be
            // compared.
            Progress oldProgress = null;

            if (libraryAudiobook != null) {
                oldProgress = libraryAudiobook.getProgress();
            }

            libraryAudiobook = event.getLibraryAudiobook();


            if (libraryBooks != null) {
                // newlyAddedBook is recomputed only when a pager list exists; otherwise it keeps
                // its last value.
                newlyAddedBook = !libraryBooks.contains(libraryAudiobook);
            }


            Progress newProgress = null;
            if (libraryAudiobook != null) {
                newProgress = libraryAudiobook.getProgress();

                // Only server events are compared; a different chapter, or a later update date on
                // the new progress, arms updatePlayerProgress so the next play press reloads.
                if (event.isServerEvent() && oldProgress != null && newProgress != null) {
                    if (newProgress.getChapter() != null && oldProgress.getChapter() != null) {

                        if (!(newProgress.getChapter().equals(oldProgress.getChapter())) || (newProgress.getUpdateDate() != null && oldProgress.getUpdateDate() != null && newProgress.getUpdateDate().after((oldProgress.getUpdateDate())))) {
                            updatePlayerProgress = true;
                        }
                    }
                }
            }

            if (libraryAudiobook != null) {
                // Without progress the target is chapter 0; a progress chapter missing from the
                // list gives -1.
                skipBackToChapterIndex = newProgress != null ?
                    libraryAudiobook.getAudiobook().chapters().indexOf(newProgress.getChapter()) : 0;
            }

            if (libraryAudiobook != null && skipBackToChapterIndex == libraryAudiobook.getAudiobook().chapters().size() - 1) {
                skipChapter.setEnabled(false);
            } else {
                skipChapter.setEnabled(true);
            }


            // Evaluated as (player present, no sample, previous was sample) or newlyAddedBook, so
            // a newly added book rebuilds the pager even when nothing else holds.
            if (audiobookPlayer != null && audiobookPlayer.getSamplingAudiobook() == null && previousWasSample || newlyAddedBook) {
                onUpdateBooksPager(new UpdateBookPagerEvent(libraryBooks));
            }

            updatePlayerInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onUpdateBooksPager(UpdateBookPagerEvent event) {
        // Portrait only, and ignored during a sample or while a chapter or book change from the
        // full player is still pending.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (event.getLibraryBooks() != null) {
                if (audiobookPlayer != null) {
                    if (audiobookPlayer.getSamplingAudiobook() == null && !interactionWasOnFullPlayer) {
                        libraryBooks = new ArrayList<>(event.getLibraryBooks());

                        // When coming back from a sample with no new book, the list order is kept
                        // and the playing book's index is looked up below; otherwise the playing
                        // book is moved to index 0.
                        if (!previousWasSample || newlyAddedBook) {
                            // make sure the playing book is index 0
                            if (libraryBooks.contains(libraryAudiobook)) {
                                libraryBooks.remove(libraryAudiobook);
                            }
                            libraryBooks.add(0, libraryAudiobook);
                        }

                        solriTra.setCurrentFullPlayerPlaylist(libraryBooks);

                        if (booksPager != null) {
                            // Keeps up to five pages on each side alive.
                            booksPager.setOffscreenPageLimit(5);
                            booksAdapter = new FullPlayerBookAdapter(getSupportFragmentManager(), libraryBooks, false);
                            booksPager.setAdapter(booksAdapter);
                            if (previousWasSample && !newlyAddedBook) {
                                selectedBookIndex = libraryBooks.indexOf(libraryAudiobook);
                            } else {
                                selectedBookIndex = 0;
                            }
                            // The page listener is removed while the pager is positioned so this
                            // move does not schedule a debounced play, then added back.
                            booksPager.removeOnPageChangeListener(onPageChangeListener);
                            booksPager.setCurrentItem(selectedBookIndex);
                            addBookPagerListener();
                            // attachedFragment is replaced only when a fragment is registered for
                            // the index; otherwise the previous one stays.
                            selectedFragment = (FullPlayerBookFragment) booksAdapter.getRegisteredFragment(selectedBookIndex);
                            if (selectedFragment != null) {
                                attachedFragment = selectedFragment;
                            }

                            newlyAddedBook = false;
                            // Tells the next updatePlayerInfo that the pager is already on the
                            // right page.
                            justRefreshedPager = true;
                            previousWasSample = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Entry point once the player service is bound: the player and its current book are stored,
     * this activity is registered for callbacks (removed in onDestroy), then the volume bar and
     * the whole view are set up.
     */
    @Subscribe
    public void onAudiobookPlayerBinded(AudiobookPlayerBindedEvent event) {
        audiobookPlayer = event.getAudiobookPlayer();
        libraryAudiobook = audiobookPlayer.getCurrentlyPlayingAudiobook();

        audiobookPlayer.registerAudiobookPlayerListener(this);
        configureVolumeBar();
        updatePlayerInfo();
    }

    /**
     * The bar works in percent; a drag maps back to stream steps, so 50 percent of 15 steps sets
     * volume 7 by integer division. setStreamVolume gets no flags, so no system volume panel
     * appears.
     */
    public void configureVolumeBar() {
        int currentVolume = audiobookPlayer.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        final int maxVolume = audiobookPlayer.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volumePercent = (currentVolume * 100) / maxVolume;
        volumeSeekBar.setMax(100);
        volumeSeekBar.setProgress(volumePercent);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the user drags, onAudioVolumeChanged ignores volume events so the bar does
                // not jump under the finger.
                isVolumeBarEvent = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    int volume = (progress * maxVolume) / 100;
                    audiobookPlayer.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    updateVolumeIcon();
                    // Each drag step cancels the pending auto-hide; releasing schedules a new one
                    // 2 s later, which calls onVolumeClick to hide the bar.
                    handler.removeCallbacks(hideVolumeBarRunnable);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isVolumeBarEvent = false;
                hideVolumeBarRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onVolumeClick();
                    }
                };
                handler.postDelayed(hideVolumeBarRunnable , 2000);
            }
        });
        updateVolumeIcon();
    }

    @Subscribe
    public void onAudioVolumeChanged(AudioVolumeChangedEvent event) {
        // Volume changes from outside the bar, such as hardware keys, move the bar and icon unless
        // the user is dragging it.
        if (!isVolumeBarEvent && audiobookPlayer != null) {
            int currentVolume = audiobookPlayer.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audiobookPlayer.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int volumePercent = (currentVolume * 100) / maxVolume;

            volumeSeekBar.setProgress(volumePercent);
            updateVolumeIcon();
        }
    }

    /**
     * Three outcomes: sample mode, library-book mode, or a hidden panel when there is no player or
     * no book; any exception also hides the panel.
     */
    void updatePlayerInfo() {
        try {
            if (audiobookPlayer != null) {
                if (audiobookPlayer.getSamplingAudiobook() != null) {
                    // previousWasSample lets the next library-book update rebuild the pager
                    // instead of keeping the one-item sample pager.
                    previousWasSample = true;

                    final Audiobook sample = audiobookPlayer.getSamplingAudiobook();

                    // force 1.0 speed
                    if (audiobookPlayer != null) {
                        // Samples are played at speed 1.0 whatever speed the user has stored.
                        audiobookPlayer.setShouldSetPlaybackSpeed(true, 1.0f);
                    }

                    bookTitleMp.setText(sample.getTitle());
                    if (!sample.getNarratorList().isEmpty()) {
                        narratedByMp.setText(sample.getNarratorList().get(0).getName());
                    }

                    // Cover URLs get &height=480 appended, the same suffix used for every cover
                    // loaded in this class.
                    Glide.with(getApplicationContext())
                            .load(sample.getCoverUrl().concat("&height=").concat(String.valueOf(480)))
                            .error(R.drawable.cfd8dc)
                            .placeholder(R.drawable.cfd8dc)
                            .into(coverMp);
                    // Chapter navigation, bookmarks, Cast, speed and sleep controls are hidden for
                    // samples; INVISIBLE keeps their layout space so the remaining buttons do not
                    // shift, GONE removes it.
                    chapterView.setVisibility(View.GONE);
                    if (miniPlayerAdditionalButtons != null) {
                        replayMp.setVisibility(View.GONE);
                        forwardMp.setVisibility(View.GONE);
                        miniPlayerAdditionalButtons.setVisibility(View.GONE);
                    }
                    if (more != null) {
                        more.setVisibility(View.GONE);
                    }
                    if (addBookmark != null && chaptersButton != null) {
                        addBookmark.setVisibility(View.INVISIBLE);
                        chaptersButton.setVisibility(View.INVISIBLE);
                    }
                    if (timeLeft != null) {
                        timeLeft.setVisibility(View.GONE);
                    }
                    if (bookmarks != null) {
                        bookmarks.setVisibility(View.GONE);
                    }
                    if (mediaRouteButton != null) {
                        mediaRouteButton.setVisibility(View.GONE);
                    }
                    sleepTimerButton.setVisibility(View.GONE);
                    playbackSpeed.setVisibility(View.GONE);
                    replay.setVisibility(View.INVISIBLE);
                    forward.setVisibility(View.INVISIBLE);
                    skipChapter.setVisibility(View.INVISIBLE);
                    backChapter.setVisibility(View.INVISIBLE);

                    // ui - portrait
                    if (booksPager != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // The portrait pager shows a single page built from a temporary
                        // LibraryAudiobook wrapping the sample, with the adapter's sample flag set
                        // to true.
                        LibraryAudiobook libraryAudiobook = new LibraryAudiobook();
                        libraryAudiobook.setAudiobook(sample);

                        ArrayList<LibraryAudiobook> list = new ArrayList<>();
                        list.add(0, libraryAudiobook);

                        booksAdapter = new FullPlayerBookAdapter(getSupportFragmentManager(), list, true);
                        booksPager.setAdapter(booksAdapter);

                        selectedBookIndex = 0;
                        booksPager.setCurrentItem(selectedBookIndex);
                        attachedFragment = (FullPlayerBookFragment) booksAdapter.getRegisteredFragment(selectedBookIndex);
                    } else { // ui - landscape
                        if (bookTitle != null) {
                            bookTitle.setText(sample.getTitle());
                        }
                        if (!sample.getNarratorList().isEmpty() && bookAuthor != null) {
                            bookAuthor.setText(sample.getNarratorList().get(0).getName());
                        }
                        if (cover != null) {
                            Glide.with(getApplicationContext())
                                .load(sample.getCoverUrl().concat("&height=").concat(String.valueOf(480)))
                                .error(R.drawable.cfd8dc)
                                .placeholder(R.drawable.cfd8dc)
                                .into(cover);
                        }
                    }

                    // An expanded panel stays expanded; any other state, including hidden, becomes
                    // collapsed so the mini player appears.
                    if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                } else {
                    if (libraryAudiobook != null) {
                        if (booksPager != null) {
                            // Without a list from a pager event, the application's stored playlist
                            // is used, and an adapter is created only when none exists yet.
                            if (libraryBooks == null) {
                                libraryBooks = solriTra.getCurrentFullPlayerPlaylist();
                            }
                            if (booksAdapter == null && libraryBooks != null && libraryBooks.size() > 0) {
                                booksAdapter = new FullPlayerBookAdapter(getSupportFragmentManager(), libraryBooks, false);
                                booksPager.setAdapter(booksAdapter);
                            }

                            // Right after a pager rebuild the page is already correct, so
                            // re-selection is skipped once; the flag is cleared either way.
                            if (!justRefreshedPager) {
                                if (libraryBooks != null && booksAdapter != null) {
                                    selectedBookIndex = libraryBooks.indexOf(libraryAudiobook);
                                    booksPager.setCurrentItem(selectedBookIndex);
                                    selectedFragment = (FullPlayerBookFragment) booksAdapter.getRegisteredFragment(selectedBookIndex);
                                    if (selectedFragment != null) {
                                        attachedFragment = selectedFragment;
                                    }
                                }
                            }
                            justRefreshedPager = false;
                        }

                        if (addBookmark != null && chaptersButton != null) {
                            addBookmark.setVisibility(View.VISIBLE);
                            chaptersButton.setVisibility(View.VISIBLE);
                        }
                        if (timeLeft != null) {
                            timeLeft.setVisibility(View.VISIBLE);
                        }
                        if (miniPlayerAdditionalButtons != null) {
                            miniPlayerAdditionalButtons.setVisibility(View.VISIBLE);
                            replayMp.setVisibility(View.VISIBLE);
                            forwardMp.setVisibility(View.VISIBLE);
                        }
                        replay.setVisibility(View.VISIBLE);
                        forward.setVisibility(View.VISIBLE);
                        skipChapter.setVisibility(View.VISIBLE);
                        backChapter.setVisibility(View.VISIBLE);
                        chapterView.setVisibility(View.VISIBLE);
                        if (more != null) {
                            more.setVisibility(View.VISIBLE);
                        }
                        if (mediaRouteButton != null) {
                            mediaRouteButton.setVisibility(View.VISIBLE);
                        }
                        if (Build.VERSION.SDK_INT >= 23) {
                            playbackSpeed.setVisibility(View.VISIBLE);
                        } else {
                            playbackSpeed.setVisibility(View.GONE);
                        }
                        sleepTimerButton.setVisibility(View.VISIBLE);

                        // The player is told which book is current before its saved chapter and
                        // position are pushed into it below.
                        audiobookPlayer.setCurrentlyPlayingAudiobook(libraryAudiobook);
                        loadMiniPlayer(libraryAudiobook);

                        Progress progress = libraryAudiobook.getProgress();
                        Audiobook audiobook = libraryAudiobook.getAudiobook();

                        if (progress != null) {
                            Chapter chapter = progress.getChapter();

                            position.setText(Utils.formatMillisecondsToHoursMinutesAndSeconds(progress.getPosition()));
                            if (chapter != null) {
                                if (chapter.getPartNumber() > 0) {
                                    chapterView.setText(String.format(partAndChapter, chapter.getPartNumber(), chapter.getChapterNumber()));
                                } else {
                                    chapterView.setText(String.format(chapterOf, chapter.getChapterNumber(), audiobook.getTotalNumberOfChapters()));
                                }

                                length.setText(Utils.formatMillisecondsToHoursMinutesAndSeconds(chapter.getDuration()));
                                chapterProgress.setMax(chapter.getDuration().intValue());
                                chapterProgress.setProgress(progress.getPosition().intValue());
                                progressMp.setMax(chapter.getDuration().intValue());
                                progressMp.setProgress(progress.getPosition().intValue());
                            } else {
                                chapterProgress.setMax(audiobook.getRuntime());
                                chapterProgress.setProgress(progress.getPosition().intValue());
                                progressMp.setMax(audiobook.getRuntime());
                                progressMp.setProgress(progress.getPosition().intValue());
                            }

                            // Pushing the saved chapter and position makes the controls start from
                            // the saved point before anything plays.
                            audiobookPlayer.setPlayingChapter(chapter);
                            audiobookPlayer.setCurrentPosition(progress.getPosition());

                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                String timeLeftString = Utils.formatMillisecondsToHoursMinutesAndSeconds(libraryAudiobook.getTimeLeft(), Utils.Format.SHORT_FORMAT);
                                long percentageCompleted = Utils.getPercentageCompleted(libraryAudiobook.getTimeLeft(), audiobookPlayer.getAudiobookDuration(audiobook.chapters()));

                                if (timeLeft != null) {
                                    timeLeft.setText(String.format("%s remaining (%d%%)", timeLeftString, percentageCompleted));
                                }
                                if (this.progress != null) {
                                    this.progress.setMax(100);
                                    this.progress.setProgress((int) percentageCompleted);
                                }
                            }
                        }

                        // Loaded for each library-book refresh; the menu's rate and share actions
                        // and the landscape author label read these lists.
                        authorAudiobookList = libraryDAO.getAll(AuthorAudiobook.class, "audiobook", libraryAudiobook.getAudiobook().getId());
                        narratorAudiobookList = libraryDAO.getAll(NarratorAudiobook.class, "audiobook", libraryAudiobook.getAudiobook().getId());

                        // ui - landscape
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            if (bookTitle != null) {
                                bookTitle.setText(audiobook.getTitle());
                            }
                            if (authorAudiobookList.size() > 0 && bookAuthor != null) {
                                bookAuthor.setText(authorAudiobookList.get(0).getAuthor().getName());
                            }
                            int size = libraryAudiobook.getAudiobook().bookmarks().size();
                            if (bookmarks != null) {
                                if (size > 0) {
                                    bookmarks.setVisibility(View.VISIBLE);
                                    bookmarksCountText.setText(String.valueOf(size));
                                } else {
                                    bookmarks.setVisibility(View.GONE);
                                }
                            }
                            if (cover != null) {
                                Glide.with(getApplicationContext())
                                    .load(libraryAudiobook.getAudiobook().getCoverUrl().concat("&height=").concat(String.valueOf(480)))
                                    .error(R.drawable.cfd8dc)
                                    .placeholder(R.drawable.cfd8dc)
                                    .into(cover);
                            }
                        }

                        // For USER provider books the stored speed is applied to the player,
                        // defaulting to 1.0.
                        if (libraryAudiobook.getAudiobook().getProviderType() == ProviderType.USER) {
                            float value = sharedPreferences.getFloat("com.solriTra.PLAYBACK_SPEED_VALUE", 1.0f);
                            if (audiobookPlayer != null) {
                                audiobookPlayer.setShouldSetPlaybackSpeed(true, value);
                            }
                        }

                        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    } else {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }
                }
            } else {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        } catch (Exception e) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            e.printStackTrace();
        }
    }

    /**
     * Uses the first narrator whose name is not "Not Yet Available" (ignoring case); if every
     * narrator has that name, or there are none, the narrator label keeps its previous text.
     */
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        if (libraryAudiobook != null) {
            String title = libraryAudiobook.getAudiobook().getTitle();
            List<NarratorAudiobook> narratorList = libraryDAO.getAll(NarratorAudiobook.class, "audiobook", libraryAudiobook.getAudiobook().getId());
            String narrator = null;
            if (!narratorList.isEmpty()) {
                for (NarratorAudiobook narratorAux : narratorList) {
                    if (narratorAux.getNarrator().getName().equalsIgnoreCase("Not Yet Available")) {
                        // let's keep looping
                    } else {
                        narrator = narratorAux.getNarrator().getName();
                        break;
                    }
                }
            }

            bookTitleMp.setText(title);
            if (narrator != null) {
                narratedByMp.setText(narrator);
            }

            Glide.with(getApplicationContext())
                 .load(libraryAudiobook.getAudiobook().getCoverUrl().concat("&height=").concat(String.valueOf(480)))
                 .error(R.drawable.cfd8dc)
                 .placeholder(R.drawable.cfd8dc)
                 .into(coverMp);
        }
    }

    /**
     * Only playing, paused and stopped change the icons; stopped also resets the mini progress
     * bar, and other states leave everything as is.
     */
    @Override
    public void updatePlayback(PlayerState state) {
        if (state == PlayerState.PLAYING) {
            playPause.setImageResource(R.drawable.player_pause_drk);
            playPauseMp.setImageResource(R.drawable.ic_miniplayer_pause_wht);
        } else if (state == PlayerState.PAUSED || state == PlayerState.STOPPED) {
            playPause.setImageResource(R.drawable.player_play_drk);
            playPauseMp.setImageResource(R.drawable.ic_miniplayer_play_wht);
            if (state == PlayerState.STOPPED) {
                progressMp.setProgress(0);
            }
        }
    }

    /**
     * Per-tick callback. The chapter label and the full seek bar change only when the reported
     * chapter equals the target, so after a tap to skip from chapter 5 to 6 the chapter-5 ticks
     * leave them alone until the player reports chapter 6, which also clears the interaction flag.
     * The mini progress bar follows every tick.
     */
    @Override
    public void update(LibraryAudiobook libraryAudiobook, PlayerState state, long timeLeft, long chapterDuration, long position, Chapter chapter, int totalChapters) {
        this.libraryAudiobook = libraryAudiobook;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            String timeLeftString = Utils.formatMillisecondsToHoursMinutesAndSeconds(timeLeft, Utils.Format.SHORT_FORMAT);
            // Completion percentage uses the player's own duration, and the bar is set only when
            // the time-left label exists.
            long percentageCompleted = Utils.getPercentageCompleted(timeLeft, audiobookPlayer.getAudiobookDuration());

            if (this.timeLeft != null) {
                this.timeLeft.setText(String.format("%s remaining (%d%%)", timeLeftString, percentageCompleted));
                progress.setMax(100);
                progress.setProgress((int) percentageCompleted);
            }
        } else {
            if (attachedFragment != null) {
                attachedFragment.update(libraryAudiobook, state, timeLeft, chapterDuration, position, chapter, totalChapters);
            }
        }

        int chapterIndex = libraryAudiobook.getAudiobook().chapters().indexOf(chapter);
        if (!interactionWasOnFullPlayer) {
            skipBackToChapterIndex = chapterIndex;
        }

        if (chapterIndex == skipBackToChapterIndex) {
            interactionWasOnFullPlayer = false;
            if (chapter.getPartNumber() > 0) {
                chapterView.setText(String.format(partAndChapter, chapter.getPartNumber(), chapter.getChapterNumber()));
            } else {
                chapterView.setText(String.format(chapterOf, chapter.getChapterNumber(), totalChapters));
            }

            this.position.setText(Utils.formatMillisecondsToHoursMinutesAndSeconds(position));
            length.setText(Utils.formatMillisecondsToHoursMinutesAndSeconds(chapterDuration));
            chapterProgress.setMax((int) chapterDuration);
            chapterProgress.setProgress((int) position);
        }

        progressMp.setMax((int) chapterDuration);
        progressMp.setProgress((int) position);

        if (state == PlayerState.PLAYING) {
            playPause.setImageResource(R.drawable.player_pause_drk);
            playPauseMp.setImageResource(R.drawable.ic_miniplayer_pause_wht);
        } else if (state == PlayerState.PAUSED) {
            playPause.setImageResource(R.drawable.player_play_drk);
            playPauseMp.setImageResource(R.drawable.ic_miniplayer_play_wht);
        }
    }

    /**
     * setSingleTime lets the Cast library show this overlay only once, however often the panel is
     * dragged.
     */
    private void showFtu() {
        IntroductoryOverlay mOverlay = new IntroductoryOverlay.Builder(this, mediaRouteButton)
                .setTitleText(R.string.touch_to_cast)
                .setSingleTime()
                .build();
        mOverlay.show();
    }

    /**
     * While a Cast connection is being made, an indefinite snackbar is shown and playback and
     * navigation controls are disabled; when it ends, the snackbar is dismissed and every control
     * is enabled again.
     */
    @Subscribe
    public void updatePlayerState(ConnectingChromecast event) {
        if (event.isConnecting) {
            castSnackbar = Snackbar.make(getWindow().findViewById(R.id.main_coordinator), connectingChromecast, Snackbar.LENGTH_INDEFINITE);
            castSnackbar.show();
            backChapter.setEnabled(false);
            skipChapter.setEnabled(false);
            playPause.setEnabled(false);
            forward.setEnabled(false);
            replay.setEnabled(false);
            chapterProgress.setEnabled(false);
            playPauseMp.setEnabled(false);
            if(chaptersMp != null) {
                chaptersMp.setEnabled(false);
            }
            if (forwardMp != null) {
                forwardMp.setEnabled(false);
            }
            if (replayMp != null) {
                replayMp.setEnabled(false);
            }
            if (attachedFragment != null) {
                attachedFragment.enableChaptersButton(false);
            }
            if (chaptersButton != null) {
                chaptersButton.setEnabled(false);
            }
        } else {
            if (castSnackbar != null) {
                castSnackbar.dismiss();
            }
            backChapter.setEnabled(true);
            skipChapter.setEnabled(true);
            playPause.setEnabled(true);
            forward.setEnabled(true);
            replay.setEnabled(true);
            chapterProgress.setEnabled(true);
            playPauseMp.setEnabled(true);
            if (chaptersMp != null) {
                chaptersMp.setEnabled(true);
            }
            if (forwardMp != null) {
                forwardMp.setEnabled(true);
            }
            if (replayMp != null) {
                replayMp.setEnabled(true);
            }
            if (attachedFragment != null) {
                attachedFragment.enableChaptersButton(true);
            }
            if (chaptersButton != null) {
                chaptersButton.setEnabled(true);
            }
        }
    }

    /**
     * Rebuilds the route button's indicator drawable from the media router theme and tints it by
     * connection state, copying the button's current drawable state so the new drawable matches
     * it.
     */
    @Subscribe
    public void updateCastButtonColor(ConnectedChromecast event) {
        ContextThemeWrapper themedContext;

        themedContext = new ContextThemeWrapper(this, R.style.Theme_MediaRouter);
        TypedArray a = themedContext.obtainStyledAttributes(
                null, R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
        Drawable drawable = a.getDrawable(2);
        // The TypedArray is recycled right after the drawable is read, since it is only needed for
        // that lookup.
        a.recycle();
        if (drawable != null) {
            if (event.isConnected) {
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.solriTra_orange));
            } else {
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, android.R.color.black));
            }
            drawable.setState(mediaRouteButton.getDrawableState());
            mediaRouteButton.setRemoteIndicatorDrawable(drawable);
        }
    }

    @Subscribe
    public void onPlaybackBufferingEvent(PlaybackBufferingEvent event) {
        // While buffering, both spinners show and both play buttons are dimmed to half alpha and
        // disabled, so taps are ignored until buffering ends.
        if (event.isBuffering) {
            loadingIndicator.setVisibility(View.VISIBLE);
            miniLoadingIndicator.setVisibility(View.VISIBLE);
            playPause.setAlpha(0.5f);
            playPause.setEnabled(false);
            playPauseMp.setAlpha(0.5f);
            playPauseMp.setEnabled(false);
        } else {
            loadingIndicator.setVisibility(View.GONE);
            miniLoadingIndicator.setVisibility(View.GONE);
            playPause.setAlpha(1f);
            playPause.setEnabled(true);
            playPauseMp.setAlpha(1f);
            playPauseMp.setEnabled(true);
        }
    }
}
