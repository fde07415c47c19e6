/*
 * Extends DeepLinkActivity to supply its libraryDAO before the parent onCreate runs, and provides
 * an intent builder for launching it. onCreate swaps in this instance's view notifier around init_
 * and the parent onCreate, then restores the previous one. setContentView overloads notify that
 * notifier after the view is attached, although no layout is set in this activity's own onCreate.
 * Beans are kept in a class-keyed map.
 */
package com.solritra.view.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.solritra.persistence.LibraryDAO_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeepLinkActivity_
    extends DeepLinkActivity
    implements BeanHolder, HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped before init_ and restored after the parent onCreate, so only
        // this window sees onViewChangedNotifier_ as current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // libraryDAO is already assigned here, which the parent onCreate needs for its DAO
        // lookups.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong target type fails at the caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Shared LibraryDAO_ instance obtained for this activity's context.
        libraryDAO = LibraryDAO_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notification follows attachment so any listener can find the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for building a launch intent from a context, a platform fragment or a support
     * fragment.
     */
    public static DeepLinkActivity_.IntentBuilder_ intent(Context context) {
        return new DeepLinkActivity_.IntentBuilder_(context);
    }

    public static DeepLinkActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new DeepLinkActivity_.IntentBuilder_(fragment);
    }

    public static DeepLinkActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new DeepLinkActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> key) {
        // Yields null for a class with no stored bean.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // A second put for the same class replaces the earlier value.
        beans_.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DeepLinkActivity_ .IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DeepLinkActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must be attached, since its activity becomes the intent's context.
            super(fragment.getActivity(), DeepLinkActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DeepLinkActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then an Activity
            // context, so the result goes back to the caller that built the intent.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context can only start the activity, so requestCode is
                        // dropped and no result comes back.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
