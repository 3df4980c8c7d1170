/*
 * Loads the audio cache in the background. IntentService handles each start intent, which names a
 * file, one at a time on its worker thread. onHandleIntent reads the file through readFile, parses
 * it with AudioCacheMap.fromJson and broadcasts the map as a Parcelable extra; broadcastError
 * reports any failure instead. Both replies carry the file name, so a listener can tell requests
 * apart.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the private file FILENAME into an AudioCacheMap on a worker thread and broadcasts LOADED
 * with it. A file that does not exist yet loads as an empty map; a file that cannot be read or
 * parsed gives ERROR.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
        AudioCacheMap map;
        try {
            // A file that was never written is not an error, so a first run starts from an empty
            // map.
            if (getFileStreamPath(fileName).exists()) {
                map = AudioCacheMap.fromJson(readFile(fileName));
            } else {
                map = new AudioCacheMap();
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            // IllegalArgumentException comes from an unknown state name.
            broadcastError(fileName);
            return;
        }

        Intent loaded = new Intent();
        loaded.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheLoader.broadcast.LOADED");
        // CATEGORY_DEFAULT is added so that receivers filtering on that category match this
        // broadcast, as with the error broadcast.
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        loaded.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME", fileName);
        loaded.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUDIO_CACHE", map);
        sendBroadcast(loaded);
    }

    private String readFile(String fileName) throws IOException {
        InputStream in = openFileInput(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are gathered first and decoded once as UTF-8, so a multibyte character
            // split across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // close runs even when a read throws; that IOException then reaches onHandleIntent and
            // is reported as ERROR.
            in.close();
        }
    }

    private void broadcastError(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheLoader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }
}
