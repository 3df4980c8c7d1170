package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.view.View;

/**
 * Each run toggles currentTimeView using timeBlinkVisible as the phase. A null view leaves
 * everything unchanged.
 */
final class SecondaryBlinkRunnable implements Runnable {

    final Audio131259 audio;

    SecondaryBlinkRunnable(Audio131259 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.currentTimeView != null) {
            if (audio.timeBlinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            audio.timeBlinkVisible = !audio.timeBlinkVisible;
        }
    }
}
