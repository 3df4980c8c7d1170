/*
 * Builds the dialogs the screens show; the About text embeds the app title of the current theme.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

final class DialogFactory {
    private DialogFactory() {
    }

    /**
     * Dialog 0 of the screens, shown from the default menu's About item.
     */
    static Dialog createAboutDialog(Activity activity) {
        // The message resource takes the title as its format argument.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.about)
                .setMessage(activity.getString(R.string.about_message,
                        ThemeUtils.getAppTitle(activity, ThemeUtils.getThemeId(activity))))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
