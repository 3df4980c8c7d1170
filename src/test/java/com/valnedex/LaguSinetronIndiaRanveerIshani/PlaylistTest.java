/*
 * Covers two layers. One is the Audio131541 screen's load, expand and save cycle, seen through its
 * manager's broadcasts. The other is the in-memory rules of Playlist, PlaylistBuilder and
 * PlaylistFile, checked directly. PKG and FILE are shared with the other test classes.
 * managerBroadcasts is the helper they all use to turn recorded intents into a space-separated
 * string such as "PLAYLIST_LOADED PLAYLIST_SAVED".
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Playlist loading and expanding through the screens, and the rules of Playlist and PlaylistFile.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    static final String PKG = "com.valnedex.LaguSinetronIndiaRanveerIshani";
    /**
     * The file the Audio131541 manager loads and saves. Other tests write into it to decide what
     * that screen shows at launch.
     */
    static final String FILE = "Audio131541_playlist.json";

    /**
     * launch clears and reads broadcasts through this field, not through the new host it creates
     * on each call.
     */
    private Application app;

    /** Audio131541 loads (NOT_FOUND), expands and saves; then loads FRESH; a stale file expands. */
    @Test
    public void expandablePlaylistIsExpandedSavedThenLoaded() throws Exception {
        AppHost host = new AppHost();
        app = host.app;
        ActivityController<Audio131259> plain = host.launch(Audio131259.class);
        // Audio131259 shows 3 rows and never writes a STATUS to its manager's preferences.
        assertEquals(3, plain.get().getListAdapter().getCount());
        assertFalse(app.getSharedPreferences(PKG + ".Audio131259.PlaylistManager", 0).contains("STATUS"));
        plain.pause().stop().destroy();

        // First launch: no file, so NOT_FOUND, then expanding and saving give 4 rows. Second
        // launch: LOADED and saved again. Third launch: STALE, then expanded once more.
        assertEquals("PLAYLIST_NOT_LOADED:NOT_FOUND PLAYLIST_EXPANDED PLAYLIST_SAVED", launch(4));
        assertTrue(app.getFileStreamPath(FILE).exists());
        assertEquals("SAVED", app.getSharedPreferences(PKG + ".Audio131541.PlaylistManager", 0)
                .getString("STATUS", null));
        assertEquals("PLAYLIST_LOADED PLAYLIST_SAVED", launch(4));

        File file = app.getFileStreamPath(FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Moves the saved time 25 hours back, old enough for the screen's load to reject it as
        // STALE.
        json.put("savedAtMillis", json.getLong("savedAtMillis") - 25L * 3600 * 1000);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals("PLAYLIST_NOT_LOADED:STALE PLAYLIST_EXPANDED PLAYLIST_SAVED", launch(4));
    }

    /** Launches Audio131541 in a new host, checks its rows and returns its manager's broadcasts. */
    private String launch(int rows) {
        // Cleared before the new host starts, so only this launch's broadcasts are counted.
        shadowOf(app).clearBroadcastIntents();
        AppHost host = new AppHost();
        ActivityController<Audio131541> screen = host.launch(Audio131541.class);
        assertEquals(rows, screen.get().getListAdapter().getCount());
        String sent = managerBroadcasts(app, "Audio131541");
        // The broadcasts are read before teardown, so anything sent while destroying the screen is
        // left out of the result.
        screen.pause().stop().destroy();
        host.settle();
        return sent;
    }

    /** The actions (and STATUS, if any) the given manager broadcast, in order. */
    static String managerBroadcasts(Application app, String prefix) {
        String head = PKG + "." + prefix + ".PlaylistManager.broadcast.";
        StringBuilder out = new StringBuilder();
        // Keeps only actions under this manager's broadcast prefix. Each becomes its suffix, plus
        // ":" and STATUS when that extra is present; for example a NOT_LOADED broadcast with
        // STATUS NOT_FOUND gives "PLAYLIST_NOT_LOADED:NOT_FOUND".
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getAction() != null && sent.getAction().startsWith(head)) {
                String status = sent.getStringExtra(PKG + ".PlaylistManager.extra.STATUS");
                // A space goes only between entries, so the string has no leading or trailing
                // space.
                out.append(out.length() > 0 ? " " : "").append(sent.getAction().substring(head.length()))
                        .append(status != null ? ":" + status : "");
            }
        }
        return out.toString();
    }

    /**
     * Track i has uri "t<i>.wav", title "T<i>", description "D<i>" and is an asset. The folder
     * name is always "folder".
     */
    private static Playlist playlist(String id, RepeatMode repeat, PlayOrder order, int count) {
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 0; i < count; i++) {
            tracks.add(new AudioItem("t" + i + ".wav", "T" + i, "D" + i, AudioItem.TrackType.ASSET));
        }
        return new PlaylistBuilder(id, "folder").addTracks(tracks).setRepeatMode(repeat)
                .setPlayOrder(order).build();
    }

    /**
     * Returns the moved flag joined to the new index, such as "true0". "prev" calls movePrevious;
     * any other string must name a NextTrigger.
     */
    private static String step(Playlist p, int from, String move) {
        p.setCurrentIndex(from);
        boolean moved = move.equals("prev") ? p.movePrevious()
                : p.moveNext(NextTrigger.valueOf(move));
        return moved + "" + p.getCurrentIndex();
    }

    /** Rule: next/previous at both ends for each repeat mode; ONE_TRACK holds only at a track's end. */
    @Test
    public void moveNextAndPreviousFollowRepeatMode() {
        // Rows are indexed by RepeatMode ordinal, so their order must follow the enum's
        // declaration order. Each row holds five steps: MANUAL from the last track, TRACK_END from
        // the last, prev from the first, TRACK_END from the middle, and MANUAL from -1. In the
        // third row, "true0" means next from index 2 wraps to 0.
        String[] expected = {
            "false2 false2 false0 true2 true0",
            "false2 true2 false0 true1 true0",
            "true0 true0 true2 true2 true0"};
        for (RepeatMode mode : RepeatMode.values()) {
            Playlist p = playlist("p", mode, PlayOrder.SEQUENTIAL, 3);
            String got = step(p, 2, "MANUAL") + " " + step(p, 2, "TRACK_END") + " " + step(p, 0, "prev")
                    + " " + step(p, 1, "TRACK_END") + " " + step(p, -1, "MANUAL");
            assertEquals(mode.name(), expected[mode.ordinal()], got);
        }
        // With no tracks, moveNext returns false and the index stays at -1.
        assertEquals("false-1", step(playlist("p", RepeatMode.ALL_TRACKS, PlayOrder.SEQUENTIAL, 0), -1, "MANUAL"));
    }

    /** Rule: a shuffled order visits every track once, and shuffle() keeps the current track first. */
    @Test
    public void shuffleVisitsEachTrackOnceFromTheCurrentOne() {
        // Twenty rounds, because the shuffled order is random and one round could pass by luck.
        for (int round = 0; round < 20; round++) {
            Playlist p = playlist("p", RepeatMode.OFF, PlayOrder.SHUFFLE, 6);
            List<Integer> seen = new ArrayList<Integer>();
            // Starting fresh with repeat off, repeated moves visit six distinct indexes and then
            // return false.
            while (p.moveNext(NextTrigger.MANUAL)) {
                seen.add(p.getCurrentIndex());
            }
            assertEquals(6, new HashSet<Integer>(seen).size());
            assertEquals(6, seen.size());

            // After shuffle with index 3 current, 3 comes first: there is no previous track, and
            // the next five steps reach every other track exactly once.
            p.setCurrentIndex(3);
            p.shuffle();
            assertFalse(p.movePrevious());
            assertEquals(3, p.getCurrentIndex());
            int steps = 0;
            while (p.moveNext(NextTrigger.MANUAL)) {
                assertTrue(p.getCurrentIndex() != 3);
                steps++;
            }
            assertEquals(5, steps);
        }
    }

    /** Rule: same playlist by id, identical by instance, another copy differs, tracks compared by uri and type. */
    @Test
    public void playlistComparisons() {
        Playlist a = playlist("a", RepeatMode.OFF, PlayOrder.SEQUENTIAL, 3);
        Playlist copy = playlist("a", RepeatMode.ALL_TRACKS, PlayOrder.SEQUENTIAL, 3);
        Playlist other = playlist("b", RepeatMode.OFF, PlayOrder.SEQUENTIAL, 3);
        Playlist shorter = playlist("a", RepeatMode.OFF, PlayOrder.SEQUENTIAL, 2);
        // Same uris as the three-track playlists, but the third track's type is "remote" instead
        // of an asset.
        Playlist retyped = new PlaylistBuilder("a", "folder").addTracks(shorter.getTracks())
                .addTracks(new String[] {"t2.wav"}, new String[] {"T2"}, new String[] {"D2"},
                        new String[] {"remote"}).build();

        assertTrue(a.isSamePlaylist(copy));
        assertFalse(a.isSamePlaylist(other));
        assertFalse(a.isSamePlaylist(null));
        assertTrue(a.isIdenticalTo(a));
        // isIdenticalTo compares instances. differsFrom is true only for a different instance with
        // the same id, so it is false both for the same instance and for another id.
        assertFalse(a.isIdenticalTo(copy));
        assertTrue(a.differsFrom(copy));
        assertFalse(a.differsFrom(a));
        assertFalse(a.differsFrom(other));
        assertTrue(a.hasSameTracks(copy));
        // hasSameTracks ignores id and repeat mode. It fails on a different count, on a differing
        // type, and on null.
        assertTrue(a.hasSameTracks(other));
        assertFalse(a.hasSameTracks(shorter));
        assertFalse(a.hasSameTracks(retyped));
        assertFalse(a.hasSameTracks(null));
    }

    /** Rule: PlaylistFile JSON round trip; a corrupt file fails without throwing and the manager reports NOT_LOADED. */
    @Test
    public void playlistFileRoundTripAndCorruptFile() throws Exception {
        AppHost host = new AppHost();
        app = host.app;
        Playlist saved = new PlaylistBuilder("id-1", "Audio131541/folder")
                .addTracks(app, R.array.Audio131541_track_files, R.array.Audio131541_track_titles,
                        R.array.Audio131541_track_descriptions, R.array.Audio131541_track_types)
                .build();
        // The round trip must keep id, name, each track's uri and type, and its title and
        // description.
        new PlaylistFile(saved).writeToFile(app, "round.json");
        PlaylistFile read = new PlaylistFile();
        read.readFromFile(app, "round.json");
        Playlist loaded = read.toPlaylist(app);
        assertEquals("id-1", loaded.getId());
        assertEquals("Audio131541/folder", loaded.getName());
        assertTrue(loaded.hasSameTracks(saved));
        for (int i = 0; i < saved.size(); i++) {
            assertEquals(saved.getItem(i).getTitle(), loaded.getItem(i).getTitle());
            assertEquals(saved.getItem(i).getDescription(), loaded.getItem(i).getDescription());
        }

        // Truncated JSON: readFromFile must not throw, and hasFailed reports the failure. A LOAD
        // of the same file then reports NOT_LOADED.
        Files.write(app.getFileStreamPath(FILE).toPath(), "{\"id\": [".getBytes(StandardCharsets.UTF_8));
        PlaylistFile corrupt = new PlaylistFile();
        corrupt.readFromFile(app, FILE);
        assertTrue(corrupt.hasFailed());

        shadowOf(app).clearBroadcastIntents();
        host.run(new Intent(PKG + ".Audio131541.PlaylistManager.action.LOAD", null, app,
                Audio131541_PlaylistManager.class).putExtra(PKG + ".PlaylistManager.extra.FILENAME", FILE));
        assertTrue(managerBroadcasts(app, "Audio131541").startsWith("PLAYLIST_NOT_LOADED"));
    }
}
