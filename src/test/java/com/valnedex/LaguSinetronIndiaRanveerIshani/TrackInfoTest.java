/*
 * Drives the app's "track info" context-menu action through Robolectric and checks the dialogs it
 * produces. Each test opens the menu on a row, lets the host settle, and reads ShadowDialog's
 * latest dialog through the static helpers. Those helpers find a row's AudioItem and asset file
 * and turn a hidden dialog row into null. BothScreens runs every test once per screen class and
 * plants asset metadata in ShadowMediaMetadataRetriever. Streams serves a saved playlist's remote
 * and live URLs from a loopback HttpServer and counts the requests that hit the failing path.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Track info from the context menu: progress dialog 3, then info dialog 2.
 */
@RunWith(Enclosed.class)
public class TrackInfoTest {

    /**
     * The adapter items are cast to AudioItem, so an adapter holding any other type fails here
     * with ClassCastException.
     */
    static AudioItem row(ListActivity screen, int position) {
        return (AudioItem) screen.getListAdapter().getItem(position);
    }

    /**
     * The asset file of row 0, in the playlist's asset folder.
     */
    static AssetFileDescriptor openFirstAsset(ListActivity screen) throws Exception {
        // Only the two screen classes are handled; any other ListActivity fails the second cast
        // with ClassCastException.
        Playlist playlist = screen instanceof Audio131259
                ? ((Audio131259) screen).playlist : ((Audio131541) screen).playlist;
        // The asset path is the playlist name, a slash and the row's URI, so a playlist named "P"
        // with URI "track1.wav" opens "P/track1.wav"; the caller must close the descriptor.
        return screen.getAssets().openFd(playlist.getName() + "/" + row(screen, 0).getUri());
    }

    /**
     * The text of a dialog row, or null when the row is hidden.
     */
    static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // Both INVISIBLE and GONE count as hidden; an id missing from the dialog gives a
        // NullPointerException.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * The asset row's info dialog on both screens; metadata is read from the asset file.
     */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class BothScreens {
        private final Class<? extends ListActivity> screen;
        /**
         * JUnit builds a new instance for each test, so every test gets its own host.
         */
        private final AppHost host = new AppHost();

        public BothScreens(Class<? extends ListActivity> screen) {
            this.screen = screen;
        }

        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static List<Object[]> screens() {
            // Each test runs twice, once per screen, and is named after the class.
            return Arrays.asList(new Object[][] {{Audio131259.class}, {Audio131541.class}});
        }

        /**
         * Gives row 0's asset an artist and a year, keyed by its offset in the package as
         * AssetInfoTask opens it.
         */
        private void tagFirstAsset(ListActivity a) throws Exception {
            // The file descriptor is ignored and only the start offset forms the key, so the
            // descriptor opened here and the one the app opens later for the same asset get the
            // same key, for example "asset@1234" for offset 1234.
            DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
            DataSource source;
            // The descriptor can be closed straight away because the key already holds everything
            // the lookup needs.
            try (AssetFileDescriptor afd = openFirstAsset(a)) {
                source = DataSource.toDataSource(
                        afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            // Only artist and year are planted, so the album row must stay hidden.
            ShadowMediaMetadataRetriever.addMetadata(
                    source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist A");
            ShadowMediaMetadataRetriever.addMetadata(
                    source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        }

        /** An asset's info dialog shows title, artist, year and description; no album. */
        @Test
        public void assetTrackInfo() throws Exception {
            ListActivity a = host.launch(screen).get();
            tagFirstAsset(a);
            host.contextMenu(a, 0, R.string.audio_context_menu_track_info);
            Dialog progress = ShadowDialog.getLatestDialog();
            // This is checked before settling, so the lookup must not finish while the menu action
            // runs.
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            host.settle();

            Dialog info = ShadowDialog.getLatestDialog();
            assertFalse(progress.isShowing());
            assertTrue(info.isShowing());
            assertEquals(row(a, 0).getTitle(), text(info, R.id.title_text));
            assertEquals("Artist A", text(info, R.id.artist_text));
            assertNull(text(info, R.id.album_text));
            assertEquals("1999", text(info, R.id.year_text));
            assertNull(text(info, R.id.shoutcast_text));
            assertEquals(row(a, 0).getDescription(), text(info, R.id.description_text));
        }

        /** Cancelling the progress dialog cancels the lookup: dialog 3 goes, no info follows. */
        @Test
        public void cancelDropsLookup() {
            ListActivity a = host.launch(screen).get();
            host.contextMenu(a, 0, R.string.audio_context_menu_track_info);
            Dialog progress = ShadowDialog.getLatestDialog();
            // Calling the listener directly, rather than Dialog.cancel(), does not dismiss the
            // dialog itself, so the dialog can only close because the screen's listener dismisses
            // it.
            shadowOf(progress).getOnCancelListener().onCancel(progress);
            host.settle();

            assertFalse(progress.isShowing());
            // The latest dialog is still the progress dialog, which proves no info dialog was
            // created afterwards.
            assertSame(progress, ShadowDialog.getLatestDialog());
        }

        /** Dialog 3 with no pending item (as after recreation) closes with a toast. */
        @Test
        public void noPendingItem() {
            ListActivity a = host.launch(screen).get();
            // Opening dialog 3 directly skips the context menu, so no item is pending.
            a.showDialog(3);
            host.settle();

            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(a.getString(R.string.unable_to_get_track_info),
                    ShadowToast.getTextOfLatestToast());
        }

        /** An open info dialog comes back with its fields after recreation. */
        @Test
        public void infoSurvivesRecreation() throws Exception {
            ActivityController<? extends ListActivity> controller = host.launch(screen);
            ListActivity first = controller.get();
            tagFirstAsset(first);
            host.contextMenu(first, 0, R.string.audio_context_menu_track_info);
            host.settle();
            // Clearing the planted metadata means that after recreation the artist and year can
            // only come from what the screen kept, not from a second lookup.
            ShadowMediaMetadataRetriever.reset();
            controller.recreate();
            host.settle();

            Dialog info = ShadowDialog.getLatestDialog();
            // A different instance confirms that the screen really was recreated.
            assertNotSame(first, controller.get());
            assertTrue(info.isShowing());
            assertEquals(row(first, 0).getTitle(), text(info, R.id.title_text));
            assertEquals("Artist A", text(info, R.id.artist_text));
            assertEquals("1999", text(info, R.id.year_text));
            assertEquals(row(first, 0).getDescription(), text(info, R.id.description_text));
        }

        /**
         * Recreated while an asset's info is fetched and the manager still loads the
         * playlist: the progress dialog gives way to the info dialog with the item's own fields.
         */
        @Test
        public void pendingInfoSurvivesRecreationWhileLoading() {
            ActivityController<? extends ListActivity> controller = host.launch(screen);
            ListActivity first = controller.get();
            host.contextMenu(first, 0, R.string.audio_context_menu_track_info);
            // The screen's playlist manager is mid-load when the screen comes back.
            host.app.getSharedPreferences(PlaylistTest.PKG + "." + screen.getSimpleName()
                    + ".PlaylistManager", 0).edit().putString("STATUS", "LOADING").commit();
            controller.recreate();
            host.settle();

            Dialog info = ShadowDialog.getLatestDialog();
            assertTrue(info.isShowing());
            assertEquals(row(first, 0).getTitle(), text(info, R.id.title_text));
            assertEquals(row(first, 0).getDescription(), text(info, R.id.description_text));
        }
    }

    /**
     * Audio131541's remote file and live streams, on a local HTTP server named in its saved
     * playlist file.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Streams {
        /**
         * Going by the parser test, the fields are current listeners 5, status 1, peak 9, max 32,
         * unique 4, bitrate 128, and then the song.
         */
        private static final String STATUS =
                "<html><body>5,1,9,32,4,128,Artist - Song</body></html>";
        private final AppHost host = new AppHost();
        /**
         * Counts requests under /bad/ across one test, so a second fetch of the failing page would
         * show up.
         */
        private final AtomicInteger badHits = new AtomicInteger();
        private HttpServer server;

        @Before
        public void startServer() throws Exception {
            // Port 0 lets the system pick a free port, which launch() reads back from the server.
            InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
            // A backlog of 0 means the system default.
            server = HttpServer.create(loopback, 0);
            // Every path answers 200; only /bad/ paths get a body without the comma line, so
            // parsing it yields null.
            server.createContext("/", exchange -> {
                boolean bad = exchange.getRequestURI().getPath().startsWith("/bad/");
                if (bad) {
                    badHits.incrementAndGet();
                }
                String page = bad ? "<html><body>offline</body></html>" : STATUS;
                byte[] body = page.getBytes("UTF-8");
                // The length header is the exact body size, and close() ends the exchange so the
                // client's read finishes.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }

        @After
        public void stopServer() {
            // A delay of 0 stops at once, freeing the port before the next test.
            server.stop(0);
        }

        private static JSONObject track(String uri, String title, String type) throws Exception {
            // The description is always the title plus " text", which the tests compare against,
            // for example "Remote text".
            return new JSONObject().put("uri", uri).put("title", title)
                    .put("description", title + " text").put("type", type);
        }

        /**
         * Writes a fresh saved playlist (an asset, a remote file, a good and a bad live stream)
         * and launches Audio131541, which loads it.
         */
        private ActivityController<Audio131541> launch() throws Exception {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            String name = "Audio131541/playlist_554784_495624_131541";
            // Row order matters to the tests: 0 asset, 1 remote file, 2 good live stream, 3 bad
            // live stream.
            JSONArray tracks = new JSONArray()
                    .put(track("track1.wav", "Sunrise", "asset"))
                    .put(track(base + "remote.mp3", "Remote", "remote"))
                    .put(track(base + "live/", "Radio", "live"))
                    .put(track(base + "bad/", "Silent", "live"));
            // The id joins the screen's class name and the playlist name with a colon.
            JSONObject file = new JSONObject().put("savedAtMillis", System.currentTimeMillis())
                    .put("id", Audio131541.class.getName() + ":" + name).put("name", name)
                    .put("tracks", tracks);
            // Mode 0 is MODE_PRIVATE; the file is written before launch so the screen finds it
            // when it loads.
            try (OutputStream out = host.app.openFileOutput("Audio131541_playlist.json", 0)) {
                out.write(file.toString().getBytes("UTF-8"));
            }
            return host.launch(Audio131541.class);
        }

        /**
         * Closes the info dialog with its positive button so the next menu action starts with no
         * dialog open.
         */
        private void closeInfo() {
            ((AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.settle();
        }

        /** A remote file's info is read from its URL; a live stream's from its 7.html. */
        @Test
        public void remoteAndLiveTrackInfo() throws Exception {
            Audio131541 a = launch().get();
            // The key is the plain URL with empty headers, and it must match how the app sets the
            // data source for a remote row, or the album stays hidden.
            ShadowMediaMetadataRetriever.addMetadata(
                    DataSource.toDataSource(row(a, 1).getUri(), new HashMap<String, String>()),
                    MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album B");
            host.contextMenu(a, 1, R.string.audio_context_menu_track_info);
            host.settle();
            Dialog info = ShadowDialog.getLatestDialog();
            assertEquals("Remote", text(info, R.id.title_text));
            assertNull(text(info, R.id.artist_text));
            assertEquals("Album B", text(info, R.id.album_text));
            assertEquals("Remote text", text(info, R.id.description_text));
            closeInfo();

            host.contextMenu(a, 2, R.string.audio_context_menu_track_info);
            host.settle();
            info = ShadowDialog.getLatestDialog();
            String newline = System.lineSeparator();
            // For a live stream the title row is the track title, a blank line, and the current
            // song from the status page.
            String song = "Radio" + newline + newline + "Artist - Song";
            assertTrue(info.isShowing());
            assertEquals(song, text(info, R.id.title_text));
            String stream = text(info, R.id.shoutcast_text);
            // The message argument shows the whole stream text if the check fails; 5 and 4 come
            // from STATUS.
            assertTrue(stream, stream.contains("Listeners: 5 (4 unique)"));
            assertTrue(stream, stream.contains("Bitrate: 128 kbps"));
            assertEquals("Radio text", text(info, R.id.description_text));
        }

        /**
         * A 7.html that does not parse is recorded: the dialog opens without stream data, and
         * neither a second request nor one after recreation fetches it again.
         */
        @Test
        public void badStatusPageFetchedOnce() throws Exception {
            ActivityController<Audio131541> controller = launch();
            // Rounds 0 and 1 reuse one screen and round 2 runs after recreation, so the failed
            // fetch must be remembered both in memory and across recreation.
            for (int round = 0; round < 3; round++) {
                if (round == 2) {
                    controller.recreate();
                    host.settle();
                }
                host.contextMenu(controller.get(), 3, R.string.audio_context_menu_track_info);
                host.settle();
                Dialog info = ShadowDialog.getLatestDialog();
                assertTrue(info.isShowing());
                assertEquals("Silent", text(info, R.id.title_text));
                assertNull(text(info, R.id.shoutcast_text));
                // The count is 1 from the first round on, so a later round fetching again would
                // raise it.
                assertEquals(1, badHits.get());
                closeInfo();
            }
        }

        /** The status line parses into its seven fields (the song may hold commas); else null. */
        @Test
        public void statusLineParser() {
            // Everything after the sixth comma is the song, so its own commas survive.
            StreamMetadata m = StreamMetadata.parse(
                    "<html><body>5,1,9,32,4,128,Artist - Song, Part 2</body></html>");
            assertEquals(Arrays.asList(5, 1, 9, 32, 4, 128), Arrays.asList(m.getCurrentListeners(),
                    m.getStatus(), m.getPeakListeners(), m.getMaxListeners(),
                    m.getUniqueListeners(), m.getBitrate()));
            assertEquals("Artist - Song, Part 2", m.getCurrentSong());
            // Too few fields, a field that is not a number, or a missing html body wrapper each
            // give null.
            assertNull(StreamMetadata.parse("<html><body>5,1,9,32,4</body></html>"));
            assertNull(StreamMetadata.parse("<html><body>5,x,9,32,4,128,Song</body></html>"));
            assertNull(StreamMetadata.parse("5,1,9,32,4,128,Song"));
        }
    }
}
