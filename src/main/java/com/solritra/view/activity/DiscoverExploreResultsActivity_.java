/*
 * Completes DiscoverExploreResultsActivity by filling its fields, binding its views and moving
 * some of its methods onto other threads. During onCreate, init_ reads string resources and looks
 * up shared helper instances before the superclass onCreate runs. Each setContentView then fires
 * onViewChanged, which binds every view field and click listener and finally calls
 * afterViewsInjection. Several overrides re-run the superclass logic on the UI thread through
 * UiThreadExecutor, and markAs runs on BackgroundExecutor. The @Subscribe overrides delegate to
 * super, and the nested IntentBuilder_ builds and starts the launch intent.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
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
import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.solriTra_;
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
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.flipboard.bottomsheet.BottomSheetLayout;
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
 * Final concrete activity that is meant to be launched in place of its superclass, usually through
 * intent(...). Its fields are declared in DiscoverExploreResultsActivity and assigned here. It
 * acts as a BeanHolder, a HasViews and an OnViewChangedListener, so it registers as its own view
 * listener.
 */
public final class DiscoverExploreResultsActivity_
    extends DiscoverExploreResultsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners that register while init_ runs. notifyViewChanged calls each of them
     * after any setContentView variant, and that is how onViewChanged below gets invoked.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity store for BeanHolder, keyed by class, so it keeps at most one bean per class.
     * putBean with the same class replaces the earlier bean, and getBean returns null for a class
     * that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the static current one.
        // registerOnViewChangedListener inside init_ then attaches to it and not to whatever
        // notifier was current before. The previous notifier is restored once super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that the strings, bus and controllers are already assigned
        // when the superclass onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the notifier swap is undone. It goes through the override below, so the
        // layout triggers onViewChanged and with it the view binding and afterViewsInjection.
        setContentView(R.layout.activity_discover_explore_results);
    }

    /**
     * Lookup used by onViewChanged through the HasViews interface. It yields null when the id is
     * absent from the current layout, which is why each listener binding checks for null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Resolves every resource string once per onCreate, so a configuration change that recreates
     * the activity picks up newly localized text. Helper objects come from getInstance_(this)
     * factories, and solriTra_ from a context-free getInstance().
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Registers this activity on the notifier installed by onCreate. Without this call
        // onViewChanged would never run and every view field would stay null.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        chapterOf = resources_.getString(R.string.chapter_of);
        partAndChapter = resources_.getString(R.string.part_and_chapter);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        speed = resources_.getString(R.string.speed);
        connectingChromecast = resources_.getString(R.string.connecting_chromecast);
        solriTra = solriTra_.getInstance();
        libraryTask = com.solritra.util.LibraryTask_.getInstance_(this);
        bus = com.solritra.otto.OttoBus_.getInstance_(this);
        localyticsReporter = com.solritra.util.LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = com.solritra.util.GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = com.solritra.util.GoogleAdWordsReporter_.getInstance_(this);
        libraryController = com.solritra.controller.LibraryController_.getInstance_(this);
        libraryDAO = com.solritra.persistence.LibraryDAO_.getInstance_(this);
    }

    /**
     * All three setContentView variants call notifyViewChanged after the superclass sets the
     * content. Replacing the content later therefore rebinds every field and listener and runs
     * afterViewsInjection again.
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
     * Factory for the launch builder when starting from a plain Context; startForResult falls back
     * to startActivity if that context is not an Activity.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * Factory for starting from a platform Fragment, so that a result is delivered back to that
     * fragment.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Factory for starting from an androidx Fragment; this path takes precedence in
     * startForResult.
     */
    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Unchecked cast that holds as long as every bean arrives through putBean, whose signature
     * ties the bean's type to its key class.
     */
    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds every view field by id with a cast to its declared type. A view that exists with a
     * different type throws ClassCastException, while a missing id leaves the field null. Click
     * handlers are attached only to views that were found, and afterViewsInjection runs last.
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
        // No cast is written because the generic return type is inferred from the field's declared
        // type.
        playerBackground = hasViews.internalFindViewById(R.id.player_background);
        chapterProgress = ((SeekBar) hasViews.internalFindViewById(R.id.chapter_progress));
        // Custom view pager that the superclass presumably refreshes in onUpdateBooksPager, though
        // that link is not shown here.
        booksPager = ((com.solritra.view.widget.CustomViewPager) hasViews.internalFindViewById(R.id.cover_pager));
        playerHeader = ((RelativeLayout) hasViews.internalFindViewById(R.id.player_header));
        slidingLayout = ((com.sothree.slidinguppanel.SlidingUpPanelLayout) hasViews.internalFindViewById(R.id.sliding_layout));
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
        mediaRouteButton = ((androidx.mediarouter.app.MediaRouteButton) hasViews.internalFindViewById(R.id.media_route_button));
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
        exploreCover = ((ImageView) hasViews.internalFindViewById(R.id.explore_cover));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // Kept in a local variable because only its click listener is needed, not a field.
        View backView = hasViews.internalFindViewById(R.id.back);
        // The null check lets a layout without this view skip the binding instead of throwing
        // NullPointerException. The same pattern repeats for each listener below.
        if (backView!= null) {
            backView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBackClicked();
                }

            }
            );
        }
        if (bookmarks!= null) {
            bookmarks.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickViewBookmarks();
                }

            }
            );
        }
        if (addBookmarkMp!= null) {
            addBookmarkMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickAddBookmarkMp();
                }

            }
            );
        }
        if (chaptersMp!= null) {
            chaptersMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onChaptersMp();
                }

            }
            );
        }
        // Tapping the chapter label leads to onChaptersLabelClick, a separate handler from the
        // chapters buttons of the full and mini players.
        if (chapterView!= null) {
            chapterView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onChaptersLabelClick();
                }

            }
            );
        }
        if (forward!= null) {
            forward.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onForward();
                }

            }
            );
        }
        // The mini player has its own forward, replay, play/pause, chapters and bookmark buttons,
        // each routed to a handler distinct from the full player's, for example onForwardMp rather
        // than onForward.
        if (forwardMp!= null) {
            forwardMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onForwardMp();
                }

            }
            );
        }
        if (playbackSpeed!= null) {
            playbackSpeed.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onPlaybackSpeedClick();
                }

            }
            );
        }
        if (replay!= null) {
            replay.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onReplay();
                }

            }
            );
        }
        if (replayMp!= null) {
            replayMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onReplayMp();
                }

            }
            );
        }
        if (backChapter!= null) {
            backChapter.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    backChapter();
                }

            }
            );
        }
        if (skipChapter!= null) {
            skipChapter.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    skipChapter();
                }

            }
            );
        }
        if (sleepTimerButton!= null) {
            sleepTimerButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSleepButtonClick();
                }

            }
            );
        }
        if (volume!= null) {
            volume.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onVolumeClick();
                }

            }
            );
        }
        if (more!= null) {
            more.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    showOptions();
                }

            }
            );
        }
        if (playPause!= null) {
            playPause.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickPlayPause();
                }

            }
            );
        }
        if (playPauseMp!= null) {
            playPauseMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickPlayPauseMiniPlayer();
                }

            }
            );
        }
        if (addBookmark!= null) {
            addBookmark.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickAddBookmark();
                }

            }
            );
        }
        if (chaptersButton!= null) {
            chaptersButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    onChapters();
                }

            }
            );
        }
        // Runs only after every field is assigned and every listener attached, so the superclass
        // setup code can rely on the views that the layout provides.
        afterViewsInjection();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource is inflated before super, so the superclass sees the inflated items
        // and its return value decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.activity_discover_explore_results, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * showProgress, showError, sendEvent, loadMiniPlayer, updatePlayback and update follow one
     * pattern. Each hands the superclass call to UiThreadExecutor to run on the main thread with
     * zero delay, so any thread may call it. Arguments are final so the Runnable can capture them.
     */
    @Override
    void showProgress(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Qualified super call, because a plain super inside the anonymous Runnable would
                // refer to Runnable's superclass and not the activity's.
                DiscoverExploreResultsActivity_.super.showProgress(message);
            }

        }
        , 0L);
    }

    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DiscoverExploreResultsActivity_.super.showError(message);
            }

        }
        , 0L);
    }

    @Override
    void sendEvent(final Object event) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DiscoverExploreResultsActivity_.super.sendEvent(event);
            }

        }
        , 0L);
    }

    @Override
    void loadMiniPlayer(final LibraryAudiobook libAudiobook) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DiscoverExploreResultsActivity_.super.loadMiniPlayer(libAudiobook);
            }

        }
        , 0L);
    }

    /**
     * Public, unlike the package-private wrappers above, because it overrides a public method of
     * the superclass.
     */
    @Override
    public void updatePlayback(final PlayerState playerState) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DiscoverExploreResultsActivity_.super.updatePlayback(playerState);
            }

        }
        , 0L);
    }

    /**
     * All seven values are captured together, so the superclass receives one consistent snapshot
     * even though it may run after this method returns.
     */
    @Override
    public void update(final LibraryAudiobook libAudiobook, final PlayerState state, final long timeLeft, final long duration, final long position, final Chapter playingChapter, final int numberOfChapters) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DiscoverExploreResultsActivity_.super.update(libAudiobook, state, timeLeft, duration, position, playingChapter, numberOfChapters);
            }

        }
        , 0L);
    }

    /**
     * Runs the superclass markAs on BackgroundExecutor, so the caller returns at once and the
     * marking work stays off the main thread. Any Throwable is passed to the default uncaught
     * exception handler, so a failure surfaces as it would on an ordinary thread.
     */
    @Override
    void markAs(final LibraryAudiobook solriTraLibAudiobook, final boolean finished) {
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DiscoverExploreResultsActivity_.super.markAs(solriTraLibAudiobook, finished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        // Only schedules the task. Any UI feedback from markAs has to come from the superclass,
        // for example through the UI-thread wrappers above.
        BackgroundExecutor.execute(task_);
    }

    @Override
    @Subscribe
    public void onConnectionChanged(final ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    @Override
    @Subscribe
    public void onPlaybackSpeedEvent(final PlaybackSpeedEvent event) {
        super.onPlaybackSpeedEvent(event);
    }

    @Override
    @Subscribe
    public void onSleepTimerChanged(final SleepTimerChangedEvent event) {
        super.onSleepTimerChanged(event);
    }

    @Override
    @Subscribe
    public void onSleepTimerUpdated(final SleepTimerUpdatedEvent event) {
        super.onSleepTimerUpdated(event);
    }

    @Override
    @Subscribe
    public void onSampleProgress(final SampleProgressEvent event) {
        super.onSampleProgress(event);
    }

    @Override
    @Subscribe
    public void onBookmarksModified(final BookmarksModifiedEvent bookmarkModifiedEvent) {
        super.onBookmarksModified(bookmarkModifiedEvent);
    }

    @Override
    @Subscribe
    public void onChapterSelected(final ChapterSelectedEvent event) {
        super.onChapterSelected(event);
    }

    @Override
    @Subscribe
    public void onLibraryAudiobookDownloadStatus(final LibraryAudiobookDownloadStatusEvent status) {
        super.onLibraryAudiobookDownloadStatus(status);
    }

    @Override
    @Subscribe
    public void onLibraryAudiobookFinished(final LibraryAudiobookFinishedEvent solriTraLibAudiobookFinishedEvent) {
        super.onLibraryAudiobookFinished(solriTraLibAudiobookFinishedEvent);
    }

    @Override
    @Subscribe
    public void onForwardBackUpdated(final ForwardBackUpdatedEvent forwardBackUpdatedEvent) {
        super.onForwardBackUpdated(forwardBackUpdatedEvent);
    }

    @Override
    @Subscribe
    public void onSampleState(final SampleStateEvent status) {
        super.onSampleState(status);
    }

    @Override
    @Subscribe
    public void onCurrentlyPlaying(final CurrentlyPlayingAudiobookEvent status) {
        super.onCurrentlyPlaying(status);
    }

    @Override
    @Subscribe
    public void onUpdateBooksPager(final UpdateBookPagerEvent status) {
        super.onUpdateBooksPager(status);
    }

    @Override
    @Subscribe
    public void onAudiobookPlayerBinded(final AudiobookPlayerBindedEvent status) {
        super.onAudiobookPlayerBinded(status);
    }

    @Override
    @Subscribe
    public void onAudioVolumeChanged(final AudioVolumeChangedEvent status) {
        super.onAudioVolumeChanged(status);
    }

    /**
     * The method name does not decide delivery. Otto routes by parameter type, so this method
     * receives every ConnectingChromecast event.
     */
    @Override
    @Subscribe
    public void updatePlayerState(final ConnectingChromecast status) {
        super.updatePlayerState(status);
    }

    /**
     * Receives ConnectedChromecast events despite its name, again because Otto dispatches on the
     * parameter type.
     */
    @Override
    @Subscribe
    public void updateCastButtonColor(final ConnectedChromecast status) {
        super.updateCastButtonColor(status);
    }

    @Override
    @Subscribe
    public void onPlaybackBufferingEvent(final PlaybackBufferingEvent status) {
        super.onPlaybackBufferingEvent(status);
    }

    /**
     * Builder for the intent that launches this activity. Extras and options come from
     * ActivityIntentBuilder, and this class decides who performs the start. Each constructor
     * records at most one fragment, and the plain-context constructor records none.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Set only by the androidx constructor; when non-null it outranks the other start paths.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        /**
         * Set only by the platform Fragment constructor; used when no androidx fragment is set.
         */
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, DiscoverExploreResultsActivity_.class);
        }

        /**
         * Uses the fragment's host activity as the context for building the intent, and keeps the
         * fragment so it becomes the caller that receives the result.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DiscoverExploreResultsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DiscoverExploreResultsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Precedence is androidx fragment, then platform fragment, then an Activity context, then
         * any other context. For example, a builder made from a Service context reaches the last
         * branch.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        // ActivityCompat passes the options bundle on to the activity's own
                        // startActivityForResult.
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped here and a plain start is done with the same
                        // intent and options.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain follow-up steps on the same context, such as a
            // transition animation.
            return new PostActivityStarter(context);
        }

    }

}
