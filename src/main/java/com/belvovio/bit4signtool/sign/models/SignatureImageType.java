package com.belvovio.bit4signtool.sign.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvovio.bit4signtool.storage.Bit4SignToolPreferences;

import java.io.File;

/**
 * The image drawn in a visible (PAdES) signature: the drawn full signature, the drawn initials or
 * a logo.
 */
public enum SignatureImageType {
    SIGNATURE,
    INITIALS,
    LOGO;

    /** The stored file holding this type's image (it may not exist). */
    public File getImageFile(Bit4SignToolPreferences preferences) {
        switch (this) {
            case SIGNATURE:
                return preferences.getFullGraphometricalSignatureImagePath();
            case INITIALS:
                return preferences.getInitialsGraphometricalSignatureImagePath();
            default:
                return preferences.getCustomLogoBitmap();
        }
    }

    /** The image of this type, or null when none has been stored yet. */
    public Bitmap getBitmap(Bit4SignToolPreferences preferences) {
        File file = getImageFile(preferences);
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
