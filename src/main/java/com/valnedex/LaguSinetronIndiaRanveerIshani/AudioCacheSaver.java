/*
 * Turns one save request into a JSON file in app-private storage and replies with a broadcast that
 * carries the same file name. IntentService handles requests one at a time on a single worker
 * thread, so two saves never write at once, and the sender matches the SAVED or ERROR reply to its
 * request by that name.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AudioCacheMap in AUDIO_CACHE as JSON to the private file FILENAME on a worker
 * thread, then broadcasts SAVED, or ERROR when writing fails.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.AUDIO_CACHE");
        try {
            // The whole JSON text is built and encoded before the file is opened, so a
            // JSONException leaves any earlier file as it was.
            byte[] data = map.toJson().getBytes("UTF-8");
            OutputStream out = openFileOutput(fileName, MODE_PRIVATE);
            try {
                out.write(data);
            } finally {
                // Closing in finally releases the descriptor even when write throws; an
                // IOException from close also ends in ERROR.
                out.close();
            }
            // Reached only after both write and close succeeded.
            broadcast("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheSaver.broadcast.SAVED", fileName);
        } catch (IOException | JSONException e) {
            broadcast("com.valnedex.LaguSinetronIndiaRanveerIshani.AudioCacheSaver.broadcast.ERROR", fileName);
        }
    }

    private void broadcast(String action, String fileName) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.valnedex.LaguSinetronIndiaRanveerIshani.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }
}
