// A stand-in for MuPDF's com.artifex.mupdf.fitz.android.AndroidDrawDevice (MuPDF is not served by
// any registry reachable from this build): draws a page into a new Bitmap.
package com.artifex.mupdf.fitz.android;

import android.graphics.Bitmap;

import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;
import com.artifex.mupdf.fitz.Rect;

public final class AndroidDrawDevice {

    private AndroidDrawDevice() {
    }

    /**
     * Renders the page transformed by ctm into an ARGB bitmap as large as the transformed page.
     */
    public static Bitmap drawPage(Page page, Matrix ctm) {
        if (page == null) {
            throw new IllegalArgumentException("page must not be null");
        }
        if (ctm == null) {
            ctm = Matrix.Identity();
        }
        Rect box = page.getBounds().transform(ctm);
        int width = Math.max(1, (int) Math.ceil(box.x1 - box.x0));
        int height = Math.max(1, (int) Math.ceil(box.y1 - box.y0));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        page.getDocument().render(page, bitmap, ctm, box.x0, box.y0);
        return bitmap;
    }
}
