/*
 * Extends Review with a stored Android Context and an optional root fragment object, declaring the
 * same review table. The constructors are private, so callers use the getInstance_ factories.
 * rebind replaces the context and calls init_, whose body is empty.
 */
package com.solritra.persistence.model;

import android.content.Context;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name = "review")
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Review_ extends Review {

    private Context context_;
    private Object rootFragment_;

    private Review_(Context context) {
        context_ = context;
        init_();
    }

    private Review_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static Review_ getInstance_(Context context) {
        return new Review_(context);
    }

    public static Review_ getInstance_(Context context, Object rootFragment) {
        return new Review_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
