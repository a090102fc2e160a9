/*
 * Wraps a native page detector behind one lazily created shared instance that holds a native
 * handle. detect converts an Android bitmap to an OpenCV Mat and passes it with that handle to
 * native code, which fills a point matrix. An eight-point result becomes two four-corner page
 * regions; any other count or any exception yields an empty list.
 */
package com.garterix.lib.page.detection;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;

public class BookDetector {
    /**
     * Volatile so that a thread taking the unlocked fast path sees a fully built instance under
     * double-checked locking.
     */
    private static volatile BookDetector INSTANCE = null;

    private static final Object LOCK = new Object();

    /**
     * Native handle created once in the constructor and passed to every nativeDetect call.
     */
    private long mNativeObj = 0;

    /**
     * The second null check inside the lock stops two racing first callers from each creating a
     * native object.
     */
    public static BookDetector getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new BookDetector();
                }
            }
        }

        return INSTANCE;
    }

    public List<PageRegion> detect(Object context, Bitmap srcImg) {
        Mat srcMat = new Mat();
        org.opencv.android.Utils.bitmapToMat(srcImg, srcMat);
        MatOfPoint pointMat = new MatOfPoint();
        List<PageRegion> resultItems = new ArrayList<>();
        try {
            nativeDetect(context, mNativeObj, srcMat.getNativeObjAddr(), pointMat.getNativeObjAddr());

            // Only an eight-row result is used: rows 0-3 are the first page and rows 4-7 the
            // second. Any other count leaves the list empty.
            if (pointMat.rows() == 8) {// two pages
                List<PagePoint> parts = new ArrayList<>();
                // get 4 points of first page
                for (int i = 0; i < 4; i++) {
                    double[] value = pointMat.get(i, 0);
                    // The int cast truncates the native double coordinates toward zero, so 12.9
                    // becomes 12.
                    parts.add(new PagePoint((int) value[0], (int) value[1]));
                }
                resultItems.add(new PageRegion(parts));

                parts.clear();
                // get 4 points of second page
                for (int i = 4; i < 8; i++) {
                    double[] value = pointMat.get(i, 0);
                    parts.add(new PagePoint((int) value[0], (int) value[1]));
                }
                resultItems.add(new PageRegion(parts));
            }
        } catch (Exception exception) {
            // Drops any page already added, so a failure midway returns an empty list and never a
            // single page.
            resultItems.clear();
        } finally {
            // Frees both Mats' native memory on success and on failure alike.
            srcMat.release();
            pointMat.release();
        }

        return resultItems;
    }


    private BookDetector() {
        mNativeObj = nativeCreateObject();
    }

    private static native long nativeCreateObject();

    private static native void nativeDestroyObject(long thiz);

    private static native void nativeDetect(Object context, long nativeBookDetector, long inputAddress, long outputLocationPoint);
}
