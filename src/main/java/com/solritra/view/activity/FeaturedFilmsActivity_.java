/*
 * Adds the runtime wiring around FeaturedFilmsActivity using the AndroidAnnotations helper
 * classes. During onCreate it fills the parent's string fields and shared collaborators. Each
 * setContentView then triggers onViewChanged, which looks up every view by id, attaches click
 * handlers that call the parent's methods, and finally calls afterViewsInjection. Several parent
 * methods are overridden only to move their work onto the UI thread, or for markAs onto a
 * background executor. The Otto subscriber methods keep @Subscribe on this class and pass each
 * event straight to the parent. IntentBuilder_ starts this activity from a context, a platform
 * fragment or a support fragment.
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
 * Final subclass that callers start in place of FeaturedFilmsActivity. As a BeanHolder it stores
 * one object per class, as HasViews it exposes view lookup by id, and as an OnViewChangedListener
 * it is called back after each content view change so it can rebind its view fields.
 */
public final class FeaturedFilmsActivity_
    extends FeaturedFilmsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered in init_ and fires onViewChanged after each setContentView
     * overload. It belongs to this instance only.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds one bean per class key, so a second putBean with the same class replaces the first.
     * Nothing is stored here by the code shown, so getBean returns null until some caller uses
     * putBean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier so that registerOnViewChangedListener
        // inside init_ lands on this activity's own notifier. The previous notifier is put back
        // once super.onCreate is done, so anything created afterwards registers where it did
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the parent's onCreate already sees its strings and
        // collaborators filled in.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here, after the parent's onCreate, fires notifyViewChanged and
        // therefore onViewChanged. View fields are null until this line has run.
        setContentView(R.layout.activity_featured_films);
    }

    /**
     * Plain delegation to Activity.findViewById, which returns null for an id absent from the
     * current layout. That is why onViewChanged checks for null before it attaches listeners.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Fills the parent's non-view fields from resources and shared instances. It does not touch
     * views, which do not exist yet at this point.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        // Because of the swap in onCreate, this registers the activity with onViewChangedNotifier_
        // and not with whatever notifier was current before.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The strings are read once per activity instance, so they follow the locale in effect
        // when the activity is created.
        chapterOf = resources_.getString(R.string.chapter_of);
        partAndChapter = resources_.getString(R.string.part_and_chapter);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        speed = resources_.getString(R.string.speed);
        connectingChromecast = resources_.getString(R.string.connecting_chromecast);
        // solriTra_ is fetched without a context, unlike the following collaborators, which each
        // get this activity through getInstance_.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryController = LibraryController_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
    }

    /**
     * Each of the three setContentView overloads notifies after the parent's call. Replacing the
     * content later therefore reruns onViewChanged, which rebinds every field, attaches fresh
     * listeners and calls afterViewsInjection again.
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
     * Starts an IntentBuilder_ whose context is the given context. Results can then only reach
     * that context when it is an Activity.
     */
    public static FeaturedFilmsActivity_ .IntentBuilder_ intent(Context context) {
        return new FeaturedFilmsActivity_ .IntentBuilder_(context);
    }

    /**
     * The builder keeps the platform fragment, so startForResult routes the result to that
     * fragment and not to its activity.
     */
    public static FeaturedFilmsActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new FeaturedFilmsActivity_ .IntentBuilder_(fragment);
    }

    /**
     * Same as the platform variant, but for a support fragment, which takes priority in
     * startForResult.
     */
    public static FeaturedFilmsActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new FeaturedFilmsActivity_ .IntentBuilder_(supportFragment);
    }

    /**
     * Looks up the bean stored under the exact class key and returns null when none was stored.
     * The unchecked cast holds because putBean only accepts a bean of the key's type.
     */
    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T >T getBean(Class<T> beanClass) {
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Binds each view field by id and casts it to the field's widget type. An id missing from the
     * layout leaves its field null, and an element of a different widget type fails at its cast
     * with a ClassCastException.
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
        // No cast is written here: the generic return type of internalFindViewById is inferred
        // from the field's declared type.
        playerBackground = hasViews.internalFindViewById(R.id.player_background);
        chapterProgress = ((SeekBar) hasViews.internalFindViewById(R.id.chapter_progress));
        // The pager is the project's own CustomViewPager, so the layout must declare that class
        // for cover_pager or the cast fails.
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
        grid = ((GridLayout) hasViews.internalFindViewById(R.id.grid));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        scrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.scroll_view));
        // These two views are not kept in fields. They are only looked up so that click handlers
        // can be attached below.
        View view_back = hasViews.internalFindViewById(R.id.back);
        View view_see_complete_list = hasViews.internalFindViewById(R.id.see_complete_list);
        // Each listener is attached only when its view exists, so a layout without a given button
        // loses that action and does not crash. Every handler calls the parent method through
        // FeaturedFilmsActivity_.this.
        if (view_back!= null) {
            view_back.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onBackClicked();
                }

            }
            );
        }
        // The whole bookmarks RelativeLayout is the click target, so taps anywhere in it,
        // including on the count text, open the bookmarks.
        if (bookmarks!= null) {
            bookmarks.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onClickViewBookmarks();
                }

            }
            );
        }
        // Mini-player controls (the Mp suffix) call their own parent methods, separate from the
        // full-player buttons further down. Behaviour for the two players can therefore be changed
        // independently.
        if (addBookmarkMp!= null) {
            addBookmarkMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onClickAddBookmarkMp();
                }

            }
            );
        }
        if (chaptersMp!= null) {
            chaptersMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onChaptersMp();
                }

            }
            );
        }
        // The chapter label is made clickable and calls onChaptersLabelClick, a separate entry
        // point from the chaptersMp and chaptersButton image buttons.
        if (chapterView!= null) {
            chapterView.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onChaptersLabelClick();
                }

            }
            );
        }
        // forward and replay call onForward and onReplay, while their mini-player counterparts
        // call onForwardMp and onReplayMp. Any change to the skip behaviour has to be made in both
        // pairs.
        if (forward!= null) {
            forward.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onForward();
                }

            }
            );
        }
        if (forwardMp!= null) {
            forwardMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onForwardMp();
                }

            }
            );
        }
        if (playbackSpeed!= null) {
            playbackSpeed.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onPlaybackSpeedClick();
                }

            }
            );
        }
        if (replay!= null) {
            replay.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onReplay();
                }

            }
            );
        }
        if (replayMp!= null) {
            replayMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onReplayMp();
                }

            }
            );
        }
        // backChapter and skipChapter are both fields and parent method names. Inside the
        // handlers, FeaturedFilmsActivity_.this.backChapter() makes clear that the method is
        // called and not the ImageButton field.
        if (backChapter!= null) {
            backChapter.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.backChapter();
                }

            }
            );
        }
        if (skipChapter!= null) {
            skipChapter.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.skipChapter();
                }

            }
            );
        }
        if (sleepTimerButton!= null) {
            sleepTimerButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onSleepButtonClick();
                }

            }
            );
        }
        if (volume!= null) {
            volume.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onVolumeClick();
                }

            }
            );
        }
        if (more!= null) {
            more.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.showOptions();
                }

            }
            );
        }
        // Play/pause exists twice: onClickPlayPause for the full player and
        // onClickPlayPauseMiniPlayer for the mini player.
        if (playPause!= null) {
            playPause.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onClickPlayPause();
                }

            }
            );
        }
        if (playPauseMp!= null) {
            playPauseMp.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onClickPlayPauseMiniPlayer();
                }

            }
            );
        }
        if (addBookmark!= null) {
            addBookmark.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onClickAddBookmark();
                }

            }
            );
        }
        if (chaptersButton!= null) {
            chaptersButton.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onChapters();
                }

            }
            );
        }
        if (view_see_complete_list!= null) {
            view_see_complete_list.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    FeaturedFilmsActivity_.this.onClickSeeCompleteList();
                }

            }
            );
        }
        // Runs last, after every field is bound and every listener attached, so the parent's setup
        // code can rely on all views found in the layout.
        afterViewsInjection();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before the parent's onCreateOptionsMenu runs, so the parent sees
        // these items and its return value decides whether the menu is shown.
        getMenuInflater().inflate(R.menu.activity_featured_films, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    void showProgress(final String message) {
        // Hands the parent's showProgress to UiThreadExecutor so the UI work runs on the main
        // thread whatever thread the caller is on. Callers should not assume the dialog is visible
        // when this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeaturedFilmsActivity_.super.showProgress(message);
            }

        }
        , 0);
    }

    @Override
    void showError(final String message) {
        // Same main-thread hand-off as showProgress, so background work can report a failure
        // message directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeaturedFilmsActivity_.super.showError(message);
            }

        }
        , 0);
    }

    @Override
    void sendEvent(final Object event) {
        // Posting the event through the UI thread means the parent's sendEvent, and so any
        // subscriber work it triggers, starts on the main thread even when the caller is a
        // background task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeaturedFilmsActivity_.super.sendEvent(event);
            }

        }
        , 0);
    }

    @Override
    void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
        // The mini player's views are filled on the main thread. A caller that loads the audiobook
        // in the background can therefore pass it here directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeaturedFilmsActivity_.super.loadMiniPlayer(libraryAudiobook);
            }

        }
        , 0);
    }

    @Override
    public void updatePlayback(final PlayerState playerState) {
        // Playback state changes can come from player callbacks on any thread. This wrapper makes
        // the parent's view updates run on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeaturedFilmsActivity_.super.updatePlayback(playerState);
            }

        }
        , 0);
    }

    @Override
    public void update(final LibraryAudiobook libraryAudiobook, final PlayerState playerState, final long timeLeft, final long duration, final long position, final Chapter currentChapter, final int numberOfChapters) {
        // All seven arguments are captured as finals and passed unchanged to the parent on the
        // main thread. The time values keep whatever unit the caller used; nothing here converts
        // them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FeaturedFilmsActivity_.super.update(libraryAudiobook, playerState, timeLeft, duration, position, currentChapter, numberOfChapters);
            }

        }
        , 0);
    }

    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        // markAs is moved off the main thread, so the parent's body, which may touch storage or
        // the network, does not block the UI. Any callback into the UI from there should use the
        // wrapped methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FeaturedFilmsActivity_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    // Anything thrown by the parent's markAs is handed to the process-wide default
                    // uncaught-exception handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Subscribe
    @Override
    public void onConnectionChanged(ConnectionChangedEvent event) {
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

    @Subscribe
    @Override
    public void onBookmarksModified(BookmarksModifiedEvent event) {
        super.onBookmarksModified(event);
    }

    /**
     * Chapter choices arrive as bus events. The selection is handled by the parent and not by any
     * click handler in this class.
     */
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
     * The method name and the event type differ here and in the next handler: updatePlayerState
     * receives ConnectingChromecast and updateCastButtonColor receives ConnectedChromecast. Search
     * by event type when tracing who reacts to a connection step.
     */
    @Subscribe
    @Override
    public void updatePlayerState(ConnectingChromecast event) {
        super.updatePlayerState(event);
    }

    @Subscribe
    @Override
    public void updateCastButtonColor(ConnectedChromecast event) {
        super.updateCastButtonColor(event);
    }

    @Subscribe
    @Override
    public void onPlaybackBufferingEvent(PlaybackBufferingEvent event) {
        // The last delegate. The buffering state reaches the parent unchanged, and any thread
        // switch is left to the parent's own code.
        super.onPlaybackBufferingEvent(event);
    }

    /**
     * Builds the intent for this activity and remembers which kind of caller created it, so
     * startForResult can deliver the result to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FeaturedFilmsActivity_ .IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, FeaturedFilmsActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity becomes the builder's context. The fragment must therefore
            // be attached when the builder is created, because the intent is built against that
            // context.
            super(fragment.getActivity(), FeaturedFilmsActivity_ .class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), FeaturedFilmsActivity_ .class);
            this.fragmentSupport = fragmentSupport;
        }

        /**
         * Picks the result target in a fixed order: support fragment, then platform fragment, then
         * an Activity context. For example, a builder created from a support fragment with request
         * code 7 calls fragmentSupport.startActivityForResult with 7, so that fragment's
         * onActivityResult receives the result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // With a non-Activity context there is nowhere to deliver a result, so the
                        // activity is started plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned PostActivityStarter holds the same context, so the caller can chain a
            // follow-up step, such as a transition, after the start.
            return new PostActivityStarter(context);
        }

    }

}
