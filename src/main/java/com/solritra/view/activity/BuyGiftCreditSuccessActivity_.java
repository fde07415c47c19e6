/*
 * Adds view binding, bean lookup, extra injection and a typed intent builder to the gift credit
 * success screen. onCreate swaps in this activity's notifier, and then runs init_, which loads the
 * expiry string, gets the singletons and reads the selected gift label. It then calls the
 * superclass onCreate, restores the old notifier and sets the layout. Setting the layout triggers
 * onViewChanged, which binds every view and the OK button before calling afterViewsInjection,
 * which fills in the texts.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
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

public final class BuyGiftCreditSuccessActivity_
    extends BuyGiftCreditSuccessActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Key shared by injectExtras_ and the builder's selectedGiftLabel setter.
     */
    public final static String SELECTED_GIFT_LABEL_EXTRA = "selectedGiftLabel";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers before init_ makes the listener registration in init_ attach to this
        // instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs last, so giftExpires and selectedGiftLabel are set before afterViewsInjection
        // formats and shows them.
        setContentView(R.layout.activity_buy_gift_credit_success);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // afterViewsInjection passes this string to String.format, so it must be assigned before
        // the layout is set.
        giftExpires = resources_.getString(R.string.gift_expires);
        solriTra = solriTra_.getInstance();
        libraryTask = LibraryTask_.getInstance_(this);
        bus = OttoBus_.getInstance_(this);
        localyticsReporter = LocalyticsReporter_.getInstance_(this);
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
        // Reading extras at the end of init_ places selectedGiftLabel before super.onCreate and
        // the layout.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout changes rebinds all view fields and reruns
        // afterViewsInjection.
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

    public static BuyGiftCreditSuccessActivity_ .IntentBuilder_ intent(Context context) {
        return new BuyGiftCreditSuccessActivity_ .IntentBuilder_(context);
    }

    public static BuyGiftCreditSuccessActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
        return new BuyGiftCreditSuccessActivity_ .IntentBuilder_(supportFragment);
    }

    public static BuyGiftCreditSuccessActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new BuyGiftCreditSuccessActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public<T >
    T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >
    void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view field is bound by id. An id missing from the layout leaves its field null.
        layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        successLabel = ((TextView) hasViews.internalFindViewById(R.id.success_label));
        message = ((TextView) hasViews.internalFindViewById(R.id.message));
        purchasedLabel = ((TextView) hasViews.internalFindViewById(R.id.purchased_label));
        purchased = ((TextView) hasViews.internalFindViewById(R.id.purchased));
        dateLabel = ((TextView) hasViews.internalFindViewById(R.id.date_label));
        date = ((TextView) hasViews.internalFindViewById(R.id.date));
        expires = ((TextView) hasViews.internalFindViewById(R.id.expires));
        ok = ((Button) hasViews.internalFindViewById(R.id.ok));
        // The OK handler is attached only when the layout contains a view with the ok id.
        if (ok!= null) {
            ok.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BuyGiftCreditSuccessActivity_.this.onOkClick();
                }

            }
            );
        }
        // Called after all views are assigned, because afterViewsInjection sets fonts and texts on
        // them.
        afterViewsInjection();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // An intent without extras leaves selectedGiftLabel unchanged.
        if (extras_!= null) {
            if (extras_.containsKey(SELECTED_GIFT_LABEL_EXTRA)) {
                selectedGiftLabel = extras_.getString("selectedGiftLabel");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Refreshes selectedGiftLabel from the new intent. The views change only if
        // afterViewsInjection runs again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Subscribe
    @Override
    public void onConnectionChanged(ConnectionChangedEvent event) {
        // Re-annotated so that the Otto bus delivers ConnectionChangedEvent to this class. The
        // superclass does the work.
        super.onConnectionChanged(event);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<BuyGiftCreditSuccessActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BuyGiftCreditSuccessActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BuyGiftCreditSuccessActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BuyGiftCreditSuccessActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch order is: support fragment, platform fragment, Activity context, then a
            // plain start. Only the first three can return a result.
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

        public BuyGiftCreditSuccessActivity_ .IntentBuilder_ selectedGiftLabel(String selectedGiftLabel) {
            // Stores the label under the key that injectExtras_ reads.
            return super.extra("selectedGiftLabel", selectedGiftLabel);
        }

    }

}
