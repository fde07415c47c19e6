/*
 * Extends Publisher with a stored Android Context and an optional root fragment object, declaring
 * the table name publisher and ignoring unknown JSON properties. Instances come only from the
 * getInstance_ factories because the constructors are private. rebind replaces the context, and
 * init_ has an empty body.
 */
package com.solritra.persistence.model;

import android.content.Context;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name = "publisher")
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Publisher_ extends Publisher {

    private Context context_;
    private Object rootFragment_;

    private Publisher_(Context context) {
        context_ = context;
        init_();
    }

    private Publisher_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static Publisher_ getInstance_(Context context) {
        return new Publisher_(context);
    }

    public static Publisher_ getInstance_(Context context, Object rootFragment) {
        return new Publisher_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
