package com.belvovio.digitaldnang.controller.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.belvovio.bit4utils.io.FileUtils;
import com.belvovio.digitaldnang.DigitalDNAApplication;
import com.belvovio.digitaldnang.R;
import com.belvovio.digitaldnang.controller.manager.PreferencesManager;
import com.belvovio.digitaldnang.model.BluetoothDeviceInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the app keeps its documents.
 * <ul>
 * <li>Scoped storage (current): the app's own external "Documents" folder, e.g.
 * {@code <ext-files>/Documents/DigitalDNA-NG}.</li>
 * <li>Legacy storage (before the scoped storage migration): the shared public "Documents"
 * folder, e.g. {@code /sdcard/Documents/DigitalDNA-NG}.</li>
 * </ul>
 * A "per device" folder is the subfolder named after the current DigitalDNA Key.
 */
public final class StorageUtils {

    public static final String ROOT_FOLDER_NAME = "DigitalDNA-NG";
    private static final String TIMESTAMPS_FOLDER_NAME = "Timestamps";
    private static final String MW_CACHE_FOLDER_NAME = "mwcache";

    private StorageUtils() {
    }

    private static Context context() {
        return DigitalDNAApplication.getAppContext();
    }

    /**
     * The scoped-storage Documents folder of the app; the internal files folder when no external
     * storage is mounted.
     */
    private static File getDocumentsBaseFolder() {
        File base = context().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (base == null) {
            base = new File(context().getFilesDir(), Environment.DIRECTORY_DOCUMENTS);
        }
        return base;
    }

    /**
     * Root of every document written by the app (created when missing).
     */
    public static File getDocumentsRootFolder() {
        File root = new File(getDocumentsBaseFolder(), ROOT_FOLDER_NAME);
        root.mkdirs();
        return root;
    }

    public static File getDocumentStorageDir(String rootName) {
        return getDocumentStorageDir(false, rootName);
    }

    /**
     * The documents folder named rootName; with perDevice, its subfolder for the current device
     * (the folder itself when no device is stored). Created when missing.
     */
    public static File getDocumentStorageDir(boolean perDevice, String rootName) {
        File dir = appendDevice(new File(getDocumentsBaseFolder(), rootName), perDevice);
        dir.mkdirs();
        return dir;
    }

    /**
     * Same as {@link #getDocumentStorageDir(boolean, String)} in the legacy public Documents
     * folder. Nothing is created there: the folder may not exist. Null when the shared storage is
     * not available.
     */
    @SuppressWarnings("deprecation")
    public static File getDocumentStorageDirInLegacyStorage(boolean perDevice, String rootName) {
        File publicDocuments = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (publicDocuments == null) {
            return null;
        }
        return appendDevice(new File(publicDocuments, rootName), perDevice);
    }

    public static File getTimestampsStorageFolderInLegacyStorage(String rootName) {
        File root = getDocumentStorageDirInLegacyStorage(false, rootName);
        if (root == null) {
            root = new File(getDocumentsBaseFolder(), rootName);
        }
        return new File(root, TIMESTAMPS_FOLDER_NAME);
    }

    private static File appendDevice(File root, boolean perDevice) {
        if (perDevice) {
            BluetoothDeviceInfo device = PreferencesManager.getCurrentDevice();
            if (device != null && device.getName() != null) {
                return new File(root, device.getName());
            }
        }
        return root;
    }

    /**
     * Empty file in the app's pictures folder, to receive a camera shot (shared through the
     * FileProvider). Null when it cannot be created.
     */
    public static File createTempImageFile(Context context) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = context.getFilesDir();
        }
        storageDir.mkdirs();
        try {
            return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Bytes free for the app where its documents are written.
     */
    public static long getAvailableFreeSpace() {
        File base = getDocumentsBaseFolder();
        base.mkdirs();
        try {
            StatFs stat = new StatFs(base.getAbsolutePath());
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return base.getUsableSpace();
        }
    }

    private static String extensionOf(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * True for a detached timestamp (.tsr / .tst): the timestamped file sits beside it, at the same
     * path without the extension.
     */
    public static boolean isTimestampFileDetatched(String path) {
        String ext = extensionOf(path);
        return ext.equals("tsr") || ext.equals("tst");
    }

    /**
     * True for a signed envelope that can be verified (.p7m, .pdf, .xml).
     */
    public static boolean isASignedFileExtension(String fileName) {
        String ext = extensionOf(fileName);
        return ext.equals("p7m") || ext.equals("pdf") || ext.equals("xml");
    }

    /**
     * True for a timestamp file (.tsd, .m7m, .tsr, .tst).
     */
    public static boolean isATimestampedFileExtension(String fileName) {
        String ext = extensionOf(fileName);
        return ext.equals("tsd") || ext.equals("m7m") || ext.equals("tsr") || ext.equals("tst");
    }

    /**
     * Localised message for a file access error on fileName (the name part of a path or uri).
     */
    public static String getFileAccessErrorMessage(FileUtils.FILE_ACCESS_ERROR error, String fileName) {
        String name = fileName == null ? "" : fileName;
        int slash = name.lastIndexOf('/');
        if (slash >= 0 && slash < name.length() - 1) {
            name = name.substring(slash + 1);
        }
        String kind = error == null ? "" : error.name();
        int resId;
        if (kind.contains("NOT_FOUND") || kind.contains("NOTFOUND")) {
            resId = R.string.file_access_error_filenotfound;
        } else if (kind.contains("VERIF")) {
            resId = R.string.file_access_error_verification;
        } else if (kind.contains("INTERNAL")) {
            resId = R.string.file_access_error_internal;
        } else {
            resId = R.string.file_access_error_generic;
        }
        return String.format(context().getString(resId), name);
    }

    /**
     * Deletes the cached token data of the PKCS#11 middleware, so the next read of the
     * certificates asks the token again.
     */
    public static void clearMwCache(Context context) {
        deleteRecursively(new File(context.getCacheDir(), MW_CACHE_FOLDER_NAME));
        deleteRecursively(new File(context.getFilesDir(), MW_CACHE_FOLDER_NAME));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists()) {
            file.delete();
        }
    }
}
