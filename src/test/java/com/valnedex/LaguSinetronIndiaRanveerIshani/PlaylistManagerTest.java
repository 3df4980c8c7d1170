/*
 * Runs one scenario against each of the four playlist-manager IntentService classes, named in the
 * test output by their screen prefix. Actions are built from the prefix, such as PKG +
 * ".Audio131259.PlaylistManager.action.LOAD", while all extras share one "PlaylistManager.extra."
 * namespace. The current playlist is a static on each manager, set and read through reflection.
 * Results are checked in the broadcasts, via PlaylistTest.managerBroadcasts, and in the STATUS
 * string stored in that manager's shared preferences.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import static com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistTest.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Each of the four playlist managers, driven by its intents.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Extra names are the same for every manager. Only the actions carry the prefix.
     */
    private static final String EXTRA = PKG + ".PlaylistManager.extra.";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static List<Object[]> managers() {
        return Arrays.asList(new Object[][] {
            {Audio131259_PlaylistManager.class, "Audio131259"},
            {Audio117889_PlaylistManager.class, "Audio117889"},
            {Audio131541_PlaylistManager.class, "Audio131541"},
            {Audio131265_PlaylistManager.class, "Audio131265"}});
    }

    private final Class<? extends IntentService> type;
    private final String prefix;
    private AppHost host;

    public PlaylistManagerTest(Class<? extends IntentService> type, String prefix) {
        this.type = type;
        this.prefix = prefix;
    }

    /**
     * LOAD (NOT_FOUND), EXPAND and save, LOAD (FRESH), the age rule, SAVE without a name,
     * LOAD of an unreadable file, and CANCEL.
     */
    @Test
    public void loadExpandSaveAndCancel() throws Exception {
        host = new AppHost();
        // The file name differs per manager and does not exist yet, so the first LOAD reports
        // NOT_FOUND.
        String file = prefix + "_test.json";
        assertEquals("PLAYLIST_NOT_LOADED:NOT_FOUND", send(load(file)));

        // invoke(null, ...) is used because both accessors are static. setAccessible lets the test
        // reach them whatever their visibility.
        Method setCurrent = type.getDeclaredMethod("setCurrentPlaylist", Playlist.class);
        Method getCurrent = type.getDeclaredMethod("getCurrentPlaylist");
        setCurrent.setAccessible(true);
        getCurrent.setAccessible(true);
        // Seeds a one-track playlist. EXPAND with Audio131541's arrays yields 5 tracks, the seed
        // plus four from the arrays, and keeps the seed's id. SAVE_AFTER_EXPANDING adds the
        // PLAYLIST_SAVED broadcast.
        setCurrent.invoke(null, new PlaylistBuilder("seed", "folder").addTracks(Arrays.asList(
                new AudioItem("seed.wav", "Seed", "", AudioItem.TrackType.ASSET))).build());
        assertEquals("PLAYLIST_EXPANDED PLAYLIST_SAVED", send(intent("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio131541_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio131541_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio131541_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio131541_track_types)
                .putExtra(EXTRA + "FILENAME", file).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true)));
        Playlist expanded = (Playlist) getCurrent.invoke(null);
        assertEquals("seed", expanded.getId());
        assertEquals(5, expanded.size());
        assertEquals("http://example.com/audio/remote_track.mp3", expanded.getTrackUri(3));
        assertEquals("SAVED", status());

        // Clears the static, so the playlist found after LOAD must have come from the file.
        setCurrent.invoke(null, (Object) null);
        assertEquals("PLAYLIST_LOADED", send(load(file)));
        assertEquals("FRESH", status());
        assertTrue(((Playlist) getCurrent.invoke(null)).hasSameTracks(expanded));

        // Age rule: a saved time in the future is stale; a max age of 0 turns the check off.
        File saved = host.app.getFileStreamPath(file);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Moving the saved time one hour into the future makes the file stale. A MAX_AGE_MILLISECS
        // of 0 then skips the age check and loads it.
        json.put("savedAtMillis", json.getLong("savedAtMillis") + 3600 * 1000);
        Files.write(saved.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals("PLAYLIST_NOT_LOADED:STALE", send(load(file)));
        assertEquals("PLAYLIST_LOADED", send(load(file).putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L)));

        // A SAVE with no FILENAME extra fails with ERROR_SAVING.
        assertEquals("ERROR:ERROR_SAVING", send(intent("SAVE")));

        // A file that is no playlist fails without throwing: ERROR_LOADING, not LOADING.
        Files.write(saved.toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        assertEquals("PLAYLIST_NOT_LOADED:ERROR_LOADING", send(load(file)));
        assertEquals("ERROR_LOADING", status());

        // Cancel is delivered by hand. onStartCommand with start id 1 hands the CANCEL to this
        // instance, and broadcasts are cleared. onHandleIntent is then called through reflection
        // with a LOAD, whose only broadcast must be ERROR:CANCELLED_LOADING.
        IntentService manager = Robolectric.buildIntentService(type, intent("CANCEL")).create().get();
        manager.onStartCommand(intent("CANCEL"), 0, 1);
        shadowOf(host.app).clearBroadcastIntents();
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(manager, load(file));
        manager.onDestroy();
        assertEquals("ERROR:CANCELLED_LOADING", PlaylistTest.managerBroadcasts(host.app, prefix));
    }

    private Intent intent(String action) {
        // An explicit intent aimed at the class under test, with an action in that manager's own
        // namespace.
        return new Intent(PKG + "." + prefix + ".PlaylistManager.action." + action, null, host.app, type);
    }

    private Intent load(String file) {
        return intent("LOAD").putExtra(EXTRA + "FILENAME", file);
    }

    /** Runs one request and returns the manager's broadcasts. */
    private String send(Intent request) {
        // Clearing first keeps earlier requests' broadcasts out of the result.
        shadowOf(host.app).clearBroadcastIntents();
        host.run(request);
        return PlaylistTest.managerBroadcasts(host.app, prefix);
    }

    private String status() {
        // Each manager has its own preferences file. The result is null when STATUS was never
        // written.
        return host.app.getSharedPreferences(PKG + "." + prefix + ".PlaylistManager", 0).getString("STATUS", null);
    }
}
