/*
 * Static checks for callers that need the network state or the cache settings. Each call asks the
 * system or the preferences afresh, so a settings change counts from the next check.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

/**
 * Network state and the audio cache settings ("cacheEnabled", default on; "cacheWifiOnly",
 * default off, in the default shared preferences). ActivityHelper.init hands it the application
 * context; before that there is no network to ask and the cache counts as off.
 */
final class NetworkUtils {
    /**
     * volatile so a context set on one thread is seen by checks made on other threads.
     */
    static volatile Context context;

    private NetworkUtils() {
    }

    static boolean isAvailable() {
        if (context == null) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the NetworkInfo is null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    static boolean isCacheEnabled() {
        return context != null && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("cacheEnabled", true);
    }

    static boolean isWifiOnly() {
        return context != null && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("cacheWifiOnly", false);
    }
}
