/*
 * Subclass of DownloadStreamDialog that wires up its dependencies, arguments and views through the
 * annotation framework's lifecycle hooks. In onCreate it registers itself as a view listener,
 * reads the cover URL, library audiobook id and store-listing flag from the fragment arguments,
 * loads the streaming-disabled string, and fetches the bus, reporter and library DAO singletons,
 * all before the parent's onCreate runs. onCreateView keeps the inflated root. onViewCreated then
 * triggers onViewChanged, which looks up the cover and labels, attaches click handlers to the
 * download and stream rows, and calls afterViewsInjection. FragmentBuilder_ packs the three
 * arguments into the Bundle that is read back here.
 */
package com.solritra.view.dialog;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritra.R;
import com.solritra.otto.OttoBus_;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LocalyticsReporter_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("UnknownNullness")
public final class DownloadStreamDialog_
    extends DownloadStreamDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys for the three arguments. The builder setters and injectFragmentArguments_ repeat
     * the same text as literals rather than using these constants, so renaming a key means editing
     * all three places.
     */
    public final static String STORE_LISTING_ARG = "storeListing";
    public final static String LIBRARY_AUDIOBOOK_ID_ARG = "libraryAudiobookId";
    public final static String COVER_URL_ARG = "coverUrl";
    /**
     * Root view returned by onCreateView. internalFindViewById searches only inside it, and
     * onDestroyView clears it so the fragment does not hold a destroyed hierarchy.
     */
    private View contentView_;
    /**
     * Collects the listeners registered while this notifier is installed during onCreate, and
     * tells them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-fragment store behind BeanHolder, with one object per class key; a second putBean for
     * the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier as the current one, so that
        // registerOnViewChangedListener inside init_ adds this fragment to it. The previous
        // notifier is restored afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the arguments, string and singletons are already
        // set when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // Returns null until onCreateView has stored a root, and again after onDestroyView has
        // cleared it.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the download-or-stream layout only when the parent returns no view of its
        // own. It is inflated without attaching to container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.dialog_download_or_stream, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // View fields are dropped together with the view so nothing touches them after
        // destruction; onViewChanged binds them again for a new view.
        cover = null;
        downloadToDevice = null;
        streamFromTheCloud = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is dereferenced directly, so the fragment must already be attached to an
        // activity when onCreate runs.
        Resources resources_ = this.getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        streamingDisabled = resources_.getString(R.string.streaming_disabled);
        // Arguments are read here, well before afterViewsInjection, so coverUrl,
        // libraryAudiobookId and storeListing are ready when the views bind.
        injectFragmentArguments_();
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(getActivity());
        libraryDAO = LibraryDAO_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each registered listener, here this fragment, now that the root
        // view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DownloadStreamDialog_ .FragmentBuilder_ builder() {
        return new DownloadStreamDialog_ .FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves these three fields null without any check, unlike the two click rows
        // below.
        cover = ((ImageView) hasViews.internalFindViewById(R.id.cover));
        downloadToDevice = ((TextView) hasViews.internalFindViewById(R.id.download_to_device));
        streamFromTheCloud = ((TextView) hasViews.internalFindViewById(R.id.stream_from_the_cloud));
        {
            View view = hasViews.internalFindViewById(R.id.download);
            // When the layout lacks this row, no handler is attached and no error is raised.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DownloadStreamDialog_ .this.onClickDownloadToDevice();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.stream);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DownloadStreamDialog_ .this.onClickStreamFromCloud();
                    }

                });
            }
        }
        // Runs last, after every view field and click handler is in place.
        afterViewsInjection();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        if (args!= null) {
            // Each field is set only when its key is present, so an absent key keeps the field's
            // default value.
            if (args.containsKey("coverUrl")) {
                coverUrl = args.getString("coverUrl");
            }
            if (args.containsKey("libraryAudiobookId")) {
                // The builder stores this as a Serializable Integer, so it may come back null.
                libraryAudiobookId = ((Integer) args.getSerializable("libraryAudiobookId"));
            }
            if (args.containsKey("storeListing")) {
                storeListing = args.getBoolean("storeListing");
            }
        }
    }

    /**
     * Fluent builder in which each setter writes one key into the shared args Bundle and returns
     * the builder; build() attaches that Bundle to a new instance.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DownloadStreamDialog_ .FragmentBuilder_, DownloadStreamDialog>
    {


        @Override
        public DownloadStreamDialog build() {
            DownloadStreamDialog_ fragment_ = new DownloadStreamDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DownloadStreamDialog_ .FragmentBuilder_ coverUrl(String coverUrl) {
            args.putString("coverUrl", coverUrl);
            return this;
        }

        public DownloadStreamDialog_ .FragmentBuilder_ libraryAudiobookId(Integer libraryAudiobookId) {
            args.putSerializable("libraryAudiobookId", libraryAudiobookId);
            return this;
        }

        public DownloadStreamDialog_ .FragmentBuilder_ storeListing(boolean storeListing) {
            args.putBoolean("storeListing", storeListing);
            return this;
        }

    }

}
