/*
 * Wraps the platform color parser, so the accepted forms are those of Color.parseColor.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.graphics.Color;

final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * "#RRGGBB" or "#AARRGGBB"; throws IllegalArgumentException for anything else.
     */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
