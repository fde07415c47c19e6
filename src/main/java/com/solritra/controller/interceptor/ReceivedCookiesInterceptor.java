/*
 * Captures selected cookies from server responses and saves them for later requests. intercept
 * first lets the request run, then scans every Set-Cookie header, keeping only the segments that
 * mention SESSION, TPBalancer or AWSELB. It stores them as one string in private shared
 * preferences under the key that AddCookiesInterceptor reads. The response itself is returned
 * untouched.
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
import org.apache.commons.lang3.StringUtils;

@EBean(scope = EBean.Scope.Singleton)
public class ReceivedCookiesInterceptor implements Interceptor {

    @App
    solriTra solriTra;

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Response originalResponse = chain.proceed(request);

        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (String header : originalResponse.headers("Set-Cookie")) {
                // Splitting on semicolons separates attributes such as Path from the name=value
                // pairs, so only matching pairs survive; e.g. "SESSION=ab; Path=/" contributes
                // "SESSION=ab;".
                String[] split = header.split(";");
                for (String s : split) {

                    if(StringUtils.containsIgnoreCase(s, "SESSION=") ||
                            StringUtils.containsIgnoreCase(s, "TPBalancer=") ||
                            StringUtils.containsIgnoreCase(s, "AWSELB=")) {
                        stringBuilder.append(s).append(";");
                    }
                }
            }
            String cookies  = stringBuilder.toString();


            // Saving happens only when a SESSION segment is present, so responses carrying only
            // balancer cookies leave the stored set as it was. Otherwise the new one-element set
            // replaces the old one, and all kept cookies travel later as a single Cookie header.
            if(!cookies.isEmpty() && cookies.contains("SESSION")){
                Set<String> cookieSet = new HashSet<>();
                cookieSet.add(cookies);

                SharedPreferences preferences =  solriTra.getSharedPreferences("com.solriTra.PREFERENCES", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putStringSet("com.solriTra.COOKIES", cookieSet);
                // commit writes synchronously, so the cookies are stored before this response is
                // returned.
                edit.commit();
            }

        }
        return originalResponse;
    }
}
