/*
 * Extends MoreReviewsActivity with its dependency setup, view binding, click wiring, intent
 * extras, thread hand-offs and bus subscriptions. In onCreate, init_ runs while this activity's
 * own OnViewChangedNotifier is installed. It loads string resources, fetches singleton
 * collaborators, registers this activity for view callbacks and reads the launch extras. After
 * super.onCreate, the layout is inflated, and the setContentView override fires onViewChanged,
 * which binds every view field, attaches click handlers and ends with afterViewsInjection. Some
 * superclass methods are re-routed to the UI thread or a background executor, and the event
 * handlers are re-declared with @Subscribe for the Otto bus. IntentBuilder_ builds the launching
 * intent and fills in the same extra keys that injectExtras_ reads back.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.CatalogController_;
import com.solritra.controller.LibraryController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudioVolumeChangedEvent;
import com.solritra.otto.events.AudiobookPlayerBindedEvent;
import com.solritra.otto.events.BookmarksModifiedEvent;
import com.solritra.otto.events.ChapterSelectedEvent;
import com.solritra.otto.events.ConnectedChromecast;
import com.solritra.otto.events.ConnectingChromecast;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.otto.events.CurrentlyPlayingAudiobookEvent;
import com.solritra.otto.events.ForwardBackUpdatedEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent;
import com.solritra.otto.events.LibraryAudiobookFinishedEvent;
import com.solritra.otto.events.PlaybackBufferingEvent;
import com.solritra.otto.events.PlaybackSpeedEvent;
import com.solritra.otto.events.SampleProgressEvent;
import com.solritra.otto.events.SampleStateEvent;
import com.solritra.otto.events.SleepTimerChangedEvent;
import com.solritra.otto.events.SleepTimerUpdatedEvent;
import com.solritra.otto.events.UpdateBookPagerEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Review;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.solritra.view.widget.CustomViewPager;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.PlayerState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MoreReviewsActivity_
    extends MoreReviewsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Extra key for the screen title; IntentBuilder_.title writes it and injectExtras_ reads it,
     * so both sides must keep using this constant.
     */
    public final static String TITLE_EXTRA = "title";
    /**
     * Extra key for the audiobook id; the value travels as a Serializable Integer, which is how
     * the builder stores it and how injectExtras_ casts it back.
     */
    public final static String AUDIOBOOK_ID_EXTRA = "audiobookId";
    /**
     * Holds the listeners registered during init_; every setContentView override fires it so
     * onViewChanged runs once the views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing map for BeanHolder: one bean per class key, so a second putBean for the same class
     * replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this activity's notifier as the current one and returns the one
        // it displaced. The registration inside init_ therefore lands on onViewChangedNotifier_
        // and not on whatever was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the strings, collaborators and extras are already assigned
        // when MoreReviewsActivity.onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the displaced notifier back, so later registrations by other components are not
        // captured by this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout here goes through the override below, which fires onViewChanged;
        // until this line every view field is still null.
        setContentView(R.layout.activity_more_reviews);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A view of the wrong type only fails at the caller's own cast in
        // onViewChanged, with a ClassCastException.
        return ((T) findViewById(id));
    }

    /**
     * Does its work only through onCreate. The listener registration must come first, while
     * onViewChangedNotifier_ is the current notifier.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Text is read once per creation from the current resources, so a configuration change
        // only shows new text after the activity is recreated.
        chapterOf = resources_.getString(R.string.chapter_of);
        partAndChapter = resources_.getString(R.string.part_and_chapter);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        speed = resources_.getString(R.string.speed);
        connectingChromecast = resources_.getString(R.string.connecting_chromecast);
        // Unlike the other collaborators, this instance is fetched without passing the activity as
        // a context.
        solriTra = solriTra_.getInstance();
        // Each getInstance_(this) call hands the activity over as the context the collaborator is
        // obtained with.
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryController = LibraryController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        catalogController = CatalogController_.getInstance_(this);
        // Extras are read last, after every collaborator field is set.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The superclass must inflate first so the views exist when the notifier's listeners look
        // them up.
        super.setContentView(layoutResID);
        // Calling any setContentView again re-runs onViewChanged. That rebinds every field,
        // replaces each click listener and calls afterViewsInjection once more.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for launching this screen from any Context; chain title and audiobookId onto the
     * returned builder.
     */
    public static MoreReviewsActivity_.IntentBuilder_ intent(Context context) {
        return new MoreReviewsActivity_.IntentBuilder_(context);
    }

    /**
     * Builder variant for a framework Fragment, so a result request is delivered back to that
     * fragment.
     */
    public static MoreReviewsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MoreReviewsActivity_.IntentBuilder_(fragment);
    }

    /**
     * Builder variant for an AndroidX Fragment, which startForResult prefers over every other
     * launch route.
     */
    public static MoreReviewsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MoreReviewsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T> T getBean(Class<T> clazz) {
        // Returns null when no bean was stored for the class; the unchecked cast trusts that
        // putBean stored a matching type.
        return ((T) beans_.get(clazz));
    }

    @Override
    public<T> void putBean(Class<T> clazz, T bean) {
        // A null bean can be stored and is indistinguishable from an absent one in getBean.
        beans_.put(clazz, bean);
    }

    /**
     * Reached only through onViewChangedNotifier_ after a setContentView call. Any id missing from
     * the layout leaves its field null, and the later null checks skip wiring for those views.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        miniPlayer = ((RelativeLayout) hasViews.internalFindViewById(R.id.mini_player));
        miniPlayerAdditionalButtons = ((LinearLayout) hasViews.internalFindViewById(R.id.mini_player_additional_buttons));
        bookTitleMp = ((TextView) hasViews.internalFindViewById(R.id.book_title_mp));
        narratedByMp = ((TextView) hasViews.internalFindViewById(R.id.narrated_by_mp));
        progressMp = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_mp));
        coverMp = ((ImageView) hasViews.internalFindViewById(R.id.cover_mp));
        playPauseMp = ((ImageButton) hasViews.internalFindViewById(R.id.play_pause_mp));
        miniLoadingIndicator = ((ProgressBar) hasViews.internalFindViewById(R.id.mini_loading_indicator));
        chaptersMp = ((ImageButton) hasViews.internalFindViewById(R.id.chapters_mp));
        forwardMp = ((ImageButton) hasViews.internalFindViewById(R.id.forward_mp));
        replayMp = ((ImageButton) hasViews.internalFindViewById(R.id.replay_mp));
        addBookmarkMp = ((ImageButton) hasViews.internalFindViewById(R.id.add_bookmark_mp));
        card = ((RelativeLayout) hasViews.internalFindViewById(R.id.card));
        playerLogo = ((ImageView) hasViews.internalFindViewById(R.id.logo));
        // Kept as a plain View with no cast, so any view type under this id is accepted.
        playerBackground = hasViews.internalFindViewById(R.id.player_background);
        chapterProgress = ((SeekBar) hasViews.internalFindViewById(R.id.chapter_progress));
        booksPager = ((CustomViewPager) hasViews.internalFindViewById(R.id.cover_pager));
        playerHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.player_header));
        slidingLayout = ((SlidingUpPanelLayout) hasViews.internalFindViewById(R.id.sliding_layout));
        chapterView = ((TextView) hasViews.internalFindViewById(R.id.chapter));
        position = ((TextView) hasViews.internalFindViewById(R.id.position));
        length = ((TextView) hasViews.internalFindViewById(R.id.length));
        playbackSpeed = ((TextView) hasViews.internalFindViewById(R.id.playback_speed));
        playPause = ((ImageButton) hasViews.internalFindViewById(R.id.play_pause));
        loadingIndicator = ((ProgressBar) hasViews.internalFindViewById(R.id.loading_indicator));
        forward = ((ImageButton) hasViews.internalFindViewById(R.id.forward));
        replay = ((ImageButton) hasViews.internalFindViewById(R.id.replay));
        backChapter = ((ImageButton) hasViews.internalFindViewById(R.id.back_chapter));
        skipChapter = ((ImageButton) hasViews.internalFindViewById(R.id.skip_chapter));
        bookTitle = ((TextView) hasViews.internalFindViewById(R.id.book_title));
        bookAuthor = ((TextView) hasViews.internalFindViewById(R.id.book_author));
        more = ((ImageButton) hasViews.internalFindViewById(R.id.more));
        sleepTimerButton = ((ImageButton) hasViews.internalFindViewById(R.id.sleep_timer_button));
        volume = ((ImageButton) hasViews.internalFindViewById(R.id.volume));
        topPanel = ((FrameLayout) hasViews.internalFindViewById(R.id.top_panel));
        maxVolumeIcon = ((ImageButton) hasViews.internalFindViewById(R.id.max_volume_icon));
        volumeSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.volume_seek_bar));
        mediaRouteButton = ((MediaRouteButton) hasViews.internalFindViewById(R.id.media_route_button));
        cover = ((ImageView) hasViews.internalFindViewById(R.id.cover));
        sleepTimer = ((LinearLayout) hasViews.internalFindViewById(R.id.sleep_timer));
        sleepLeft = ((TextView) hasViews.internalFindViewById(R.id.sleep_left));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        timeLeft = ((TextView) hasViews.internalFindViewById(R.id.time_left));
        bookmarks = ((RelativeLayout) hasViews.internalFindViewById(R.id.bookmarks));
        bookmarksCountText = ((TextView) hasViews.internalFindViewById(R.id.bookmarks_count));
        chaptersButton = ((ImageButton) hasViews.internalFindViewById(R.id.chapters));
        addBookmark = ((ImageButton) hasViews.internalFindViewById(R.id.add_bookmark));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // The list and toolbar are bound here but get no click handler in this method.
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        // The back view is only needed for its click handler, so it is held in a local rather than
        // a field.
        View view_back = hasViews.internalFindViewById(R.id.back);
        // Each listener is attached only when its view was found, so a layout without one of these
        // ids does not throw here.
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Qualified with the activity type because the bare name would resolve against
                    // the anonymous listener.
                    MoreReviewsActivity_.this.onBackClicked();
                }

            });
        }
        // Tapping the bookmarks container, not only its count text, opens the bookmarks view.
        if (bookmarks!= null) {
            bookmarks.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onClickViewBookmarks();
                }

            });
        }
        // Mini-player buttons get their own handlers, separate from the full player's matching
        // buttons bound further down.
        if (addBookmarkMp!= null) {
            addBookmarkMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onClickAddBookmarkMp();
                }

            });
        }
        if (chaptersMp!= null) {
            chaptersMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onChaptersMp();
                }

            });
        }
        // The chapter label text is itself clickable and has a handler distinct from the chapters
        // button.
        if (chapterView!= null) {
            chapterView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onChaptersLabelClick();
                }

            });
        }
        if (forward!= null) {
            forward.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onForward();
                }

            });
        }
        if (forwardMp!= null) {
            forwardMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onForwardMp();
                }

            });
        }
        if (playbackSpeed!= null) {
            playbackSpeed.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onPlaybackSpeedClick();
                }

            });
        }
        if (replay!= null) {
            replay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onReplay();
                }

            });
        }
        if (replayMp!= null) {
            replayMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onReplayMp();
                }

            });
        }
        // Both handlers here and below share their names with the bound button fields; the calls
        // are methods, not the fields.
        if (backChapter!= null) {
            backChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.backChapter();
                }

            });
        }
        if (skipChapter!= null) {
            skipChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.skipChapter();
                }

            });
        }
        if (sleepTimerButton!= null) {
            sleepTimerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onSleepButtonClick();
                }

            });
        }
        if (volume!= null) {
            volume.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onVolumeClick();
                }

            });
        }
        if (more!= null) {
            more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.showOptions();
                }

            });
        }
        if (playPause!= null) {
            playPause.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onClickPlayPause();
                }

            });
        }
        // Play/pause in the mini player and in the full player go to different handlers.
        if (playPauseMp!= null) {
            playPauseMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onClickPlayPauseMiniPlayer();
                }

            });
        }
        if (addBookmark!= null) {
            addBookmark.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onClickAddBookmark();
                }

            });
        }
        if (chaptersButton!= null) {
            chaptersButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MoreReviewsActivity_.this.onChapters();
                }

            });
        }
        // Runs last so the superclass sees every field bound and every click listener already in
        // place.
        afterViewsInjection();
    }

    /**
     * Overwrites a field only when its key is present. A new intent without a key keeps the
     * earlier value, and with no extras bundle at all nothing changes.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
            if (extras_.containsKey(AUDIOBOOK_ID_EXTRA)) {
                // Read as Serializable and cast to Integer to match how the builder stored it; for
                // example, audiobookId(7) on the builder arrives here as 7.
                audiobookId = ((Integer) extras_.getSerializable(AUDIOBOOK_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps title and audiobookId in step with the replacement intent; this happens only when
        // something calls setIntent.
        injectExtras_();
    }

    @Override
    void showProgress(final String message) {
        // Queues the superclass body on the main thread with zero delay under the empty task id,
        // so callers on any thread can use it. The superclass body runs later on the main thread,
        // not within this call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MoreReviewsActivity_.super.showProgress(message);
            }

        }
        , 0);
    }

    @Override
    void showError(final String message) {
        // Same main-thread hand-off as showProgress; calls made in order are queued in that order.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MoreReviewsActivity_.super.showError(message);
            }

        }
        , 0);
    }

    @Override
    void sendEvent(final Object actionType) {
        // Queued on the main thread like the methods above, so the superclass body runs there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MoreReviewsActivity_.super.sendEvent(actionType);
            }

        }
        , 0);
    }

    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        // The audiobook reference is captured as given and only read when the queued task runs on
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MoreReviewsActivity_.super.loadMiniPlayer(libraryAudiobook);
            }

        }
        , 0);
    }

    @Override
    public void updatePlayback(final PlayerState playerState) {
        // Player-state updates from any thread are applied to the views on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MoreReviewsActivity_.super.updatePlayback(playerState);
            }

        }
        , 0);
    }

    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState playerState, final long timeLeft, final long duration, final long position, final Chapter playingChapter, final int numberOfChapters) {
        // All seven arguments are captured as final locals, so the queued task sees the values
        // from the moment of the call, even if the caller's own variables later change.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MoreReviewsActivity_.super.update(libraryAudiobook, playerState, timeLeft, duration, position, playingChapter, numberOfChapters);
            }

        }
        , 0);
    }

    @Override
    void updateUi(final int pageNumber, final List<Review> reviewList) {
        // The page number and review list reach the superclass on the main thread, where view
        // changes must happen.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MoreReviewsActivity_.super.updateUi(pageNumber, reviewList);
            }

        }
        , 0);
    }

    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean isMarkedAsFinished) {
        // Runs the superclass body on BackgroundExecutor with zero delay, so the caller is not
        // blocked while the audiobook is marked.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MoreReviewsActivity_.super.markAs(libraryAudiobook, isMarkedAsFinished);
                } catch (final Throwable e) {
                    // Any Throwable is passed to the default uncaught exception handler, so a
                    // failure takes the same path as a crash instead of disappearing inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void loadData(final int pageNumber) {
        // Page loading runs on BackgroundExecutor, so the calling thread, including the UI thread,
        // is not held up by it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MoreReviewsActivity_.super.loadData(pageNumber);
                } catch (final Throwable e) {
                    // Errors from loading a page go to the default uncaught exception handler,
                    // just as in markAs.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Subscribe
    @Override
    public void onConnectionChanged(ConnectionChangedEvent event) {
        // Otto picks the handler by its single parameter type, so each event class here must keep
        // exactly one subscriber method.
        super.onConnectionChanged(event);
    }

    @Subscribe
    @Override
    public void onPlaybackSpeedEvent(PlaybackSpeedEvent event) {
        super.onPlaybackSpeedEvent(event);
    }

    @Subscribe
    @Override
    public void onSleepTimerChanged(SleepTimerChangedEvent event) {
        super.onSleepTimerChanged(event);
    }

    @Subscribe
    @Override
    public void onSleepTimerUpdated(SleepTimerUpdatedEvent event) {
        super.onSleepTimerUpdated(event);
    }

    @Subscribe
    @Override
    public void onSampleProgress(SampleProgressEvent event) {
        super.onSampleProgress(event);
    }

    /**
     * Forwarded unchanged; which views react to the event is decided by the superclass.
     */
    @Subscribe
    @Override
    public void onBookmarksModified(BookmarksModifiedEvent event) {
        super.onBookmarksModified(event);
    }

    @Subscribe
    @Override
    public void onChapterSelected(ChapterSelectedEvent event) {
        super.onChapterSelected(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent event) {
        super.onLibraryAudiobookDownloadStatus(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookFinished(LibraryAudiobookFinishedEvent event) {
        super.onLibraryAudiobookFinished(event);
    }

    @Subscribe
    @Override
    public void onForwardBackUpdated(ForwardBackUpdatedEvent event) {
        super.onForwardBackUpdated(event);
    }

    @Subscribe
    @Override
    public void onSampleState(SampleStateEvent event) {
        super.onSampleState(event);
    }

    @Subscribe
    @Override
    public void onCurrentlyPlaying(CurrentlyPlayingAudiobookEvent event) {
        super.onCurrentlyPlaying(event);
    }

    @Subscribe
    @Override
    public void onUpdateBooksPager(UpdateBookPagerEvent event) {
        super.onUpdateBooksPager(event);
    }

    @Subscribe
    @Override
    public void onAudiobookPlayerBinded(AudiobookPlayerBindedEvent event) {
        super.onAudiobookPlayerBinded(event);
    }

    @Subscribe
    @Override
    public void onAudioVolumeChanged(AudioVolumeChangedEvent event) {
        super.onAudioVolumeChanged(event);
    }

    /**
     * Dispatch follows the ConnectingChromecast parameter type, not the method name, so renaming
     * the method does not change which event reaches it.
     */
    @Subscribe
    @Override
    public void updatePlayerState(ConnectingChromecast event) {
        super.updatePlayerState(event);
    }

    /**
     * Receives ConnectedChromecast events by parameter type, whatever the method's name says.
     */
    @Subscribe
    @Override
    public void updateCastButtonColor(ConnectedChromecast event) {
        super.updateCastButtonColor(event);
    }

    @Subscribe
    @Override
    public void onPlaybackBufferingEvent(PlaybackBufferingEvent event) {
        // Last subscriber on this class; a new event handler needs its own @Subscribe override
        // here to be found by the bus.
        super.onPlaybackBufferingEvent(event);
    }

    /**
     * Builds the launching intent for this screen and decides where the started activity sends its
     * result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MoreReviewsActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, by the constructor used. When neither is set,
         * launching goes through the context.
         */
        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, MoreReviewsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must already be attached when the builder is made, because its activity
            // is taken as the builder's context.
            super(fragment.getActivity(), MoreReviewsActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MoreReviewsActivity_.class);
            // Stored so startForResult can route the result request through this AndroidX
            // fragment.
            fragmentSupport = fragment;
        }

        /**
         * Routes in a fixed order: AndroidX fragment, then framework fragment, then an Activity
         * context, and finally a plain start. For example, a builder made from an Activity with
         * request code 5 goes through ActivityCompat with 5.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                // The builder's intent and its options bundle, lastOptions, are handed over as
                // they are.
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        // ActivityCompat is used for the result request when the context is an
                        // Activity.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped and the screen is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter is bound to the builder's context so the caller can chain a
            // follow-up step after launching.
            return new PostActivityStarter(context);
        }

        public MoreReviewsActivity_.IntentBuilder_ title(String title) {
            // Stores the title under TITLE_EXTRA and returns the builder for chaining, for example
            // intent(ctx).title("Reviews").audiobookId(7).
            return super.extra(TITLE_EXTRA, title);
        }

        public MoreReviewsActivity_.IntentBuilder_ audiobookId(Integer audiobookId) {
            // Stored as a boxed Integer, which injectExtras_ reads back with getSerializable; a
            // null argument is stored as null, and the activity then reads null.
            return super.extra(AUDIOBOOK_ID_EXTRA, audiobookId);
        }

    }

}
