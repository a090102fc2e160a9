package com.garterix.lib.page.detection;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;

public class Utils {
    /**
     * Check if we should crop an area inside a matrix regarding a given region.
     *
     * @param matWidth  width of the matrix we want to crop
     * @param matHeight height of the matrix we want to crop
     * @param region    the region we want to crop
     * @return true if we should crop.
     */
    public static boolean shouldCropByKeepingAspectRatio(int matWidth, int matHeight, PageRegion region) {
        // Packed as x, y pairs in top-left, top-right, bottom-right, bottom-left order, eight
        // values in all.
        double[] pagePoints = {
            region.getTopLeft().x, region.getTopLeft().y,
            region.getTopRight().x, region.getTopRight().y,
            region.getBottomRight().x, region.getBottomRight().y,
            region.getBottomLeft().x, region.getBottomLeft().y,
        };
        return Utils.nativeShouldCropByKeepingAspectRatio(matWidth, matHeight, pagePoints);
    }

    static native boolean nativeSortRectVertices(float[] buf, long outMat);
    static native boolean nativeShouldCropByKeepingAspectRatio(int matWidth, int matHeight, double[] regionPoints);

    /**
     * Sort the 4 vertices of a rectangle in native code.
     */
    public static List<Point> sortRectVertices(List<Point> points) {
        // Holds exactly four points. A fifth throws ArrayIndexOutOfBoundsException, and fewer
        // leave trailing (0, 0) entries.
        float[] buf = new float[8];
        int i = 0;
        for (Point point : points) {
            buf[i++] = (float) point.x;
            buf[i++] = (float) point.y;
        }
        MatOfPoint2f sorted = new MatOfPoint2f();
        nativeSortRectVertices(buf, sorted.nativeObj);
        int nrows = sorted.rows();
        ArrayList<Point> mPoints = new ArrayList<>();
        for (int j=0; j < nrows; j++) {
            double[] coord = sorted.get(j, 0);
            // Sorted coordinates are truncated to int.
            mPoints.add(new Point((int) coord[0], (int) coord[1]));
        }
        sorted.release();
        return mPoints;
    }

    static native void nativeCreateSignature(long mat_addr_input, long mat_addr_output);

    /**
     * The result takes the input's size, and matToBitmap requires outputMat to have that same
     * size.
     */
    public static Bitmap createSignature(Bitmap input) {
        Mat inputMat = new Mat();
        Mat outputMat = new Mat();
        org.opencv.android.Utils.bitmapToMat(input, inputMat);
        nativeCreateSignature(inputMat.nativeObj, outputMat.nativeObj);

        Bitmap finalImage = Bitmap.createBitmap(
                inputMat.width(),
                inputMat.height(),
                Bitmap.Config.ARGB_8888);

        org.opencv.android.Utils.matToBitmap(outputMat, finalImage);
        inputMat.release();
        outputMat.release();
        return finalImage;
    }
}
