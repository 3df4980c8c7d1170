/*
 * Holds only the receiver. Each callback reads the receiver's service field at call time and
 * passes the key and state on unchanged, with no filtering of repeats.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Broadcasts every state change of a cache loaded by AudioCacheLoader, through the service that
 * owns the receiver.
 */
final class LoadedListener implements CacheListener {

    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoadedListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String key, CacheState state) {
        receiver.service.broadcastStatus(key, state);
    }
}
