/*
 * Base for activities that receive a file from another app or from a "ddnasign" link, load its
 * details in the background with FileInfoTask, and hand them with a formatted size to the
 * subclass's showFileInfo. onCreate resolves the URI in order: a VIEW/SEND/SEND_MULTIPLE intent,
 * then a "ddnasign" path that lies outside the app's data directory, then an EXTRA_STREAM extra.
 * The display name comes from the URI itself for shared files, otherwise from an optional
 * "filename" extra. Failures either finish the activity for external callers or show a message.
 */
package com.belvovio.digitaldnang.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belvovio.bit4signtool.models.FileInfo;
import com.belvovio.bit4utils.io.FileUtils;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.security.CryptokiProvider;
import com.belvovio.digitaldnang.controller.task.AsyncTaskResult;
import com.belvovio.digitaldnang.controller.task.CryptokiAsyncTask;
import com.belvovio.digitaldnang.controller.task.FileInfoTask;
import com.belvovio.digitaldnang.extensions.FileInfoUtilities;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class FileInfoBaseActivity extends TaskActivity {

    /**
     * Read from the "external_app" extra; it decides whether errors end the activity or are shown
     * to the user.
     */
    protected boolean externalActivityCalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startingIntent = getIntent();
        externalActivityCalled = startingIntent.getBooleanExtra("external_app", false);
        Uri uri = getUriFromOtherApps(startingIntent);
        String fileName = null;

        if (uri == null) {
            // Parses the intent's own URI form so a custom "ddnasign" scheme can be recognised
            // even when the action is not VIEW or SEND.
            Uri intentUri = Uri.parse(startingIntent.toUri(0));

            if (intentUri != null && intentUri.getScheme() != null && intentUri.getScheme().equals("ddnasign")) {
                String path = intentUri.getPath();
                // A path inside the app's private data directory is refused here, leaving uri null
                // so the EXTRA_STREAM fallback below is tried instead.
                uri = isInsideAppDataDir(path) ? null : Uri.parse("file://" + path);
            } else {
                uri = null;
            }

            if(uri == null) {
                if(getIntent().getExtras() != null)
                    uri = (Uri)getIntent().getExtras().get(Intent.EXTRA_STREAM);
            }

            // The "filename" extra is only consulted on this branch; shared URIs take their name
            // from FileUtils instead.
            if (startingIntent.hasExtra("filename")) {
                fileName = startingIntent.getStringExtra("filename");
            }
        } else {
            fileName = FileUtils.getFileName(this, uri);
        }

        checkData(fileName, uri);
    }

    private boolean isInsideAppDataDir(String path) {
        if (path == null)
            return false;
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Comparing canonical paths resolves ".." and symlinks, and the separator suffix stops
            // a sibling such as "/d/app_x" from matching a data dir "/d/app".
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalised is treated as inside, so it is rejected.
            return true;
        }
    }

    private Uri getUriFromOtherApps(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            return intent.getData();
        }else if(Intent.ACTION_SEND.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            return bundle != null ? (Uri) bundle.get(Intent.EXTRA_STREAM) : null;
        }else if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
            // For several shared items only the first one is opened; an empty or missing list
            // yields null.
            List<Uri> imageUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            if (imageUris != null && imageUris.size() > 0) {
                return imageUris.get(0);
            }else{
                return null;
            }
        }else{
            return null;
        }
    }

    protected abstract void showFileInfo(final FileInfo fileInfo, final String fileSize);

    protected void onRetrieveFileInfoError(final Exception exception) {
        if(externalActivityCalled) {
            // External callers get a result code and the Cryptoki session is closed before
            // finishing, so no message is shown in this case.
            setResult(-2);
            CryptokiProvider.closeSession();
            finish();
        }else {
            String errorMessage = null;

            if(exception.getMessage() != null) {
                // This exact connection-failure message is replaced by the localised "not
                // downloaded" text, formatted with an empty argument.
                if(exception.getMessage().equals("StorageFileLoadException[connection_failure]")) {
                    errorMessage = String.format(getString(R.string.file_not_downloaded), "");
                }else{
                    errorMessage = exception.getMessage();
                }
            }else{
                // Exceptions without a message, such as the IllegalArgumentException raised for a
                // missing URI, fall back to the generic error text.
                errorMessage = getString(R.string.generic_error_message);
            }
            showMessage(errorMessage, true);
        }
    }

    private void checkData(final String fileName, final Uri uri) {
        // No task is started without a URI; the error path runs at once.
        if(uri == null) {
            onRetrieveFileInfoError(new IllegalArgumentException());
            return;
        }

        FileInfoTask task = new FileInfoTask(this, getString(R.string.loading_file));
        task.setTaskCompletedListener(new CryptokiAsyncTask.OnTaskCompletedListener() {
            @Override
            public void taskCompleted(AsyncTaskResult result) {
                if(result.getException() != null) {
                    onRetrieveFileInfoError(result.getException());
                }else{
                    final FileInfo fileInfo = (FileInfo) result.getValue();

                    // A name supplied by the caller overrides the one the task found.
                    if(fileName != null)
                        fileInfo.setName(fileName);

                    // Posting to the UI thread lets showFileInfo touch views whatever thread calls
                    // taskCompleted.
                    FileInfoBaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fileInfoChanged(fileInfo);
                        }
                    });
                }
            }
        });
        task.execute(uri);
    }

    private void fileInfoChanged(final FileInfo fileInfo) {
        showFileInfo(fileInfo, formatFileSize(fileInfo));
    }

    private String formatFileSize(FileInfo fileInfo) {
        return FileInfoUtilities.formattedFileSize(fileInfo);
    }
}
