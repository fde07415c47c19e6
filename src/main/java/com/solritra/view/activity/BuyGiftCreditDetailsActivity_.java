/*
 * Subclass of BuyGiftCreditDetailsActivity that sets the screen up at runtime. onCreate assigns
 * the helper objects and sets the details layout, which binds the toolbar, both labels and the OK
 * button and then calls afterViewsInjection. The OK button calls onOkClick, and a result for
 * request code 9876 reaches onResult. IntentBuilder_ starts the screen from a context, a platform
 * fragment or a support fragment and sends the result back to whichever started it.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.solritra.R;
import com.solritra.otto.events.ConnectionChangedEvent;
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

public final class BuyGiftCreditDetailsActivity_ extends BuyGiftCreditDetailsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current only around init_ and super.onCreate, so the
        // listener registered in init_ is attached here and nowhere else.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers binding through the overridden setContentView, even though the previous
        // notifier has already been restored.
        setContentView(R.layout.activity_buy_gift_credit_details);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Without this registration, setContentView would notify no one and every view field would
        // stay null.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        solriTra = com.solritra.solriTra_.getInstance();
        libraryTask = com.solritra.util.LibraryTask_.getInstance_(this);
        bus = com.solritra.otto.OttoBus_.getInstance_(this);
        localyticsReporter = com.solritra.util.LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = com.solritra.util.GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = com.solritra.util.GoogleAdWordsReporter_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires after the parent has inflated the layout, so findViewById can see the new views;
        // setting content again repeats the binding and afterViewsInjection.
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

    public static BuyGiftCreditDetailsActivity_.IntentBuilder_ intent(Context context) {
        return new BuyGiftCreditDetailsActivity_.IntentBuilder_(context);
    }

    public static BuyGiftCreditDetailsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new BuyGiftCreditDetailsActivity_.IntentBuilder_(fragment);
    }

    public static BuyGiftCreditDetailsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new BuyGiftCreditDetailsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never put, and casts without a check.
        return ((T)(beans_.get(clazz)));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view whose id is absent from the layout leaves its field null; the OK listener below
        // is guarded for that case.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        giftDetailsLabel = ((TextView) hasViews.internalFindViewById(R.id.gift_details_label));
        details = ((TextView) hasViews.internalFindViewById(R.id.details));
        ok = ((Button) hasViews.internalFindViewById(R.id.ok));
        if (ok!= null) {
            ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BuyGiftCreditDetailsActivity_.this.onOkClick();
                }
            });
        }
        // Runs after all fields are bound, since the parent's setup applies the toolbar and fonts
        // to these views.
        afterViewsInjection();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 9876 is the only one forwarded; onResult then finishes the screen only
            // for RESULT_OK.
            case 9876:
                onResult(resultCode);
                break;
        }
    }

    @Override
    @Subscribe
    public void onConnectionChanged(ConnectionChangedEvent event) {
        super.onConnectionChanged(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<BuyGiftCreditDetailsActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, BuyGiftCreditDetailsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's activity as the context, which requires the fragment to be
            // attached at this point.
            super(fragment.getActivity(), BuyGiftCreditDetailsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BuyGiftCreditDetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The support fragment takes priority, then the platform fragment, then an Activity
         * context; for any other context the request code is dropped and the screen starts without
         * returning a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
