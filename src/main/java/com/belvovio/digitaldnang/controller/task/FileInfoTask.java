package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;

import com.belvovio.bit4signtool.models.FileInfo;
import com.belvovio.bit4utils.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Resolves the file behind a uri into a FileInfo: a local path (content uris are copied to a
 * temporary file first), the display name, the MIME type and the size in bytes.
 */
public class FileInfoTask extends CryptokiAsyncTask<Uri, FileInfo> {

    public FileInfoTask(Activity context, String message) {
        super(context, message);
    }

    @Override
    protected AsyncTaskResult<FileInfo> doInBackground(Uri... uris) {
        if (uris.length != 1 || uris[0] == null) {
            return new AsyncTaskResult<>(new IllegalArgumentException());
        }
        Uri uri = uris[0];
        try {
            String scheme = uri.getScheme();
            String path;
            String mimeType = null;
            if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else {
                mimeType = getContext().getContentResolver().getType(uri);
                path = FileUtils.saveTemporaryFileWithUriData(getContext(), "ddna-", uri);
            }
            if (path == null) {
                throw new FileNotFoundException(uri.toString());
            }
            path = path.replace("file://", "");
            File file = new File(path);
            if (!file.isFile()) {
                throw new FileNotFoundException(path);
            }

            String name = FileUtils.getFileName(getContext(), uri);
            if (name == null || name.isEmpty()) {
                name = file.getName();
            }
            // The provider's type wins unless it is the generic one; else the extension decides.
            if (mimeType == null || mimeType.equals("application/octet-stream")) {
                mimeType = FileUtils.getMimeType(name.contains(".") ? name : path);
            }
            return new AsyncTaskResult<>(new FileInfo(path, name, mimeType, file.length()));
        } catch (Exception e) {
            crashService.log(e);
            return new AsyncTaskResult<>(e);
        }
    }
}
