/*
 * Runs on IntentService's worker thread, one intent at a time. onHandleIntent picks the public
 * folder from the type extra and builds the media store values. On Android Q and later it inserts
 * the entry first and writes through its URI; on older versions it writes the file first and then
 * inserts its path. copyTrack owns the output stream on both paths and always closes it. Callers
 * learn the outcome only through broadcast receivers for the two actions.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies a track to the public ringtone, notification or alarm folder, registers it with the media
 * store and makes it the default sound of that type. An asset is read from the playlist's asset
 * folder, anything else is downloaded from its URI. Broadcasts RINGTONE_SET with the type, or
 * ERROR with a message when any step fails.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Every extra and action starts with this prefix, so their names stay distinct from other
     * apps' extras and actions.
     */
    private static final String PREFIX =
            "com.valnedex.LaguSinetronIndiaRanveerIshani.SetRingtoneService.";

    private static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";

    private static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";

    private static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";

    private static final String EXTRA_ERROR_MESSAGE = PREFIX + "ERROR_MESSAGE";

    private static final String ACTION_RINGTONE_SET = PREFIX + "RINGTONE_SET";

    private static final String ACTION_ERROR = PREFIX + "ERROR";

    /**
     * The connect and read timeouts for downloads, in milliseconds. With 10000, a server that
     * stalls in either phase fails the request after 10 s.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing item leaves null here. Its first use inside the try then throws
        // NullPointerException, which ends in an ERROR broadcast.
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type means TYPE_RINGTONE. Any value other than notification or alarm also goes
        // to the ringtones folder.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

        try {
            String directoryName;
            if (type == RingtoneManager.TYPE_NOTIFICATION) {
                directoryName = Environment.DIRECTORY_NOTIFICATIONS;
            } else if (type == RingtoneManager.TYPE_ALARM) {
                directoryName = Environment.DIRECTORY_ALARMS;
            } else {
                directoryName = Environment.DIRECTORY_RINGTONES;
            }
            // The last path segment becomes the file name: a URI ending in /songs/intro.mp3 gives
            // intro.mp3.
            String name = Uri.parse(item.getUri()).getLastPathSegment();

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            String mimeType = URLConnection.guessContentTypeFromName(name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
            // At most one of the three flags is true, the one that matches the requested type.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE,
                    type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                    type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage: the media store refuses _data from apps. It places the file
                // under RELATIVE_PATH of the public storage, and the copy is written through the
                // returned URI.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryName);
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        values);
                // insert returns null when the provider rejects the row. Throwing here turns that
                // into an ERROR broadcast.
                if (uri == null) {
                    throw new IOException("Media store refused " + name);
                }
                try {
                    // The stream opened here is closed by copyTrack.
                    copyTrack(item, folder, getContentResolver().openOutputStream(uri));
                } catch (IOException | RuntimeException e) {
                    // A failed copy leaves no empty sound behind.
                    getContentResolver().delete(uri, null, null);
                    throw e;
                }
            } else {
                // The mkdirs result is ignored. If the folder cannot be made, FileOutputStream
                // throws and the failure is broadcast as ERROR.
                File directory = Environment.getExternalStoragePublicDirectory(directoryName);
                directory.mkdirs();
                File file = new File(directory, name);
                // On this path the file must exist before the insert, because the entry points to
                // it through DATA.
                copyTrack(item, folder, new FileOutputStream(file));
                String path = file.getAbsolutePath();
                values.put(MediaStore.MediaColumns.DATA, path);
                // getContentUriForPath chooses the external or internal audio table from where the
                // path lies.
                uri = getContentResolver().insert(
                        MediaStore.Audio.Media.getContentUriForPath(path), values);
                if (uri == null) {
                    throw new IOException("Media store refused " + path);
                }
            }
            // Reached only after the copy and the insert have both succeeded. It points the chosen
            // sound type at the new entry.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            Intent error = new Intent(ACTION_ERROR);
            error.addCategory(Intent.CATEGORY_DEFAULT);
            // toString carries the exception class and its message, for example an IOException
            // with the text HTTP 404 and the URI.
            error.putExtra(EXTRA_ERROR_MESSAGE, e.toString());
            sendBroadcast(error);
            return;
        }

        Intent done = new Intent(ACTION_RINGTONE_SET);
        done.addCategory(Intent.CATEGORY_DEFAULT);
        // The success broadcast echoes the type, so receivers can tell which default changed.
        done.putExtra(EXTRA_RINGTONE_TYPE, type);
        sendBroadcast(done);
    }

    /**
     * Writes the track to out and closes it. An asset is read from the playlist's asset folder,
     * anything else is downloaded from its URI.
     */
    private void copyTrack(AudioItem item, String folder, OutputStream out) throws IOException {
        String uri = item.getUri();
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            if (item.isAsset()) {
                // Assets are looked up under folder/uri, or at uri alone when folder is null or
                // empty. For example, folder "audio" and uri "a.mp3" open "audio/a.mp3".
                String assetPath = (folder != null && !"".equals(folder)) ? folder + "/" + uri : uri;
                in = getAssets().open(assetPath);
            } else {
                // Because of the cast, only http and https URIs can be downloaded. Other schemes
                // throw ClassCastException.
                connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                // getResponseCode connects and waits for the headers, so both timeouts can take
                // effect here.
                int status = connection.getResponseCode();
                // Any status other than 200 fails, so a 206 or 304 reply also ends in an error.
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + status + " for " + uri);
                }
                in = connection.getInputStream();
            }
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // out is always closed here, even when in was never opened.
            out.close();
            if (in != null) {
                in.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
