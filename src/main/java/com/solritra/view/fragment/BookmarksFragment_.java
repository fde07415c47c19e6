/*
 * Adds dependency wiring, view binding, thread dispatch and bus subscription to the bookmarks
 * fragment. During onCreate, init_ loads string resources and collaborators, then calls
 * afterInjection. Once the view exists, onViewCreated triggers onViewChanged, which binds the list
 * and empty-state widgets, wires the library button and calls afterViewsInjection. UI methods are
 * re-posted to the main thread and data operations are moved to the background executor; each
 * delegates to the superclass. Instances come from builder(), which returns this subclass so these
 * hooks are present.
 */
package com.solritra.view.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.LibraryController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudiobookPlayerBindedEvent;
import com.solritra.otto.events.BookmarksModifiedEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent;
import com.solritra.otto.events.LibraryAudiobookFinishedEvent;
import com.solritra.otto.events.LibraryAudiobookProgressUpdatedEvent;
import com.solritra.otto.events.OfflineModeEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.LocalyticsReporter_;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookmarksFragment_
    extends BookmarksFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects listeners registered during init_. onViewCreated fires it so view binding runs
     * against this fragment's own view tree.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs the BeanHolder contract, keyed by class. A class never put returns null, and a second
     * put for the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Null before onCreateView and after onDestroyView, which makes every internal view lookup
     * return null in those windows.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registerOnViewChangedListener call inside init_
        // lands here rather than on whichever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so every injected field is set before afterInjection and the
        // base onCreate run. getActivity must already be non-null here.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so components created afterwards do not register into
        // this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Covers calls made before the view exists or after it is destroyed, returning null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // fragment_bookmarks is inflated only when the superclass supplies no view. attachToRoot
        // is false because the fragment manager adds the view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and bound widgets releases the destroyed hierarchy while the fragment
        // instance lives on. The next onViewCreated binds them again.
        contentView_ = null;
        list = null;
        noContent = null;
        noContentText = null;
        yourLibrary = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Strings are read once per onCreate, so they reflect the configuration in effect at
        // creation.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        solriTra = solriTra_.getInstance();
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        libraryDAO = LibraryDAO_.getInstance_(getActivity());
        controller = LibraryController_.getInstance_(getActivity());
        // Called after every field above is assigned; views are not bound yet at this point.
        afterInjection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged for listeners registered in init_ (this fragment) after the
        // superclass finishes its own onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is absent from the current view. The casts assume the
        // layout declares these widget types.
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        noContent = ((RelativeLayout) hasViews.internalFindViewById(R.id.no_content));
        noContentText = ((TextView) hasViews.internalFindViewById(R.id.no_content_text));
        yourLibrary = ((Button) hasViews.internalFindViewById(R.id.your_library));
        {
            View view = hasViews.internalFindViewById(R.id.your_library);
            // The tap handler is attached only when the button exists. afterViewsInjection runs
            // after every field is bound.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BookmarksFragment_.this.onYourLibraryClick();
                    }

                });
            }
        }
        afterViewsInjection();
    }

    /**
     * Because these are overrides, calls made inside the superclass also dispatch here, so
     * superclass code running on a background thread still reaches the views on the main thread.
     */
    @Override
    void updateUi(final List<LibraryAudiobook> libraryAudiobookList) {
        // Posts to the main thread with no delay and returns at once. The caller does not wait,
        // and the argument is captured as it was at call time.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarksFragment_.super.updateUi(libraryAudiobookList);
            }

        }, 0L);
    }

    @Override
    void updateAdapter(final LibraryAudiobook libraryAudiobook) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarksFragment_.super.updateAdapter(libraryAudiobook);
            }

        }, 0L);
    }

    @Override
    void showProgress(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarksFragment_.super.showProgress(message);
            }

        }, 0L);
    }

    @Override
    void showError(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarksFragment_.super.showError(message);
            }

        }, 0L);
    }

    @Override
    void sendEvent(final Object event) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookmarksFragment_.super.sendEvent(event);
            }

        }, 0L);
    }

    @Override
    void loadData() {
        // Hands the superclass loadData to the background executor and returns immediately, so a
        // main-thread caller is not blocked by the work.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BookmarksFragment_.super.loadData();
                } catch (Throwable e) {
                    // A throwable goes to the default uncaught exception handler, so failures
                    // surface as on an ordinary thread instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void deleteAllBookmarks(final LibraryAudiobook libraryAudiobook) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BookmarksFragment_.super.deleteAllBookmarks(libraryAudiobook);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    BookmarksFragment_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Subscribe
    @Override
    public void onOfflineMode(OfflineModeEvent event) {
        super.onOfflineMode(event);
    }

    @Subscribe
    @Override
    public void onBookmarksModified(BookmarksModifiedEvent event) {
        super.onBookmarksModified(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookFinished(LibraryAudiobookFinishedEvent event) {
        super.onLibraryAudiobookFinished(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookProgressUpdated(LibraryAudiobookProgressUpdatedEvent event) {
        super.onLibraryAudiobookProgressUpdated(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent event) {
        super.onLibraryAudiobookDownloadStatus(event);
    }

    @Subscribe
    @Override
    public void onAudiobookPlayerBinded(AudiobookPlayerBindedEvent event) {
        super.onAudiobookPlayerBinded(event);
    }

    /**
     * Gathers arguments through the inherited FragmentBuilder methods. build() attaches that
     * bundle and returns this subclass typed as the base fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BookmarksFragment>
    {


        @Override
        public BookmarksFragment build() {
            BookmarksFragment_ fragment_ = new BookmarksFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
