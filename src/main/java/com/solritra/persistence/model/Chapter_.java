/*
 * Chapter subtype mapped to the "chapter" table that keeps a Context and an optional root object.
 * Creation goes only through the getInstance_ factories because the constructors are private.
 * init_ does nothing, so rebind simply replaces the Context.
 */
package com.solritra.persistence.model;

import android.content.Context;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name="chapter")
@JsonIgnoreProperties(ignoreUnknown=true)
public final class Chapter_ extends Chapter {
    private Context context_;
    private Object rootFragment_;

    private Chapter_(Context context) {
        context_ = context;
        init_();
    }

    private Chapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static Chapter_ getInstance_(Context context) {
        return new Chapter_(context);
    }

    public static Chapter_ getInstance_(Context context, Object rootFragment) {
        return new Chapter_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }
}
