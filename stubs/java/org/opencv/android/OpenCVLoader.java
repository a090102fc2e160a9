package org.opencv.android;

import org.opencv.core.Core;

/**
 * Stand-in for OpenCV's Android-only org.opencv.android.OpenCVLoader: on the JVM, initDebug loads
 * the OpenCV Java natives (Debian's libopencv-java) from java.library.path.
 */
public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
