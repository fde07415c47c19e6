/*
 * Genre subtype mapped to the "genre" table that stores a Context and an optional root object. The
 * private constructors force creation through the getInstance_ factories. init_ is empty, so
 * rebind only replaces the Context and keeps any root object.
 */
package com.solritra.persistence.model;

import android.content.Context;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name="genre")
@JsonIgnoreProperties(ignoreUnknown=true)
public final class Genre_ extends Genre {
    private Context context_;
    private Object rootFragment_;

    private Genre_(Context context) {
        context_ = context;
        init_();
    }

    private Genre_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static Genre_ getInstance_(Context context) {
        return new Genre_(context);
    }

    public static Genre_ getInstance_(Context context, Object rootFragment) {
        return new Genre_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }
}
