/*
 * Converts between Bitmap and Mat in pure Java through getPixels and setPixels. Unlike OpenCV's
 * native versions, which accept only ARGB_8888 and RGB_565 bitmaps, neither method here checks the
 * bitmap's config.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for OpenCV's Android-only org.opencv.android.Utils (bitmapToMat, matToBitmap): copies
 * pixels through Bitmap.getPixels / setPixels. The Mat holds RGBA bytes, premultiplied where alpha
 * is below 255, as Android's raw ARGB_8888 buffer does.
 */
public class Utils {
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        if (bmp == null || mat == null) {
            throw new IllegalArgumentException("bmp == null || mat == null");
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i] >>> 24;
            rgba[4 * i] = (byte) premultiply((pixels[i] >> 16) & 0xff, a);
            rgba[4 * i + 1] = (byte) premultiply((pixels[i] >> 8) & 0xff, a);
            rgba[4 * i + 2] = (byte) premultiply(pixels[i] & 0xff, a);
            rgba[4 * i + 3] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        if (bmp == null || mat == null) {
            throw new IllegalArgumentException("mat == null || bmp == null");
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (mat.rows() != h || mat.cols() != w) {
            throw new CvException("matToBitmap: Mat " + mat.cols() + "x" + mat.rows() + " and Bitmap " + w + "x" + h + " differ in size");
        }
        Mat rgbaMat = mat;
        if (mat.type() == CvType.CV_8UC1) {
            rgbaMat = new Mat();
            Imgproc.cvtColor(mat, rgbaMat, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.type() == CvType.CV_8UC3) {
            rgbaMat = new Mat();
            Imgproc.cvtColor(mat, rgbaMat, Imgproc.COLOR_RGB2RGBA);
        } else if (mat.type() != CvType.CV_8UC4) {
            throw new CvException("matToBitmap: Mat type " + CvType.typeToString(mat.type()) + " is not 8UC1, 8UC3 or 8UC4");
        }
        if (!rgbaMat.isContinuous()) {
            rgbaMat = rgbaMat.clone();
        }
        byte[] rgba = new byte[w * h * 4];
        rgbaMat.get(0, 0, rgba);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int a = rgba[4 * i + 3] & 0xff;
            pixels[i] = a << 24
                    | unpremultiply(rgba[4 * i] & 0xff, a) << 16
                    | unpremultiply(rgba[4 * i + 1] & 0xff, a) << 8
                    | unpremultiply(rgba[4 * i + 2] & 0xff, a);
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static int premultiply(int c, int a) {
        return a == 255 ? c : (c * a + 127) / 255;
    }

    private static int unpremultiply(int c, int a) {
        return a == 255 ? c : a == 0 ? 0 : Math.min(255, (c * 255 + a / 2) / a);
    }
}
