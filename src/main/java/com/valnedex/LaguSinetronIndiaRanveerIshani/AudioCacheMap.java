/*
 * Keeps per-URI cache records for the audio cache. Getters answer lookups and fall back to
 * defaults for unknown keys. Setters create an entry on first use through entry and route state
 * changes through changeState, the only place the listener is called. toJson and fromJson convert
 * the map to and from JSON, while writeToParcel and CREATOR do the same for a Parcel; both formats
 * put each key before its item. Folder and file paths are computed from the key without touching
 * the map.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * CacheStore kept in a map from a track's remote URI to its CacheItem. It travels in intents as a
 * Parcelable and is stored as JSON; the listener is neither parcelled nor stored. The methods are
 * synchronized because the cache sync tasks change entries from a background thread.
 */
public class AudioCacheMap implements CacheStore, Parcelable {

    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String key = in.readString();
                map.items.put(key, CacheItem.readFromParcel(in));
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    /**
     * Keyed by the track's remote URI string and accessed only under this object's lock, apart
     * from freshly built maps in CREATOR and fromJson.
     */
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * Starts null; until a listener is set, state changes are recorded without notice.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    @Override
    public synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    /** A missing entry gives the shared empty item. */
    @Override
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized boolean isAvailable(String key) {
        CacheItem item = items.get(key);
        // An entry can exist before the download finishes, so only the downloaded flag counts.
        return item != null && item.downloaded;
    }

    @Override
    public synchronized CacheState getStatus(String key) {
        CacheItem item = items.get(key);
        // Unknown keys report NONE, so callers need no hasItem check first.
        return item != null ? item.state : CacheState.NONE;
    }

    /**
     * The app's folder on external storage. There is no Context here, so the path is built from
     * the storage root.
     */
    @Override
    public String getCacheFolder() {
        return Environment.getExternalStorageDirectory()
                + "/Android/data/com.valnedex.LaguSinetronIndiaRanveerIshani/cache/audio";
    }

    @Override
    public synchronized String getPath(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.path : "";
    }

    @Override
    public String getAlias(String key) {
        // Example: a key ending in /songs/track.mp3 gives track.mp3; a URI with no path segment
        // gives an empty string.
        String name = Uri.parse(key).getLastPathSegment();
        return name != null ? name : "";
    }

    /**
     * The file is named after the key's hash code, so one URI always maps to one file, and keeps
     * the extension of the key's file name.
     */
    @Override
    public String generatePath(String key) {
        // Example: a key whose last segment is song.mp3 and whose hash code is 0x1f gives the
        // cache folder plus /1f.mp3. A name without a dot gets no extension, and a negative hash
        // code prints as eight hex digits with no minus sign.
        String alias = getAlias(key);
        int dot = alias.lastIndexOf('.');
        String extension = dot >= 0 ? alias.substring(dot) : "";
        return getCacheFolder() + "/" + Integer.toHexString(key.hashCode()) + extension;
    }

    @Override
    public synchronized void setCacheListener(CacheListener listener) {
        this.listener = listener;
    }

    /** The setters create a missing entry. */
    @Override
    public synchronized void setProgress(String key, int pct) {
        entry(key).progress = pct;
    }

    @Override
    public synchronized void setStatus(String key, int pct, CacheState status) {
        // Progress is written before the state change, so a listener called from changeState
        // already sees the new percentage.
        entry(key).progress = pct;
        changeState(key, status);
    }

    @Override
    public synchronized void setStatus(String key, CacheState status) {
        changeState(key, status);
    }

    @Override
    public synchronized void setPath(String key, String path) {
        entry(key).path = path;
    }

    @Override
    public synchronized void setDownloaded(String key, boolean downloaded) {
        entry(key).downloaded = downloaded;
    }

    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    /** The listener hears only of a state that differs from the entry's previous one. */
    private void changeState(String key, CacheState status) {
        CacheItem item = entry(key);
        // The listener runs while this object's lock is held, on the caller's thread, before the
        // setter returns.
        if (item.state != status) {
            item.state = status;
            if (listener != null) {
                listener.onStatusChanged(key, status);
            }
        }
    }

    /** One JSON object with a member per entry, named by its key. */
    synchronized String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            // Each item nests as its own JSON object under its key, which fromJson reads back with
            // getJSONObject.
            json.put(e.getKey(), e.getValue().toJson());
        }
        return json.toString();
    }

    /** Malformed JSON throws JSONException, an unknown state name IllegalArgumentException. */
    static AudioCacheMap fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        AudioCacheMap map = new AudioCacheMap();
        // Keys may come back in a different order than they were written; the HashMap does not
        // depend on order.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.items.put(key, CacheItem.fromJson(json.getJSONObject(key)));
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        // Writes the size, then the key and item for each entry, in the exact order that
        // createFromParcel reads them.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            dest.writeString(e.getKey());
            e.getValue().writeToParcel(dest);
        }
    }
}
