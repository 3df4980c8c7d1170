/*
 * Drives a repeating blink of the time display by re-posting one Runnable to the main-thread
 * Handler.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the blink step every half second on the main thread, from startBlinking until
 * stopBlinking.
 */
final class BlinkTimer {
    private static final long BLINK_INTERVAL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blinkStep;
    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            blinkStep.run();
            // Re-posting after the step keeps the chain going until removeCallbacks breaks it.
            handler.postDelayed(this, BLINK_INTERVAL_MILLIS);
        }
    };

    BlinkTimer(Runnable blinkStep) {
        this.blinkStep = blinkStep;
    }

    void startBlinking() {
        // Removing first stops repeated starts from stacking chains that would blink twice as
        // fast; the first blink comes after half a second.
        handler.removeCallbacks(repeater);
        handler.postDelayed(repeater, BLINK_INTERVAL_MILLIS);
    }

    void stopBlinking() {
        handler.removeCallbacks(repeater);
    }
}
