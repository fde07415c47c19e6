/*
 * Subclass of ScanAudiobooksActivity that performs the wiring its annotations ask for. In onCreate
 * it fills the bean fields with shared instances and reads the two gift-message flags from the
 * intent extras. It then sets the layout, which leads to onViewChanged, where views are looked up,
 * click listeners attached and afterViewsInjection called. The nested IntentBuilder_ builds
 * intents for this activity using the same extra keys and can start it from a context, a platform
 * fragment or a support fragment. setIntent re-reads the extras, so a replacement intent updates
 * the flags.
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
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.persistence.LibraryDAO_;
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

public final class ScanAudiobooksActivity_
    extends ScanAudiobooksActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys must match between the builder setters and injectExtras_. Changing one side alone
     * silently leaves the flag at false.
     */
    public final static String SHOW_GIFT_REDEMPTION_MESSAGE_EXTRA = "showGiftRedemptionMessage";
    public final static String SHOW_GIFT_ALREADY_REDEEMED_MESSAGE_EXTRA = "showGiftAlreadyRedeemedMessage";
    /**
     * Per-instance notifier. onCreate makes it the current one for the duration of init_, so the
     * listener registration in init_ attaches this activity to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. The notifier is swapped in, init_ registers the listener and injects
        // beans and extras, super.onCreate runs, and the previous notifier is restored. The layout
        // is set last, so the fields are filled before onViewChanged and afterViewsInjection use
        // them.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_scan_audiobooks);
    }

    /**
     * The cast is unchecked. Asking for a type that does not match the view fails with
     * ClassCastException where the result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These fields are assigned before super.onCreate runs, so they are already set by the
        // time the parent's onCreate executes.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        libraryDAO = LibraryDAO_.getInstance_(this);
        // Extras are read last; if a key is absent, the field keeps its default of false.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies after the parent call. Setting new content in any
        // way repeats the view lookup, the listener wiring and afterViewsInjection.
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

    public static ScanAudiobooksActivity_.IntentBuilder_ intent(Context context) {
        return new ScanAudiobooksActivity_.IntentBuilder_(context);
    }

    public static ScanAudiobooksActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ScanAudiobooksActivity_.IntentBuilder_(fragment);
    }

    public static ScanAudiobooksActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ScanAudiobooksActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Returns null when no bean has been stored under that class.
     */
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Any id missing from the current layout leaves its field null. Click listeners are attached
     * only to buttons that were found, and afterViewsInjection runs last so it sees the assigned
     * fields.
     */
    public void onViewChanged(HasViews hasViews) {
        layout = hasViews.internalFindViewById(R.id.bottom_sheet);
        text1 = hasViews.internalFindViewById(R.id.text1);
        text2 = hasViews.internalFindViewById(R.id.text2);
        scanNow = hasViews.internalFindViewById(R.id.scan_now);
        skipForNow = hasViews.internalFindViewById(R.id.skip_for_now);
        if (skipForNow!= null) {
            skipForNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Routes the tap to the parent's handler, which has no listener of its own.
                    ScanAudiobooksActivity_.this.onSkipClick();
                }
            });
        }
        if (scanNow!= null) {
            scanNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScanAudiobooksActivity_.this.onScanClick();
                }
            });
        }
        afterViewsInjection();
    }

    private void injectExtras_() {
        // Only keys that are present overwrite the fields. For example, an intent carrying only
        // showGiftRedemptionMessage leaves the other flag as it was.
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

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ScanAudiobooksActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, ScanAudiobooksActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context that the intent and PostActivityStarter
            // use.
            super(fragment.getActivity(), ScanAudiobooksActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ScanAudiobooksActivity_.class);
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
         * Stores the flag under the same key that injectExtras_ reads. The builder is returned for
         * chaining.
         */
        public ScanAudiobooksActivity_.IntentBuilder_ showGiftRedemptionMessage(boolean showGiftRedemptionMessage) {
            return super.extra(SHOW_GIFT_REDEMPTION_MESSAGE_EXTRA, showGiftRedemptionMessage);
        }

        public ScanAudiobooksActivity_.IntentBuilder_ showGiftAlreadyRedeemedMessage(boolean showGiftAlreadyRedeemedMessage) {
            return super.extra(SHOW_GIFT_ALREADY_REDEEMED_MESSAGE_EXTRA, showGiftAlreadyRedeemedMessage);
        }

    }

}
