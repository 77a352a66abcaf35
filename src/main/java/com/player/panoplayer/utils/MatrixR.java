package com.player.panoplayer.utils;

/**
 * 4x4 matrix, row-major fields xRC (row R, column C). A new MatrixR() is all zeros.
 */
public class MatrixR {
    public float x00, x01, x02, x03;
    public float x10, x11, x12, x13;
    public float x20, x21, x22, x23;
    public float x30, x31, x32, x33;

    public MatrixR() {
    }

    public MatrixR(float x00, float x01, float x02, float x03,
                   float x10, float x11, float x12, float x13,
                   float x20, float x21, float x22, float x23,
                   float x30, float x31, float x32, float x33) {
        this.x00 = x00; this.x01 = x01; this.x02 = x02; this.x03 = x03;
        this.x10 = x10; this.x11 = x11; this.x12 = x12; this.x13 = x13;
        this.x20 = x20; this.x21 = x21; this.x22 = x22; this.x23 = x23;
        this.x30 = x30; this.x31 = x31; this.x32 = x32; this.x33 = x33;
    }

    /**
     * Rewrites the first two columns, row by row: (x00, x01), (x10, x11), (x20, x21), (x30, x31).
     */
    public void setMatrixR(float x00, float x01, float x10, float x11,
                           float x20, float x21, float x30, float x31) {
        this.x00 = x00; this.x01 = x01;
        this.x10 = x10; this.x11 = x11;
        this.x20 = x20; this.x21 = x21;
        this.x30 = x30; this.x31 = x31;
    }
}
