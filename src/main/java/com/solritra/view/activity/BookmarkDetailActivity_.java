/*
 * Extends BookmarkDetailActivity with the wiring the AndroidAnnotations library supplies. Before
 * super.onCreate it fills the superclass's string, singleton and intent-extra fields. Once a
 * content view is set, it binds layout views and click listeners. It also reroutes several
 * superclass methods onto the UI thread or a background executor. Startup runs onCreate, which
 * calls init_ while this instance's view notifier is current, then super.onCreate, then
 * setContentView, whose notifyViewChanged call lands in onViewChanged and ends in
 * afterViewsInjection. The event methods re-declare superclass handlers with @Subscribe for the
 * Otto bus, and IntentBuilder_ builds the launching Intent with the audiobook id under
 * LIBRARY_AUDIOBOOK_ID_EXTRA.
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

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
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
import com.solritra.otto.events.OfflineSynchronizedEvent;
import com.solritra.otto.events.PlaybackBufferingEvent;
import com.solritra.otto.events.PlaybackSpeedEvent;
import com.solritra.otto.events.ReviewUpdatedEvent;
import com.solritra.otto.events.SampleProgressEvent;
import com.solritra.otto.events.SampleStateEvent;
import com.solritra.otto.events.SleepTimerChangedEvent;
import com.solritra.otto.events.SleepTimerUpdatedEvent;
import com.solritra.otto.events.UpdateBookPagerEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.solritra.view.adapter.BookmarkDetailAdapter;
import com.solritra.view.widget.CustomViewPager;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import io.audioengine.mobile.PlayerState;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Final subclass that IntentBuilder_ targets; all screen logic stays in BookmarkDetailActivity,
 * and each override here only changes how or on which thread the superclass method runs.
 */
public final class BookmarkDetailActivity_
    extends BookmarkDetailActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier during init_;
     * notifyViewChanged on it is what calls onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key shared by injectExtras_ and IntentBuilder_.libraryAudiobookId, so the writer and the
     * reader of the extra must both use this constant.
     */
    public final static String LIBRARY_AUDIOBOOK_ID_EXTRA = "libraryAudiobookId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that registerOnViewChangedListener inside
        // init_ attaches this activity to it. The previous notifier is kept so it can be put back
        // once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the superclass's onCreate can already use the resource
        // strings, the singletons and libraryAudiobookId.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores whatever notifier was current before, leaving later code that uses the static
        // notifier unaffected by this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which fires onViewChanged. View fields
        // therefore stay null throughout super.onCreate and are filled only here.
        setContentView(R.layout.activity_bookmark_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: an id missing from the layout yields null, and a view of another type
        // fails with ClassCastException where the caller assigns it.
        return ((T) findViewById(id));
    }
    /**
     * One bean per class key; putBean with a class already present replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public <T>T getBean(Class<T> clazz) {
        // Returns null when no bean was stored for the class.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T>void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Must run while onViewChangedNotifier_ is the current notifier, which onCreate arranges,
        // or onViewChanged would never be called.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Strings are read once here, so they reflect the resources in effect when the activity
        // was created.
        chapterOf = resources_.getString(R.string.chapter_of);
        partAndChapter = resources_.getString(R.string.part_and_chapter);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        speed = resources_.getString(R.string.speed);
        connectingChromecast = resources_.getString(R.string.connecting_chromecast);
        startedListening = resources_.getString(R.string.started_listening);
        completed = resources_.getString(R.string.completed);
        bookmarkDeleted = resources_.getString(R.string.bookmark_deleted);
        noteDeleted = resources_.getString(R.string.note_deleted);
        chapter = resources_.getString(R.string.chapter);
        // solriTra comes from a context-free getInstance(), while the remaining singletons take
        // this activity as their context.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryController = LibraryController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        // controller is filled by the same factory call as libraryController, so both fields come
        // from LibraryController_.getInstance_(this).
        controller = LibraryController_.getInstance_(this);
        // Runs last in init_, so libraryAudiobookId is set before super.onCreate runs.
        injectExtras_();
    }

    /**
     * Each setContentView overload notifies after the superclass call, so setting a new content
     * view rebinds every view field and listener and reruns afterViewsInjection.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Entry point for launching from a Context; the result builder is configured, then started
     * through IntentBuilder_.
     */
    public static BookmarkDetailActivity_ .IntentBuilder_ intent(Context context) {
        return new BookmarkDetailActivity_ .IntentBuilder_(context);
    }

    /**
     * Variant for a platform Fragment, so startForResult delivers the result to that fragment
     * instead of its activity.
     */
    public static BookmarkDetailActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new BookmarkDetailActivity_ .IntentBuilder_(fragment);
    }

    /**
     * Variant for an AndroidX Fragment; startForResult gives it priority over the other two launch
     * sources.
     */
    public static BookmarkDetailActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new BookmarkDetailActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // internalFindViewById returns null for ids absent from the current layout, leaving the
        // matching field null for the superclass to handle.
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
        playerBackground = ((View) hasViews.internalFindViewById(R.id.player_background));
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
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        bookCover = ((ImageView) hasViews.internalFindViewById(R.id.book_cover));
        background = ((ImageView) hasViews.internalFindViewById(R.id.background));
        moreByAuthor = ((TextView) hasViews.internalFindViewById(R.id.more_by_author));
        moreByNarrator = ((TextView) hasViews.internalFindViewById(R.id.more_by_narrator));
        title = ((TextView) hasViews.internalFindViewById(R.id.audiobookTitle));
        author = ((TextView) hasViews.internalFindViewById(R.id.author));
        narratedBy = ((TextView) hasViews.internalFindViewById(R.id.narrated_by));
        rating = ((AppCompatRatingBar) hasViews.internalFindViewById(R.id.rating));
        bookmarksCount = ((TextView) hasViews.internalFindViewById(R.id.count));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        scrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.scroll_view));
        {
            // The back button is looked up only as a local because nothing else needs it; only its
            // click handler is wired.
            View view = hasViews.internalFindViewById(R.id.back);
            // Each listener is attached only when its view exists, so a layout without that id
            // simply has no handler instead of failing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BookmarkDetailActivity_.this.onBackClicked();
                    }

                }
                );
            }
        }
        if (bookmarks!= null) {
            // Listeners call the superclass handler through BookmarkDetailActivity_.this, which
            // refers to the activity rather than to the anonymous listener.
            bookmarks.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onClickViewBookmarks();
                }

            }
            );
        }
        if (addBookmarkMp!= null) {
            // Mini-player buttons, the fields ending in Mp, get handlers separate from their
            // full-player counterparts, so changing one does not affect the other.
            addBookmarkMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onClickAddBookmarkMp();
                }

            }
            );
        }
        if (chaptersMp!= null) {
            chaptersMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onChaptersMp();
                }

            }
            );
        }
        if (chapterView!= null) {
            // The chapter label text view is clickable in its own right and calls
            // onChaptersLabelClick, distinct from chaptersMp and chaptersButton.
            chapterView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onChaptersLabelClick();
                }

            }
            );
        }
        if (forward!= null) {
            forward.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onForward();
                }

            }
            );
        }
        if (forwardMp!= null) {
            // forwardMp calls onForwardMp, while forward calls onForward; the same split applies
            // to replay and replayMp.
            forwardMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onForwardMp();
                }

            }
            );
        }
        if (playbackSpeed!= null) {
            playbackSpeed.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onPlaybackSpeedClick();
                }

            }
            );
        }
        if (replay!= null) {
            replay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onReplay();
                }

            }
            );
        }
        if (replayMp!= null) {
            replayMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onReplayMp();
                }

            }
            );
        }
        if (backChapter!= null) {
            backChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.backChapter();
                }

            }
            );
        }
        if (skipChapter!= null) {
            skipChapter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.skipChapter();
                }

            }
            );
        }
        if (sleepTimerButton!= null) {
            sleepTimerButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onSleepButtonClick();
                }

            }
            );
        }
        if (volume!= null) {
            volume.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onVolumeClick();
                }

            }
            );
        }
        if (more!= null) {
            more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.showOptions();
                }

            }
            );
        }
        if (playPause!= null) {
            playPause.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onClickPlayPause();
                }

            }
            );
        }
        if (playPauseMp!= null) {
            // playPauseMp calls onClickPlayPauseMiniPlayer, separate from onClickPlayPause on the
            // full player's button.
            playPauseMp.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onClickPlayPauseMiniPlayer();
                }

            }
            );
        }
        if (addBookmark!= null) {
            addBookmark.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onClickAddBookmark();
                }

            }
            );
        }
        if (chaptersButton!= null) {
            chaptersButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onChapters();
                }

            }
            );
        }
        if (moreByAuthor!= null) {
            moreByAuthor.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onClickMoreByAuthor();
                }

            }
            );
        }
        if (moreByNarrator!= null) {
            moreByNarrator.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BookmarkDetailActivity_.this.onClickMoreByNarrator();
                }

            }
            );
        }
        // Called only after every view field and listener above is in place, so
        // afterViewsInjection can use any view the layout contains.
        afterViewsInjection();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // With no extras, or without the key, libraryAudiobookId keeps whatever value it already
        // had.
        if (extras_!= null) {
            if (extras_.containsKey(LIBRARY_AUDIOBOOK_ID_EXTRA)) {
                // Casts the serialized value to Integer; IntentBuilder_.libraryAudiobookId stores
                // an Integer under this key, which matches the cast.
                libraryAudiobookId = ((Integer) extras_.getSerializable(LIBRARY_AUDIOBOOK_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so libraryAudiobookId follows the new intent. If the new intent
        // lacks the key, the earlier id stays.
        injectExtras_();
    }

    @Override
    void showProgress(final String message) {
        // Hands the call to UiThreadExecutor so the superclass body runs on the main thread,
        // letting code on other threads such as the background tasks below call it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarkDetailActivity_.super.showProgress(message);
            }

        }
        , 0);
    }

    @Override
    void showError(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarkDetailActivity_.super.showError(errorMessage);
            }

        }
        , 0);
    }

    @Override
    void sendEvent(final Object event) {
        // Otto delivers to subscribers on the thread that posts, so posting from the main thread
        // here means handlers receiving this event, including this activity's, run there too.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarkDetailActivity_.super.sendEvent(event);
            }

        }
        , 0);
    }

    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        // Main-thread wrapper like the ones above; the LibraryAudiobook reference is captured, not
        // copied, so changes made to it before the task runs are seen.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarkDetailActivity_.super.loadMiniPlayer(libraryAudiobook);
            }

        }
        , 0);
    }

    @Override
    public void updatePlayback(final PlayerState playerState) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarkDetailActivity_.super.updatePlayback(playerState);
            }

        }
        , 0);
    }

    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState playerState, final long timeLeft, final long duration, final long position, final Chapter playingChapter, final int numberOfChapters) {
        // Primitive arguments are copied into the task at call time, e.g. position 120000 stays
        // 120000 even if playback moves on before the task runs. The LibraryAudiobook and Chapter
        // references are shared objects.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarkDetailActivity_.super.update(libraryAudiobook, playerState, timeLeft, duration, position, playingChapter, numberOfChapters);
            }

        }
        , 0);
    }

    @Override
    void updateUi(final LibraryAudiobook libraryAudiobook) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarkDetailActivity_.super.updateUi(libraryAudiobook);
            }

        }
        , 0);
    }

    @Override
    void updateBookmarkCount(final Bookmark bookmarks) {
        // The parameter is a single Bookmark although it is named bookmarks; the superclass
        // decides how the count is derived from it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarkDetailActivity_.super.updateBookmarkCount(bookmarks);
            }

        }
        , 0);
    }

    @Override
    public void updateAdater(final int position, final Bookmark bookmark, final BookmarkDetailAdapter.Action action) {
        // Position, bookmark and action reach the superclass's updateAdater together on the main
        // thread, so the adapter sees one consistent change.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarkDetailActivity_.super.updateAdater(position, bookmark, action);
            }

        }
        , 0);
    }

    @Override
    void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarkDetailActivity_.super.showMessage(message);
            }

        }
        , 0);
    }

    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        // Runs the superclass markAs on BackgroundExecutor, so the caller returns immediately and
        // any result must reach views through the main-thread wrappers.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BookmarkDetailActivity_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    // A failure is not swallowed: it is passed to the default uncaught exception
                    // handler with the worker thread, as if thrown on a plain thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadData() {
        // Loading runs off the main thread; views must not be touched from the superclass body
        // directly, which is why wrappers such as updateUi exist.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BookmarkDetailActivity_.super.loadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void deleteBookmark(final int bookmarkId) {
        // The bookmark id is captured as a final int, so the task deletes the id given at call
        // time even if it runs later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BookmarkDetailActivity_.super.deleteBookmark(bookmarkId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void deleteNote(final int noteId) {
        // Same background routing as deleteBookmark, with failures reported the same way through
        // the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    BookmarkDetailActivity_.super.deleteNote(noteId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Subscribe
    @Override
    public void onConnectionChanged(ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    /**
     * Like every subscriber below, this adds no logic; the event handling itself lives in
     * BookmarkDetailActivity.
     */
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

    @Subscribe
    @Override
    public void onBookmarksModified(BookmarksModifiedEvent event) {
        // Receives BookmarksModifiedEvent, which may be posted through sendEvent above, so it runs
        // on the main thread when posted that way.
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
     * Otto dispatches by parameter type, not method name, so this method receives
     * ConnectingChromecast events despite being named updatePlayerState.
     */
    @Subscribe
    @Override
    public void updatePlayerState(ConnectingChromecast event) {
        super.updatePlayerState(event);
    }

    /**
     * Likewise chosen by its ConnectedChromecast parameter; the name updateCastButtonColor has no
     * effect on dispatch.
     */
    @Subscribe
    @Override
    public void updateCastButtonColor(ConnectedChromecast event) {
        super.updateCastButtonColor(event);
    }

    @Subscribe
    @Override
    public void onPlaybackBufferingEvent(PlaybackBufferingEvent event) {
        super.onPlaybackBufferingEvent(event);
    }

    @Subscribe
    @Override
    public void onOfflineSync(OfflineSynchronizedEvent event) {
        super.onOfflineSync(event);
    }

    @Subscribe
    @Override
    public void onReviewUpdated(ReviewUpdatedEvent event) {
        super.onReviewUpdated(event);
    }

    /**
     * Fluent builder inherited from ActivityIntentBuilder; each setter returns the builder so
     * calls can be chained before starting.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BookmarkDetailActivity_.IntentBuilder_>
    {

        /**
         * Which fragment field is set depends on the constructor used; the Context constructor
         * leaves both null, so startForResult falls back to the context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BookmarkDetailActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the builder's context, while the fragment itself
            // is kept so the result is delivered to it.
            super(fragment.getActivity(), BookmarkDetailActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BookmarkDetailActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch source priority: AndroidX fragment first, then platform fragment, then an
            // Activity context, and only then a plain startActivity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so requestCode is
                        // dropped and the activity is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned after the launch for follow-up steps the library provides on the starting
            // context.
            return new PostActivityStarter(context);
        }

        /**
         * Puts the id under LIBRARY_AUDIOBOOK_ID_EXTRA. For example,
         * intent(context).libraryAudiobookId(42).startForResult(1) stores Integer 42, which
         * injectExtras_ reads back into libraryAudiobookId.
         */
        public BookmarkDetailActivity_.IntentBuilder_ libraryAudiobookId(Integer libraryAudiobookId) {
            return super.extra(LIBRARY_AUDIOBOOK_ID_EXTRA, libraryAudiobookId);
        }

    }
}
