/*
 * Subclass of GiftCreditRedemptionFailedActivity that supplies helper instances, binds the title,
 * message and OK button, and connects OK to onOkClick. onCreate installs its own view notifier
 * around init_ and super.onCreate, then calls setContentView, which triggers onViewChanged; that
 * binds the views and calls afterViewsInjection. Unlike the redeem screen, it reads no extras and
 * has no background or main-thread methods, and IntentBuilder_ only decides how the activity is
 * started.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.solriTra_;
import com.solritra.otto.OttoBus_;
import com.solritra.otto.events.ConnectionChangedEvent;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LibraryTask_;
import com.solritra.util.LocalyticsReporter_;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GiftCreditRedemptionFailedActivity_
    extends GiftCreditRedemptionFailedActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload; this activity registers itself on it in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Empty until putBean is called, so getBean returns null for any unknown class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier makes the listener registration in init_ land on this
        // activity; the earlier notifier comes back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding happens here, after super.onCreate, so afterViewsInjection and its full-screen
        // flags run only once the layout exists.
        setContentView(R.layout.activity_gift_credit_redemption_failed);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A type mismatch surfaces as ClassCastException in onViewChanged, and an unknown id gives
        // null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Helpers are filled in before super.onCreate so the base class can already use them
        // there; this screen needs no resource strings or extras.
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each content change rebinds the fields and reruns afterViewsInjection.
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
     * With no extras to add, intent(context) followed by a start call such as startForResult(code)
     * is all a caller needs.
     */
    public static GiftCreditRedemptionFailedActivity_ .IntentBuilder_ intent(Context context) {
        return new GiftCreditRedemptionFailedActivity_ .IntentBuilder_(context);
    }

    public static GiftCreditRedemptionFailedActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new GiftCreditRedemptionFailedActivity_ .IntentBuilder_(fragment);
    }

    public static GiftCreditRedemptionFailedActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new GiftCreditRedemptionFailedActivity_ .IntentBuilder_(supportFragment);
    }

    public<T >
    T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public<T >
    void putBean(Class<T> beanClass, T bean) {
        // Putting the same class twice keeps only the latest bean.
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout leave the corresponding fields null instead of throwing.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        titleLabel = ((TextView) hasViews.internalFindViewById(R.id.title_label));
        message = ((TextView) hasViews.internalFindViewById(R.id.message));
        ok = ((Button) hasViews.internalFindViewById(R.id.ok));
        // The click handler is attached only when the OK button exists.
        if (ok!= null) {
            ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    GiftCreditRedemptionFailedActivity_.this.onOkClick();
                }
            }
            );
        }
        // Called last, so every bound field is ready for the superclass hook.
        afterViewsInjection();
    }

    @Override
    @Subscribe
    public void onConnectionChanged(ConnectionChangedEvent event) {
        // Kept only to carry @Subscribe on this class; the behaviour belongs to the superclass.
        super.onConnectionChanged(event);
    }

    /**
     * Builder for this screen's intent; it remembers the launching fragment, if any, so results go
     * back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<GiftCreditRedemptionFailedActivity_ .IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GiftCreditRedemptionFailedActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), GiftCreditRedemptionFailedActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), GiftCreditRedemptionFailedActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment, then the framework fragment, then an Activity context; a
            // non-Activity context starts the activity without a result and ignores requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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

    }

}
