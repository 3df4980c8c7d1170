/*
 * Exercises the audio cache through the screens and through direct service calls, with an embedded
 * HTTP server on a loopback port that serves one fixed body. Progress is read from the broadcasts
 * Robolectric records. sent() condenses them into a short string for one key and then clears them,
 * so each call reports only what happened since the previous call. The server, its thread pool and
 * the release latch belong to the test instance. stop() opens the latch before stopping the
 * server, so a stalled handler can finish, and only then shuts the pool down.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import static com.valnedex.LaguSinetronIndiaRanveerIshani.PlaylistTest.PKG;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The audio cache as the screens use it, with a local HTTP server for downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Downloads are compared byte for byte with this array, so only the copy matters, not the
     * contents. The size matters because it is larger than the 8192 bytes a stalling path sends
     * first, which leaves 11808 bytes held back.
     */
    private static final byte[] AUDIO = new byte[20000];
    /**
     * A cached pool gives every exchange its own thread, so a handler parked on the latch never
     * holds up another request.
     */
    private final ExecutorService threads = Executors.newCachedThreadPool();
    /**
     * Counted down once, by the cancel test or by stop(). A stalled handler waits on it for at
     * most 10 seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private AppHost host;

    @After
    public void stop() {
        // Released before server.stop(0) so that a handler parked in await can write its remaining
        // bytes. shutdownNow then interrupts any handler that is still waiting.
        release.countDown();
        if (server != null) {
            server.stop(0);
        }
        threads.shutdownNow();
    }

    /** Serves AUDIO at path with the given type; a stalling path sends 8 KB, then waits for release. */
    private String serve(String path, String type, boolean stall) throws Exception {
        // Created lazily on the first serve call and shared by every path registered in one test.
        // Port 0 lets the system choose a free port, which getAddress reads back for the URL.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(threads);
            server.start();
        }
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", type);
            // The declared length is always the full 20000, even when stalling. The client
            // therefore sees a body still in progress, not a short complete response.
            exchange.sendResponseHeaders(200, AUDIO.length);
            OutputStream body = exchange.getResponseBody();
            // When stalling, only the first 8192 bytes go out. The flush pushes them to the client
            // so the partial cache file can grow while the handler waits.
            body.write(AUDIO, 0, stall ? 8192 : AUDIO.length);
            body.flush();
            if (stall) {
                try {
                    // The result of await is ignored. If the latch is not released within 10
                    // seconds, the rest of the body is written anyway.
                    release.await(10, TimeUnit.SECONDS);
                    body.write(AUDIO, 8192, AUDIO.length - 8192);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, for example after shutdownNow interrupts the
                    // wait, and then falls through to close the exchange.
                    Thread.currentThread().interrupt();
                }
            }
            exchange.close();
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The position becomes the item id. The download test sends group 12 and then group 19, each
     * with item 0, and expects a download and then DELETED.
     */
    private RoboMenuItem menuItem(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    /** The service's broadcasts about key since the last call: =STATE, or the action's last word. */
    private String sent(String key) {
        StringBuilder out = new StringBuilder();
        // Two kinds of intent match. A STATUS_CHANGE whose FILE extra equals the key adds "=" plus
        // its STATUS. Any other AudioCache broadcast whose FROM_URI equals the key adds the last
        // segment of its action, so an action ending ".DOWNLOADED" adds "DOWNLOADED". Intents for
        // other keys are skipped.
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            String action = intent.getAction();
            if ((PKG + ".AudioCache.broadcast.STATUS_CHANGE").equals(action)
                    && key.equals(intent.getStringExtra(PKG + ".extra.FILE"))) {
                out.append('=').append(intent.getStringExtra(PKG + ".extra.STATUS")).append(' ');
            } else if (action.startsWith(PKG + ".AudioCache.broadcast.")
                    && key.equals(intent.getStringExtra(PKG + ".extra.FROM_URI"))) {
                out.append(action.substring(action.lastIndexOf('.') + 1)).append(' ');
            }
        }
        // Clearing here is what makes each call incremental.
        shadowOf(host.app).clearBroadcastIntents();
        // Trim drops the trailing space. When nothing matched, the result is the empty string.
        return out.toString().trim();
    }

    /** The screen's download and delete items; a second request finds it; no network refuses. */
    @Test
    public void downloadAndDeleteFromTheScreen() throws Exception {
        String url = serve("/song.mp3", "audio/mpeg", false);
        host = new AppHost();
        // The playlist file is written before launch, so the screen loads this single remote
        // track, whose uri is the server URL. savedAtMillis is now so that the file counts as
        // fresh rather than being expanded.
        JSONObject track = new JSONObject().put("uri", url).put("title", "Song").put("description", "")
                .put("type", "remote");
        JSONObject saved = new JSONObject().put("savedAtMillis", System.currentTimeMillis()).put("id", "p")
                .put("name", "Audio131541/playlist_554784_495624_131541").put("tracks", new JSONArray().put(track));
        Files.write(host.app.getFileStreamPath(PlaylistTest.FILE).toPath(),
                saved.toString().getBytes(StandardCharsets.UTF_8));
        Audio131541 screen = host.launch(Audio131541.class).get();
        assertEquals("Song", ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());

        // Discards the broadcasts from the launch so the next call sees only the download.
        sent(url);
        screen.onContextItemSelected(menuItem(12, 0));
        host.settle();
        assertEquals("=QUEUED =DOWNLOADING DOWNLOADING =DOWNLOADED DOWNLOADED", sent(url));
        File file = new File(host.cacheService.getPath(url));
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        // A second request for a cached file still returns true, but it only reports READY and
        // ALREADY_IN_CACHE; no new download sequence follows.
        assertTrue(host.cacheService.requestDownload(url, false, false));
        assertEquals("=READY ALREADY_IN_CACHE", sent(url));

        screen.onContextItemSelected(menuItem(19, 0));
        host.settle();
        assertEquals("DELETED", sent(url));
        assertFalse(file.exists());
        assertFalse(host.cacheService.isAvailable(url));

        // With no active network, requestDownload returns false. The status stays READY, as it was
        // left after the delete.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertFalse(host.cacheService.requestDownload(url, false, false));
        assertEquals(CacheState.READY, host.cacheService.getStatus(url));
    }

    /** A switch saves the cache file, then loads the next; a result for another file is ignored. */
    @Test
    public void cacheFileIsSavedBeforeSwitchingAndReloaded() {
        host = new AppHost();
        host.launch(Audio131259.class);
        // Entries for key "k" are set directly while Audio131259 is the current screen.
        host.cacheService.setPath("k", "/cache/k.mp3");
        host.cacheService.setDownloaded("k", true);
        host.cacheService.setStatus("k", CacheState.DOWNLOADED);

        // Switching screens writes Audio131259's cache file and empties the in-memory entries.
        host.launch(Audio131541.class);
        assertTrue(host.app.getFileStreamPath("Audio131259_cache.dat").exists());
        assertFalse(host.cacheService.hasItem("k"));

        // Selecting the saved file writes the current screen's file first, then restores every
        // field of "k".
        host.cacheService.selectItem("Audio131259_cache.dat");
        host.settle();
        assertTrue(host.app.getFileStreamPath("Audio131541_cache.dat").exists());
        assertEquals(CacheState.DOWNLOADED, host.cacheService.getStatus("k"));
        assertTrue(host.cacheService.isAvailable("k"));
        assertEquals("/cache/k.mp3", host.cacheService.getPath("k"));

        // A LOADED result naming a file other than the selected one, carrying an empty map, must
        // leave "k" in place.
        host.app.sendBroadcast(new Intent(PKG + ".AudioCacheLoader.broadcast.LOADED")
                .putExtra(PKG + ".extra.FILENAME", "other.dat")
                .putExtra(PKG + ".extra.AUDIO_CACHE", new AudioCacheMap()));
        // Idling the main looper delivers the broadcast to its receiver before hasItem is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.cacheService.hasItem("k"));
    }

    /** Download rules: text/html is refused, no file; a cancel mid-body ends CANCELLED, partial file gone. */
    @Test
    public void refusedTypeAndCancelledDownloadLeaveNoFile() throws Exception {
        host = new AppHost();
        host.launch(Audio131259.class);
        // The request itself is accepted. The text/html content type then ends the download in
        // ERROR with no file at its path.
        String page = serve("/page.mp3", "text/html; charset=utf-8", false);
        assertTrue(host.cacheService.requestDownload(page, false, false));
        host.settle();
        assertEquals(CacheState.ERROR, host.cacheService.getStatus(page));
        assertFalse(new File(host.cacheService.getPath(page)).exists());

        String slow = serve("/slow.mp3", "audio/mpeg", true);
        assertTrue(host.cacheService.requestDownload(slow, false, false));
        // The slow download is run by hand. The service intent started by requestDownload goes to
        // a FileDownloader on its own thread, because onHandleIntent blocks while the server
        // stalls.
        Intent download = shadowOf(host.app).getNextStartedService();
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, download).create().get();
        Thread worker = new Thread(() -> downloader.onHandleIntent(download));
        worker.start();
        File part = new File(host.cacheService.getPath(slow));
        // Polls at most 1000 times 10 ms, about 10 seconds, until the status is DOWNLOADING and
        // bytes are on disk. Each round idles the main looper so status broadcasts arrive.
        for (int i = 0; i < 1000 && !(host.cacheService.getStatus(slow) == CacheState.DOWNLOADING
                && part.length() > 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(part.length() > 0);
        // cancelDownload starts another service intent. It goes to the same downloader instance,
        // with start id 2, so the cancel reaches the instance whose worker is mid-download.
        host.cacheService.cancelDownload(slow);
        downloader.onStartCommand(shadowOf(host.app).getNextStartedService(), 0, 2);
        // The latch opens only after the cancel, so the handler can send the rest of the body and
        // the worker can return. The join waits at most 10 seconds.
        release.countDown();
        worker.join(10000);
        host.settle();
        downloader.onDestroy();
        assertEquals(CacheState.CANCELLED, host.cacheService.getStatus(slow));
        assertFalse(part.exists());
    }

    /** On reconnecting, the cache sync resets a stale PLAYING entry and marks the track being played. */
    @Test
    public void cacheSyncReconcilesPlayStates() {
        // Runs once per screen with a fresh host. The screen's name is the assertion message, so a
        // failure shows which screen broke.
        for (Class<? extends Activity> type : Arrays.asList(Audio131259.class, Audio131541.class)) {
            host = new AppHost();
            ActivityController<? extends Activity> screen = host.launch(type);
            ListView list = ((ListActivity) screen.get()).getListView();
            list.performItemClick(null, 0, 0);
            host.settle();
            assertTrue(host.audioService.isPlaying());
            // Playing row 0 leaves track1.wav playing. These statuses are then set out of step
            // with the player on purpose.
            host.cacheService.setStatus("track1.wav", CacheState.STOPPED);
            host.cacheService.setStatus("track2.wav", CacheState.PLAYING);

            // Stopping and restarting the screen causes the reconnect. The cache sync must then
            // put track1.wav back to PLAYING and track2.wav back to STOPPED.
            screen.pause().stop();
            screen.restart().resume();
            host.settle();
            assertEquals(type.getName(), CacheState.PLAYING, host.cacheService.getStatus("track1.wav"));
            assertEquals(type.getName(), CacheState.STOPPED, host.cacheService.getStatus("track2.wav"));
            // Destroys the screen so the next iteration's host starts without it.
            screen.pause().stop().destroy();
        }
    }
}
