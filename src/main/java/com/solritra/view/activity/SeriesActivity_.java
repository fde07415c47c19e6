/*
 * Binds this screen's resources, singletons and views, then hands control to afterViewsInjection.
 * onCreate swaps in a private view-change notifier while init_ loads inherited string fields and
 * singleton helpers. Each setContentView call fires that notifier, which runs onViewChanged: it
 * looks up every view field, attaches click handlers to the ones present, and calls
 * afterViewsInjection last. Several UI-facing methods are re-queued onto the main thread, and
 * markAs runs on a background executor. The IntentBuilder_ class starts this screen from a
 * context, a platform fragment or a support fragment.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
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
import androidx.core.widget.NestedScrollView;
import androidx.gridlayout.widget.GridLayout;
import androidx.mediarouter.app.MediaRouteButton;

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
 * Final subclass that supplies view binding, resource loading, thread hops and event-bus
 * subscriptions for the series screen.
 */
public final class SeriesActivity_
    extends SeriesActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and notifies them whenever the content view
     * is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for the bean-holder contract; keyed by class, so a second put for the same
     * class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this activity's notifier makes the registration inside init_ land on it; the
        // previous notifier is put back afterwards so any enclosing registration isn't disturbed.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the string fields and helpers are already set by the time
        // the base onCreate executes.
        init_(savedInstanceState);
        // Any view set by the base onCreate while this notifier is installed already triggers
        // onViewChanged.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after super.onCreate returns, so afterViewsInjection runs after the base activity
        // has created itself.
        setContentView(R.layout.activity_series);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: it returns null for an id absent from the layout, and a wrong T surfaces
        // as a ClassCastException at the caller.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Registers this activity on whichever notifier is current, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The inherited string fields are read once here from resources and are not refreshed
        // later in this activity's lifetime.
        chapterOf = resources_.getString(R.string.chapter_of);
        partAndChapter = resources_.getString(R.string.part_and_chapter);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        speed = resources_.getString(R.string.speed);
        connectingChromecast = resources_.getString(R.string.connecting_chromecast);
        // The helpers are obtained as shared instances; most take this activity as their context.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryController = LibraryController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so each call re-binds all view fields,
        // re-attaches handlers and runs afterViewsInjection again.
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
     * Entry points for building an intent to this screen; each returns a fresh builder.
     */
    public static SeriesActivity_.IntentBuilder_ intent(Context context) {
        return new SeriesActivity_.IntentBuilder_(context);
    }

    public static SeriesActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new SeriesActivity_.IntentBuilder_(fragment);
    }

    public static SeriesActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SeriesActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The series menu is inflated first, then the superclass decides the return value that
        // controls whether the menu is shown.
        getMenuInflater().inflate(R.menu.activity_series, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean of that class has been put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        // Shares beans by class within this activity.
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the id is missing from the layout, and it throws a
        // ClassCastException if the view there has another type.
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
        // This inherited card field is a RelativeLayout, distinct from the CardView locals created
        // for the grid items.
        card = ((RelativeLayout) hasViews.internalFindViewById(R.id.card));
        playerLogo = ((ImageView) hasViews.internalFindViewById(R.id.logo));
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
        // The grid is still empty here, because cards are inflated later in afterViewsInjection,
        // so this lookup and the cover lookup below can't return a grid item's view with the same
        // id.
        more = ((ImageButton) hasViews.internalFindViewById(R.id.more));
        sleepTimerButton = ((ImageButton) hasViews.internalFindViewById(R.id.sleep_timer_button));
        volume = ((ImageButton) hasViews.internalFindViewById(R.id.volume));
        topPanel = ((FrameLayout) hasViews.internalFindViewById(R.id.top_panel));
        maxVolumeIcon = ((ImageButton) hasViews.internalFindViewById(R.id.max_volume_icon));
        volumeSeekBar = ((SeekBar) hasViews.internalFindViewById(R.id.volume_seek_bar));
        mediaRouteButton = ((MediaRouteButton) hasViews.internalFindViewById(R.id.media_route_button));
        // The lookup resolves to the layout's own cover view for the same reason: no grid card
        // exists yet.
        cover = ((ImageView) hasViews.internalFindViewById(R.id.cover));
        sleepTimer = ((LinearLayout) hasViews.internalFindViewById(R.id.sleep_timer));
        sleepLeft = ((TextView) hasViews.internalFindViewById(R.id.sleep_left));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        timeLeft = ((TextView) hasViews.internalFindViewById(R.id.time_left));
        // The bookmarks container is bound here, and it also gets a click handler further down.
        bookmarks = ((RelativeLayout) hasViews.internalFindViewById(R.id.bookmarks));
        bookmarksCountText = ((TextView) hasViews.internalFindViewById(R.id.bookmarks_count));
        chaptersButton = ((ImageButton) hasViews.internalFindViewById(R.id.chapters));
        addBookmark = ((ImageButton) hasViews.internalFindViewById(R.id.add_bookmark));
        // Bound before afterViewsInjection, which inflates the cards into it.
        grid = ((GridLayout) hasViews.internalFindViewById(R.id.grid));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        scrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.scroll_view));
        {
            // Every handler block null-checks its view, so a layout without that id simply gets no
            // handler and binding continues.
            View view = hasViews.internalFindViewById(R.id.back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onBackClicked();
                    }

                }
                );
            }
        }
        {
            // Clicking the whole bookmarks container opens the bookmark view.
            View view = hasViews.internalFindViewById(R.id.bookmarks);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickViewBookmarks();
                    }

                }
                );
            }
        }
        {
            // The mini-player and the full player use separate ids and handlers for the same kind
            // of action.
            View view = hasViews.internalFindViewById(R.id.add_bookmark_mp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickAddBookmarkMp();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.chapters_mp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onChaptersMp();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.chapter);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onChaptersLabelClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.forward);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onForward();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.forward_mp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onForwardMp();
                    }

                }
                );
            }
        }
        {
            // The playback speed label itself acts as the speed button.
            View view = hasViews.internalFindViewById(R.id.playback_speed);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onPlaybackSpeedClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.replay);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onReplay();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.replay_mp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onReplayMp();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.back_chapter);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        backChapter();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.skip_chapter);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        skipChapter();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.sleep_timer_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onSleepButtonClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.volume);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onVolumeClick();
                    }

                }
                );
            }
        }
        {
            // This handler goes to the player's more button bound above; the grid cards' more
            // icons get their own listener in afterViewsInjection.
            View view = hasViews.internalFindViewById(R.id.more);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        showOptions();
                    }

                }
                );
            }
        }
        {
            // The full player and the mini player each toggle playback through their own method.
            View view = hasViews.internalFindViewById(R.id.play_pause);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickPlayPause();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.play_pause_mp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickPlayPauseMiniPlayer();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.add_bookmark);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClickAddBookmark();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.chapters);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onChapters();
                    }

                }
                );
            }
        }
        // Runs last, once every field and handler is set, because the series setup uses grid,
        // toolbar and the sheet layout.
        afterViewsInjection();
    }

    @Override
    void showProgress(final String title) {
        // Queues the inherited call on the main thread with no delay, so callers on any thread may
        // use it; it does not complete before this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SeriesActivity_.super.showProgress(title);
            }

        }
        , 0L);
    }

    @Override
    void showError(final String error) {
        // Same main-thread hand-off as showProgress, applied to error display.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SeriesActivity_.super.showError(error);
            }

        }
        , 0L);
    }

    @Override
    void sendEvent(final Object event) {
        // Events are handed to the inherited sender on the main thread, so bus handlers that touch
        // views run there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SeriesActivity_.super.sendEvent(event);
            }

        }
        , 0L);
    }

    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        // The mini player is loaded on the main thread because it updates views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SeriesActivity_.super.loadMiniPlayer(libraryAudiobook);
            }

        }
        , 0L);
    }

    @Override
    public void updatePlayback(final PlayerState playerState) {
        // Playback state may arrive from player callbacks on other threads; the view update is
        // moved to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SeriesActivity_.super.updatePlayback(playerState);
            }

        }
        , 0L);
    }

    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState state, final long timeLeft, final long duration, final long position, final Chapter playingChapter, final int numberOfChapters) {
        // All seven values are captured as finals, so the queued update uses the values from the
        // moment of the call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SeriesActivity_.super.update(libraryAudiobook, state, timeLeft, duration, position, playingChapter, numberOfChapters);
            }

        }
        , 0L);
    }

    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        // The inherited markAs runs on a background executor with no delay, and this method
        // returns at once without waiting.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SeriesActivity_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    // Any Throwable is passed to the thread's default uncaught-exception handler
                    // rather than being swallowed inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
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
    public void onSleepTimerChanged(final SleepTimerChangedEvent sleepTimerChangedEvent) {
        super.onSleepTimerChanged(sleepTimerChangedEvent);
    }

    @Override
    @Subscribe
    public void onSleepTimerUpdated(final SleepTimerUpdatedEvent sleepTimerUpdatedEvent) {
        super.onSleepTimerUpdated(sleepTimerUpdatedEvent);
    }

    @Override
    @Subscribe
    public void onSampleProgress(final SampleProgressEvent event) {
        super.onSampleProgress(event);
    }

    @Override
    @Subscribe
    public void onBookmarksModified(final BookmarksModifiedEvent event) {
        super.onBookmarksModified(event);
    }

    @Override
    @Subscribe
    public void onChapterSelected(final ChapterSelectedEvent event) {
        super.onChapterSelected(event);
    }

    @Override
    @Subscribe
    public void onLibraryAudiobookDownloadStatus(final LibraryAudiobookDownloadStatusEvent event) {
        super.onLibraryAudiobookDownloadStatus(event);
    }

    @Override
    @Subscribe
    public void onLibraryAudiobookFinished(final LibraryAudiobookFinishedEvent event) {
        super.onLibraryAudiobookFinished(event);
    }

    @Override
    @Subscribe
    public void onForwardBackUpdated(final ForwardBackUpdatedEvent event) {
        super.onForwardBackUpdated(event);
    }

    @Override
    @Subscribe
    public void onSampleState(final SampleStateEvent event) {
        super.onSampleState(event);
    }

    @Override
    @Subscribe
    public void onCurrentlyPlaying(final CurrentlyPlayingAudiobookEvent event) {
        super.onCurrentlyPlaying(event);
    }

    @Override
    @Subscribe
    public void onUpdateBooksPager(final UpdateBookPagerEvent updateBookPagerEvent) {
        super.onUpdateBooksPager(updateBookPagerEvent);
    }

    @Override
    @Subscribe
    public void onAudiobookPlayerBinded(final AudiobookPlayerBindedEvent event) {
        super.onAudiobookPlayerBinded(event);
    }

    @Override
    @Subscribe
    public void onAudioVolumeChanged(final AudioVolumeChangedEvent event) {
        super.onAudioVolumeChanged(event);
    }

    /**
     * The handler name differs from the event type; it handles the connecting-to-cast event.
     */
    @Override
    @Subscribe
    public void updatePlayerState(final ConnectingChromecast event) {
        super.updatePlayerState(event);
    }

    /**
     * It handles the connected-to-cast event.
     */
    @Override
    @Subscribe
    public void updateCastButtonColor(final ConnectedChromecast event) {
        super.updateCastButtonColor(event);
    }

    @Override
    @Subscribe
    public void onPlaybackBufferingEvent(final PlaybackBufferingEvent event) {
        super.onPlaybackBufferingEvent(event);
    }

    /**
     * Builds the intent for this screen and remembers which kind of caller started it, so a result
     * can be routed back there.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SeriesActivity_.IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, by whichever constructor was used.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SeriesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The context comes from the fragment's host activity, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), SeriesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SeriesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then the context.
            if (fragmentSupport_!= null) {
                // The result is delivered to the support fragment's own onActivityResult.
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity can start for a result; any other context falls through to
                    // a plain start.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // On this path the request code is dropped and no result comes back.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context for follow-up work after the
            // launch.
            return new PostActivityStarter(context);
        }

    }

}
