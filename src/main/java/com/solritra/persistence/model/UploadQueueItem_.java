/*
 * Extends UploadQueueItem with a stored Android Context and an optional root fragment object,
 * declaring the same upload_queue_item table. The constructors are private, so callers use the
 * getInstance_ factories. rebind swaps the context and calls init_, whose body is empty.
 */
package com.solritra.persistence.model;

import android.content.Context;

import com.activeandroid.annotation.Table;

@Table(name = "upload_queue_item")
public final class UploadQueueItem_ extends UploadQueueItem {

    private Context context_;
    private Object rootFragment_;

    private UploadQueueItem_(Context context) {
        context_ = context;
        init_();
    }

    private UploadQueueItem_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static UploadQueueItem_ getInstance_(Context context) {
        return new UploadQueueItem_(context);
    }

    public static UploadQueueItem_ getInstance_(Context context, Object rootFragment) {
        return new UploadQueueItem_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
