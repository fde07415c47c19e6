/*
 * Subclass that wires UploadScannedAudiobooksActivity at runtime. onCreate reads three format
 * strings from resources, fills the service fields, the MediaScanner and the foundBooks extra,
 * then inflates activity_upload_scanned_audiobooks. Setting content notifies onViewChanged, which
 * finds the views, attaches the listeners for the three buttons and calls afterViewsInjection. The
 * static intent methods build launch intents carrying foundBooks, and beans_ backs the BeanHolder
 * lookups.
 */
package com.solritra.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.solritra.scanner.MediaScanner_;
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

public final class UploadScannedAudiobooksActivity_
  extends UploadScannedAudiobooksActivity
  implements BeanHolder, HasViews, OnViewChangedListener
{

  /**
   * One key serves both sides: injectExtras_ reads it and IntentBuilder_.foundBooks writes it.
   */
  public final static String FOUND_BOOKS_EXTRA = "foundBooks";
  /**
   * Collects the listeners registered in init_ and calls them whenever content is set.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this activity's notifier current while init_ and super.onCreate run, so registrations
    // made in that window attach here. The old notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting content after the notifier is restored fires onViewChanged, so the views, listeners
    // and afterViewsInjection are all in place before onCreate returns.
    setContentView(R.layout.activity_upload_scanned_audiobooks);
  }

  @SuppressLint({
      "CutPasteId",
      "NewApi"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    // The strings are read in init_, before super.onCreate and setContentView, because
    // afterViewsInjection formats them as soon as the views are bound.
    Resources resources_ = this.getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    uploadNowString = resources_.getString(R.string.upload_now);
    usingData = resources_.getString(R.string.using_data);
    foundBooksString = resources_.getString(R.string.found_audiobooks_label);
    solriTra = solriTra_.getInstance();
    libraryTask = LibraryTask_.getInstance_(this);
    bus = OttoBus_.getInstance_(this);
    localyticsReporter = LocalyticsReporter_.getInstance_(this);
    googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(this);
    googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(this);
    // The scanner must be set before the views are bound, because the upload-now and do-not-upload
    // handlers call it.
    mediaScanner = MediaScanner_.getInstance_(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each setContentView overload calls notifyViewChanged after the superclass call, so any way
    // of setting content rebinds the views.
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
    // Returns null for a class that was never stored through putBean.
    return (T) beans_.get(beanName);
  }

  @Override
  public <T> void putBean(Class<T> beanName, T bean) {
    beans_.put(beanName, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // layout is inherited from the base class. A missing id yields null, and the checks below then
    // leave that button without a listener; afterViewsInjection is still called.
    layout = ((BottomSheetLayout) hasViews.internalFindViewById(R.id.bottom_sheet));
    foundBooksLabel = ((TextView) hasViews.internalFindViewById(R.id.found_books_label));
    updateNowLabel = ((TextView) hasViews.internalFindViewById(R.id.upload_now_label));
    uploadNow = ((Button) hasViews.internalFindViewById(R.id.upload_now));
    doNotUpload = ((Button) hasViews.internalFindViewById(R.id.do_not_upload));
    uploadLater = ((Button) hasViews.internalFindViewById(R.id.upload_later));
    {
      if (uploadNow != null) {
        uploadNow.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            UploadScannedAudiobooksActivity_.this.uploadNow();
          }
        });
      }
      if (uploadLater != null) {
        uploadLater.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            UploadScannedAudiobooksActivity_.this.uploadLater();
          }
        });
      }
      if (doNotUpload != null) {
        doNotUpload.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            UploadScannedAudiobooksActivity_.this.doNotUploadClick();
          }
        });
      }
    }
    // Called once for each content change, after the view fields and click listeners are ready.
    afterViewsInjection();
  }

  private void injectExtras_() {
    // foundBooks keeps its previous value, initially 0, when there are no extras or no foundBooks
    // key.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(FOUND_BOOKS_EXTRA)) {
        foundBooks = extras_.getInt(FOUND_BOOKS_EXTRA);
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Re-reads the extras so foundBooks follows the intent passed to setIntent.
    injectExtras_();
  }

  @Subscribe
  @Override
  public void onConnectionChanged(final ConnectionChangedEvent connectionChangedEvent) {
    super.onConnectionChanged(connectionChangedEvent);
  }

  /**
   * Builds the launch intent for UploadScannedAudiobooksActivity_. The fragment constructors use
   * fragment.getActivity() as the context and keep the fragment, so the result returns to it.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<IntentBuilder_> {

    private android.app.Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, UploadScannedAudiobooksActivity_.class);
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      super(fragment.getActivity(), UploadScannedAudiobooksActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), UploadScannedAudiobooksActivity_.class);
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

    public IntentBuilder_ foundBooks(int foundBooks) {
      // Stores the count as an int extra under FOUND_BOOKS_EXTRA; injectExtras_ reads it back with
      // getInt.
      return super.extra(FOUND_BOOKS_EXTRA, foundBooks);
    }

  }

}
