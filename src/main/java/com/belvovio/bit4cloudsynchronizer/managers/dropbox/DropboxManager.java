/*
 * Connects the app's cloud sync layer to Dropbox through one DbxClientV2 kept in a static field,
 * so every instance shares it. createCurrentDbxClient builds that client lazily from the stored
 * access token, or from the token returned by the OAuth flow, which it then stores. Each file
 * operation calls it first and only logs when no client can be built. Revocation clears the stored
 * token, the shared client and the pending OAuth result before revoking the token on a separate
 * thread. All HTTP traffic goes through an OkHttp client that can redirect requests to a
 * configured API host.
 */
package com.belvovio.bit4cloudsynchronizer.managers.dropbox;

import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;

import com.belvovio.bit4cloudsynchronizer.Bit4CloudSynchronizer;
import com.belvovio.bit4cloudsynchronizer.Logger;
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageManager;
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageParameters;
import com.belvovio.bit4cloudsynchronizer.managers.CloudStorageQueueManager;
import com.belvovio.bit4cloudsynchronizer.storage.Bit4CloudSyncStorage;
import com.dropbox.core.BadRequestException;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DropboxManager extends CloudStorageManager {

    private static final String DB_ACCESS_TOKEN = "db-access-token";
    /**
     * Null means the client was never built or access was revoked; the next operation rebuilds it
     * from whatever token is then available.
     */
    private static DbxClientV2 client;
    private static final String TAG = CloudStorageManager.class.getName();

    private Bit4CloudSyncStorage preferences;

    public DropboxManager(CloudStorageQueueManager queueManager, CloudStorageParameters parameters, Bit4CloudSyncStorage preferences) {
        super(queueManager, parameters);
        this.preferences = preferences;
    }

    @Override
    public void login(Context context) {
        // Disables StrictMode checks for the calling thread before the OAuth activity is started.
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Auth.startOAuth2Authentication(context, parameters.getApiKey());
    }

    @Override
    public void setup(Context context) {
    }

    @Override
    public void revokeAccessForManager(final Context context, final OnProcessCompletedListener onProcessCompletedListener) {

        // The token is read before it is removed from storage so the background thread can still
        // revoke it on the server.
        final String authToken = preferences.getCloudServiceAuthToken(DB_ACCESS_TOKEN);
        preferences.removeCloudServiceAuthToken(DB_ACCESS_TOKEN);
        client = null;
        // Auth.getOAuth2Token() would otherwise hand the revoked token back to createCurrentDbxClient.
        AuthActivity.result = null;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(parameters.getApplicationPackageName())
                        .withHttpRequestor(new OkHttp3Requestor(httpClient()))
                        .build();

                if (authToken != null) {

                    DbxClientV2 client = new DbxClientV2(requestConfig, authToken);
                    try {
                        client.auth().tokenRevoke();
                        if (onProcessCompletedListener != null) {
                            onProcessCompletedListener.onSuccess(null);
                        }
                        return;
                    } catch (DbxException e) {
                        e.printStackTrace();
                    }
                }

                // Reached when no token was stored or the revoke call failed; the listener is
                // called on the worker thread with a null error.
                if (onProcessCompletedListener != null) {
                    onProcessCompletedListener.onError(null);
                }
            }
        });
        t.start();
    }

    @Override
    public boolean completeAuthenticationProcess(Intent data, Context context) {
        // The intent is ignored; success means a token could be found and a client built.
        createCurrentDbxClient();
        return client != null;
    }

    @Override
    public boolean isAlreadyLoggedIn(Context context) {

        // Can build and store a client as a side effect if an OAuth token is pending.
        return completeAuthenticationProcess(null, context);
    }

    @Override
    public List<String> getCloudFiles() throws IOException {
        createCurrentDbxClient();

        List<String> files = new ArrayList<>();
        if (client != null) {

            ListFolderResult result;
            List<Metadata> entries;
            try {
                // Lists from the root recursively and follows the cursor until getHasMore is
                // false, so every page of entries is collected before filtering.
                result = client.files().listFolderBuilder("").withRecursive(true).start();
                entries = new ArrayList<>(result.getEntries());
                while (result.getHasMore()) {
                    result = client.files().listFolderContinue(result.getCursor());
                    entries.addAll(result.getEntries());
                }
            } catch (DbxException e) {
                e.printStackTrace();
                // The DbxException is only printed; the caller receives an IOException without a
                // message.
                throw new IOException();
            }

            for (Metadata md : entries) {

                // Folder and deleted entries are skipped; a file is kept if its full path passes
                // the folder check or, failing that, its name passes the extra-file check.
                if(md instanceof FileMetadata) {

                    if(isValidFolderName(md.getPathDisplay())){
                        files.add(md.getPathDisplay());
                    } else if(isValidExtraFileName(md.getName())){
                        files.add(md.getPathDisplay());
                    }
                }
            }

        }else Logger.error("DbxClient not authenticated");

        return files;
    }

    @Override
    public synchronized void downloadFileFromCloud(List<String> paths, final OnProcessCompletedListener onProcessCompletedListener) {
        createCurrentDbxClient();
        if (client != null) {

            // AsyncTask delivers these callbacks on the main thread; a successful run passes null
            // to onSuccess.
            DBDownloadFileTask task = new DBDownloadFileTask(client, parameters.getBasePath(), new DBDownloadFileTask.Callback() {
                @Override
                public void onDownloadComplete(FileMetadata result) {
                    if(onProcessCompletedListener != null) onProcessCompletedListener.onSuccess(null);
                }

                @Override
                public void onError(Exception e) {
                    if(onProcessCompletedListener != null) onProcessCompletedListener.onError(e);
                }
            });

            // Returns as soon as the task is queued, so the lock covers only building the task,
            // not the downloads. When no client exists, the listener is never called.
            task.execute(paths);
        }
        else Logger.error("DbxClient not authenticated");
    }

    @Override
    protected boolean removeFileFromCloud(String cloudPath){
        createCurrentDbxClient();

        if (client != null) {

            try {
                client.files().deleteV2(cloudPath);
                return true;

            } catch (DbxException e) {
                e.printStackTrace();
                return false;
            }
        } else{
            Logger.error("DbxClient not authenticated");
            return false;
        }
    }

    @Override
    public synchronized boolean uploadFileToCloud(File file, boolean renameOnConflict) {

        boolean uploaded = false;
        createCurrentDbxClient();

        if (client != null) {

            String relativePath = "";

            // Removes the local base path text to get the remote path, e.g. base "/sdcard/app" and
            // file "/sdcard/app/docs/a.txt" give "/docs/a.txt" and folder "/docs".
            String cloudPathFile = file.getAbsolutePath().replace(parameters.getBasePath(), "");


            File fileToUp = new File(cloudPathFile);
            relativePath = fileToUp.getParentFile().getAbsolutePath();


            try (FileInputStream inputStream = new FileInputStream(file)) {

                //Create the remote folder if it does not exist yet
                try {
                    client.files().getMetadata(relativePath);

                }catch ( GetMetadataErrorException e){

                    try {
                        client.files().createFolderV2(relativePath);
                    } catch (DbxException e1) {
                        e1.printStackTrace();
                    }
                } catch (BadRequestException e){
                    e.printStackTrace();
                }


                // OVERWRITE replaces any existing remote file, and autorename is off, so
                // renameOnConflict has no effect here.
                FileMetadata metadata = client.files().uploadBuilder(cloudPathFile)
                        .withAutorename(false)
                        .withMute(true)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);

                if (metadata != null)
                    uploaded = true;

            } catch (DbxException | IOException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error("DbxClient not authenticated");
        }

        return uploaded;
    }

    /**
     * With the apiHost setting, the calls for Dropbox's API and content hosts go to that host.
     */
    private static OkHttpClient httpClient() {
        OkHttpClient client = OkHttp3Requestor.defaultOkHttpClient();
        String apiHost = Bit4CloudSynchronizer.getApiHost();
        if (apiHost == null)
            return client;
        // HttpUrl.get throws IllegalArgumentException if the configured host is not a valid URL.
        final HttpUrl host = HttpUrl.get(apiHost);
        return client.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Only scheme, host and port are replaced; each request's path, query and headers
                // pass through unchanged.
                HttpUrl url = request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        }).build();
    }

    private void createCurrentDbxClient() {
        // Builds the client only once; later calls reuse the static instance until revocation
        // clears it.
        if (client == null) {
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(parameters.getApplicationPackageName())
                    .withHttpRequestor(new OkHttp3Requestor(httpClient()))
                    .build();

            String accessToken;
            // A stored token takes priority over one from the OAuth flow.
            if (preferences.getCloudServiceAuthToken(DB_ACCESS_TOKEN) != null) {
                accessToken = preferences.getCloudServiceAuthToken(DB_ACCESS_TOKEN);
            } else {
                accessToken = Auth.getOAuth2Token();
            }

            if (accessToken != null) {
                client = new DbxClientV2(requestConfig, accessToken);
                // A token that came from the OAuth flow is persisted so later runs find it in
                // storage.
                if (preferences.getCloudServiceAuthToken(DB_ACCESS_TOKEN) == null) {
                    preferences.setCloudServiceAuthToken(DB_ACCESS_TOKEN, Auth.getOAuth2Token());
                }
            }
        }
    }
}
