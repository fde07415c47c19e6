/*
 * Attaches stored cookies to each outgoing OkHttp request. intercept reads a string set from the
 * app's private shared preferences and adds one Cookie header per entry to a copy of the request
 * before passing it down the chain. The set is the one ReceivedCookiesInterceptor writes under the
 * same file and key.
 */
package com.solritra.controller.interceptor;

import android.content.Context;
import android.content.SharedPreferences;

import com.solritra.solriTra;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class AddCookiesInterceptor implements Interceptor {

    @App
    solriTra solriTra;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        SharedPreferences preferences =  solriTra.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
        // The empty default means a request goes out unchanged when nothing has been stored yet.
        Set<String> cookies = preferences.getStringSet("com.solriTra.COOKIES", new HashSet<>());
        for (String cookie : cookies) {
            builder.addHeader("Cookie", cookie);
        }
        return chain.proceed(builder.build());
    }
}
