/*
 * Downloads a list of Dropbox paths into a local base folder on a background thread and reports
 * one outcome through a callback. doInBackground handles the items one at a time. For each item it
 * checks that the local target stays inside the base folder, streams the file into a sibling
 * ".dbox" temporary file, copies that to the final name only if no error was recorded, and then
 * deletes the temporary file. Errors do not stop the loop. The first error seen is kept and handed
 * to onPostExecute, which calls onError, or onDownloadComplete when no item failed.
 */
package com.belvovio.bit4cloudsynchronizer.managers.dropbox;

import android.os.AsyncTask;

import com.belvovio.bit4cloudsynchronizer.Logger;
import com.belvovio.bit4utils.io.FileUtils;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class DBDownloadFileTask extends AsyncTask<List<String>, Void, FileMetadata> {

    private final DbxClientV2 client;
    private final Callback mCallback;
    /**
     * Holds the error of the item currently being processed; the loop resets it per item, and
     * onPostExecute reads it once the background work has finished.
     */
    private Exception mException;
    private String path;
    private String basePath;

    public interface Callback{
        void onDownloadComplete(FileMetadata fileMetadata);
        void onError(Exception e);
    }

    public DBDownloadFileTask(DbxClientV2 mDbxClient, String basePath, Callback callback){
        client = mDbxClient;
        this.basePath = basePath;
        mCallback = callback;
    }

    @Override
    protected FileMetadata doInBackground(List<String>... params) {

        List<String> toDownload = new LinkedList<>(params[0]);

        Exception failure = null;
        for(String path : toDownload) {
            // Before the next item clears mException, the previous item's error is saved if none
            // is saved yet, so the earliest failing item is the one reported.
            if (failure == null)
                failure = mException;
            mException = null;
            File sdPath = new File(basePath, path);

            try {
                // Canonical paths resolve ".." and links, so an item such as "../x" that resolves
                // outside basePath is skipped with an IOException instead of being written.
                if (!isInsideBaseDirectory(new File(basePath, ""), sdPath)) {
                    mException = new IOException(String.format("Item '%s' is outside the download folder", path));
                    continue;
                }
            } catch (IOException e) {
                mException = e;
                continue;
            }

            String downloadPath = sdPath.getAbsolutePath();

            Logger.debug(String.format("[DropboxManager] Downloading item '%s'", path));
            Logger.debug(String.format("[DropboxManager] Downloading file '%s'", downloadPath));

            //Download to a temporary file, then copy it to the final path
            String tmpDownloadPath = downloadPath + ".dbox";

            // The leading slash is added only for the Dropbox request; the local file was already
            // built from the original value.
            if(!path.startsWith("/"))
                path = String.format("/%s", path);

            //Creazione del file di destinazione
            File destFile = new File(tmpDownloadPath);

            //Creazione directory
            destFile.getParentFile().mkdirs();

            //Stream di output
            FileOutputStream out = null;

            try {

                out = new FileOutputStream(destFile);
                client.files().downloadBuilder(path).download(out);
                Logger.debug(String.format("[DropboxManager] File '%s' downloaded", downloadPath));

            } catch (IllegalArgumentException | DbxException ex) {
                mException = ex;
            } catch (IOException e) {
                mException = e;
            } finally {

                try {

                    if (out != null)
                        out.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The copy runs only when this item recorded no error, but the temporary file is
                // deleted in both cases.
                if (destFile.exists()) {

                    if (mException == null) {
                        String msg = String.format("[DropboxManager] Copying file '%s' -- result: %s",
                                downloadPath,
                                (FileUtils.copyFile(tmpDownloadPath, downloadPath)) ? "OK" : "NOOO");
                        Logger.debug(msg);

                    }

                    destFile.delete();
                }
            }
        }


        // Restores the first saved failure; otherwise mException still holds the last item's own
        // error, if any.
        if (failure != null)
            mException = failure;

        // No metadata is collected, so onDownloadComplete always receives null.
        return null;
    }

    private static boolean isInsideBaseDirectory(File baseDir, File target) throws IOException {
        String base = baseDir.getCanonicalPath();
        // Adding the separator stops a sibling such as "/data/base2/f" from matching base
        // "/data/base". The base folder itself never matches.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.getCanonicalPath().startsWith(prefix);
    }

    @Override
    protected void onPostExecute(FileMetadata result) {

        super.onPostExecute(result);

        if (mException != null) {
            mCallback.onError(mException);
        } else {
           mCallback.onDownloadComplete(result);
        }
    }
}
