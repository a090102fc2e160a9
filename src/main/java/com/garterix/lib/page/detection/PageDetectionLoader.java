/*
 * Initializes OpenCV and loads the page_detection native library that the package's native methods
 * rely on.
 */
package com.garterix.lib.page.detection;

import org.opencv.android.OpenCVLoader;

public class PageDetectionLoader {
    public static void init() {
        OpenCVLoader.initDebug();
        System.loadLibrary("page_detection");
    }
}
