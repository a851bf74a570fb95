package com.belvovio.bit4utils.io;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File helpers: names and extensions, MIME types, copies and temporary copies of content uris.
 * Extensions are returned with their leading dot (".p7m"), or "" when there is none.
 */
public final class FileUtils {

    /** The MIME type returned when the type of a file cannot be told. */
    public static final String UNKNOWN_MIME_TYPE = "*/*";

    /** Why a file could not be accessed. */
    public enum FILE_ACCESS_ERROR {
        GENERIC,
        INTERNAL_ERROR,
        FILE_NOT_FOUND,
        VERIFICATION
    }

    private static final Map<String, String> KNOWN_TYPES = new HashMap<>();

    static {
        KNOWN_TYPES.put("pdf", "application/pdf");
        KNOWN_TYPES.put("xml", "text/xml");
        KNOWN_TYPES.put("p7m", "application/pkcs7-mime");
        KNOWN_TYPES.put("p7s", "application/pkcs7-signature");
        KNOWN_TYPES.put("p7c", "application/pkcs7-mime");
        KNOWN_TYPES.put("tsd", "application/timestamped-data");
        KNOWN_TYPES.put("m7m", "application/x-m7m");
        KNOWN_TYPES.put("tsr", "application/timestamp-reply");
        KNOWN_TYPES.put("tst", "application/timestamp-reply");
        KNOWN_TYPES.put("txt", "text/plain");
        KNOWN_TYPES.put("html", "text/html");
        KNOWN_TYPES.put("htm", "text/html");
        KNOWN_TYPES.put("jpg", "image/jpeg");
        KNOWN_TYPES.put("jpeg", "image/jpeg");
        KNOWN_TYPES.put("png", "image/png");
        KNOWN_TYPES.put("bmp", "image/bmp");
        KNOWN_TYPES.put("gif", "image/gif");
    }

    private static final int BUFFER_SIZE = 16 * 1024;

    private FileUtils() {
    }

    /** The part of a path or uri string after its last separator. */
    private static String lastSegment(String path) {
        if (path == null) {
            return "";
        }
        String clean = path;
        int query = clean.indexOf('?');
        if (clean.contains("://") && query >= 0) {
            clean = clean.substring(0, query);
        }
        int slash = clean.lastIndexOf('/');
        return slash >= 0 ? clean.substring(slash + 1) : clean;
    }

    /** The extension of the file name in path, with its dot (".pdf"), or "". */
    public static String getFileExtension(String path) {
        String name = lastSegment(path);
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot);
    }

    /** The path without the extension of its file name ("/a/b.pdf.tsr" gives "/a/b.pdf"). */
    public static String getFilePathWithoutExtension(String path) {
        if (path == null) {
            return "";
        }
        String extension = getFileExtension(path);
        if (extension.isEmpty() || !path.endsWith(extension)) {
            return path;
        }
        return path.substring(0, path.length() - extension.length());
    }

    /** The file name with its extension, without folders; uri strings are decoded. */
    public static String getFileNameAndExtensionOnly(String path) {
        if (path == null) {
            return "";
        }
        if (path.contains("://")) {
            String segment = Uri.parse(path).getLastPathSegment();
            if (segment != null) {
                return lastSegment(segment);
            }
        }
        return lastSegment(path);
    }

    /**
     * The display name of the uri's content (for content uris, from the provider), else the last
     * segment of its path; "" for a null uri.
     */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && context != null) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        name = cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                name = null;
            }
        }
        if (name == null || name.isEmpty()) {
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            name = lastSegment(uri.toString());
        }
        return lastSegment(name);
    }

    private static String mimeTypeOfExtension(String extension) {
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        String bare = (extension.startsWith(".") ? extension.substring(1) : extension).toLowerCase(Locale.ROOT);
        String type = KNOWN_TYPES.get(bare);
        if (type == null) {
            try {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(bare);
            } catch (RuntimeException e) {
                type = null;
            }
        }
        return type;
    }

    /** The MIME type told by the extension of a path or uri string, or UNKNOWN_MIME_TYPE if unknown. */
    public static String getMimeType(String pathOrUri) {
        String type = mimeTypeOfExtension(getFileExtension(pathOrUri));
        return type != null ? type : UNKNOWN_MIME_TYPE;
    }

    /** The MIME type told by the file's extension, or UNKNOWN_MIME_TYPE if unknown. */
    public static String getMimeType(File file) {
        return getMimeType(file == null ? null : file.getName());
    }

    /** The MIME type of a signed or time-stamped output, for upload; octet-stream if unknown. */
    public static String getSignedFileMimeType(File file) {
        String type = mimeTypeOfExtension(getFileExtension(file == null ? null : file.getName()));
        return type != null ? type : "application/octet-stream";
    }

    /** The folder name inside parent, created if missing. */
    public static File createFilesDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean checkFileExists(File file) {
        return file != null && file.exists();
    }

    public static boolean checkFileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /** Copies srcPath over dstPath, creating the destination folder; false if anything fails. */
    public static boolean copyFile(String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null) {
            return false;
        }
        File src = new File(srcPath);
        File dst = new File(dstPath);
        if (!src.isFile()) {
            return false;
        }
        if (src.getAbsoluteFile().equals(dst.getAbsoluteFile())) {
            return true;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes the folder and everything in it. */
    public static void removeDirectory(File directory) {
        if (directory == null || !directory.exists()) {
            return;
        }
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    removeDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        directory.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * The local file behind a file uri, a bare path, or a content uri whose provider tells its
     * path; null when the uri has no readable local file.
     */
    public static File getFileForUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            if (path == null) {
                return null;
            }
            File file = new File(path);
            return file.exists() ? file : null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) && context != null) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{"_data"}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_data");
                    if (index >= 0) {
                        String path = cursor.getString(index);
                        if (path != null) {
                            File file = new File(path);
                            if (file.canRead()) {
                                return file;
                            }
                        }
                    }
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Copies the uri's content into a new file of the app's cache folder and returns the absolute
     * path of the copy. The copy keeps all the extensions of the original name ("doc.pdf.p7m" gives
     * ".pdf.p7m", so that unwrapping names the content), or the one told by the content's MIME
     * type. Failures are thrown as UncheckedIOException.
     */
    public static String saveTemporaryFileWithUriData(Context context, String prefix, Uri uri) {
        if (context == null || uri == null) {
            throw new IllegalArgumentException("A context and a uri are needed");
        }
        String name = lastSegment(getFileName(context, uri));
        int dot = name.indexOf('.', 1);
        String extension = dot > 0 && !name.endsWith(".") ? name.substring(dot) : "";
        if (extension.isEmpty()) {
            String type = null;
            try {
                type = context.getContentResolver().getType(uri);
            } catch (RuntimeException ignored) {
            }
            String fromType = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (fromType != null && !fromType.isEmpty()) {
                extension = "." + fromType;
            }
        }
        String safePrefix = prefix == null || prefix.length() < 3 ? "tmp" + (prefix == null ? "" : prefix) : prefix;
        try {
            File dir = context.getCacheDir();
            File temporary = File.createTempFile(safePrefix, extension.isEmpty() ? null : extension, dir);
            InputStream in = openUri(context, uri);
            if (in == null) {
                temporary.delete();
                throw new IOException("Cannot read " + uri);
            }
            try (InputStream input = in; OutputStream out = new FileOutputStream(temporary)) {
                copy(input, out);
            } catch (IOException e) {
                temporary.delete();
                throw e;
            }
            return temporary.getAbsolutePath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A stream of the uri's content: a bare path is opened as a file, any other uri through the resolver. */
    public static InputStream openUri(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null) {
            String path = uri.getPath();
            return path == null ? null : new FileInputStream(path);
        }
        return context.getContentResolver().openInputStream(uri);
    }
}
