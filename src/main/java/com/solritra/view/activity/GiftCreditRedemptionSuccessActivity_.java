/*
 * Subclass of GiftCreditRedemptionSuccessActivity that fills the parent's fields in two stages.
 * Before super.onCreate, init_ loads a string resource, the shared helper singletons and the
 * intent extras. Setting the content view then fires the notifier, and onViewChanged looks up
 * every view, hooks the OK button and calls afterViewsInjection. IntentBuilder_ writes the two
 * extras under the same keys that injectExtras_ reads, and it can launch from a Context, a
 * platform Fragment or a support Fragment. A map keyed by class holds beans for BeanHolder
 * callers.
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
import android.widget.ImageView;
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

public final class GiftCreditRedemptionSuccessActivity_
    extends GiftCreditRedemptionSuccessActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  public static final String GIFT_CREDITS_LABEL_EXTRA = "giftCreditsLabel";
  public static final String GIFT_CREDITS_NUMBER_EXTRA = "giftCreditsNumber";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This notifier is swapped in around init_ and super.onCreate, so the listener that init_
    // registers attaches to this activity's notifier. The previous notifier is restored
    // afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set only after init_ and the parent's onCreate have run, so views are bound
    // when the non-view fields are already filled.
    setContentView(R.layout.activity_gift_credit_redemption_success);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return ((T) findViewById(id));
  }

  /**
   * Runs before super.onCreate, so the parent's onCreate already sees the helpers, the gift-expiry
   * string and the extras.
   */
  private void init_(Bundle savedInstanceState) {
    Resources resources_ = this.getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.giftExpires = resources_.getString(R.string.gift_expires);
    this.solriTra = solriTra_.getInstance();
    this.libraryTask = LibraryTask_.getInstance_(this);
    this.bus = OttoBus_.getInstance_(this);
    this.localyticsReporter = LocalyticsReporter_.getInstance_(this);
    this.googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
    this.googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every setContentView overload notifies the listener, so setting a new layout binds the view
    // fields again and calls afterViewsInjection again.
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

  public static GiftCreditRedemptionSuccessActivity_ .IntentBuilder_ intent(Context context) {
    return new GiftCreditRedemptionSuccessActivity_ .IntentBuilder_(context);
  }

  public static GiftCreditRedemptionSuccessActivity_ .IntentBuilder_ intent(Fragment supportFragment) {
    return new GiftCreditRedemptionSuccessActivity_ .IntentBuilder_(supportFragment);
  }

  public static GiftCreditRedemptionSuccessActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
    return new GiftCreditRedemptionSuccessActivity_ .IntentBuilder_(fragment);
  }

  @Override
  public<T >T getBean(Class<T> clazz) {
    // Returns null when no bean was put for that class; the cast is unchecked.
    return ((T) beans_.get(clazz));
  }

  @Override
  public<T >void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  /**
   * A view id missing from the layout leaves its field null, and of these only ok is checked
   * before use. afterViewsInjection runs last, so it sees every bound view.
   */
  @Override
  public void onViewChanged(HasViews hasViews) {
    layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
    receivedGiftLabel = ((TextView) hasViews.internalFindViewById(R.id.received_gift_label));
    giftCreditsNumberImage = ((ImageView) hasViews.internalFindViewById(R.id.gift_credits_number_image));
    details = ((TextView) hasViews.internalFindViewById(R.id.details));
    yourGiftLabel = ((TextView) hasViews.internalFindViewById(R.id.your_gift_label));
    dateAcceptedLabel = ((TextView) hasViews.internalFindViewById(R.id.date_accepted_label));
    yourGift = ((TextView) hasViews.internalFindViewById(R.id.your_gift));
    dateAccepted = ((TextView) hasViews.internalFindViewById(R.id.date_accepted));
    expires = ((TextView) hasViews.internalFindViewById(R.id.expires));
    ok = ((Button) hasViews.internalFindViewById(R.id.ok));
    if (ok!= null) {
      ok.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          GiftCreditRedemptionSuccessActivity_.this.onOkClick();
        }

      }
      );
    }
    afterViewsInjection();
  }

  /**
   * A field keeps its earlier value when the bundle is null or its key is absent, so an intent
   * without "giftCreditsNumber" leaves giftCreditsNumber unchanged. The keys match the two EXTRA
   * constants.
   */
  private void injectExtras_() {
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey("giftCreditsNumber")) {
        this.giftCreditsNumber = extras_.getInt("giftCreditsNumber");
      }
      if (extras_.containsKey("giftCreditsLabel")) {
        this.giftCreditsLabel = extras_.getString("giftCreditsLabel");
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // When a new intent is set, the two extras are read again, but the views are not bound again
    // and afterViewsInjection does not rerun.
    injectExtras_();
  }

  @Override
  @Subscribe
  public void onConnectionChanged(ConnectionChangedEvent event) {
    super.onConnectionChanged(event);
  }

  public static class IntentBuilder_
      extends ActivityIntentBuilder<GiftCreditRedemptionSuccessActivity_ .IntentBuilder_>
  {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, GiftCreditRedemptionSuccessActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), GiftCreditRedemptionSuccessActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), GiftCreditRedemptionSuccessActivity_.class);
      fragmentSupport_ = fragment;
    }

    /**
     * A support Fragment is tried first, then a platform Fragment, so the result reaches that
     * fragment's onActivityResult. A Context that is not an Activity cannot receive a result, so
     * the activity is started plainly and requestCode is dropped.
     */
    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_ != null) {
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

    public GiftCreditRedemptionSuccessActivity_ .IntentBuilder_ giftCreditsNumber(int giftCreditsNumber) {
      // Writes under the key that injectExtras_ reads, so giftCreditsNumber(5) gives
      // getInt("giftCreditsNumber") == 5 in the started activity.
      return super.extra("giftCreditsNumber", giftCreditsNumber);
    }

    public GiftCreditRedemptionSuccessActivity_ .IntentBuilder_ giftCreditsLabel(String giftCreditsLabel) {
      return super.extra("giftCreditsLabel", giftCreditsLabel);
    }

  }

}
