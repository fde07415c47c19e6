/*
 * Base dialog holding the event bus and three reporters, which subclasses must assign before
 * onCreate. The dialog stays registered on the bus from onCreate until onDestroy.
 */
package com.solritra.view.dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.solritra.otto.OttoBus;
import com.solritra.util.GoogleAdWordsReporter;
import com.solritra.util.GoogleAnalyticsReporter;
import com.solritra.util.LocalyticsReporter;

public abstract class BaseDialog extends DialogFragment {
  OttoBus bus;
  LocalyticsReporter localyticsReporter;
  GoogleAdWordsReporter googleAdWordsReporter;
  GoogleAnalyticsReporter googleAnalyticsReporter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    bus.register(this);
  }

  public boolean isFragmentBeyingDiscarded() {
    // True if any one holds: no activity, activity finishing, fragment being removed, detached, or
    // not added.
    return getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || !isAdded();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    bus.unregister(this);
  }
}
