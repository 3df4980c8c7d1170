/*
 * Keeps its own copy of the tracks and a cursor, currentIndex, that moveNext and movePrevious step
 * through. Navigation works in positions of play order: trackAt turns a position into a track
 * index and positionOf does the reverse. Both go through shuffledOrder only while SHUFFLE is set
 * and that order covers every track. Nothing is locked, so callers are expected to change it on
 * the main thread, which checkState asserts.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a current index (-1 for none), a play order, a repeat mode and
 * the playback state AudioService last reported for it. The name is the asset folder of its
 * tracks. Two playlists are the same playlist when their ids match; the screen and AudioService
 * may hold different copies of one playlist.
 */
public final class Playlist {
    private final String id;
    private final String name;
    private final List<AudioItem> tracks;
    private final PlaylistMode mode;
    private PlayOrder playOrder;
    private RepeatMode repeatMode;
    private PlaybackState playbackState = PlaybackState.Stopped;
    private int currentIndex = -1;
    /**
     * Track indices in shuffled order; used only while the play order is SHUFFLE.
     */
    private List<Integer> shuffledOrder;

    Playlist(String id, String name, List<AudioItem> tracks, PlaylistMode mode, PlayOrder playOrder,
             RepeatMode repeatMode) {
        this.id = id;
        this.name = name;
        // Copied so later changes to the caller's list cannot reach this playlist; getTracks only
        // hands out a read-only view.
        this.tracks = new ArrayList<AudioItem>(tracks);
        this.mode = mode;
        this.playOrder = playOrder;
        this.repeatMode = repeatMode;
        // currentIndex is still -1 here, so the first shuffle pins no track to the front.
        if (playOrder == PlayOrder.SHUFFLE) {
            shuffle();
        }
    }

    /**
     * A playlist needs expanding through its manager when any of its tracks is not a local asset.
     */
    static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(trackTypesResId);
        String[] files = resources.getStringArray(filesResId);
        // The loop runs over files, so types needs at least as many entries; an empty files array
        // gives false.
        for (int i = 0; i < files.length; i++) {
            if (!AudioItem.TrackType.fromName(types[i]).isLocal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Playlists are shared between the screens and AudioService without locks, so they are
     * synchronised on the main thread only.
     */
    static void checkState() {
        // A thread without a looper gets null, which also differs from the main looper and so
        // throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Playlists are synchronised on the main thread");
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PlaylistMode getMode() {
        return mode;
    }

    public List<AudioItem> getTracks() {
        return Collections.unmodifiableList(tracks);
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /**
     * Null for an invalid index.
     */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public String getTrackUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    /**
     * Matches with isSameAs rather than equals. With duplicates the lowest index wins, and no
     * match gives -1.
     */
    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * An invalid index clears the selection to -1.
     */
    public void setCurrentIndex(int index) {
        // With three tracks, 2 selects the last one, while 3 or -5 both give -1.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentIndex(int index) {
        // The -1 check keeps index -1 from counting as current when nothing is selected.
        return index != -1 && index == currentIndex;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    /**
     * SHUFFLE draws a shuffled order when the playlist has none yet.
     */
    public void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        // Going back to SEQUENTIAL keeps the old order, so a later SHUFFLE reuses it; call shuffle
        // for a fresh draw.
        if (playOrder == PlayOrder.SHUFFLE && shuffledOrder == null) {
            shuffle();
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Draws a new random order; the current track, if any, comes first so playback goes on from
     * it.
     */
    public void shuffle() {
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < tracks.size(); i++) {
            order.add(i);
        }
        Collections.shuffle(order);
        if (isValidIndex(currentIndex)) {
            // Integer.valueOf makes this remove by value, not by position: order [2, 0, 1] with
            // current 1 becomes [2, 0], then [1, 2, 0].
            order.remove(Integer.valueOf(currentIndex));
            order.add(0, currentIndex);
        }
        shuffledOrder = order;
    }

    /**
     * Moves to the next track in play order. With no current track it selects the first one.
     * ONE_TRACK keeps the track when it ended by itself; past the last track only ALL_TRACKS
     * wraps to the first. Returns false when the selection did not move because the list ended
     * or is empty.
     */
    public boolean moveNext(NextTrigger trigger) {
        if (tracks.isEmpty()) {
            return false;
        }
        // The first track in play order, which under SHUFFLE is shuffledOrder's first entry,
        // whatever the trigger.
        if (currentIndex == -1) {
            currentIndex = trackAt(0);
            return true;
        }
        if (trigger == NextTrigger.TRACK_END && repeatMode == RepeatMode.ONE_TRACK) {
            // Returns true with the index unchanged, so the same track plays again.
            return true;
        }
        // With sequential order and three tracks, current 2 is position 2; 3 is not below 3, so
        // ALL_TRACKS wraps to 0 and other modes return false with 2 kept. Shuffled [1, 2, 0] with
        // current 2 gives position 1 and next track 0.
        int position = positionOf(currentIndex);
        if (position + 1 < tracks.size()) {
            currentIndex = trackAt(position + 1);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = trackAt(0);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The mirror of moveNext for a manual step back: before the first track only ALL_TRACKS wraps
     * to the last one.
     */
    public boolean movePrevious() {
        if (tracks.isEmpty()) {
            return false;
        }
        if (currentIndex == -1) {
            currentIndex = trackAt(0);
            return true;
        }
        // ONE_TRACK is not checked here, since a step back is always manual.
        int position = positionOf(currentIndex);
        if (position > 0) {
            currentIndex = trackAt(position - 1);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = trackAt(tracks.size() - 1);
        } else {
            return false;
        }
        return true;
    }

    private boolean isShuffled() {
        // Only an order as long as the track list is used; otherwise positions equal track
        // indices.
        return playOrder == PlayOrder.SHUFFLE && shuffledOrder != null
                && shuffledOrder.size() == tracks.size();
    }

    private int trackAt(int position) {
        return isShuffled() ? shuffledOrder.get(position) : position;
    }

    private int positionOf(int index) {
        return isShuffled() ? shuffledOrder.indexOf(index) : index;
    }

    public boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    public boolean isIdenticalTo(Playlist other) {
        return other == this;
    }

    /**
     * Another copy of this same playlist.
     */
    public boolean differsFrom(Playlist other) {
        // True for two distinct objects with the same id, such as the screen's copy and
        // AudioService's copy.
        return isSamePlaylist(other) && !isIdenticalTo(other);
    }

    public boolean hasSameTracks(Playlist other) {
        // Order matters: the same tracks in another order, or a different count, give false.
        if (other == null || other.tracks.size() != tracks.size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (!tracks.get(i).isSameAs(other.tracks.get(i))) {
                return false;
            }
        }
        return true;
    }
}
