/*
 * Points NetworkUtils' shared static context at the application context rather than at the
 * Activity, so the stored value is not tied to one screen.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.Activity;

/**
 * App-wide set-up that each screen runs from onCreate.
 */
final class ActivityHelper {
    private ActivityHelper() {
    }

    static void init(Activity activity) {
        NetworkUtils.context = activity.getApplicationContext();
    }
}
