/*
 * Scrolls the given ScrollView to trackInfoScrollY, reading the offset at run time rather than at
 * construction.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.widget.ScrollView;

final class SecondaryScrollRunnable implements Runnable {

    final Audio131259 audio;

    final ScrollView scrollView;

    SecondaryScrollRunnable(Audio131259 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
