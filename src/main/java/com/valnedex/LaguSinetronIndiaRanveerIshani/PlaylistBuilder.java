/*
 * Collects settings and tracks through chained setters and hands them to the Playlist constructor
 * in build. A TaskState field tracks progress from PENDING through RUNNING to DONE, and cancel can
 * move it to CANCELLED at any point.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. The playlist managers run it on their worker thread and may cancel it from
 * the main thread; a cancelled builder stops adding tracks and build() returns null.
 */
public final class PlaylistBuilder {
    private final String id;
    private String name;
    private String owner;
    /**
     * Defaults used when a setter is not called, as on the rebuild path from PlaylistFile.
     */
    private PlaylistMode mode = PlaylistMode.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /**
     * volatile so a cancel from the main thread is seen by the worker's loop.
     */
    private volatile TaskState state = TaskState.PENDING;

    /**
     * A new playlist: its id is made from the owner and the name when built.
     */
    public PlaylistBuilder(Context context) {
        this(null, null);
    }

    /**
     * A rebuild of an existing playlist, keeping its id and name.
     */
    public PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public PlaylistBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PlaylistBuilder setMode(PlaylistMode mode) {
        this.mode = mode;
        return this;
    }

    public PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistBuilder addTracks(List<AudioItem> items) {
        // Adds the whole list without checking cancellation or moving state out of PENDING.
        tracks.addAll(items);
        return this;
    }

    public PlaylistBuilder addTracks(Context context, int filesResId, int titlesResId,
                                     int descriptionsResId, int trackTypesResId) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId), resources.getStringArray(trackTypesResId));
    }

    /**
     * One track per file; the other arrays are read at the same index. Stops early once
     * cancelled.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
                                     String[] trackTypes) {
        // Only the first call moves PENDING to RUNNING; a CANCELLED or DONE state is left as it
        // is.
        if (state == TaskState.PENDING) {
            state = TaskState.RUNNING;
        }
        // Cancellation is checked before each track, so tracks added before it stay in the list.
        // The other arrays need at least files.length entries.
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i],
                    AudioItem.TrackType.fromName(trackTypes[i])));
        }
        return this;
    }

    /**
     * Null once cancelled.
     */
    public Playlist build() {
        if (isCancelled()) {
            return null;
        }
        state = TaskState.DONE;
        String playlistId = id;
        if (playlistId == null) {
            // Owner radio and name hits give radio:hits; a null owner or name appears as the text
            // null.
            playlistId = owner + ":" + name;
        }
        // Playlist copies the track list, so the builder's list can change afterwards without
        // reaching it.
        return new Playlist(playlistId, name, tracks, mode, playOrder, repeatMode);
    }

    public void cancel() {
        // Unconditional, so even a DONE builder becomes cancelled and a later build returns null.
        state = TaskState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
