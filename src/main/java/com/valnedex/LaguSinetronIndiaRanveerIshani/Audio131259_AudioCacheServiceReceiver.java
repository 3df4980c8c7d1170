/*
 * Keeps a package-visible Audio131259 field that this class never assigns or reads; since
 * onReceive is empty, registering it changes nothing on screen.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts whose onReceive takes no action on any intent.
 */
public class Audio131259_AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio131259 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are not handled here.
	}
}
