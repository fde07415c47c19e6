/*
 * Sets up a fragment for rating and reviewing an audiobook by extending RateAndReviewDialog. It
 * binds its widgets, wires its buttons and moves some of its methods onto other threads. builder()
 * collects rating, audiobook and title arguments into a Bundle. onCreate runs init_, which
 * registers this object as a view-change listener, loads strings, copies the arguments into fields
 * and fetches the bus, reporters and library controller. After the view is created, onViewCreated
 * triggers onViewChanged, which finds each widget, attaches the click handlers and calls
 * afterViewsInjection. sendData runs in the background, while sendEvent, updateUI, showProgress
 * and showError are posted to the main thread.
 */
package com.solritra.view.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.solritra.R;
import com.solritra.controller.LibraryController_;
import com.solritra.otto.OttoBus_;
import com.solritra.persistence.model.LibraryAudiobook;
import com.solritra.persistence.model.Review;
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

public final class RateAndReviewDialog_
    extends RateAndReviewDialog
    implements HasViews, OnViewChangedListener, BeanHolder
{

    /**
     * Bundle keys written by the builder setters and read by injectFragmentArguments_.
     */
    public static final String RATING_ARG = "rating";
    public static final String LIBRARY_AUDIOBOOK_ARG = "libraryAudiobook";
    public static final String TITLE_STR_ARG = "titleStr";
    public static final String SUBTITLE_STR_ARG = "subtitleStr";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ ;
    /**
     * Per-instance BeanHolder registry with one entry per class; a later put replaces an earlier
     * one.
     */
    private final Map<Class<?> , Object> beans_ ;

    public RateAndReviewDialog_() {
        onViewChangedNotifier_ = new OnViewChangedNotifier();
        beans_ = new HashMap<Class<?> , Object>();
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration inside init_ goes to the current notifier, so swapping in this fragment's
        // own notifier first is what ties onViewChanged to this instance; the old one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View >T internalFindViewById(int id) {
        // Lookups before onCreateView or after onDestroyView return null, which the null checks in
        // onViewChanged tolerate.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the superclass supplies no view; the false flag leaves attaching the
            // view to the fragment machinery.
            contentView_ = inflater.inflate(R.layout.dialog_rate_and_review, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view and every bound widget so none outlive the destroyed hierarchy;
        // onViewChanged binds them again when a new view is created.
        contentView_ = null;
        title = null;
        rateLabel = null;
        headlineLabel = null;
        reviewLabel = null;
        subtitle = null;
        headline = null;
        rate = null;
        body = null;
        discard = null;
        save = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        // Must come before onViewCreated, whose notifyViewChanged is what calls onViewChanged on
        // this object.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        reviewingBook = resources_.getString(R.string.reviewing_book);
        unexpectedErrorWithCode = resources_.getString(R.string.unexpected_error_try_again_with_code);
        unexpectedError = resources_.getString(R.string.unexpected_error_try_again);
        // Arguments are copied before onViewChanged runs, so afterViewsInjection can use rating,
        // libraryAudiobook, titleStr and subtitleStr.
        injectFragmentArguments_();
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(getActivity());
        controller = LibraryController_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, which binds widgets from the view just created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RateAndReviewDialog_ .FragmentBuilder_ builder() {
        return new RateAndReviewDialog_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout id refers to a view of that type; an id missing from the
        // layout yields null.
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        rateLabel = ((TextView) hasViews.internalFindViewById(R.id.rate_label));
        headlineLabel = ((TextView) hasViews.internalFindViewById(R.id.headline_label));
        reviewLabel = ((TextView) hasViews.internalFindViewById(R.id.review_label));
        subtitle = ((TextView) hasViews.internalFindViewById(R.id.subtitle));
        headline = ((EditText) hasViews.internalFindViewById(R.id.headline));
        rate = ((AppCompatRatingBar) hasViews.internalFindViewById(R.id.rate));
        body = ((EditText) hasViews.internalFindViewById(R.id.review));
        discard = ((Button) hasViews.internalFindViewById(R.id.discard));
        save = ((Button) hasViews.internalFindViewById(R.id.save));
        // Only the two buttons are null-checked, because only they get listeners here; a missing
        // button simply gets no click handler.
        if (discard!= null) {
            discard.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RateAndReviewDialog_.this.onClickDiscard();
                }


            }
            );
        }
        if (save!= null) {
            save.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RateAndReviewDialog_.this.onClickSave();
                }


            }
            );
        }
        // Runs after every widget is bound and both listeners are set, whether or not any lookup
        // returned null.
        afterViewsInjection();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Absent arguments or absent keys leave the matching fields unchanged.
        if (args!= null) {
            if (args.containsKey(RATING_ARG)) {
                rating = ((Float) args.getSerializable(RATING_ARG));
            }
            if (args.containsKey(LIBRARY_AUDIOBOOK_ARG)) {
                // The audiobook object is carried through the Bundle as a Serializable.
                libraryAudiobook = ((LibraryAudiobook) args.getSerializable(LIBRARY_AUDIOBOOK_ARG));
            }
            if (args.containsKey(TITLE_STR_ARG)) {
                titleStr = args.getString(TITLE_STR_ARG);
            }
            if (args.containsKey(SUBTITLE_STR_ARG)) {
                subtitleStr = args.getString(SUBTITLE_STR_ARG);
            }
        }
    }

    @Override
    public void sendEvent(final Object event) {
        // Posts the superclass sendEvent to the main thread, so it can be called from the
        // background sendData task or from any other thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RateAndReviewDialog_.super.sendEvent(event);
            }


        }
        , 0);
    }

    @Override
    void updateUI(final Review review) {
        // Moves the review update onto the main thread before it touches the bound widgets.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RateAndReviewDialog_.super.updateUI(review);
            }


        }
        , 0);
    }

    @Override
    void showProgress(final Context context) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RateAndReviewDialog_.super.showProgress(context);
            }


        }
        , 0);
    }

    @Override
    void showError(final String errorMessage) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RateAndReviewDialog_.super.showError(errorMessage);
            }


        }
        , 0);
    }

    @Override
    void sendData(final Context context) {
        // The upload runs on a background executor thread; context is captured in the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, ""){


            @Override
            public void execute() {
                try {
                    RateAndReviewDialog_.super.sendData(context);
                } catch (Throwable e) {
                    // Failures are passed to the process's default uncaught exception handler
                    // rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }


        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RateAndReviewDialog_.FragmentBuilder_, RateAndReviewDialog>
    {


        @Override
        public RateAndReviewDialog build() {
            // Builds this subclass so the wiring above is in place, and attaches the Bundle that
            // the setters filled.
            RateAndReviewDialog_ fragment_ = new RateAndReviewDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public RateAndReviewDialog_.FragmentBuilder_ rating(Float rating) {
            // Setters return the builder for chaining; setting the same key twice keeps the last
            // value, for example rating(3f).rating(5f) stores 5f.
            args.putSerializable(RateAndReviewDialog_.RATING_ARG, rating);
            return this;
        }

        public RateAndReviewDialog_.FragmentBuilder_ libraryAudiobook(LibraryAudiobook libraryAudiobook) {
            // The audiobook is serialized into the Bundle here and deserialized in
            // injectFragmentArguments_.
            args.putSerializable(RateAndReviewDialog_.LIBRARY_AUDIOBOOK_ARG, libraryAudiobook);
            return this;
        }

        public RateAndReviewDialog_.FragmentBuilder_ titleStr(String titleStr) {
            args.putString(RateAndReviewDialog_.TITLE_STR_ARG, titleStr);
            return this;
        }

        public RateAndReviewDialog_.FragmentBuilder_ subtitleStr(String subtitleStr) {
            args.putString(RateAndReviewDialog_.SUBTITLE_STR_ARG, subtitleStr);
            return this;
        }

    }

}
