/*
 * Scrolls the given ScrollView to trackInfoScrollY, reading the offset when the runnable runs
 * rather than when it is created.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.widget.ScrollView;

final class PrimaryScrollRunnable implements Runnable {

    final Audio131541 audio;

    final ScrollView scrollView;

    PrimaryScrollRunnable(Audio131541 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
