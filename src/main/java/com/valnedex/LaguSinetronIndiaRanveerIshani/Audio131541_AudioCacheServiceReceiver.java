/*
 * Empty broadcast receiver paired with Audio131541; its package-visible activity field is neither
 * set nor used by this class.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive ignores every broadcast it gets.
 */
public class Audio131541_AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio131541 activity;

	@Override
    public void onReceive(Context context, Intent intent) {
    }
}
