/*
 * Extends Progress with a stored Android Context and an optional root fragment object, declaring
 * the same progress table. The constructors are private, so callers go through the getInstance_
 * factories. rebind swaps in a new context and calls init_, whose body is empty.
 */
package com.solritra.persistence.model;

import android.content.Context;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name = "progress")
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Progress_ extends Progress {

    private Context context_;
    private Object rootFragment_;

    private Progress_(Context context) {
        context_ = context;
        init_();
    }

    private Progress_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static Progress_ getInstance_(Context context) {
        return new Progress_(context);
    }

    public static Progress_ getInstance_(Context context, Object rootFragment) {
        return new Progress_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
