/*
 * Subclass that wires TutorialActivity at runtime. onCreate fills the inherited service fields and
 * the giftToken extra, then inflates activity_tutorial. Setting content notifies onViewChanged,
 * which finds the views, attaches the click listeners and then calls afterViewsInjection. The
 * static intent methods build launch intents that carry giftToken, and onActivityResult routes
 * request code 5432 to onOptionSelected; beans_ backs the BeanHolder lookups.
 */
package com.solritra.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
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

public final class TutorialActivity_
  extends TutorialActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * Public name of the gift token extra; it equals the literal key read by injectExtras_ and
   * written by IntentBuilder_.giftToken.
   */
  public final static String GIFT_TOKEN_EXTRA = "giftToken";
  /**
   * Holds the listeners registered during init_ and calls them each time content is set.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This activity's notifier is current while init_ and super.onCreate run, so any
    // registerOnViewChangedListener call in that window attaches here. The previous notifier is
    // restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Content is set only after the notifier is restored; the overridden setContentView then
    // triggers onViewChanged, so views are bound and afterViewsInjection runs before onCreate
    // returns.
    setContentView(R.layout.activity_tutorial);
  }

  @SuppressLint({
      "CutPasteId",
      "NewApi"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  /**
   * Extras are read here, before setContentView, so giftToken is already known when
   * afterViewsInjection tests it.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    solriTra = solriTra_.getInstance();
    libraryTask = LibraryTask_.getInstance_(this);
    bus = OttoBus_.getInstance_(this);
    localyticsReporter = LocalyticsReporter_.getInstance_(this);
    googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
    googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    // All three setContentView overloads notify after the superclass call, so views are rebound
    // whichever way content is set.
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

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(android.app.Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> beanName) {
    // Returns null for a class that was never put.
    return (T) beans_.get(beanName);
  }

  @Override
  public <T> void putBean(Class<T> beanName, T bean) {
    beans_.put(beanName, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // layout is a field inherited from the base class. Any lookup returns null when its id is
    // absent from the layout; the checks below then skip that button's listener, but
    // afterViewsInjection still runs.
    layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
    content = ((RelativeLayout) hasViews.internalFindViewById(R.id.content));
    signUp = ((Button) hasViews.internalFindViewById(R.id.sign_up));
    signIn = ((Button) hasViews.internalFindViewById(R.id.sign_in));
    browse = ((Button) hasViews.internalFindViewById(R.id.browse));
    text1 = ((TextView) hasViews.internalFindViewById(R.id.text1));
    text2 = ((TextView) hasViews.internalFindViewById(R.id.text2));
    {
      if (signIn != null) {
        signIn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            TutorialActivity_.this.onClickSignIn();
          }
        });
      }
      if (signUp != null) {
        signUp.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            TutorialActivity_.this.onClickSignUp();
          }
        });
      }
      if (browse != null) {
        browse.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            TutorialActivity_.this.onClickBrowse();
          }
        });
      }
    }
    // Runs once for each content change, after all view fields and listeners are in place.
    afterViewsInjection();
  }

  private void injectExtras_() {
    // giftToken stays unchanged when there are no extras or no giftToken key; a key that holds
    // null sets it to null.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey("giftToken")) {
        giftToken = extras_.getString("giftToken");
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reading extras keeps giftToken in step with the intent passed to setIntent.
    injectExtras_();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Other request codes are ignored here after the superclass has seen them.
    switch (requestCode) {
      case 5432:
        onOptionSelected(resultCode, data);
        break;
      default:
        break;
    }
  }

  @Subscribe
  @Override
  public void onConnectionChanged(final ConnectionChangedEvent connectionChangedEvent) {
    super.onConnectionChanged(connectionChangedEvent);
  }

  /**
   * Builds the launch intent for TutorialActivity_. The fragment constructors take their context
   * from fragment.getActivity() and keep the fragment, so the result is delivered to it.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private android.app.Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, TutorialActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      super(fragment.getActivity(), TutorialActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), TutorialActivity_.class);
      fragmentSupport_ = fragment;
    }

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

    public IntentBuilder_ giftToken(String giftToken) {
      // Stored under the same giftToken key that injectExtras_ reads back.
      return super.extra("giftToken", giftToken);
    }

  }

}
