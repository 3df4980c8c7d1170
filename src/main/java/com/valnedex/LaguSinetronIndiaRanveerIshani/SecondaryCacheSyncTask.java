/*
 * Runs in the background and matches cache entries to the screen's playlist. Saved entries lose
 * their downloaded mark when caching is off or the file is missing. Under Wi-Fi-only caching, a
 * queued entry for a downloadable, non-local item gets a new download request. A stale PLAYING or
 * STREAMING mark on a non-current item becomes STOPPED, and the service's current item is marked
 * with its live state. With no audio service, only the downloaded check runs. Any change notifies
 * the adapter on the main thread.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class SecondaryCacheSyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Must be set before execute; it is dereferenced without a null check.
     */
    Audio131259 audio;

    @Override
    protected Boolean doInBackground(Void... params) {
        // Any status or downloaded write sets this. A playing or paused current item always sets
        // it, even when its status is unchanged.
        boolean changes = false;
        // Read once: the main thread may replace the screen's playlist while this pass runs.
        Playlist playlist = audio.playlist;

        // Returning false leaves the list untouched in onPostExecute.
        if (playlist == null || audio.audioCacheService == null) {
            return false;
        }

        // Read once per pass, so a settings change mid-pass takes effect only on the next run.
        boolean cacheEnabled = NetworkUtils.isCacheEnabled();
        boolean cacheWifiOnly = NetworkUtils.isWifiOnly();

        if (audio.audioService != null) {
            // samePlaylist holds only when the service uses this same playlist. Otherwise
            // playerItem is an empty item.
            boolean samePlaylist = playlist.isSamePlaylist(audio.audioService.getPlaylist());

            AudioItem playerItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem
                    .createEmpty();

            int count = playlist.size();
            // Checked before each item, so a cancelled pass stops partway and keeps its earlier
            // writes.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    boolean isCurrentItem = item.isSameAs(playerItem);
                    boolean hasItem = audio.audioCacheService.hasItem(key);
                    if (hasItem) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(key);
                        // A saved entry is unmarked as downloaded when caching is off or
                        // its cached file is gone.
                        if (cacheItem.isSaved()) {
                            boolean shouldSave = cacheEnabled
                                    && Audio131259.isCached(audio, key);
                            if (!shouldSave) {
                                changes = true;
                                audio.audioCacheService.setDownloaded(key, false);
                            }
                        }

                        CacheState state = cacheItem.getState();
                        // A new download request does not count as a change for the list refresh.
                        if (cacheWifiOnly && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getTrackType().isLocal()) {
                                audio.audioCacheService.requestDownload(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Example: another playlist is active, so every PLAYING or STREAMING
                            // entry here becomes STOPPED.
                            if (!samePlaylist || !isCurrentItem) {
                                changes = true;
                                audio.audioCacheService.setStatus(key, CacheState.STOPPED);
                            }
                        }
                    }

                    // Does not depend on hasItem. A current item that is neither playing nor
                    // paused is not written.
                    if (samePlaylist && isCurrentItem) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                changes = true;
                                audio.audioCacheService.setStatus(key, CacheState.STREAMING);
                            } else {
                                changes = true;
                                audio.audioCacheService.setStatus(key, CacheState.PLAYING);
                            }
                        } else if (audio.audioService.isPaused()) {
                            changes = true;
                            audio.audioCacheService.setStatus(key, CacheState.PAUSED);
                        }
                    }
                }
            }
        } else {
            // No audio service means playback states are not touched here.
            int count = playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    if (audio.audioCacheService.hasItem(key)) {
                        CacheItem cacheItem = audio.audioCacheService.getItem(key);
                        if (cacheItem.isSaved()) {
                            boolean shouldSave = cacheEnabled
                                    && Audio131259.isCached(audio, key);
                            if (!shouldSave) {
                                changes = true;
                                audio.audioCacheService.setDownloaded(key, false);
                            }
                        }
                    }
                }
            }
        }

        return changes;
    }

    @Override
    protected void onPostExecute(Boolean changes) {
        // On the main thread. The cast expects the list adapter to be a BaseAdapter.
        if (!isCancelled() && changes) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Left empty, so cancelling never triggers a refresh.
     */
    @Override
    protected void onCancelled() {
    }
}
