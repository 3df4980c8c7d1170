/*
 * Runs one HTTP GET per execute on a background thread and hands the result to the listener on the
 * main thread. doInBackground records the stream URI and an error code in fields that
 * onPostExecute reads afterwards, and AsyncTask orders those two calls. A null result is the
 * signal that error holds the reason. Parsing is left to StreamMetadata.parse, and its null return
 * becomes -3.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the SHOUTcast v1 status page (7.html) of a live stream in the background. execute takes
 * the stream URI. On success the listener gets onTrackLoaded with the parsed metadata. On failure
 * it gets onTrackError with that same stream URI and -1 (connection or IO), -2 (HTTP status other
 * than 200) or -3 (page does not parse), then onTrackLoaded with StreamMetadata.empty() so the
 * info dialog still opens. Nothing is delivered after cancel.
 */
final class LiveInfoTask extends AsyncTask<String, Void, StreamMetadata>
        implements TrackInfoTask {

    /**
     * SHOUTcast v1 servers send 7.html only to browsers; any other client gets the stream.
     */
    private static final String USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
                    + " (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    /**
     * Used for both connect and read, so each phase can wait about five seconds before a
     * SocketTimeoutException, which is an IOException, ends in -1.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    private final LiveInfoListener listener;

    /** The stream URI passed to execute; reported back on error. */
    private String streamUri;

    /** Error code for onPostExecute when the result is null. */
    private int error;

    LiveInfoTask(LiveInfoListener listener) {
        this.listener = listener;
    }

    /**
     * "http://host:8000/" gives "http://host:8000/7.html"; a URI without the trailing slash gets
     * "/7.html" appended.
     */
    private static String statusPageUrl(String streamUri) {
        return streamUri.endsWith("/") ? streamUri + "7.html" : streamUri + "/7.html";
    }

    @Override
    protected StreamMetadata doInBackground(String... params) {
        // Only the first argument is used; it is kept so that onTrackError can report it.
        streamUri = params[0];
        HttpURLConnection connection = null;
        String body;
        try {
            // A malformed URI throws MalformedURLException, which is an IOException and so reports
            // -1.
            connection = (HttpURLConnection) new URL(statusPageUrl(streamUri)).openConnection();
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // getResponseCode sends the request. Any status but 200, even another 2xx, returns -2
            // without reading the body, and the finally block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = -2;
                return null;
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                StringBuilder builder = new StringBuilder();
                char[] buffer = new char[1024];
                int count;
                // Reads to the end of the stream in 1024-char chunks, keeping the whole page in
                // memory.
                while ((count = reader.read(buffer)) != -1) {
                    builder.append(buffer, 0, count);
                }
                body = builder.toString();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = -1;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // body is assigned here, because every path that skips assigning it has already returned.
        StreamMetadata metadata = StreamMetadata.parse(body);
        if (metadata == null) {
            error = -3;
        }
        return metadata;
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (metadata != null) {
            listener.onTrackLoaded(metadata);
        } else {
            // The error comes before the empty metadata, so the listener learns of the failure
            // before it handles the empty result.
            listener.onTrackError(streamUri, error);
            listener.onTrackLoaded(StreamMetadata.empty());
        }
    }
}
