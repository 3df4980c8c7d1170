/*
 * Fetches one URL into a file per request and reports each stage by broadcast keyed by the source
 * URI. IntentService runs onHandleIntent for queued requests one by one on a worker thread, while
 * onStartCommand runs on the main thread for every new intent; the two volatile fields are the
 * only state the threads share, which is how a CANCEL reaches a transfer in progress. Each request
 * is checked in order: existing file, HTTP status, MIME type, and only then is the file written.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads FROM_URI to TO_PATH with an HTTP GET on a worker thread, one request at a time, and
 * reports DOWNLOADING, DOWNLOADED, CANCELLED or ERROR by broadcast. A failed or cancelled transfer
 * leaves no file behind.
 */
public class FileDownloader extends IntentService {

    /**
     * Written on the worker thread and read on the main thread, hence volatile. downloadingUri is
     * the URI being transferred, "" between downloads.
     */
    private volatile String downloadingUri = "";
    /**
     * Set only by a CANCEL matching downloadingUri; the copy loop polls it once per buffer.
     */
    private volatile boolean cancelRequested;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Runs on the main thread while onHandleIntent may be busy, so CANCEL stops the running
     * transfer of its URI at once. The CANCEL intent is still queued, and onHandleIntent does
     * nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null
                && "com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            String fromUri = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI");
            // A CANCEL for a URI still waiting in the queue does not match, so that download still
            // runs when its turn comes.
            if (fromUri != null && fromUri.equals(downloadingUri)) {
                cancelRequested = true;
            }
        }
        // Handing the intent on queues it like any other, and onHandleIntent returns at once for
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }

        String fromUri = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI");
        String toPath = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TO_PATH");
        String accept = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.ACCEPT_HEADER");
        boolean autoplay = intent.getBooleanExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUTOPLAY", false);
        boolean overwrite = intent.getBooleanExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.OVERWRITE", false);
        ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.UNACCEPTABLE_MIME_TYPES");

        File file = new File(toPath);
        // Without OVERWRITE an existing file is kept and nothing is fetched.
        if (file.exists() && !overwrite) {
            broadcastError(fromUri, "File already exists: " + toPath);
            return;
        }

        downloadingUri = fromUri;
        // Reset at the start as well as in finally, so a cancel meant for an earlier transfer does
        // not carry over.
        cancelRequested = false;
        HttpURLConnection connection = null;
        boolean writing = false;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            connection.setRequestMethod("GET");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }

            int code = connection.getResponseCode();
            // Anything outside 2xx is an error: a 404 broadcasts "HTTP 404" with the server's
            // message, and a redirect status that reaches here is refused as well.
            if (code < 200 || code > 299) {
                broadcastError(fromUri, "HTTP " + code + " " + connection.getResponseMessage());
                // Returning inside try still runs finally, which disconnects and clears the shared
                // fields.
                return;
            }

            // The base type is the Content-Type without its parameters.
            String contentType = connection.getContentType();
            if (contentType != null && unacceptable != null) {
                // "audio/mpeg; charset=UTF-8" gives "audio/mpeg" and "Text/HTML" gives
                // "text/html", so entries in the list must be lowercase to match.
                String baseType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptable.contains(baseType)) {
                    broadcastError(fromUri, "Unacceptable MIME type: " + baseType);
                    return;
                }
            }

            // DOWNLOADING is sent only after every check passed, so a rejected request goes
            // straight to ERROR.
            broadcastDownloading(fromUri, toPath);
            InputStream in = connection.getInputStream();
            try {
                // Set before the output stream opens and truncates the file; from here an
                // IOException deletes the file, while earlier failures leave an existing file
                // alone.
                writing = true;
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    // The flag is tested before each read, so once it is set no more data is read;
                    // a read already blocked finishes first.
                    while (!cancelRequested && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

            // The partial file of a cancelled transfer is removed and CANCELLED is sent instead of
            // DOWNLOADED.
            if (cancelRequested) {
                file.delete();
                broadcastCancelled(fromUri);
            } else {
                broadcastDownloaded(fromUri, toPath, autoplay);
            }
        } catch (IOException e) {
            if (writing) {
                file.delete();
            }
            broadcastError(fromUri, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // With the URI cleared, a CANCEL arriving now matches nothing.
            downloadingUri = "";
            cancelRequested = false;
        }
    }

    private void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.DOWNLOADING");
        // Every broadcast carries CATEGORY_DEFAULT and FROM_URI, so receivers can match it to the
        // request.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI", fromUri);
        intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    private void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI", fromUri);
        intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.TO_PATH", toPath);
        // AUTOPLAY is passed back unchanged from the request for the receiver to act on.
        intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri) {
        Intent intent = new Intent();
        intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI", fromUri);
        sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FROM_URI", fromUri);
        intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }
}
