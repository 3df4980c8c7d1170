package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the app builder's host hooks (ads and analytics), which are not part of this
 * project: the screens call it at each lifecycle step, and it does nothing.
 */
final class LifecycleHelper {
    private LifecycleHelper() {
    }

    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
