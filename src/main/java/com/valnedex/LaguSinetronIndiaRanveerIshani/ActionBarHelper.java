/*
 * Turns a screen kind into an action bar display-option bitmask by OR-ing ActionBar flags.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.Context;

import com.actionbarsherlock.app.ActionBar;

/**
 * Action bar display options per kind of screen.
 */
final class ActionBarHelper {

    /**
     * A "list" screen shows the app icon and the titles; any other kind shows the titles only.
     */
    int getActionBarStyle(Context context, String screenKind) {
        int options = ActionBar.DISPLAY_SHOW_TITLE;
        // Calling equals on the literal makes a null screenKind fall into the titles-only case.
        if ("list".equals(screenKind)) {
            options |= ActionBar.DISPLAY_SHOW_HOME;
        }
        return options;
    }
}
