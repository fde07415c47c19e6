/*
 * Subclass of ScanningAudiobooksActivity that carries out its annotation wiring. onCreate fills
 * the shared beans, including the media scanner, and reads the two gift-message flags from the
 * intent. Setting the layout then triggers onViewChanged, which finds the views, hooks the cancel
 * button and calls afterViewsInjection, which can start the scan. Both bus handlers are redeclared
 * here with @Subscribe and delegate to the parent. The nested IntentBuilder_ launches this
 * activity with the matching extra keys from a context or either kind of fragment. setIntent
 * refreshes the flags from a replacement intent.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.AudiobookScanResult;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.persistence.LibraryDAO_;
import com.solritra.scanner.MediaScanner_;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScanningAudiobooksActivity_
    extends ScanningAudiobooksActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Shared between the builder setters and injectExtras_. Both sides must use the same string,
     * or the value never arrives.
     */
    public final static String SHOW_GIFT_REDEMPTION_MESSAGE_EXTRA = "showGiftRedemptionMessage";
    public final static String SHOW_GIFT_ALREADY_REDEEMED_MESSAGE_EXTRA = "showGiftAlreadyRedeemedMessage";
    /**
     * Current only while init_ runs. onCreate swaps it in and restores the previous notifier
     * afterwards.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this notifier is current so registration binds to it. The layout is
        // set only after super.onCreate, so beans and extras exist before the views are bound.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.dialog_scanning_audiobooks);
    }

    /**
     * Unchecked cast. A view of a different type fails when the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        // Set before the layout is bound, because afterViewsInjection queries isRunning and may
        // start a scan as soon as the views arrive.
        mediaScanner = MediaScanner_.getInstance_(this);
        // Extras are read after the beans; absent keys leave the flags false.
        injectExtras_();
    }

    /**
     * Every overload notifies after the parent call. Any new content repeats the view binding and
     * afterViewsInjection, whose isRunning check keeps a running scan from being restarted.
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

    public static ScanningAudiobooksActivity_.IntentBuilder_ intent(Context context) {
        return new ScanningAudiobooksActivity_.IntentBuilder_(context);
    }

    public static ScanningAudiobooksActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ScanningAudiobooksActivity_.IntentBuilder_(fragment);
    }

    public static ScanningAudiobooksActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ScanningAudiobooksActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for a class that was never stored.
     */
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Views missing from the layout leave their fields null. Only the cancel button gets a click
     * listener, and only if it was found. afterViewsInjection runs last, once all fields are
     * assigned.
     */
    public void onViewChanged(HasViews hasViews) {
        layout = hasViews.internalFindViewById(R.id.bottom_sheet);
        customProgress = hasViews.internalFindViewById(R.id.custom_progress);
        cancel = hasViews.internalFindViewById(R.id.cancel);
        scanningLabel = hasViews.internalFindViewById(R.id.scanning_label);
        yourDeviceLabel = hasViews.internalFindViewById(R.id.your_device_label);
        if (cancel!= null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the tap to the parent's cancel handler, which stops the scan and
                    // navigates away.
                    ScanningAudiobooksActivity_.this.onCancel();
                }
            });
        }
        afterViewsInjection();
    }

    private void injectExtras_() {
        // Only keys that are present replace the current values, so a partial intent changes only
        // the flags it carries.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SHOW_GIFT_REDEMPTION_MESSAGE_EXTRA)) {
                showGiftRedemptionMessage = ((boolean) extras_.getBoolean(SHOW_GIFT_REDEMPTION_MESSAGE_EXTRA));
            }
            if (extras_.containsKey(SHOW_GIFT_ALREADY_REDEEMED_MESSAGE_EXTRA)) {
                showGiftAlreadyRedeemedMessage = ((boolean) extras_.getBoolean(SHOW_GIFT_ALREADY_REDEEMED_MESSAGE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    @Subscribe
    public void onConnectionChanged(ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    /**
     * Bus entry point for the scan result. It defers to the parent, which applies the minimum
     * display time and then navigates.
     */
    @Override
    @Subscribe
    public void scanFinished(AudiobookScanResult result) {
        super.scanFinished(result);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ScanningAudiobooksActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ScanningAudiobooksActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's activity as the context for the intent.
            super(fragment.getActivity(), ScanningAudiobooksActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ScanningAudiobooksActivity_.class);
            fragmentSupport = fragment;
        }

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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Writes the flag under the key that injectExtras_ reads, and returns the builder for
         * chaining.
         */
        public ScanningAudiobooksActivity_.IntentBuilder_ showGiftRedemptionMessage(boolean showGiftRedemptionMessage) {
            return super.extra(SHOW_GIFT_REDEMPTION_MESSAGE_EXTRA, showGiftRedemptionMessage);
        }

        public ScanningAudiobooksActivity_.IntentBuilder_ showGiftAlreadyRedeemedMessage(boolean showGiftAlreadyRedeemedMessage) {
            return super.extra(SHOW_GIFT_ALREADY_REDEEMED_MESSAGE_EXTRA, showGiftAlreadyRedeemedMessage);
        }

    }

}
