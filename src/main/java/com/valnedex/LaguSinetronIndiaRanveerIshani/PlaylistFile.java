/*
 * Holds either a playlist to write or the fields read back, plus a TaskState that other threads
 * poll. writeToFile serialises the given playlist with a save time. readFromFile fills id, name,
 * savedAtMillis and tracks, which toPlaylist turns back into a Playlist through PlaylistBuilder.
 * The file keeps only id, name and tracks, so play order, repeat mode, mode and current track are
 * not restored.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a playlist as JSON in the app's private files. A missing file throws
 * FileNotFoundException; unreadable JSON leaves the task FAILED without throwing. state may be set
 * to CANCELLED from another thread, which drops a read that has not finished.
 */
final class PlaylistFile {
    volatile TaskState state = TaskState.PENDING;
    /**
     * When the file was written, from the file itself.
     */
    long savedAtMillis;
    /**
     * Set only by the one-argument constructor and used only by writeToFile.
     */
    private Playlist playlist;
    private String id;
    private String name;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();

    PlaylistFile() {
    }

    PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    void readFromFile(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        InputStream in = context.openFileInput(filename);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int count;
            // Cancellation is checked after each read, so at most one more buffer is read once
            // state turns CANCELLED.
            while ((count = in.read(buffer)) != -1 && !isCancelled()) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        if (isCancelled()) {
            // State stays CANCELLED and no field is filled.
            return;
        }
        try {
            // The whole file is decoded as UTF-8 before parsing; a missing key or a wrong type
            // throws JSONException.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            savedAtMillis = json.getLong("savedAtMillis");
            id = json.getString("id");
            name = json.getString("name");
            JSONArray array = json.getJSONArray("tracks");
            for (int i = 0; i < array.length(); i++) {
                JSONObject track = array.getJSONObject(i);
                tracks.add(new AudioItem(track.getString("uri"), track.getString("title"),
                        track.getString("description"),
                        AudioItem.TrackType.fromName(track.getString("type"))));
            }
            // Tracks parsed before a failure stay in the list, since only DONE marks a complete
            // read.
            state = TaskState.DONE;
        } catch (JSONException e) {
            state = TaskState.FAILED;
        } catch (IllegalArgumentException e) {
            state = TaskState.FAILED;
        }
    }

    void writeToFile(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        String text;
        try {
            JSONObject json = new JSONObject();
            // Set before serialising, so savedAtMillis changes even when the write does not
            // finish.
            savedAtMillis = System.currentTimeMillis();
            json.put("savedAtMillis", savedAtMillis);
            json.put("id", playlist.getId());
            json.put("name", playlist.getName());
            JSONArray array = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                JSONObject track = new JSONObject();
                track.put("uri", item.getUri());
                track.put("title", item.getTitle());
                track.put("description", item.getDescription());
                track.put("type", item.getTrackType().getName());
                array.put(track);
            }
            json.put("tracks", array);
            text = json.toString();
        } catch (JSONException e) {
            state = TaskState.FAILED;
            // Wrapped so callers handle a single exception type, after state is set to FAILED.
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces any existing file of that name.
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        state = TaskState.DONE;
    }

    /**
     * The playlist read by readFromFile, with its id and name.
     */
    Playlist toPlaylist(Context context) {
        // A fresh builder is never cancelled, so this builds a playlist; mode, play order and
        // repeat mode take the builder's defaults.
        return new PlaylistBuilder(id, name).addTracks(tracks).build();
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean hasFailed() {
        return state == TaskState.FAILED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
