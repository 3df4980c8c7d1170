/*
 * Holds one cache entry and converts it to and from a Parcel and a JSON object with the same four
 * fields.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cache entry. AudioCacheMap changes the fields; the shared empty item is never changed.
 */
public final class CacheItem {

    private static final CacheItem EMPTY = new CacheItem();

    /**
     * Package-private so AudioCacheMap sets them directly; defaults are an empty path, zero
     * progress, NONE and not downloaded.
     */
    String path = "";
    int progress;
    CacheState state = CacheState.NONE;
    boolean downloaded;

    static CacheItem empty() {
        return EMPTY;
    }

    /** True when the file has been downloaded. */
    boolean isSaved() {
        return downloaded;
    }

    CacheState getState() {
        return state;
    }

    void writeToParcel(Parcel dest) {
        // The read order in readFromParcel must match this write order exactly.
        dest.writeString(path);
        dest.writeInt(progress);
        // States are stored by constant name, so renaming a CacheState constant breaks parcels and
        // saved JSON.
        dest.writeString(state.name());
        dest.writeInt(downloaded ? 1 : 0);
    }

    static CacheItem readFromParcel(Parcel in) {
        CacheItem item = new CacheItem();
        item.path = in.readString();
        item.progress = in.readInt();
        item.state = CacheState.valueOf(in.readString());
        item.downloaded = in.readInt() != 0;
        return item;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("path", path);
        json.put("progress", progress);
        json.put("state", state.name());
        json.put("downloaded", downloaded);
        return json;
    }

    /** An unknown state name throws IllegalArgumentException. */
    static CacheItem fromJson(JSONObject json) throws JSONException {
        CacheItem item = new CacheItem();
        // A missing key or a wrong type throws JSONException.
        item.path = json.getString("path");
        item.progress = json.getInt("progress");
        item.state = CacheState.valueOf(json.getString("state"));
        item.downloaded = json.getBoolean("downloaded");
        return item;
    }
}
