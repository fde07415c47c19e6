/*
 * Author subtype mapped to the "author" table that stores a Context and an optional root object.
 * Instances come only from the getInstance_ factories because the constructors are private. init_
 * is empty, so rebind only swaps the Context.
 */
package com.solritra.persistence.model;

import android.content.Context;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name="author")
@JsonIgnoreProperties(ignoreUnknown=true)
public final class Author_ extends Author {
    private Context context_;
    private Object rootFragment_;

    private Author_(Context context) {
        context_ = context;
        init_();
    }

    private Author_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static Author_ getInstance_(Context context) {
        return new Author_(context);
    }

    public static Author_ getInstance_(Context context, Object rootFragment) {
        return new Author_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }
}
