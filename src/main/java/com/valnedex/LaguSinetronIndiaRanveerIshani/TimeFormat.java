/*
 * A static formatter for the playback times shown in the seek labels.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import java.util.Locale;

/**
 * Formats milliseconds as m:ss, or h:mm:ss from one hour on. Negative times show as 0:00.
 */
final class TimeFormat {
    private TimeFormat() {
    }

    static String format(int millis) {
        // Truncates to whole seconds. For example, 3725999 ms gives 3725 s, which is 1 h, 2 min
        // and 5 s and prints as 1:02:05.
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        // Minutes are not padded below one hour, so 65000 ms prints as 1:05.
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
