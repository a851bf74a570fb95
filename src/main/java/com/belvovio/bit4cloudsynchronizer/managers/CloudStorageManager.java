/*
 * Base class for backend-specific managers: subclasses supply login, listing, upload, download and
 * removal, while this class runs the synchronization. synchronize completes authentication on the
 * caller's thread, then starts a worker that runs internalSyncCore. A run lists cloud files, walks
 * the local base path, queues local-only files for upload, drains the delete queue, downloads
 * cloud-only files, drains the upload queue and finally asks CloudStorageSyncService to schedule
 * the next run. Queue state lives in the shared CloudStorageQueueManager, and cloud paths are
 * compared with local absolute paths after removing the base path.
 */
package com.belvovio.bit4cloudsynchronizer.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvovio.bit4cloudsynchronizer.Logger;
import com.belvovio.bit4cloudsynchronizer.exceptions.UserRecoverableException;
import com.belvovio.bit4cloudsynchronizer.services.CloudStorageSyncService;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

abstract public class CloudStorageManager {
    private static String TAG = CloudStorageManager.class.getCanonicalName();
    public static final int CLIENT_AUTH_REQUEST_CODE = 5715;
    protected final String pathSeparator = "/";
    private CloudStorageQueueManager queueManager;
    /**
     * One permit, acquired at the start of each run and released in finally, so runs on this
     * manager never overlap.
     */
    private Semaphore semaphore = new Semaphore(1);
    /**
     * Set only while internalSyncCore runs; inSynchronization reports it.
     */
    private boolean inSynch = false;
    protected CloudStorageParameters parameters;

    abstract public void login(Context context);

    abstract public boolean completeAuthenticationProcess(Intent data, Context ctx);

    abstract public boolean isAlreadyLoggedIn(Context ctx);

    abstract protected boolean removeFileFromCloud(String pathAndFileName);

    abstract public List<String> getCloudFiles() throws IOException, UserRecoverableException;

    abstract public boolean uploadFileToCloud(File fileName, boolean overwrite) throws IOException;

    abstract public void downloadFileFromCloud(List<String> filesPath, OnProcessCompletedListener listener);

    /**
     * parameters is protected so subclasses read the same base path, root folder and filters used
     * by the sync logic.
     */
    public CloudStorageManager(CloudStorageQueueManager queueManager, CloudStorageParameters parameters) {
        this.queueManager = queueManager;
        this.parameters = parameters;
    }

    public boolean inSynchronization() {
        return this.inSynch;
    }

    abstract public void setup(Context context);

    public interface OnProcessCompletedListener {
        void onSuccess(Bundle data);

        void onError(Exception e);
    }

    public interface OnCheckValidForSyncListener {
        boolean onFileValidForSync(String fileName);

        boolean onLocalFolderValidForSync(String folderName);
    }

    /**
     * Returns at once; authentication is completed with a null Intent before the worker starts,
     * and priority 3 is below Thread.NORM_PRIORITY (5).
     */
    public void synchronize(Context context) {
        Logger.debug(String.format("[%s] Starting synchronization", this.getClass().getSimpleName()));
        completeAuthenticationProcess(null,context);
        Thread syncWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                internalSyncCore(context);
            }
        });
        syncWorker.setPriority(3);
        syncWorker.start();
    }

    synchronized private void internalSyncCore(Context context) {
        Logger.debug(String.format("[%s] Starting internalSyncCore", this.getClass().getSimpleName()));
        try {
            semaphore.acquire();
            inSynch = true;
            // Cloud entries are relative paths: with base path "/sdcard/app", local
            // "/sdcard/app/docs/a.pdf" is matched against cloud entry "/docs/a.pdf".
            List<String> cloudFiles = getCloudFiles();
            Logger.debug(String.format("[%s] cloudFiles count: %d", this.getClass().getSimpleName(), cloudFiles != null ? cloudFiles.size() : 0));
            LinkedList<String> localFilesPath = getLocalFilesPath(parameters.getBasePath());
            Logger.debug(String.format("[%s] localFilesPath count: %d", this.getClass().getSimpleName(), localFilesPath != null ? localFilesPath.size() : 0));
            Logger.debug(String.format("[%s] Start enqueuing upload queue", this.getClass().getSimpleName()));
            // A local file is queued for upload only if it is missing from the cloud, not already
            // queued, and not waiting for deletion, so pending deletes are not uploaded again.
            for (String localFilePath : localFilesPath) {
                if (!cloudFiles.contains(localFilePath.replace(parameters.getBasePath(), "")))
                    if (!queueManager.getUploadQueue().contains(localFilePath))
                        if (!queueManager.getDeleteQueue().contains(localFilePath)) {
                            queueManager.enqueueUpload(localFilePath);
                            Logger.debug(String.format("[%s] UploadQueue add file: %s", this.getClass().getSimpleName(), localFilePath));
                        }
            }
            // Iterating a copy is required because dequeueDelete shrinks the live delete queue;
            // each success removes the head, which matches this snapshot's order.
            List<String> itemsToRemove = new LinkedList<>(queueManager.getDeleteQueue());
            Logger.debug(String.format("[%s] Start deleting files from cloud (%d)", this.getClass().getSimpleName(), itemsToRemove.size()));
            // the delete queue is consumed from its head, so stop at the first failed removal
            for (String delPath : itemsToRemove) {
                // Entries already absent from the cloud leave the queue without a remote call.
                if (cloudFiles.contains(delPath.replace(parameters.getBasePath(), ""))) {
                    if (removeFileFromCloud(delPath.replace(parameters.getBasePath(), "")))
                        queueManager.dequeueDelete();
                    else
                        break;
                } else
                    queueManager.dequeueDelete();
            }
            // Cloud files with a local counterpart, or listed in the delete snapshot, are dropped
            // and the rest downloaded; e.g. base "/b", cloud ["/x", "/y"], local ["/b/x"]
            // downloads only "/y".
            if (cloudFiles.size() > 0) {
                // The copy is iterated so that entries can be removed from cloudFiles inside the
                // loop.
                LinkedList<String> copyOfCloudFiles = new LinkedList<>(cloudFiles);
                for (String cloudFilePath : copyOfCloudFiles) {
                    if (localFilesPath.contains(parameters.getBasePath() + cloudFilePath) || itemsToRemove.contains(parameters.getBasePath() + cloudFilePath))
                        cloudFiles.remove(cloudFilePath);
                }
                if (cloudFiles.size() > 0)
                    downloadFileFromCloud(cloudFiles, null);
            }
            Logger.error("UploadDB", queueManager.getUploadQueue().size() + " file/s");
            // A snapshot again, because dequeueUpload removes the head of the live queue during
            // the loop.
            LinkedList<String> itemsToUpload = new LinkedList<>(queueManager.getUploadQueue());
            Logger.debug(String.format("[%s] Start upload files to cloud (%d)", this.getClass().getSimpleName(), itemsToUpload.size()));
            for (String uploadElement : itemsToUpload) {
                File uploadFile = new File(uploadElement);
                // Paths whose file no longer exists are dropped from the queue without uploading.
                if (uploadFile.exists()) {
                    Logger.debug(String.format("[%s] Start uploading file: %s", this.getClass().getSimpleName(), uploadFile));
                    // the upload queue is consumed from its head, so stop at the first failed upload
                    if (!uploadFileToCloud(uploadFile)) {
                        Logger.error(String.format("[%s] Error uploading file: %s", this.getClass().getSimpleName(), uploadFile));
                        break;
                    } else queueManager.dequeueUpload();
                } else
                    queueManager.dequeueUpload();
            }
        } catch (Exception e) {
            // Any exception ends the run; items not yet dequeued stay in the persisted queues for
            // the next run.
            e.printStackTrace();
        } finally {
            // Runs on success or failure, so the next synchronization is always rescheduled and
            // the flag cleared.
            semaphore.release();
            inSynch = false;
            CloudStorageSyncService.getInstance().scheduleRefresh(context);
        }

    }

    /**
     * Recursively collects absolute paths of accepted files; File.list returns null for a missing
     * or unreadable path, giving an empty result for that level.
     */
    private LinkedList<String> getLocalFilesPath(String path) {
        Logger.debug(">>>>>>>>>>> in getLocalFilesPath(\"" + path + "\")");
        LinkedList<String> filesPath = new LinkedList<>();
        String[] files = new File(path).list();
        if (files != null)
            for (String filename : files) {
                File cFile = new File(path, filename);
                boolean isDir = cFile.isDirectory();
                if (isDir && isLocalFolderValidForSync(filename))
                    filesPath.addAll(getLocalFilesPath(cFile.getAbsolutePath()));
                else if (!isDir && isFileValidForSync(cFile.getName()))
                    filesPath.add(cFile.getAbsolutePath());
            }
        Logger.debug(">>>>>>>>>>> return from getLocalFilesPath(\"" + path + "\") --------- size: " + filesPath.size());
        return filesPath;
    }

    /**
     * Without a listener no subfolder is entered, so only files directly under the base path are
     * collected.
     */
    private boolean isLocalFolderValidForSync(String folderName) {
        if (parameters.getOnCheckValidForSyncListener() != null)
            return parameters.getOnCheckValidForSyncListener().onLocalFolderValidForSync(folderName);
        return false;
    }

    /**
     * Without a listener every file is accepted; subclasses may override this check.
     */
    protected boolean isFileValidForSync(String fileName) {
        if (parameters.getOnCheckValidForSyncListener() != null)
            return parameters.getOnCheckValidForSyncListener().onFileValidForSync(fileName);
        return true;
    }

    /**
     * Returns the suffix from the first "/root/" segment, e.g. root "Docs" turns
     * "/sdcard/Docs/a.txt" into "/Docs/a.txt"; null when the segment is absent.
     */
    public String getDriveFolderName(String localPath) {
        int index = localPath.indexOf("/" + parameters.getRootFolderName() + "/");
        if (index != -1)
            return localPath.substring(index);
        return null;
    }

    /**
     * Any name containing a dot counts as a file, so "notes" does not and "v1.2" does.
     */
    protected boolean isFile(String name) {
        boolean res;
        res = name.contains(".");
        return res;
    }

    /**
     * True only when an extra-files list is set, the name contains a dot, and the list holds that
     * exact name.
     */
    protected boolean isValidExtraFileName(String name) {
        if (this.parameters.getExtraFiles() != null)
            if (isFile(name))
                return this.parameters.getExtraFiles().contains(name);
            else
                return false;
        return false;
    }

    /**
     * True if any "/"-separated segment starts with any configured prefix, e.g. prefix "img"
     * accepts "/a/img01/b"; with no filters every path passes.
     */
    protected boolean isValidFolderName(String path) {
        if (this.parameters.getFolderPrefixFilters() != null) {
            List<String> folders = Arrays.asList(path.split("/"));
            for (String prefix : this.parameters.getFolderPrefixFilters()) {
                for (String folder : folders) {
                    if (folder.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            return false;
        } else
            return true;
    }

    /**
     * Sync uploads use this form, so existing cloud files are not overwritten.
     */
    public boolean uploadFileToCloud(File fileName) throws IOException {
        return uploadFileToCloud(fileName, false);
    }

    /**
     * The sync service is cancelled first so no scheduled run starts while the backend revokes
     * access.
     */
    public void revokeAccess(Context context, OnProcessCompletedListener listener) {
        Logger.debug("revoking access and cancelling CloudStorageSyncService.");
        CloudStorageSyncService.getInstance().cancel(context);
        revokeAccessForManager(context, listener);
    }

    abstract protected void revokeAccessForManager(Context context, OnProcessCompletedListener listener);
}
