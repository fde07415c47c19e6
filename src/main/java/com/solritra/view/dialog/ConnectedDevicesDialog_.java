/*
 * Subclass of ConnectedDevicesDialog that supplies the bus, reporters and DeviceController, binds
 * the title, list and done button, and moves work between threads. onCreate registers this
 * fragment with its own view-change notifier. Once the view exists, onViewChanged binds the views
 * and calls afterViewsInjection, which starts loading. loadData and deauthorizeDevice run the
 * superclass's controller calls on BackgroundExecutor. updateUi, removeDevice and sendEvent post
 * the superclass's code to the UI thread, so the adapter, the list and the bus are reached from
 * the main thread even when called from a background task.
 */
package com.solritra.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solritra.R;
import com.solritra.controller.DeviceController_;
import com.solritra.otto.OttoBus_;
import com.solritra.persistence.model.Device;
import com.solritra.util.GoogleAdWordsReporter_;
import com.solritra.util.GoogleAnalyticsReporter_;
import com.solritra.util.LocalyticsReporter_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConnectedDevicesDialog_
    extends ConnectedDevicesDialog
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle bundle) {
        // The previous notifier is restored after super.onCreate, so the registration in init_
        // goes only to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null outside the window between onCreateView and onDestroyView.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating dialog_connected_devices only when the superclass returns no
            // view.
            contentView_ = inflater.inflate(R.layout.dialog_connected_devices, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // onViewChanged reassigns these fields if the view is created again.
        title = null;
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bus = OttoBus_.getInstance_(getActivity());
        localyticsReporter = LocalyticsReporter_.getInstance_(getActivity());
        googleAdWordsReporter = GoogleAdWordsReporter_.getInstance_(getActivity());
        googleAnalyticsReporter = GoogleAnalyticsReporter_.getInstance_(getActivity());
        // deviceController must be set here, before afterViewsInjection calls loadData.
        deviceController = DeviceController_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = hasViews.internalFindViewById(R.id.title);
        list = hasViews.internalFindViewById(R.id.elements);
        // The done button is kept only as a local for attaching its click listener. A layout
        // without R.id.done simply gets no listener.
        View view_done = hasViews.internalFindViewById(R.id.done);
        if (view_done!= null) {
            view_done.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConnectedDevicesDialog_.this.onDoneClick();
                }

            }
            );
        }
        // afterViewsInjection calls loadData, so the device list request starts as soon as the
        // views are bound.
        afterViewsInjection();
    }

    @Override
    void removeDevice(final Device device) {
        // removeDevice is reached from the background deauthorize task; posting here keeps the
        // adapter change on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConnectedDevicesDialog_.super.removeDevice(device);
            }

        }
        , 0L);
    }

    @Override
    void updateUi(final List<Device> deviceList) {
        // updateUi is called from loadData's background task; this moves adapter creation and
        // list.setAdapter onto the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConnectedDevicesDialog_.super.updateUi(deviceList);
            }

        }
        , 0L);
    }

    @Override
    public void sendEvent(final Object event) {
        // Bus posting always goes through the UI thread, whichever thread calls sendEvent.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConnectedDevicesDialog_.super.sendEvent(event);
            }

        }
        , 0L);
    }

    @Override
    void loadData() {
        // Runs the superclass's device list request off the main thread. Its result reaches the
        // screen through the updateUi override above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ConnectedDevicesDialog_.super.loadData();
                } catch (Throwable e) {
                    // A failure is passed to the thread's default uncaught-exception handler
                    // rather than being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void deauthorizeDevice(final Device device) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // A successful disconnect calls removeDevice, which goes through the UI-thread
                    // override.
                    ConnectedDevicesDialog_.super.deauthorizeDevice(device);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ConnectedDevicesDialog>
    {


        @Override
        public ConnectedDevicesDialog build() {
            ConnectedDevicesDialog_ fragment = new ConnectedDevicesDialog_();
            // This builder sets no arguments of its own, so its bundle is passed on unchanged.
            fragment.setArguments(args);
            return fragment;
        }

    }

}
