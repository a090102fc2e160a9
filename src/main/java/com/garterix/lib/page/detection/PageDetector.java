/*
 * Finds the corners of a page in a bitmap through a single native detector object, reached with
 * getInstance. detect copies the bitmap into a Mat and lets native code fill a list of points. It
 * turns them into one PageRegion, falls back to the whole bitmap if anything throws, and returns
 * an empty list when no points come back. isValidQuad passes four corners straight to native code.
 */
package com.garterix.lib.page.detection;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;

public class PageDetector {
    private static native void nativeDetect(Object caller, long detector, long mask_output, long points_output);

    private static final String TAG = "PageDetector";

    /**
     * volatile makes a fully constructed instance visible to threads that skip the lock.
     */
    private static volatile PageDetector INSTANCE = null;
    private static final Object LOCK = new Object();
    private long mNativeObj;

    public static PageDetector getInstance() {
        // The second check inside the lock stops two threads that both saw null from each creating
        // a detector.
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new PageDetector();
                }
            }
        }
        return INSTANCE;
    }

    private PageDetector() {
        // Handle to the native detector, passed to every nativeDetect call for the singleton's
        // lifetime.
        mNativeObj = nativeCreateObject();
    }

    public List<PageRegion> detect(Object caller, Bitmap bitmap, boolean isTest) {
        Mat matInput = new Mat();
        org.opencv.android.Utils.bitmapToMat(bitmap, matInput);
        Log.d(TAG, "bitmap width " + bitmap.getWidth() + " height " + bitmap.getHeight() + " channel " + matInput.channels());
        MatOfPoint outPoints = new MatOfPoint();
        ArrayList<PageRegion> regions = new ArrayList<>();
        try {
            nativeDetect(caller, mNativeObj, matInput.getNativeObjAddr(), outPoints.getNativeObjAddr());
            int nrows = outPoints.rows();
            // Zero rows means nothing was found, and the returned list stays empty.
            if (nrows > 0) {
                ArrayList<PagePoint> points = new ArrayList<>();
                for (int i = 0; i < nrows; i++) {
                    double[] coord = outPoints.get(i, 0);
                    points.add(new PagePoint((int) coord[0], (int) coord[1]));
                }
                // PageRegion reads the first four points; fewer than four make List.get throw,
                // which the catch below turns into the full-bitmap region.
                regions.add(new PageRegion(points));
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception" + e.toString());
            // Fallback region covering the whole bitmap, corners ordered top-left, top-right,
            // bottom-right, bottom-left.
            regions.add(new PageRegion(
                    new PagePoint(0, 0),
                    new PagePoint(bitmap.getWidth(), 0),
                    new PagePoint(bitmap.getWidth(), bitmap.getHeight()),
                    new PagePoint(0, bitmap.getHeight())
            ));
        } finally {
            // Releases the native Mat memory on every path, including after an exception.
            matInput.release();
            outPoints.release();
        }
        return regions;
    }

    private static native long nativeCreateObject();

    private static native void nativeDestroyObject(long thiz);

    private static native boolean nativeIsValidQuad(int x1, int y1,
                                                    int x2, int y2,
                                                    int x3, int y3,
                                                    int x4, int y4);

    public static boolean isValidQuad(Point p1, Point p2, Point p3, Point p4) {
        return nativeIsValidQuad(
                p1.x, p1.y,
                p2.x, p2.y,
                p3.x, p3.y,
                p4.x, p4.y
        );
    }
}
