/*
 * Sets up the review screen on top of ReviewActivity. During creation it fills inherited fields
 * with string resources and shared instances and reads a Review from the launching intent. It then
 * inflates activity_review, and the resulting notification binds every view field and click
 * listener before afterViewsInjection runs. Some superclass methods are rerouted: UI work is
 * posted through UiThreadExecutor, markAs runs on BackgroundExecutor, and bus handlers are
 * redeclared with @Subscribe so they delegate to the superclass. IntentBuilder_ builds the
 * launching intent with the review extra and starts the activity from a context or fragment.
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
import com.solritra.persistence.model.Review;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.solritra.view.widget.CustomViewPager;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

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

public final class ReviewActivity_
  extends ReviewActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Intent key for the review. IntentBuilder_.review writes the same literal "review", so the two
   * must change together or injectExtras_ will never find the value.
   */
  public final static String REVIEW_EXTRA = "review";
  /**
   * Collects the listeners registered during init_. It fires once after each setContentView call,
   * which is what triggers onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Backs the BeanHolder methods. Each class key holds one value, and putting the same key again
   * replaces the earlier value.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier swaps the static current notifier and returns the old one. The
    // registerOnViewChangedListener call inside init_ therefore lands on this activity's notifier
    // and not on whatever was current before.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate, so the strings, shared instances and review are already in place
    // by the time ReviewActivity.onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Restores the earlier notifier after the superclass has created itself, so later
    // registrations elsewhere do not attach to this activity.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating the layout makes the overridden setContentView notify the notifier. That calls
    // onViewChanged, which binds the views, so no view field is usable before this line.
    setContentView(R.layout.activity_review);
  }

  @SuppressWarnings({
      "unchecked",
      "TypeParameterUnusedInFormals"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast to the caller's expected type. It returns null when the id is not in the
    // current hierarchy. A type mismatch only surfaces as a ClassCastException where the result is
    // assigned.
    return ((T)(findViewById(id)));
  }

  /**
   * Called once from onCreate. It registers this activity for view notifications, then loads
   * localized strings into inherited fields and fetches the shared instances through their
   * getInstance methods.
   */
  private void init_(Bundle savedInstanceState) {
    Resources resources_ = this.getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Each resources lookup throws Resources.NotFoundException if the string id is absent. This
    // would abort creation before super.onCreate runs.
    chapterOf = resources_.getString(R.string.chapter_of);
    partAndChapter = resources_.getString(R.string.part_and_chapter);
    markingAsFinished = resources_.getString(R.string.marking_as_finished);
    markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
    markedAsFinished = resources_.getString(R.string.marked_as_finished);
    markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
    unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
    speed = resources_.getString(R.string.speed);
    connectingChromecast = resources_.getString(R.string.connecting_chromecast);
    // solriTra_ is fetched without a context argument, unlike the other shared instances below,
    // which are each given this activity.
    solriTra = solriTra_.getInstance();
    libraryTask = LibraryTask_.getInstance_(this);
    bus = OttoBus_.getInstance_(this);
    localyticsReporter = LocalyticsReporter_.getInstance_(this);
    googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
    googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
    libraryController = LibraryController_.getInstance_(this);
    libraryDAO = LibraryDAO_.getInstance_(this);
    // Extras are read last. It relies only on getIntent, which is already available while onCreate
    // is running.
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    // All three overloads call the framework method first and then notify. Calling any of them
    // again rebinds every view field, adds fresh click listeners and runs afterViewsInjection
    // another time.
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams lp) {
    super.setContentView(view, lp);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Entry point for building the launching intent from a plain context. The builder chooses how to
   * start the activity in startForResult.
   */
  public static ReviewActivity_.IntentBuilder_ intent(Context context) {
    return new ReviewActivity_.IntentBuilder_(context);
  }

  /**
   * Uses the framework fragment's activity as the context and keeps the fragment, so
   * startForResult can route a result back to it.
   */
  public static ReviewActivity_.IntentBuilder_ intent(Fragment fragment) {
    return new ReviewActivity_.IntentBuilder_(fragment);
  }

  /**
   * Same as the framework variant, but for the androidx fragment type. That fragment is preferred
   * when startForResult picks a starter.
   */
  public static ReviewActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new ReviewActivity_.IntentBuilder_(fragment);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> key) {
    // Returns null for a key that was never put. The cast is unchecked, so a value stored under
    // the wrong key fails at the caller.
    return ((T) beans_.get(key));
  }

  @Override
  public <T> void putBean(Class<T> key, T value) {
    // Stores a value under its class key, replacing any earlier value stored for that class.
    beans_.put(key, value);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Binds each inherited view field by id from the inflated hierarchy. Ids missing from the
    // layout leave the field null. An id whose view has a different type throws ClassCastException
    // here.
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
    // No cast is written here. The generic internalFindViewById takes the field's declared type,
    // so a mismatch still fails at this assignment.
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
    scrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.scroll_view));
    reviewImage = ((CircleImageView) hasViews.internalFindViewById(R.id.review_image));
    reviewRating = ((AppCompatRatingBar) hasViews.internalFindViewById(R.id.review_rating));
    userName = ((TextView) hasViews.internalFindViewById(R.id.user_name));
    date = ((TextView) hasViews.internalFindViewById(R.id.date));
    reviewTitle = ((TextView) hasViews.internalFindViewById(R.id.review_title));
    reviewText = ((TextView) hasViews.internalFindViewById(R.id.review_text));
    // The back view is only looked up to attach its listener and is not kept in any field.
    View view_back_ = hasViews.internalFindViewById(R.id.back);
    // Each listener is attached only when its view exists, so a layout without one of these ids
    // simply has no handler for it and does not crash.
    if (view_back_!= null) {
      view_back_.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onBackClicked();
        }
      }
      );
    }
    // The listeners forward to superclass methods with no arguments. The clicked view is ignored,
    // so the same handler runs no matter which instance of the view is tapped.
    if (bookmarks!= null) {
      bookmarks.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onClickViewBookmarks();
        }
      }
      );
    }
    if (addBookmarkMp!= null) {
      addBookmarkMp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onClickAddBookmarkMp();
        }
      }
      );
    }
    if (chaptersMp!= null) {
      chaptersMp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onChaptersMp();
        }
      }
      );
    }
    // The chapter label gets its own handler, separate from the chapter buttons bound further
    // down.
    if (chapterView!= null) {
      chapterView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onChaptersLabelClick();
        }
      }
      );
    }
    if (forward!= null) {
      forward.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onForward();
        }
      }
      );
    }
    if (forwardMp!= null) {
      forwardMp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onForwardMp();
        }
      }
      );
    }
    if (playbackSpeed!= null) {
      playbackSpeed.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onPlaybackSpeedClick();
        }
      }
      );
    }
    if (replay!= null) {
      replay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onReplay();
        }
      }
      );
    }
    if (replayMp!= null) {
      replayMp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onReplayMp();
        }
      }
      );
    }
    if (backChapter!= null) {
      backChapter.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.backChapter();
        }
      }
      );
    }
    if (skipChapter!= null) {
      skipChapter.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.skipChapter();
        }
      }
      );
    }
    if (sleepTimerButton!= null) {
      sleepTimerButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onSleepButtonClick();
        }
      }
      );
    }
    if (volume!= null) {
      volume.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onVolumeClick();
        }
      }
      );
    }
    if (more!= null) {
      more.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.showOptions();
        }
      }
      );
    }
    if (playPause!= null) {
      playPause.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onClickPlayPause();
        }
      }
      );
    }
    if (playPauseMp!= null) {
      playPauseMp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onClickPlayPauseMiniPlayer();
        }
      }
      );
    }
    if (addBookmark!= null) {
      addBookmark.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onClickAddBookmark();
        }
      }
      );
    }
    if (chaptersButton!= null) {
      chaptersButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ReviewActivity_.this.onChapters();
        }
      }
      );
    }
    // Runs after every field and listener above is set, so the superclass setup code can use any
    // bound view that the layout contains.
    afterViewsInjection();
  }

  /**
   * Copies the serialized Review from the current intent into the inherited field. With no extras,
   * or without the key, review keeps its previous value: null on first creation, or the old review
   * after setIntent.
   */
  private void injectExtras_() {
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey(REVIEW_EXTRA)) {
        // getSerializable returns the stored object, and the cast throws if something other than a
        // Review was put under "review".
        review = ((Review) extras_.getSerializable(REVIEW_EXTRA));
      }
    }
  }

  /**
   * Keeps review in step with a replacement intent. It does not refresh the views, and an intent
   * lacking the key leaves the old review in place.
   */
  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    injectExtras_();
  }

  /**
   * Hands the superclass call to UiThreadExecutor with an empty id and zero delay. Callers may be
   * on any thread, and the superclass method still runs on the main thread. The message is
   * captured as a final local for the Runnable.
   */
  @Override
  void showProgress(final String message) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ReviewActivity_.super.showProgress(message);
      }
    }
    , 0);
  }

  /**
   * Same main-thread routing as showProgress. The caller does not get a result back from the
   * superclass method.
   */
  @Override
  void showError(final String message) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ReviewActivity_.super.showError(message);
      }
    }
    , 0);
  }

  /**
   * Posts the event from the main thread through the superclass, whatever thread sendEvent was
   * called on.
   */
  @Override
  void sendEvent(final Object evt) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ReviewActivity_.super.sendEvent(evt);
      }
    }
    , 0);
  }

  /**
   * Routes mini player loading onto the main thread, where the view fields bound in onViewChanged
   * may be touched.
   */
  @Override
  void loadMiniPlayer(final LibraryAudiobook libraryAudiobook) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ReviewActivity_.super.loadMiniPlayer(libraryAudiobook);
      }
    }
    , 0);
  }

  /**
   * Public override used for player state changes. It posts the superclass update onto the main
   * thread, so the superclass always sees the call on the UI thread.
   */
  @Override
  public void updatePlayback(final PlayerState playerState) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ReviewActivity_.super.updatePlayback(playerState);
      }
    }
    , 0);
  }

  /**
   * All seven arguments are captured as finals and passed through unchanged. The superclass
   * receives exactly the values given at call time, even if the caller's state changes before the
   * Runnable runs.
   */
  @Override
  public void update(final LibraryAudiobook libraryAudiobook, final PlayerState playerState, final long timeLeft, final long duration, final long position, final Chapter playingChapter, final int numberOfChapters) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ReviewActivity_.super.update(libraryAudiobook, playerState, timeLeft, duration, position, playingChapter, numberOfChapters);
      }
    }
    , 0);
  }

  @Override
  void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
    // Runs the superclass markAs on the background executor with an empty id, zero delay and empty
    // serial. The caller returns at once and gets no completion signal here.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          ReviewActivity_.super.markAs(libraryAudiobook, finished);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  @Subscribe
  @Override
  public void onConnectionChanged(final ConnectionChangedEvent event) {
    super.onConnectionChanged(event);
  }

  @Subscribe
  @Override
  public void onPlaybackSpeedEvent(final PlaybackSpeedEvent playbackSpeedEvent) {
    super.onPlaybackSpeedEvent(playbackSpeedEvent);
  }

  @Subscribe
  @Override
  public void onSleepTimerChanged(final SleepTimerChangedEvent sleepTimerChangedEvent) {
    super.onSleepTimerChanged(sleepTimerChangedEvent);
  }

  @Subscribe
  @Override
  public void onSleepTimerUpdated(final SleepTimerUpdatedEvent sleepTimerUpdatedEvent) {
    super.onSleepTimerUpdated(sleepTimerUpdatedEvent);
  }

  @Subscribe
  @Override
  public void onSampleProgress(final SampleProgressEvent sampleProgressEvent) {
    super.onSampleProgress(sampleProgressEvent);
  }

  @Subscribe
  @Override
  public void onBookmarksModified(final BookmarksModifiedEvent bookmarksModifiedEvent) {
    super.onBookmarksModified(bookmarksModifiedEvent);
  }

  @Subscribe
  @Override
  public void onChapterSelected(final ChapterSelectedEvent chapterSelectedEvent) {
    super.onChapterSelected(chapterSelectedEvent);
  }

  /**
   * Delegates download status changes untouched. Any thread switching needed for view updates
   * happens inside the superclass or its posted helpers.
   */
  @Subscribe
  @Override
  public void onLibraryAudiobookDownloadStatus(final LibraryAudiobookDownloadStatusEvent downloadStatusEvent) {
    super.onLibraryAudiobookDownloadStatus(downloadStatusEvent);
  }

  @Subscribe
  @Override
  public void onLibraryAudiobookFinished(final LibraryAudiobookFinishedEvent libraryAudiobookFinishedEvent) {
    super.onLibraryAudiobookFinished(libraryAudiobookFinishedEvent);
  }

  @Subscribe
  @Override
  public void onForwardBackUpdated(final ForwardBackUpdatedEvent forwardBackUpdatedEvent) {
    super.onForwardBackUpdated(forwardBackUpdatedEvent);
  }

  @Subscribe
  @Override
  public void onSampleState(final SampleStateEvent sampleStateEvent) {
    super.onSampleState(sampleStateEvent);
  }

  @Subscribe
  @Override
  public void onCurrentlyPlaying(final CurrentlyPlayingAudiobookEvent currentlyPlayingAudiobookEvent) {
    super.onCurrentlyPlaying(currentlyPlayingAudiobookEvent);
  }

  @Subscribe
  @Override
  public void onUpdateBooksPager(final UpdateBookPagerEvent updateBookPagerEvent) {
    super.onUpdateBooksPager(updateBookPagerEvent);
  }

  @Subscribe
  @Override
  public void onAudiobookPlayerBinded(final AudiobookPlayerBindedEvent audiobookPlayerBindedEvent) {
    super.onAudiobookPlayerBinded(audiobookPlayerBindedEvent);
  }

  @Subscribe
  @Override
  public void onAudioVolumeChanged(final AudioVolumeChangedEvent audioVolumeChangedEvent) {
    super.onAudioVolumeChanged(audioVolumeChangedEvent);
  }

  /**
   * Both handlers here take their events under method names that differ from the event type. The
   * bus matches by parameter type, so the names can change freely but the parameter types cannot.
   */
  @Subscribe
  @Override
  public void updatePlayerState(final ConnectingChromecast connectingChromecast) {
    super.updatePlayerState(connectingChromecast);
  }

  @Subscribe
  @Override
  public void updateCastButtonColor(final ConnectedChromecast connectedChromecast) {
    super.updateCastButtonColor(connectedChromecast);
  }

  /**
   * Last bus handler. It forwards buffering events to the superclass like the others.
   */
  @Subscribe
  @Override
  public void onPlaybackBufferingEvent(final PlaybackBufferingEvent playbackBufferingEvent) {
    super.onPlaybackBufferingEvent(playbackBufferingEvent);
  }

  /**
   * Fluent builder around an intent that targets this activity. Extras are added through the
   * inherited extra method, and the activity is launched through start or startForResult.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<ReviewActivity_.IntentBuilder_>
  {

    /**
     * At most one of these two fields is set, by the fragment constructor that was used. The
     * context constructor leaves both null.
     */
    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, ReviewActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The base builder is created with the fragment's hosting activity as its context, so the
      // fragment must be attached when the builder is made.
      super(fragment.getActivity(), ReviewActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), ReviewActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            // ActivityCompat forwards the request code and options to the activity, so the result
            // arrives in that activity's onActivityResult.
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            // A non-activity context cannot receive results, so requestCode is dropped here and
            // the activity is started normally.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // Returned for every branch and wraps the builder's context, so follow-up calls such as
      // transitions apply to that context.
      return new PostActivityStarter(context);
    }

    /**
     * Stores the review under the same key that injectExtras_ reads. A null review produces an
     * extra whose value reads back as null.
     */
    public ReviewActivity_.IntentBuilder_ review(Review review) {
      return super.extra("review", review);
    }

  }

}
