/*
 * Contract for the audio cache: lookups and setters by key, plus the folder and file names
 * downloads use.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

/**
 * Cache entries keyed by a track's remote URI: the local file path, the progress, the state and
 * whether the file has been downloaded.
 */
public interface CacheStore {

    boolean hasItem(String key);

    CacheItem getItem(String key);

    /** True when the entry exists and its file has been downloaded. */
    boolean isAvailable(String key);

    CacheState getStatus(String key);

    /** The folder the downloaded files are stored in. */
    String getCacheFolder();

    String getPath(String key);

    /** The file name the key's URI ends in. */
    String getAlias(String key);

    /** A path in the cache folder for the key's file. */
    String generatePath(String key);

    void setCacheListener(CacheListener listener);

    /**
     * pct is a percentage, 0 to 100.
     */
    void setProgress(String key, int pct);

    void setStatus(String key, int pct, CacheState status);

    void setStatus(String key, CacheState status);

    void setPath(String key, String path);

    void setDownloaded(String key, boolean downloaded);
}
