package com.talvaria.pdfscanner.scannergo.docscanner;

/**
 * The part of java.awt.geom.AffineTransform that the app uses, which Android does not have: a
 * rotation about an anchor point, applied to float coordinate pairs. The matrix is
 * [m00 m01 m02; m10 m11 m12; 0 0 1].
 */
public class AffineTransform {
    private double m00, m10, m01, m11, m02, m12;

    private AffineTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
        this.m00 = m00;
        this.m10 = m10;
        this.m01 = m01;
        this.m11 = m11;
        this.m02 = m02;
        this.m12 = m12;
    }

    /**
     * Rotation by theta radians about (anchorX, anchorY). Positive angles turn the positive X axis
     * toward the positive Y axis. Quarter turns are exact: sin or cos of exactly +-1 forces the
     * other to 0.
     */
    public static AffineTransform getRotateInstance(double theta, double anchorX, double anchorY) {
        double sin = Math.sin(theta);
        double cos = Math.cos(theta);
        if (sin == 1.0 || sin == -1.0) {
            cos = 0.0;
        } else if (cos == 1.0 || cos == -1.0) {
            sin = 0.0;
        }
        // Move the anchor to the origin, rotate, move it back.
        double tx = anchorX * (1.0 - cos) + anchorY * sin;
        double ty = anchorY * (1.0 - cos) - anchorX * sin;
        return new AffineTransform(cos, sin, -sin, cos, tx, ty);
    }

    /**
     * Transforms numPts (x, y) pairs from src starting at srcOff into dst starting at dstOff. src
     * and dst may be the same array, even with overlapping ranges.
     */
    public void transform(float[] src, int srcOff, float[] dst, int dstOff, int numPts) {
        if (src == dst && dstOff > srcOff && dstOff < srcOff + numPts * 2) {
            // Later source points would be overwritten before they are read.
            System.arraycopy(src, srcOff, dst, dstOff, numPts * 2);
            srcOff = dstOff;
        }
        while (--numPts >= 0) {
            double x = src[srcOff++];
            double y = src[srcOff++];
            dst[dstOff++] = (float) (m00 * x + m01 * y + m02);
            dst[dstOff++] = (float) (m10 * x + m11 * y + m12);
        }
    }
}
