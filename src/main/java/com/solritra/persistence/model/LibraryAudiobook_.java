/*
 * Extends LibraryAudiobook with a stored Android Context and an optional root fragment object,
 * declaring the same library_audiobook table. Both constructors are private, so instances come
 * only from the getInstance_ factories. rebind swaps the context and reruns init_, whose body is
 * empty, so neither adds anything beyond storing these references.
 */
package com.solritra.persistence.model;

import android.content.Context;

import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@Table(name = "library_audiobook")
@JsonIgnoreProperties(ignoreUnknown = true)
public final class LibraryAudiobook_ extends LibraryAudiobook {

    private Context context_;
    private Object rootFragment_;

    private LibraryAudiobook_(Context context) {
        context_ = context;
        init_();
    }

    private LibraryAudiobook_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static LibraryAudiobook_ getInstance_(Context context) {
        return new LibraryAudiobook_(context);
    }

    public static LibraryAudiobook_ getInstance_(Context context, Object rootFragment) {
        return new LibraryAudiobook_(context, rootFragment);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
