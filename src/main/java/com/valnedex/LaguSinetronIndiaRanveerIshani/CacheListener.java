/*
 * Callback interface through which a CacheStore reports one entry's new state by its key.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Told by a CacheStore whenever the state of one of its entries changes.
 */
public interface CacheListener {

    void onStatusChanged(String key, CacheState state);
}
