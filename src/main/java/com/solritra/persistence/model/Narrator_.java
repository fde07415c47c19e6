/*
 * Extends Narrator with a stored Android Context and an optional root fragment object, declaring
 * the table name narrator and ignoring unknown JSON properties. Instances come only from the
 * getInstance_ factories because the constructors are private. rebind replaces the context, and
 * init_ has an empty body.
 */
package com.solritra.persistence.model;

import android.content.Context;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name = "narrator")
@JsonIgnoreProperties(ignoreUnknown = true)
public final class Narrator_ extends Narrator {

    private Context context_;
    private Object rootFragment_;

    private Narrator_(Context context) {
        context_ = context;
        init_();
    }

    private Narrator_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static Narrator_ getInstance_(Context context) {
        return new Narrator_(context);
    }

    public static Narrator_ getInstance_(Context context, Object rootFragment) {
        return new Narrator_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
