/*
 * A static, non-instantiable helper that reads the player type from the app's default shared
 * preferences.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's playback settings, kept in the default shared preferences.
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    /**
     * STREAM unless the "playerType" setting names another PlayerType.
     */
    static PlayerType getPlayerType(Context context) {
        // valueOf throws IllegalArgumentException when the stored string is not the name of a
        // PlayerType constant.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("playerType", PlayerType.STREAM.name()));
    }
}
