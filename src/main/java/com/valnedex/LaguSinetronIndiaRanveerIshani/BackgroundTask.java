/*
 * Deletes files off the main thread and reports one combined result to a DeleteFileCallback on the
 * main thread.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files in the background, then hands the result to the callback on the main
 * thread: true when none of the files is left.
 */
final class BackgroundTask extends AsyncTask<String, Void, Boolean> {

    final DeleteFileCallback callback;

    BackgroundTask(DeleteFileCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            File file = new File(path);
            // A file that does not exist counts as deleted, so an empty path list, or files
            // already gone, yields true.
            if (file.exists() && !file.delete()) {
                deleted = false;
            }
        }
        return Boolean.valueOf(deleted);
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // onPostExecute runs on the main thread, so the callback may touch the service directly.
        callback.onComplete(deleted.booleanValue());
    }
}
