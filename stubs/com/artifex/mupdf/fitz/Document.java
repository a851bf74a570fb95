// A stand-in for MuPDF's com.artifex.mupdf.fitz.Document (MuPDF is not served by any registry
// reachable from this build). Pages are rendered by the platform's android.graphics.pdf.PdfRenderer.
// Where that renderer cannot run (no native PDF library, as on a plain JVM), the page count is read
// from the file's page objects and pages are drawn blank at US Letter size.
package com.artifex.mupdf.fitz;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a PDF through the platform PdfRenderer and keeps it open for loadPage and render, which
 * synchronize on this object; with no working renderer, it counts page objects in the raw file
 * text, takes an encryption dictionary as meaning a password is needed, and sizes pages at 612 by
 * 792 points.
 */
public class Document {

    private static final float DEFAULT_WIDTH = 612f;
    private static final float DEFAULT_HEIGHT = 792f;
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final File file;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private boolean needsPassword;
    private int pageCount;

    protected Document(String filename) {
        if (filename == null) {
            throw new RuntimeException("cannot open document: no file name");
        }
        file = new File(filename);
        if (!file.isFile() || !file.canRead()) {
            throw new RuntimeException("cannot open document: " + filename);
        }
        if (!hasPdfHeader(file)) {
            throw new RuntimeException("cannot recognize document: " + filename);
        }
        open();
    }

    /**
     * Unlike MuPDF, which also opens formats such as XPS and EPUB, this stub accepts only files
     * whose first 1024 bytes contain "%PDF-".
     */
    public static Document openDocument(String filename) {
        return PDFDocument.openDocument(filename);
    }

    private void open() {
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
        } catch (SecurityException e) {
            // PdfRenderer refuses documents protected by a password.
            closeRenderer();
            needsPassword = true;
            pageCount = 0;
            return;
        } catch (IOException e) {
            closeRenderer();
            throw new RuntimeException("cannot open document: " + e.getMessage(), e);
        } catch (Throwable t) {
            // No working native renderer here.
            closeRenderer();
        }
        if (renderer == null || pageCount <= 0) {
            closeRenderer();
            readStructure();
        }
    }

    /** Fallback when no renderer runs: counts page objects and looks for an encryption dictionary. */
    private void readStructure() {
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new RuntimeException("cannot read document: " + e.getMessage(), e);
        }
        needsPassword = text.contains("/Encrypt");
        int count = 0;
        Matcher matcher = PAGE_OBJECT.matcher(text);
        while (matcher.find()) {
            count++;
        }
        pageCount = count;
    }

    private static boolean hasPdfHeader(File file) {
        byte[] head = new byte[1024];
        int read;
        try (InputStream in = new FileInputStream(file)) {
            read = in.read(head);
        } catch (IOException e) {
            return false;
        }
        if (read <= 0) {
            return false;
        }
        return new String(head, 0, read, StandardCharsets.ISO_8859_1).contains("%PDF-");
    }

    public boolean needsPassword() {
        return needsPassword;
    }

    public int countPages() {
        return pageCount;
    }

    public Page loadPage(int number) {
        if (number < 0 || number >= pageCount) {
            throw new RuntimeException("invalid page number: " + number);
        }
        float width = DEFAULT_WIDTH;
        float height = DEFAULT_HEIGHT;
        if (renderer != null) {
            synchronized (this) {
                PdfRenderer.Page page = renderer.openPage(number);
                try {
                    if (page.getWidth() > 0 && page.getHeight() > 0) {
                        width = page.getWidth();
                        height = page.getHeight();
                    }
                } finally {
                    page.close();
                }
            }
        }
        return new Page(this, number, width, height);
    }

    /** Draws the page into the bitmap with the PDF-points-to-pixels transform ctm. */
    public synchronized void render(Page page, Bitmap bitmap, Matrix ctm, float offsetX, float offsetY) {
        bitmap.eraseColor(0xFFFFFFFF);
        // With no renderer, the page stays plain white, where MuPDF would draw its content.
        if (renderer == null) {
            return;
        }
        android.graphics.Matrix transform = new android.graphics.Matrix();
        transform.setValues(new float[]{
                ctm.a, ctm.c, ctm.e - offsetX,
                ctm.b, ctm.d, ctm.f - offsetY,
                0f, 0f, 1f});
        PdfRenderer.Page rendered = renderer.openPage(page.getNumber());
        try {
            rendered.render(bitmap, null, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            rendered.close();
        }
    }

    private void closeRenderer() {
        if (renderer != null) {
            try {
                renderer.close();
            } catch (Throwable ignored) {
            }
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (Throwable ignored) {
            }
            descriptor = null;
        }
    }

    public synchronized void destroy() {
        closeRenderer();
    }
}
