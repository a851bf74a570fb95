// A stand-in for MuPDF's com.artifex.mupdf.fitz.Context (MuPDF's Android library is not served by
// any registry reachable from this build). The platform renderer needs no global set-up.
package com.artifex.mupdf.fitz;

public class Context {

    private Context() {
    }

    public static synchronized void init() {
    }
}
