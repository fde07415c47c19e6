/*
 * Audiobook subtype mapped to the same "audiobook" table that holds a Context and an optional root
 * object. Its constructors are private, so instances come only from the getInstance_ factories.
 * init_ has an empty body, so construction and rebind only store references.
 */
package com.solritra.persistence.model;

import android.content.Context;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name="audiobook")
@JsonIgnoreProperties(ignoreUnknown=true)
public final class Audiobook_ extends Audiobook {
    private Context context_;
    private Object rootFragment_;

    private Audiobook_(Context context) {
        context_ = context;
        init_();
    }

    private Audiobook_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static Audiobook_ getInstance_(Context context) {
        return new Audiobook_(context);
    }

    public static Audiobook_ getInstance_(Context context, Object rootFragment) {
        return new Audiobook_(context, rootFragment);
    }

    /**
     * Replaces only the Context. Any root object passed earlier is kept.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }
}
