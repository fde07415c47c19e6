package com.solritra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Utility class for connectivity information
 */
public class ConnectivityUtils {
    /**
     * Get the network info
     * @param context   The app context
     * @return  Network info object
     */
    private static NetworkInfo getNetworkInfo(Context context){
        // getSystemService can return null; a null network info is then read as not connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null){
            return cm.getActiveNetworkInfo();
        }

        return null;
    }

    /**
     * Check if there is any connectivity, returns true if device is connected, false otherwise
     * @param context   The app context
     * @return  Boolean
     */
    public static boolean isConnected(Context context){
        // A null context yields false instead of throwing.
        if(context != null) {
            NetworkInfo info = getNetworkInfo(context);
            return info != null && info.isConnected();
        }

        return false;
    }


    /**
     * Check if there is WIFI connectivity, returns true if connected, false otherwise
     * @param context   The app context
     * @return  Boolean
     */
    public static boolean isWifiConnected(Context context){
        if(context != null) {
            NetworkInfo info = getNetworkInfo(context);
            // Only the active network is checked, so this is false when Wi-Fi is up but another
            // network is the active one.
            return info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI);
        }

        return false;
    }


    /**
     * Check if there is cellular connectivity, returns true if connected, false otherwise
     * @param context   The app context
     * @return  Boolean
     */
    public static boolean isCellularConnected(Context context){
        if(context != null) {
            NetworkInfo info = getNetworkInfo(context);
            return info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_MOBILE);
        }

        return false;
    }


    /**
     * Check if there is a fast connectivity, returns true if connected, false otherwise
     * @param context   The app context
     * @return  Boolean
     */
    public static boolean isFastConnection(Context context){
        if(context != null) {
            NetworkInfo info = getNetworkInfo(context);
            // Uses the type and subtype overload; a connected network of any other type counts as
            // not fast.
            return info != null && info.isConnected() && isFastConnection(info.getType(), info.getSubtype());
        }

        return false;
    }


    /**
     * Check if the network type is a fast connection
     * @param type      Type of the network from {@link NetworkInfo#getType()}
     * @param subType   Subtype of the network from {@link NetworkInfo#getSubtype()}
     * @return          true if the connection is fast, false otherwise
     */
    public static boolean isFastConnection(int type, int subType){
        // Only Wi-Fi and mobile can count as fast; every other type gives false.
        if(type == ConnectivityManager.TYPE_WIFI){ //WIFI is always a fast connection
            return true;
        }else if(type == ConnectivityManager.TYPE_MOBILE){ //Check the subtype if the connection is of type mobile
            // Only the listed 3G-class subtypes and LTE pass. The 2G subtypes, unknown, and any
            // subtype not listed here, including 5G NR, fall to the default and return false.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_UMTS:           // ~ 400-7000 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_0:         // ~ 400-1000 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_A:         // ~ 600-1400 kbps
                case TelephonyManager.NETWORK_TYPE_HSPA:           // ~ 700-1700 kbps
                case TelephonyManager.NETWORK_TYPE_HSPAP:          // ~ 1-23 Mbps
                case TelephonyManager.NETWORK_TYPE_HSDPA:          // ~ 2-14 Mbps
                case TelephonyManager.NETWORK_TYPE_HSUPA:          // ~ 1-23 Mbps
                case TelephonyManager.NETWORK_TYPE_EVDO_B:         // ~ 5 Mbps
                case TelephonyManager.NETWORK_TYPE_EHRPD:          // ~ 1-2 Mbps
                case TelephonyManager.NETWORK_TYPE_LTE:            // ~ 10+ Mbps
                    return true;
                default:
                    return false;
            }
        }else{
            return false;
        }
    }
}
