/*
 * Abstract fragment base that holds the app object, the bus and two reporters. It registers on the
 * bus in afterInjection and unregisters in onDestroy.
 */
package com.solritra.view.fragment;

import androidx.fragment.app.Fragment;

import com.solritra.solriTra;
import com.solritra.otto.OttoBus;
import com.solritra.util.GoogleAdWordsReporter;
import com.solritra.util.LocalyticsReporter;

public abstract class BaseFragment extends Fragment {

    solriTra solriTra;

    OttoBus bus;

    GoogleAdWordsReporter googleAdWordsReporter;

    LocalyticsReporter localyticsReporter;

    public void afterInjection() {
        bus.register(this);
    }

    abstract void afterViewsInjection();

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    /**
     * True when the fragment has no usable host, so callers skip UI work.
     */
    public boolean isFragmentBeyingDiscarded() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached() || !isAdded();
    }
}
