/*
 * Extends Series with a stored Android Context and an optional root fragment object, declaring the
 * table name series and ignoring unknown JSON properties. Instances come only from the
 * getInstance_ factories because the constructors are private. rebind replaces the context, and
 * init_ has an empty body.
 */
package com.solritra.persistence.model;

import android.content.Context;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name = "series")
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Series_ extends Series {

    private Context context_;
    private Object rootFragment_;

    private Series_(Context context) {
        context_ = context;
        init_();
    }

    private Series_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static Series_ getInstance_(Context context) {
        return new Series_(context);
    }

    public static Series_ getInstance_(Context context, Object rootFragment) {
        return new Series_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
