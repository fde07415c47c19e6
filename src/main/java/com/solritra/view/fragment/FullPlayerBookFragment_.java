/*
 * Subclass of FullPlayerBookFragment that fills in its parent's fields and then runs the parent's
 * afterInjection and afterViewsInjection hooks. onCreate makes this fragment's notifier the
 * current one while init_ registers the fragment, reads the fragment arguments and fetches shared
 * instances. onCreateView keeps the root view in contentView_. onViewCreated then fires the
 * notifier, which calls onViewChanged to look up views in that root and attach click handlers.
 * onDestroyView drops the view references. The nested builder writes the audiobook and sample flag
 * into the arguments bundle that injectFragmentArguments_ reads back.
 */
package com.solritra.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritra.R;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudiobookPlayerBindedEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.LocalyticsReporter_;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FullPlayerBookFragment_ extends FullPlayerBookFragment implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Bundle keys written by FragmentBuilder_ and read by injectFragmentArguments_; both sides
     * must use the same string.
     */
    public static final String IS_SAMPLE_BOOK_ARG = "isSampleBook";
    public static final String LIBRARY_AUDIOBOOK_ARG = "libraryAudiobook";
    /**
     * Root view from onCreateView until onDestroyView; while it is null every internalFindViewById
     * lookup returns null.
     */
    private View contentView_;
    /**
     * Collects the listeners registered during onCreate; only onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Instances registered through putBean, keyed by class; getBean returns null for a class never
     * put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier, so the registerOnViewChangedListener
        // call in init_ lands in onViewChangedNotifier_. The previous one is restored at the end
        // so later registrations elsewhere are not captured. init_ runs before super.onCreate so
        // the parent's onCreate already sees injected fields.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked; a caller asking for the wrong view type gets a ClassCastException
        // where the result is used.
        return (contentView_==null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; the layout is inflated only when the parent returns
        // null, with attachToRoot false because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_full_player_book, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing every view field lets the old views be released while the fragment instance
        // lives on, for example on the back stack; onViewChanged sets them again when a new view
        // is created.
        contentView_ = null;
        card = null;
        cover = null;
        sleepTimer = null;
        sleepLeft = null;
        progress = null;
        timeLeft = null;
        bookTitle = null;
        bookAuthor = null;
        bookmarks = null;
        bookmarksCountText = null;
        chaptersButton = null;
        addBookmark = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Shared instances are fetched through getActivity(), so onCreate must run while the
        // fragment is attached.
        solriTra = solriTra_.getInstance();
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        libraryDAO = LibraryDAO_.getInstance_(getActivity());
        // afterInjection runs after the arguments and every dependency above are assigned, but
        // before any view exists.
        afterInjection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires only after the parent's onViewCreated returns, so that method still
        // sees the view fields from before this call.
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
        // A missing id leaves the field null; a view of another type under that id throws
        // ClassCastException here.
        card = ((RelativeLayout) hasViews.internalFindViewById(R.id.card));
        cover = ((ImageView) hasViews.internalFindViewById(R.id.cover));
        sleepTimer = ((LinearLayout) hasViews.internalFindViewById(R.id.sleep_timer));
        sleepLeft = ((TextView) hasViews.internalFindViewById(R.id.sleep_left));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        timeLeft = ((TextView) hasViews.internalFindViewById(R.id.time_left));
        bookTitle = ((TextView) hasViews.internalFindViewById(R.id.book_title));
        bookAuthor = ((TextView) hasViews.internalFindViewById(R.id.book_author));
        bookmarks = ((RelativeLayout) hasViews.internalFindViewById(R.id.bookmarks));
        bookmarksCountText = ((TextView) hasViews.internalFindViewById(R.id.bookmarks_count));
        chaptersButton = ((ImageButton) hasViews.internalFindViewById(R.id.chapters));
        addBookmark = ((ImageButton) hasViews.internalFindViewById(R.id.add_bookmark));
        {
            // The listener is attached only when the view exists, so a layout without this id
            // simply has no handler.
            View view = hasViews.internalFindViewById(R.id.add_bookmark);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FullPlayerBookFragment_.this.onClickAddBookmark();
                    }

                }
                );
            }
        }
        {
            View view_ = hasViews.internalFindViewById(R.id.chapters);
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FullPlayerBookFragment_.this.onChapters();
                    }

                }
                );
            }
        }
        {
            View view_ = hasViews.internalFindViewById(R.id.bookmarks);
            if (view_!= null) {
                view_.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FullPlayerBookFragment_.this.onClickViewBookmarks();
                    }

                }
                );
            }
        }
        // Called last, once every field and click listener is in place.
        afterViewsInjection();
    }

    private void injectFragmentArguments_() {
        // getArguments() is null when the fragment was created without the builder; then both
        // fields keep their defaults, as does either field whose key is absent.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(LIBRARY_AUDIOBOOK_ARG)) {
                libraryAudiobook = ((LibraryAudiobook) args_.getSerializable(LIBRARY_AUDIOBOOK_ARG));
            }
            if (args_.containsKey(IS_SAMPLE_BOOK_ARG)) {
                isSampleBook = args_.getBoolean(IS_SAMPLE_BOOK_ARG);
            }
        }
    }

    /**
     * The Subscribe annotation on this override is what marks the method as a bus handler; the
     * body just delegates to the parent.
     */
    @Subscribe
    @Override
    public void onAudiobookPlayerBinded(AudiobookPlayerBindedEvent event) {
        super.onAudiobookPlayerBinded(event);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FullPlayerBookFragment>
    {


        @Override
        public FullPlayerBookFragment build() {
            FullPlayerBookFragment_ fragment_ = new FullPlayerBookFragment_();
            // The builder's own bundle becomes the fragment's arguments, so it is not copied.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ libraryAudiobook(LibraryAudiobook libraryAudiobook) {
            args.putSerializable(LIBRARY_AUDIOBOOK_ARG, libraryAudiobook);
            return this;
        }

        public FragmentBuilder_ isSampleBook(boolean isSampleBook) {
            args.putBoolean(IS_SAMPLE_BOOK_ARG, isSampleBook);
            return this;
        }

    }

}
