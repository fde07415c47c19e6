/*
 * Subclass that wires AddBookmarkNoteDialog to its layout, arguments and shared services, and
 * decides which thread each step runs on. onCreate reads resources, the builder's arguments and
 * singleton instances. Once the view exists, onViewChanged looks up the widgets, attaches the
 * click handlers and calls afterViewsInjection. sendBookmark is moved to a background executor,
 * while showProgress, showError and sendEvent are posted to the main thread. This keeps network
 * and database work off the main thread while view work runs on it. FragmentBuilder_ creates the
 * dialog and stores arguments under the keys the injection reads back.
 */
package com.solritra.view.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solritra.R;
import com.solritra.controller.LibraryController_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.BookmarksModifiedEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.Bookmark;
import com.solritra.persistence.model.Chapter;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LocalyticsReporter_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddBookmarkNoteDialog_ extends AddBookmarkNoteDialog implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * These names match the literal keys used by the builder setters and injectFragmentArguments_.
   */
  public static final String BOOKMARK_ID_ARG = "bookmarkId";
  public static final String CHAPTER_ARG = "chapter";
  public static final String LIBRARY_AUDIOBOOK_ARG = "libraryAudiobook";
  public static final String NOTE_STR_ARG = "noteStr";
  public static final String POSITION_ARG = "position";
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This dialog's notifier is installed only while init_ runs, so the registration inside init_
    // lands on it; the previous notifier is then restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate because BaseDialog.onCreate registers on bus, which init_
    // assigns.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Null before onCreateView and after onDestroyView, so lookups at those times find nothing.
    if (contentView_ == null) {
      return null;
    }
    return ((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // When the superclass chain supplies no view, the dialog's layout is inflated without
      // attaching it to the container.
      contentView_ = inflater.inflate(R.layout.dialog_add_bookmark_note, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops the view and widget references so the destroyed view is not held while the fragment
    // lives on; onViewChanged sets them again for the next view.
    contentView_ = null;
    this.title = null;
    this.notation = null;
    this.note = null;
    this.discard = null;
    this.save = null;
  }

  private void init_(Bundle savedInstanceState) {
    // Requires an attached activity, as do the getInstance_ calls below.
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    bookmarkTitle = resources_.getString(R.string.bookmark_title);
    savingBookmark = resources_.getString(R.string.saving_bookmark);
    unexpectedError = resources_.getString(R.string.unexpected_error_try_again);
    unexpectedErrorWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
    injectFragmentArguments_();
    bus = OttoBus_.getInstance_(getActivity());
    localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
    googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
    googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(getActivity());
    controller = LibraryController_.getInstance_(getActivity());
    libraryDAO = LibraryDAO_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged, which binds the widgets and ends with afterViewsInjection, so that
    // setup repeats for every new view.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static AddBookmarkNoteDialog_.FragmentBuilder_ builder() {
    return new AddBookmarkNoteDialog_.FragmentBuilder_();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> beanClass) {
    // Returns null for a class that was never put.
    return ((T) beans_.get(beanClass));
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    title = ((TextView) hasViews.internalFindViewById(R.id.title));
    notation = ((TextView) hasViews.internalFindViewById(R.id.notation));
    note = ((EditText) hasViews.internalFindViewById(R.id.note));
    discard = ((Button) hasViews.internalFindViewById(R.id.discard));
    save = ((Button) hasViews.internalFindViewById(R.id.save));
    // Each listener is attached only if its button exists in the inflated layout.
    if (discard != null) {
      discard.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          AddBookmarkNoteDialog_.this.onClickDiscard();
        }

      });
    }
    if (save != null) {
      save.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          AddBookmarkNoteDialog_.this.onClickSave();
        }

      });
    }
    afterViewsInjection();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // A missing bundle or key leaves the field null; with both chapter and bookmarkId null,
    // sendBookmark does nothing.
    if (args_ != null) {
      if (args_.containsKey("position")) {
        position = ((Long) args_.getSerializable("position"));
      }
      if (args_.containsKey("chapter")) {
        chapter = ((Chapter) args_.getSerializable("chapter"));
      }
      if (args_.containsKey("libraryAudiobook")) {
        libraryAudiobook = ((LibraryAudiobook) args_.getSerializable("libraryAudiobook"));
      }
      if (args_.containsKey("bookmarkId")) {
        bookmarkId = ((Integer) args_.getSerializable("bookmarkId"));
      }
      if (args_.containsKey("noteStr")) {
        // noteStr travels as a plain string, while the other arguments travel as Serializable
        // values.
        noteStr = args_.getString("noteStr");
      }
    }
  }

  @Override
  void sendEvent(final Bookmark bookmark, final BookmarksModifiedEvent.ModifiedEventType type) {
    // Posted to the main thread with no delay, since sendBookmark calls it from a background
    // thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AddBookmarkNoteDialog_.super.sendEvent(bookmark, type);
      }
    }, 0L);
  }

  @Override
  void showProgress() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AddBookmarkNoteDialog_.super.showProgress();
      }
    }, 0L);
  }

  @Override
  void showError(final String errorMessage) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AddBookmarkNoteDialog_.super.showError(errorMessage);
      }
    }, 0L);
  }

  @Override
  void sendBookmark() {
    // The whole save, including the blocking controller call and database writes, runs on a
    // background thread; the view helpers it calls are re-posted to the main thread by their
    // overrides.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
            AddBookmarkNoteDialog_.super.sendBookmark();
        } catch (Throwable e) {
            // Anything thrown in the task goes to the default uncaught-exception handler rather
            // than being lost in the executor.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  public static class FragmentBuilder_
      extends FragmentBuilder<AddBookmarkNoteDialog_.FragmentBuilder_, AddBookmarkNoteDialog> {


    @Override
    public AddBookmarkNoteDialog build() {
      AddBookmarkNoteDialog_ fragment_ = new AddBookmarkNoteDialog_();
      // args is the builder's bundle, filled one entry at a time by the setters below before
      // build.
      fragment_.setArguments(args);
      return fragment_;
    }

    public AddBookmarkNoteDialog_.FragmentBuilder_ position(Long position) {
      args.putSerializable("position", position);
      return this;
    }

    public AddBookmarkNoteDialog_.FragmentBuilder_ chapter(Chapter chapter) {
      args.putSerializable("chapter", chapter);
      return this;
    }

    public AddBookmarkNoteDialog_.FragmentBuilder_ libraryAudiobook(LibraryAudiobook libraryAudiobook) {
      args.putSerializable("libraryAudiobook", libraryAudiobook);
      return this;
    }

    public AddBookmarkNoteDialog_.FragmentBuilder_ bookmarkId(Integer bookmarkId) {
      args.putSerializable("bookmarkId", bookmarkId);
      return this;
    }

    public AddBookmarkNoteDialog_.FragmentBuilder_ noteStr(String noteStr) {
      args.putString("noteStr", noteStr);
      return this;
    }

  }
}
