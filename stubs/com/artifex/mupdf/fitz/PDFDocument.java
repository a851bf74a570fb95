// A stand-in for MuPDF's com.artifex.mupdf.fitz.PDFDocument (MuPDF is not served by any registry
// reachable from this build): a PDF file opened through Document.
package com.artifex.mupdf.fitz;

public class PDFDocument extends Document {

    protected PDFDocument(String filename) {
        super(filename);
    }

    /**
     * Opens a PDF file. Throws RuntimeException when the file cannot be read or is not a PDF.
     */
    public static PDFDocument openDocument(String filename) {
        return new PDFDocument(filename);
    }
}
