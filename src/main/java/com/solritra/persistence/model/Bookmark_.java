/*
 * Bookmark subtype mapped to the "bookmark" table that holds a Context and an optional root
 * object. The private constructors restrict creation to the getInstance_ factories. init_ is
 * empty, so construction and rebind only store references.
 */
package com.solritra.persistence.model;

import android.content.Context;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name="bookmark")
@JsonIgnoreProperties(ignoreUnknown=true)
public final class Bookmark_ extends Bookmark {
    private Context context_;
    private Object rootFragment_;

    private Bookmark_(Context context) {
        context_ = context;
        init_();
    }

    private Bookmark_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static Bookmark_ getInstance_(Context context) {
        return new Bookmark_(context);
    }

    public static Bookmark_ getInstance_(Context context, Object rootFragment) {
        return new Bookmark_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }
}
