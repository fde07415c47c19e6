/*
 * Subclass of MyLibraryFragment that fills in its parent's strings, dependencies and views, and
 * moves selected parent methods onto other threads. onCreate makes this fragment's notifier
 * current while init_ reads string resources, fetches shared instances and registers the fragment.
 * onViewCreated then fires the notifier, so onViewChanged binds views and click handlers and calls
 * afterViewsInjection. loadData and markAs run the parent's code on a BackgroundExecutor task. The
 * UI methods (updateUi, sendEvent, showProgress, showError and the currently-playing updates) post
 * the parent's code to the main thread, so background work can call them directly. Overrides
 * marked Subscribe expose the parent's handlers for bus events.
 */
package com.solritra.view.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solritra.R;
import com.solritra.controller.AccountController_;
import com.solritra.controller.LibraryController_;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudiobookPlayerBindedEvent;
import com.solritra.otto.events.BookmarksModifiedEvent;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.otto.events.LibraryAudiobookDeletedEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadProgressEvent;
import com.solritra.otto.events.LibraryAudiobookDownloadStatusEvent;
import com.solritra.otto.events.LibraryAudiobookFinishedEvent;
import com.solritra.otto.events.LibraryAudiobookProgressUpdatedEvent;
import com.solritra.otto.events.LibrarySyncedEvent;
import com.solritra.otto.events.OfflineModeEvent;
import com.solritra.otto.events.RequestBookPagerUpdateEvent;
import com.solritra.otto.events.ReviewCancelledEvent;
import com.solritra.otto.events.ReviewUpdatedEvent;
import com.solritra.otto.events.UploadingStatusUpdateEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.scanner.MediaScanner_;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.LibraryTask_;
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

public final class MyLibraryFragment_ extends MyLibraryFragment implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Root view between onCreateView and onDestroyView; null outside that window, which makes
     * every view lookup return null.
     */
    private View contentView_;
    /**
     * Receives the listener registered in init_ and is fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Class-keyed instances set through putBean; getBean returns null for any class not put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier routes the registration in init_ to this fragment's
        // notifier; restoring it afterwards keeps later registrations out. init_ precedes
        // super.onCreate so the parent's onCreate sees the filled fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; a wrong requested type fails only where the caller uses the result.
        return (contentView_==null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent is kept; otherwise the layout is inflated without
        // attaching, since the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my_library, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Every view field is nulled after the parent's teardown so old views can be released;
        // onViewChanged assigns them again for the next view.
        super.onDestroyView();
        contentView_ = null;
        list = null;
        nowPlaying = null;
        refreshLayout = null;
        noContent = null;
        noContentText = null;
        browseDescription = null;
        browseStore = null;
        uploadAudiobooksButton = null;
        uploadProgressTopBar = null;
        uploadStatusLabel = null;
        uploadProgressBar = null;
        uploadProgressLabel = null;
        cancelUploadButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Resources come from getActivity(), so init_ requires an attached activity; each string
        // is read once at creation and stays the same until the fragment is recreated.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        uploadingLabelStr = resources_.getString(R.string.uploading_label);
        markingAsFinished = resources_.getString(R.string.marking_as_finished);
        markingAsUnfinished = resources_.getString(R.string.marking_as_unfinished);
        markedAsFinished = resources_.getString(R.string.marked_as_finished);
        markedAsUnfinished = resources_.getString(R.string.marked_as_unfinished);
        unexpectedErrorTryAgain = resources_.getString(R.string.unexpected_error_try_again);
        audiobookRemovedSuccessfully = resources_.getString(R.string.audiobook_removed_successfully);
        uploadWithFailed = resources_.getString(R.string.upload_with_failed);
        solriTra = solriTra_.getInstance();
        solriTra = solriTra_.getInstance();
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        // Each shared instance is fetched with the activity as context.
        mediaScanner = MediaScanner_.getInstance_(getActivity());
        accountController = AccountController_.getInstance_(getActivity());
        libraryController = LibraryController_.getInstance_(getActivity());
        libraryDAO = LibraryDAO_.getInstance_(getActivity());
        libraryTask = LibraryTask_.getInstance_(getActivity());
        // afterInjection sees every string and dependency above, but no views yet.
        afterInjection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View binding happens after the parent's onViewCreated, so that method still sees the
        // view fields from before this call.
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
        // Each field is null when the layout lacks its id, and a view of a different type under an
        // id throws ClassCastException here.
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        nowPlaying = ((LinearLayout) hasViews.internalFindViewById(R.id.now_playing));
        refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.pull_to_refresh));
        noContent = ((RelativeLayout) hasViews.internalFindViewById(R.id.no_content));
        noContentText = ((TextView) hasViews.internalFindViewById(R.id.no_content_text));
        browseDescription = ((TextView) hasViews.internalFindViewById(R.id.browse_description));
        browseStore = ((Button) hasViews.internalFindViewById(R.id.browse_store));
        uploadAudiobooksButton = ((Button) hasViews.internalFindViewById(R.id.upload_audiobooks));
        // No explicit cast; the declared type of the parent's field decides the inferred type.
        uploadProgressTopBar = hasViews.internalFindViewById(R.id.upload_progress_top_bar);
        uploadStatusLabel = ((TextView) hasViews.internalFindViewById(R.id.upload_status_label));
        uploadProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.upload_progress_bar));
        uploadProgressLabel = ((TextView) hasViews.internalFindViewById(R.id.upload_progress_label));
        cancelUploadButton = ((ImageButton) hasViews.internalFindViewById(R.id.cancel_upload_button));
        {
            // Handlers are attached only to views that exist, so a missing button just has no
            // listener.
            View view = hasViews.internalFindViewById(R.id.browse_store);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyLibraryFragment_.this.onBrowseStoreClick();
                    }

                }
                );
            }
        }
        {
            View view_ = hasViews.internalFindViewById(R.id.cancel_upload_button);
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyLibraryFragment_.this.onCancelUploadButtonClick();
                    }

                }
                );
            }
        }
        {
            View view_ = hasViews.internalFindViewById(R.id.upload_audiobooks);
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyLibraryFragment_.this.onUploadAudiobooksClick();
                    }

                }
                );
            }
        }
        // Runs after every field and listener above is set.
        afterViewsInjection();
    }

    @Override
    void updateUi(final List<LibraryAudiobook> audiobookList, final LibraryAudiobook currentlyPlayingAudiobook) {
        // runTask posts the parent's updateUi to the main thread with zero delay, so this method
        // returns before the list is updated. The parameters are final because the Runnable
        // captures them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyLibraryFragment_.super.updateUi(audiobookList, currentlyPlayingAudiobook);
            }
        }
        , 0);
    }

    @Override
    public void sendEvent(final Object object) {
        // Posts the parent's sendEvent to the main thread, so work on a background thread can
        // raise events through it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyLibraryFragment_.super.sendEvent(object);
            }
        }
        , 0);
    }

    @Override
    void showProgress(final String message) {
        // Same main-thread posting for the progress message; the message is captured when the call
        // is made, not when the post runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyLibraryFragment_.super.showProgress(message);
            }
        }
        , 0);
    }

    @Override
    void showError(final String message) {
        // Error display is also posted, so markAs and loadData running in the background can
        // report failures.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyLibraryFragment_.super.showError(message);
            }
        }
        , 0);
    }

    @Override
    void updateCurrentlyPlayingAudiobookDownloadProgress(final Integer progress) {
        // Download progress is captured per call; several quick calls queue several posts that run
        // in order.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyLibraryFragment_.super.updateCurrentlyPlayingAudiobookDownloadProgress(progress);
            }
        }
        , 0);
    }

    @Override
    void updateCurrentlyPlayingAudiobook() {
        // Posted like the other UI updates, so it can be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyLibraryFragment_.super.updateCurrentlyPlayingAudiobook();
            }
        }
        , 0);
    }

    @Override
    public void updateCurrentlyPlayingAudiobookProgress() {
        // Public like sendEvent; the refresh still runs later on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MyLibraryFragment_.super.updateCurrentlyPlayingAudiobookProgress();
            }
        }
        , 0);
    }

    @Override
    void loadData() {
        // The parent's loadData runs on a background task with id load_data_lib and no delay; the
        // empty serial puts it in no serial queue, so overlapping calls can run side by side.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("load_data_lib", 0, "") {
            @Override
            public void execute() {
                try {
                    MyLibraryFragment_.super.loadData();
                } catch (Throwable e) {
                    // A failure is passed to the default uncaught-exception handler with the
                    // worker thread, instead of being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void markAs(final LibraryAudiobook libraryAudiobook, final boolean finished) {
        // markAs runs in the background with no id and no serial, so it cannot be cancelled by id
        // and separate calls are not ordered against each other.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MyLibraryFragment_.super.markAs(libraryAudiobook, finished);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The Subscribe annotation on each override marks it as a bus handler; every body only
     * delegates to the parent.
     */
    @Subscribe
    @Override
    public void onConnectionChanged(ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    @Subscribe
    @Override
    public void onUploadStatusEvent(UploadingStatusUpdateEvent event) {
        super.onUploadStatusEvent(event);
    }

    @Subscribe
    @Override
    public void onOfflineMode(OfflineModeEvent event) {
        super.onOfflineMode(event);
    }

    @Subscribe
    @Override
    public void onRequestBookPagerUpdate(RequestBookPagerUpdateEvent event) {
        super.onRequestBookPagerUpdate(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookFinished(LibraryAudiobookFinishedEvent event) {
        super.onLibraryAudiobookFinished(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookDownloadStatus(LibraryAudiobookDownloadStatusEvent event) {
        super.onLibraryAudiobookDownloadStatus(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookDeleted(LibraryAudiobookDeletedEvent event) {
        super.onLibraryAudiobookDeleted(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookProgressUpdated(LibraryAudiobookProgressUpdatedEvent event) {
        super.onLibraryAudiobookProgressUpdated(event);
    }

    @Subscribe
    @Override
    public void onReviewCancelled(ReviewCancelledEvent event) {
        super.onReviewCancelled(event);
    }

    @Subscribe
    @Override
    public void onReviewUpdated(ReviewUpdatedEvent event) {
        super.onReviewUpdated(event);
    }

    @Subscribe
    @Override
    public void onBookmarksModified(BookmarksModifiedEvent event) {
        super.onBookmarksModified(event);
    }

    @Subscribe
    @Override
    public void onLibrarySynced(LibrarySyncedEvent event) {
        super.onLibrarySynced(event);
    }

    @Subscribe
    @Override
    public void onLibraryAudiobookDownloadProgress(LibraryAudiobookDownloadProgressEvent event) {
        super.onLibraryAudiobookDownloadProgress(event);
    }

    @Subscribe
    @Override
    public void onAudiobookPlayerBinded(AudiobookPlayerBindedEvent event) {
        super.onAudiobookPlayerBinded(event);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MyLibraryFragment>
    {


        @Override
        public MyLibraryFragment build() {
            // The builder's bundle is set as the fragment's arguments without copying; this
            // builder adds no argument setters of its own.
            MyLibraryFragment_ fragment_ = new MyLibraryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
