/*
 * Wraps a Bitmap so that it can travel through Java serialization. The bitmap field is transient,
 * and the custom writeObject and readObject put it in the stream as a length-prefixed PNG after
 * the default fields.
 */
package com.belvovio.bit4browser.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A Bitmap that can be Java-serialized: it is written as PNG bytes.
 */
public class BitmapDataObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Transient because Bitmap is not Serializable. writeObject and readObject carry it instead.
     */
    private transient Bitmap currentImage;

    public BitmapDataObject(Bitmap bitmap) {
        this.currentImage = bitmap;
    }

    public Bitmap getCurrentImage() {
        return currentImage;
    }

    public void setCurrentImage(Bitmap bitmap) {
        this.currentImage = bitmap;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        byte[] bytes = null;
        if (currentImage != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            if (currentImage.compress(Bitmap.CompressFormat.PNG, 100, png)) {
                bytes = png.toByteArray();
            }
        }
        // A length of -1 marks "no image", whether the bitmap was null or compression failed.
        // readObject depends on this marker to know that no bytes follow.
        out.writeInt(bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            out.write(bytes);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int length = in.readInt();
        if (length >= 0) {
            byte[] bytes = new byte[length];
            in.readFully(bytes);
            // Decoding can give null when the bytes are not a valid image.
            currentImage = BitmapFactory.decodeByteArray(bytes, 0, length);
        } else {
            currentImage = null;
        }
    }
}
