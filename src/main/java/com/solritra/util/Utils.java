package com.solritra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * Static helpers shared by the screens, the services and the controllers.
 */
public class Utils {

    /**
     * Describes the active network for error reports, e.g. "WIFI connected" or "MOBILE LTE
     * disconnected"; "NONE" when there is no active network.
     */
    public static String getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null) {
            return "NONE";
        }
        String subtype = info.getSubtypeName();
        return info.getTypeName().concat(subtype != null && !subtype.isEmpty() ? " ".concat(subtype) : "")
                .concat(info.isConnected() ? " connected" : " disconnected");
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The lower-case text after the last dot of the file name, or null when the name has none.
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1).toLowerCase();
    }
}
