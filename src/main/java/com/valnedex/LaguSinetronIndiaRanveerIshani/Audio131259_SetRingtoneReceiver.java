/*
 * Listens for SetRingtoneService outcomes on behalf of an Audio131259 screen but changes nothing,
 * so the stored activity reference is kept yet never read.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for SetRingtoneService results. Neither RINGTONE_SET nor ERROR leads to any action,
 * so the user gets no feedback from here.
 */
public class Audio131259_SetRingtoneReceiver extends BroadcastReceiver {
    final Audio131259 activity;

    public Audio131259_SetRingtoneReceiver(Audio131259 audio131259) {
        activity = audio131259;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both branches are empty, so these two actions and any other action end the same way.
        String action = intent.getAction();

        // Both results are received but need no further handling.
        if ("com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
