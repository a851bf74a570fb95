// A stand-in for MuPDF's com.artifex.mupdf.fitz.Page (MuPDF is not served by any registry
// reachable from this build): one page of a Document, with its size in PDF points.
package com.artifex.mupdf.fitz;

public class Page {

    private final Document document;
    private final int number;
    private final float width;
    private final float height;

    Page(Document document, int number, float width, float height) {
        this.document = document;
        this.number = number;
        this.width = width;
        this.height = height;
    }

    public Rect getBounds() {
        return new Rect(0, 0, width, height);
    }

    public Document getDocument() {
        return document;
    }

    public int getNumber() {
        return number;
    }

    public void destroy() {
    }
}
