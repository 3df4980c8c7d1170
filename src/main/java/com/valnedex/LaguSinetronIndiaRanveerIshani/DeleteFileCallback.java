/*
 * Carries the entry's address and path from deleteItem to the main thread and updates the service
 * once the delete finishes.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Finishes AudioCacheService.deleteItem on the main thread once BackgroundTask has deleted the
 * cached file.
 */
final class DeleteFileCallback {

    final AudioCacheService service;
    final String address;
    final String path;

    DeleteFileCallback(AudioCacheService service, String address, String path) {
        this.service = service;
        this.address = address;
        this.path = path;
    }

    /**
     * With the file gone the entry is reset as deleteItem does and DELETED is broadcast. Otherwise
     * the entry is left as it is and the error is broadcast. The service's own setters are used, so
     * nothing is changed once onDestroy has dropped the cache.
     */
    void onComplete(boolean deleted) {
        if (deleted) {
            // Flags are reset before DELETED is sent, so a receiver querying the service already
            // sees the entry as not downloaded and READY.
            service.setDownloaded(address, false);
            service.setStatus(address, CacheState.READY);
            service.broadcastDeleted(address, path);
        } else {
            service.broadcastErrorMessage(address, "Could not delete " + path);
        }
    }
}
