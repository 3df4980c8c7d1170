/*
 * Static helpers the screens call during setup: the theme id from the manifest, the action bar's
 * display options and titles, and the shared About menu entry.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The app's theme and action bar: the screen's title on the bar, the app's title below it.
 */
final class ThemeUtils {
    private ThemeUtils() {
    }

    /**
     * The theme the manifest gives the app.
     */
    static int getThemeId(Context context) {
        // This is 0 when the manifest sets no application theme.
        return context.getApplicationInfo().theme;
    }

    static String getAppTitle(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int displayOptions) {
        // setDisplayOptions replaces every flag at once. Home-as-up is set after it; done in the
        // other order, it would be overwritten.
        actionBar.setDisplayOptions(displayOptions);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        // The activity's title goes in the main slot, and the app's title follows as the subtitle.
        actionBar.setTitle(activity.getTitle());
        applyActionBarTheme(actionBar, themeId);
    }

    /**
     * Shows the app's title under the screen's; run again on each start.
     */
    static void applyActionBarTheme(ActionBar actionBar, int themeId) {
        if (actionBar != null) {
            // The string is looked up through the bar's themed context. A screen with no action
            // bar passes null and is skipped.
            actionBar.setSubtitle(getAppTitle(actionBar.getThemedContext(), themeId));
        }
    }

    /**
     * Handles the default options menu: About shows dialog 0.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            // Dialog id 0 is used for About on every screen that calls this.
            activity.showDialog(0);
            return true;
        }
        // Returning false lets the caller pass any other item on to its default handling.
        return false;
    }
}
