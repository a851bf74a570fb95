/*
 * Keeps a local base folder in step with one Google Drive folder and its direct sub folders, as a
 * CloudStorageManager. Sign-in goes through setup, which tries a silent sign-in and falls back to
 * an interactive one, or through completeAuthenticationProcess; both end in login, which builds
 * the Drive client that every remote call uses. getCloudFiles first rereads the folder tree,
 * finding or creating the root folder and mapping sub folder names to ids. It then lists matching
 * files page by page into remoteFiles, which maps each Drive id to a relative path. Downloads,
 * deletions and uploads look paths up in that map, and uploads also need rootFolderId, which only
 * a tree read sets.
 */
package com.belvovio.bit4cloudsynchronizer.managers.gdrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvovio.bit4cloudsynchronizer.Bit4CloudSynchronizer;
import com.belvovio.bit4cloudsynchronizer.Logger;
import com.belvovio.bit4cloudsynchronizer.exceptions.UserRecoverableException;
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager;
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageParameters;
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageQueueManager;
import com.belvovio.bit4utils.io.FileUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleDriveManager extends CloudStorageManager {

    /**
     * Request code passed to startActivityForResult when the interactive sign-in screen is
     * launched.
     */
    public static final int GDRIVE_LOGIN = 9101;
    /**
     * MIME type Drive gives folders, used both to create folders and to tell folders from files in
     * queries.
     */
    private static final String DRIVE_FOLDER = "application/vnd.google-apps.folder";

    /**
     * Cached signed-in account, filled by isAlreadyLoggedIn, setup or
     * completeAuthenticationProcess and cleared by revokeAccessForManager; login dereferences it,
     * so it must be set first.
     */
    private GoogleSignInAccount signInAccount;
    /**
     * Built in setup and reused by revokeAccessForManager, so setup has to run before a revoke.
     */
    private GoogleSignInOptions signInOptions;
    /**
     * Null until login runs; upload and tree reading bail out while it is null.
     */
    private Drive service;

    /**
     * Id of the Drive folder named by getRootFolderName, or null before a tree read or when no
     * client exists.
     */
    private String rootFolderId;
    /**
     * Folder name to Drive id, holding the root under its own name plus its direct sub folders;
     * replaced by each tree read.
     */
    private Map<String, String> remoteSubFolders;
    /**
     * Drive file id to path from the last listing: root files as a bare name such as "a.txt", sub
     * folder files as "/logs/b.txt".
     */
    private Map<String, String> remoteFiles = new HashMap<>();

    public GoogleDriveManager(CloudStorageQueueManager queue, CloudStorageParameters parameters) {
        super(queue, parameters);
    }

    /**
     * Both branches use the Android-compatible HTTP transport and Gson parsing; login calls this
     * each time, so a new client replaces the old one.
     */
    private Drive getDriveService(GoogleAccountCredential credential) {
        // With the apiHost setting, that host serves the Drive API; it takes no Google token.
        String apiHost = Bit4CloudSynchronizer.getApiHost();
        if (apiHost != null)
            return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null).setRootUrl(apiHost).build();
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).build();
    }

    @Override
    public boolean isAlreadyLoggedIn(Context context) {
        // Loads the device's last signed-in account once; after that the cached value is kept
        // until revokeAccessForManager clears it.
        if (signInAccount == null)
            signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        return signInAccount != null;
    }

    @Override
    public void setup(final Context context) {
        Logger.debug("Calling setup() on " + this.getClass().getSimpleName());

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        this.signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .build();

        final GoogleSignInClient signInClient = GoogleSignIn.getClient(context, signInOptions);

        // Silent sign-in needs no UI when the user already granted these options; success stores
        // the account and builds the Drive client right away.
        Task<GoogleSignInAccount> task = signInClient.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                                      @Override
                                      public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                                          Logger.debug("on success");
                                          signInAccount = googleSignInAccount;
                                          login(context);
                                      }
                                  }
        ).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(final Exception e) {
                // The interactive flow needs an Activity to start it; with any other Context the
                // failure is dropped and no Drive client is built.
                if (context instanceof Activity) {
                    Intent intent = signInClient.getSignInIntent();

                    Logger.debug("setup() starting activity for result with signIntent action: " + intent.getAction());
                    ((Activity) context).startActivityForResult(intent, GDRIVE_LOGIN);
                }
            }
        });
    }

    @Override
    public void login(Context context) {
        Logger.debug("Calling login() on " + this.getClass().getSimpleName());

        Logger.debug("create drive service!!!");

        // Use the authenticated account to sign in to the Drive service.
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        context, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        // signInAccount must be non-null here or this throws a NullPointerException; both callers
        // check it first.
        credential.setSelectedAccount(signInAccount.getAccount());
        this.service = getDriveService(credential);
    }

    @Override
    public boolean completeAuthenticationProcess(Intent data, Context context) {
        Logger.debug("Calling completeAuthenticationProcess() on " + this.getClass().getSimpleName());
        // Calling isAlreadyLoggedIn here also loads the cached account, so the check below sees
        // it.
        Logger.debug("Calling completeAuthenticationProcess() is already logged in: " + isAlreadyLoggedIn(context));

        try {
            if (!isAlreadyLoggedIn(context)) {
                // getResult throws ApiException when sign-in failed or was cancelled, which ends
                // in a false return.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                // The Task returned from this call is always completed, no need to attach
                // a listener.
                signInAccount = task.getResult(ApiException.class);

                // Falls back to the device's last signed-in account if the intent gave none.
                if (signInAccount == null)
                    this.signInAccount = GoogleSignIn.getLastSignedInAccount(context);
            }

            if (signInAccount != null) {
                login(context);
                return true;
            }

        } catch (ApiException e) {
            Logger.debug("Exception in completeAuthenticationProcess() " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void revokeAccessForManager(Context context, final OnProcessCompletedListener listener) {
        final GoogleSignInClient signInClient = GoogleSignIn.getClient(context, this.signInOptions);

        signInClient
                .signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Access is revoked only after sign-out succeeds; both outcomes reach the
                        // listener with a null argument.
                        if (task.isSuccessful()) {
                            // The cached account would keep isAlreadyLoggedIn true after the revoke.
                            signInAccount = null;
                            signInClient
                                    .revokeAccess()
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (listener != null) {
                                                if (task.isSuccessful())
                                                    listener.onSuccess(null);
                                                else
                                                    listener.onError(null);
                                            }
                                        }
                                    });

                        } else {
                            if (listener != null)
                                listener.onError(null);
                        }
                    }
                });
    }

    //
    // escapes a value placed between single quotes in a Drive query
    //
    private static String escapeQueryValue(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: O'Brien becomes O\'Brien.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Builds the file filter: an item must sit in one of the known folders and be a
     * prefix-matching folder, a named extra file, or a non-folder. With folder ids r and s, no
     * prefixes and extra file a.txt it yields (('r' in parents or 's' in parents) and (( name =
     * 'a.txt') or (mimeType != '...'))). Folder ids go in unescaped; remoteSubFolders must not be
     * empty, which the caller checks.
     */
    private String buildQueryConstraints() {
        StringBuilder conditions = new StringBuilder("((");

        for (String folderId : remoteSubFolders.values()) {
            // The builder equals "((" only before the first id, so " or " goes between ids and
            // never in front of the first.
            if (!conditions.toString().equals("(("))
                conditions.append(" or ");

            conditions.append("'")
                    .append(folderId)
                    .append("' in parents");
        }

        conditions.append(") and (");

        String prefixQuery = buildPrefixFolderQuery();
        conditions.append(prefixQuery);

        if (prefixQuery.length() > 0)
            conditions.append(" or ");

        if (parameters.getExtraFiles().size() > 0) {
            conditions.append("(");
            for (String file : parameters.getExtraFiles()) {
                conditions
                        .append(" name").append(" = ")
                        .append("'").append(escapeQueryValue(file)).append("'")
                        .append(" or");
            }

            // Drops the trailing " or" (three characters) left by the last extra file name.
            conditions.delete(conditions.length() - 3, conditions.length());
            conditions.append(") or ");
        }

        // Because this clause admits every non-folder item, the name and prefix clauses only
        // decide which folders are returned as well.
        conditions.append("(mimeType != ").append("'").append(DRIVE_FOLDER).append("')");
        conditions.append("))");

        return conditions.toString();
    }

    /**
     * Returns an empty string when there are no prefix filters; for prefixes a and b it returns
     * ((name contains 'a' or name contains 'b') and mimeType = '...'), with each prefix escaped.
     */
    private String buildPrefixFolderQuery() {
        String q = "";

        StringBuilder conditions = new StringBuilder(q);

        if (parameters.getFolderPrefixFilters() != null && parameters.getFolderPrefixFilters().size() > 0) {
            conditions.append("((");

            for (String file : parameters.getFolderPrefixFilters()) {
                // Length 2 means only "((" has been written, so the first prefix gets no leading "
                // or ".
                if (conditions.length() != 2)
                    conditions.append(" or ");

                conditions.append("name")
                        .append(" contains ")
                        .append("'")
                        .append(escapeQueryValue(file))
                        .append("'");
            }

            conditions.append(") ");
            conditions
                    .append("and mimeType = ")
                    .append("'")
                    .append(DRIVE_FOLDER)
                    .append("')");
            q = conditions.toString();
        }

        return q;
    }

    @Override
    public List<String> getCloudFiles() throws IOException, UserRecoverableException {
        Logger.debug("calling getCloudFiles()");
        // Starts from an empty map so entries from an earlier listing never survive this one.
        remoteFiles = new HashMap<>();

        try {
            readRemoteFileTreeStructure();

            // A tree read puts the root into remoteSubFolders whenever it finds an id, so this
            // branch is mainly skipped when no Drive client exists and the root id stays null.
            if (rootFolderId != null && remoteSubFolders.size() > 0) {
                if (this.service == null)
                    throw new IOException();

                String q;

                String extraQuery = buildQueryConstraints();

                String nextPageToken = null;

                do {
                    // The same filter is rebuilt for every page; only the page token changes
                    // between requests.
                    q = "trashed = false and (" + extraQuery + ")";
                    Logger.debug("executing drive query: " + q);

                    FileList result = service.files().list()
                            .setQ(q)
                            .setFields("nextPageToken, files(id, name, parents, mimeType)")
                            .setPageToken(nextPageToken)
                            .setPageSize(1000)
                            .execute();

                    for (final File file : result.getFiles()) {
                        // Items without parents are skipped, and only the first parent decides the
                        // folder an item belongs to.
                        if (file.getParents() != null && file.getParents().size() > 0) {
                            String folderId = file.getParents().get(0);
                            putFileInRemoteFiles(file, folderId);
                        }
                    }

                    nextPageToken = result.getNextPageToken();
                } while (nextPageToken != null);
            } else {
                return new ArrayList<>();
            }
        } catch (UnknownHostException | SocketTimeoutException ignore) {
        } catch (UserRecoverableAuthIOException e) {
            // Hands the consent intent to the caller so the user can grant access and the listing
            // can be retried.
            throw new UserRecoverableException(e.getIntent(), e);
        }

        // Also reached when a host lookup failure or socket timeout cut the listing short, since
        // both are swallowed; the result then holds only pages read before the failure.
        return new ArrayList<>(remoteFiles.values());
    }

    private void putFileInRemoteFiles(File file, String folderId) {
        // Root files keep their bare name; a file b.txt whose parent is the id stored under "logs"
        // becomes "/logs/b.txt".
        if (!folderId.equals(rootFolderId)) {
            // Linear scan for the name whose id matches; items whose parent matches no known
            // folder are dropped.
            for (String folderName : remoteSubFolders.keySet()) {
                if (remoteSubFolders.get(folderName).equals(folderId)) {
                    // Only sub folder files pass through isFileValidForSync; root files are kept
                    // without that check.
                    if (isFileValidForSync(file.getName())) {
                        String remotePath = "/" + folderName + "/" + file.getName();
                        remoteFiles.put(file.getId(), remotePath);
                    }

                    break;
                }
            }
        } else
            remoteFiles.put(file.getId(), file.getName());
    }

    @Override
    public synchronized void downloadFileFromCloud(List<String> remoteFilesToDownload, OnProcessCompletedListener listener) {
        //
        // checked exceptions thrown while copying are rethrown undeclared
        //
        try {
            // Only paths present in the last listing can be downloaded; two Drive ids with one
            // path are both fetched, in HashMap order, and the later copy wins.
            for (Map.Entry<String, String> entry : remoteFiles.entrySet()) {
                String remoteFilePath = entry.getValue();

                if (remoteFilesToDownload.contains(remoteFilePath)) {
                    OutputStream outputStream = null;

                    // Both path forms land under the base path, since java.io.File joins a child
                    // to its parent even when the child starts with a separator on Unix-like
                    // systems such as Android.
                    Logger.debug("downloading file: " + remoteFilePath);

                    //
                    // the final file path
                    //
                    String dstFilePath = new java.io.File(parameters.getBasePath(), entry.getValue().toString()).getAbsolutePath();

                    // A Drive name such as "../x" would resolve outside the base path; the
                    // canonical check skips such entries.
                    if (!isInsideBaseFolder(new java.io.File(dstFilePath))) {
                        Logger.error("skipping file outside the base folder: " + remoteFilePath);
                        continue;
                    }

                    //
                    // the temp file download path
                    //
                    String realFilePath = dstFilePath + ".gdrive";

                    // Data goes to a ".gdrive" temp file first, so a failed download leaves any
                    // existing destination file untouched.
                    java.io.File realFile = new java.io.File(realFilePath);
                    boolean tempError = false;

                    try {
                        // If the parent folder can't be created, or a SecurityException stops it,
                        // the file is skipped without a log and the loop moves on.
                        if (!realFile.getParentFile().exists()) {
                            tempError = !realFile.getParentFile().mkdirs();
                        }
                    } catch (SecurityException exc) {
                        tempError = true;
                    }

                    if (!tempError) {

                        try {
                            outputStream = new FileOutputStream(realFile);
                            service.files().get(entry.getKey()).executeMediaAndDownloadTo(outputStream); // downloads the File to the OutputStream

                        } catch (IOException e) {
                            tempError = true;
                            Logger.error(e.getMessage());
                        } finally {
                            //
                            // file download operations finished
                            //
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // The temp file is copied over the destination only after a clean
                            // download, and deleted in both cases.
                            if (realFile.exists()) {
                                if (!tempError)
                                    FileUtils.copyFile(realFilePath, dstFilePath);

                                //
                                // tries to delete tempFile anyway
                                //
                                realFile.delete();
                            }
                        }
                    }
                }
            }

            // Reported as success even when single files were skipped or failed; not called when a
            // Throwable escapes the loop.
            if (listener != null)
                listener.onSuccess(null);
        } catch (Throwable t) {
            // Rethrows the original Throwable unchanged; the throw keyword only tells the compiler
            // the method ends here.
            throw sneakyThrow(t);
        }
    }

    /**
     * With base /data/sync, /data/sync/logs/b.txt passes but /data/sync2/b.txt fails, because the
     * prefix ends in a separator.
     */
    private boolean isInsideBaseFolder(java.io.File file) {
        try {
            // Appending "." and canonicalizing resolves links and dot segments in the base the
            // same way as in the target.
            String base = new java.io.File(parameters.getBasePath(), ".").getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            // A path that can't be canonicalized counts as outside and is skipped.
            return false;
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so callers need not declare the checked
     * Throwable; the unchecked cast is erased and the original object is thrown.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    protected boolean removeFileFromCloud(String cloudRelativePath) {
        // cloudRelativePath must match the stored form exactly: "a.txt" for root files,
        // "/logs/b.txt" for sub folder files.
        for (Map.Entry<String, String> entry : remoteFiles.entrySet()) {
            try {
                if (entry.getValue().equals(cloudRelativePath)) {

                    Drive.Files.Delete deleteFile = service.files().delete(entry.getKey());

                    // A null request ends the search with false.
                    if (deleteFile != null) {
                        deleteFile.execute();
                        return true;
                    }

                    break;
                }
            } catch (IOException e) {
                // The loop keeps going after a failed delete, so another entry with the same path
                // may still be deleted.
                Logger.error(e.getMessage());
            }
        }

        return false;
    }

    /**
     * Returns the folder to upload into: the root, or one direct sub folder of it, found or
     * created. Deeper path elements are never created, so such files go into the first-level sub
     * folder.
     */
    private String getOrCreateSubFolder(String[] folders) throws IOException {
        String folderId = rootFolderId;

        if (folders.length < 2)
            return folderId;

        Logger.debug(">>>>>> getOrCreateSubFolder()");
        Logger.debug("folders[0]: " + folders[0]);
        Logger.debug("folders[1]: " + folders[1]);

        // A tree read assigns a fresh map before any network call, so remoteSubFolders is non-null
        // below even after a swallowed network error.
        if (remoteSubFolders == null || remoteSubFolders.size() == 0) {
            Logger.debug("remoteSubFolders is empty or null");
            try {
                readRemoteFileTreeStructure();
            } catch (UnknownHostException | SocketTimeoutException ignore) {
            }
        }

        // For ["Root", "logs", ...] with Root as root name, the logs folder is used; an element
        // holding a "." is taken as a file name and the root is used.
        if (folders[0].equals(parameters.getRootFolderName())
                && !folders[1].contains(".")) {
            Logger.debug("checking if remoteSubFolder containsKey |" + folders[1] + "|");
            if (remoteSubFolders.containsKey(folders[1])) {
                Logger.debug("folder[1] already exists: " + folders[1]);
                folderId = remoteSubFolders.get(folders[1]);
            } else {
                Logger.debug("---- create folder");
                for (String fold : folders)
                    Logger.debug("\t" + fold);

                Logger.debug("------------------");
                Logger.debug(" ************ remoteSubFolders:");

                for (String key : this.remoteSubFolders.keySet())
                    Logger.debug(key);
                Logger.debug(" *************/****************");

                // The new folder is created under the root and its id cached, so later uploads to
                // the same folder reuse it.
                File fileMetadata = new File();

                fileMetadata.setName(folders[1])
                        .setMimeType(DRIVE_FOLDER)
                        .setParents(Collections.singletonList(rootFolderId));

                File folder = service.files().create(fileMetadata).setFields("id").execute();

                folderId = folder.getId();
                remoteSubFolders.put(folders[1], folderId);
            }
        }

        Logger.debug("<<<<<< getOrCreateSubFolder()");

        return folderId;
    }

    /**
     * Needs a Drive client and a root id from a tree read, otherwise returns false at once;
     * IOExceptions inside the try also end in false.
     */
    @Override
    public synchronized boolean uploadFileToCloud(final java.io.File file, boolean updateIfExists) throws IOException {
        if (this.service == null)
            return false;

        if (this.rootFolderId == null)
            return false;

        Logger.debug("uploading file: " + file.getAbsolutePath() + " forceUpdate: " + updateIfExists);
        String folderString = getDriveFolderName(file.getAbsolutePath());

        if (folderString == null)
            return false;

        java.io.File basePath = new java.io.File(parameters.getBasePath());

        // Drops the first character of the folder path so the split does not yield an empty first
        // element.
        folderString = folderString.substring(1);

        //
        // split the drive folder path into its elements
        String[] folders = folderString.split("/");

        try {
            String folderId = getOrCreateSubFolder(folders);
            // Removes the base path text from the file path: base /data/sync and file
            // /data/sync/a.txt give "/a.txt".
            String localRelativePath = file.getAbsolutePath().replace(basePath.getAbsolutePath(), "");
            String fileId = null;

            Logger.debug("searching if file '" + localRelativePath + "' is already in the remoteFiles list");

            //
            // 1st: try to find if the file already exists
            //
            for (Map.Entry<String, String> driveFile : remoteFiles.entrySet()) {
                String driveRelativePath = driveFile.getValue().toString();

                // The second test matches root entries stored without a slash, so "/a.txt" finds
                // the entry "a.txt"; the match looks at the path only, not at folderId.
                if (driveRelativePath.equals(localRelativePath) || localRelativePath.equals("/" + driveRelativePath)) {
                    fileId = driveFile.getKey();

                    break;
                }
            }

            FileContent fileContent = new FileContent(FileUtils.getSignedFileMimeType(file), file);

            Logger.debug("file '" + localRelativePath + "' id: " + fileId);

            //
            // the metadata
            //
            File fileMetadata = new File();

            fileMetadata.setName(file.getName());

            // A new file is created in the chosen folder; an existing one is overwritten only when
            // updateIfExists is set.
            if (fileId == null) {
                fileMetadata.setParents(Collections.singletonList(folderId));

                service.files().create(fileMetadata, fileContent)
                        .setFields("id")
                        .execute();
                Logger.debug("file '" + localRelativePath + "' CREATED on remote");
            } else if (updateIfExists) {
                // The update metadata carries only the name, so the file stays in its current
                // parent folder.
                service.files()
                        .update(fileId, fileMetadata, fileContent)
                        .setKeepRevisionForever(false)
                        .execute();

                Logger.debug("file '" + localRelativePath + "' UPDATED on remote");
            }

            // True also when the file existed and no update was asked for.
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return false;
    }


    /**
     * Resets and refills rootFolderId and remoteSubFolders; with no Drive client it returns
     * leaving the root id null and the map empty.
     */
    private void readRemoteFileTreeStructure() throws IOException {
        Logger.debug("in readRemoteFileTreeStructure()");
        Logger.debug("is service null? " + (service == null));

        String q;

        String nextPageToken = null;

        rootFolderId = null;
        remoteSubFolders = new HashMap<>();

        if (this.service == null)
            return;

        //
        // 1st: fetch the root folder id
        //
        FileList result = service.files().list()
                .setQ("trashed = false and name = '" + escapeQueryValue(parameters.getRootFolderName()) + "' and mimeType = '" + DRIVE_FOLDER + "'")
                .setFields("nextPageToken, files(id, name, parents, mimeType)")
                .execute();

        if (result.getFiles().size() > 0) {
            rootFolderId = result.getFiles().get(0).getId();
        } else {
            //
            // create root folder
            //
            File fileMetadata = new File();

            // A missing root folder is created without a parent.
            fileMetadata.setName(parameters.getRootFolderName())
                    .setMimeType(DRIVE_FOLDER)
                    .setParents(null);

            File folder = service.files().create(fileMetadata).setFields("id").execute();

            rootFolderId = folder.getId();
        }

        // The root is stored under its own name so the file listing also covers files placed
        // directly in it.
        remoteSubFolders.put(parameters.getRootFolderName(), rootFolderId);

        //
        // 2nd: fetch all the root's sub folders
        //
        if (rootFolderId != null) {
            // Prefix filters limit which sub folders are mapped, and therefore which folders'
            // files get listed.
            String extraQuery = buildPrefixFolderQuery();

            if (extraQuery.length() > 0)
                extraQuery = " and " + extraQuery;

            do {
                q = "trashed = false and " +
                        " '" + rootFolderId + "' in parents " + extraQuery + " and mimeType = '" + DRIVE_FOLDER + "'";
                result = service.files().list()
                        .setQ(q)
                        .setFields("nextPageToken, files(id, name, parents, mimeType)")
                        .setPageToken(nextPageToken)
                        .setPageSize(1000)
                        .execute();

                for (final File subFolder : result.getFiles()) {
                    // Sub folders sharing a name overwrite each other, the last one read wins; one
                    // named like the root replaces the root's entry.
                    remoteSubFolders.put(subFolder.getName(), subFolder.getId());
                }

                nextPageToken = result.getNextPageToken();
            } while (nextPageToken != null);
        }
    }
}
