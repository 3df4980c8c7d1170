package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * serviceReady mirrors the cache service binding.
 */
final class SecondaryCacheServiceConnection implements ServiceConnection {

    final Audio131259 audio;

    SecondaryCacheServiceConnection(Audio131259 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;

        audio.audioCacheService = (AudioCacheService) binder.getService();
        audio.serviceReady = true;
        // Each connect selects the item named Audio131259_cache.dat.
        audio.audioCacheService.selectItem("Audio131259_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The flag is cleared before detaching, so it is already false during the detach.
        audio.serviceReady = false;
        audio.detachFromCacheService();
    }
}
