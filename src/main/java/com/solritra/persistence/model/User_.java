/*
 * Extends User with a stored Android Context and an optional root fragment object, declaring the
 * table name user and ignoring unknown JSON properties. The constructors are private, so instances
 * come from the getInstance_ factories. rebind replaces the context, and init_ has an empty body.
 */
package com.solritra.persistence.model;

import android.content.Context;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name = "user")
@JsonIgnoreProperties(ignoreUnknown = true)
public final class User_ extends User {

    private Context context_;
    private Object rootFragment_;

    private User_(Context context) {
        context_ = context;
        init_();
    }

    private User_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static User_ getInstance_(Context context) {
        return new User_(context);
    }

    public static User_ getInstance_(Context context, Object rootFragment) {
        return new User_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
