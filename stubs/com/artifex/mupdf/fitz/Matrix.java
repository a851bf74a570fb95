// A stand-in for MuPDF's com.artifex.mupdf.fitz.Matrix (MuPDF is not served by any registry
// reachable from this build): an affine transform [a b c d e f] as MuPDF defines it.
package com.artifex.mupdf.fitz;

public class Matrix {
    public float a;
    public float b;
    public float c;
    public float d;
    public float e;
    public float f;

    public Matrix(float a, float b, float c, float d, float e, float f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    public Matrix() {
        this(1, 0, 0, 1, 0, 0);
    }

    public static Matrix Identity() {
        return new Matrix(1, 0, 0, 1, 0, 0);
    }

    /** Pre-scales this matrix in place and returns it. */
    public Matrix scale(float sx, float sy) {
        a *= sx;
        b *= sx;
        c *= sy;
        d *= sy;
        return this;
    }

    public Matrix scale(float s) {
        return scale(s, s);
    }

    @Override
    public String toString() {
        return "[" + a + " " + b + " " + c + " " + d + " " + e + " " + f + "]";
    }
}
