/*
 * Receives SetRingtoneService outcomes for an Audio131541 screen without changing anything; the
 * activity reference is stored but never read.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService results.
 */
public class Audio131541_SetRingtoneReceiver extends BroadcastReceiver {
	final Audio131541 activity;
	
	public Audio131541_SetRingtoneReceiver(Audio131541 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Respond to broadcasts from SetRingtoneService
		String action = intent.getAction();
		// Both outcomes are received and ignored; nothing on screen changes.
		if ("com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
	}
}
