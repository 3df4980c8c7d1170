/*
 * Forwards each cache state change to the service, which broadcasts it.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Broadcasts every state change of the service's cache.
 */
final class CacheListenerImpl implements CacheListener {

    final AudioCacheService service;

    CacheListenerImpl(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String key, CacheState state) {
        service.broadcastStatus(key, state);
    }
}
