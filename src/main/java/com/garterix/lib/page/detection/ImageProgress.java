/*
 * Static helpers for page-image processing, most of which run in native code on OpenCV Mats. Each
 * of those converts the bitmap to a Mat and passes the native addresses of that input and an empty
 * output Mat to a native routine. It then copies the filled output into a new bitmap. The routines
 * cover brightness, contrast, black-and-white, gray, resizing, and cropping or zooming to a
 * four-corner page region. The resizeFast overloads scale with an Android Matrix and skip native
 * code.
 */
package com.garterix.lib.page.detection;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import org.opencv.core.Mat;

public class ImageProgress {
  private static final String TAG = "ImageProgress";

  /**
   * Throws for every construction, including through a subclass, so the class is used only through
   * its static methods.
   */
  protected ImageProgress() {
    throw new RuntimeException("this class is not create an instance");
  }

  /**
   * The result bitmap takes the source Mat's size and the input's config. matToBitmap needs the
   * Mat and bitmap sizes to match, so this relies on the native routine keeping the input size.
   */
  public static Bitmap autoAutoAdjustBrightness(Bitmap inputBitmap) {
    Mat srcImg = new Mat();
    org.opencv.android.Utils.bitmapToMat(inputBitmap, srcImg);

    Mat adjustedImg = new Mat();
    nativeAutoAdjustBrightness(srcImg.nativeObj, adjustedImg.nativeObj);

    Bitmap resultBitmap = Bitmap.createBitmap(srcImg.width(), srcImg.height(), inputBitmap.getConfig());
    org.opencv.android.Utils.matToBitmap(adjustedImg, resultBitmap);

    return resultBitmap;
  }

  /**
   * brightness_increase goes to native code unchanged and is not range-checked here, unlike in
   * adjustBrightnessAndContrast.
   */
  public static Bitmap adjustBrightness(Bitmap inputBitmap, double brightness_increase) {
    Mat srcImg = new Mat();
    org.opencv.android.Utils.bitmapToMat(inputBitmap, srcImg);

    Mat adjustedImg = new Mat();
    nativeAdjustBrightness(srcImg.nativeObj, adjustedImg.nativeObj, brightness_increase);

    Bitmap resultBitmap = Bitmap.createBitmap(srcImg.width(), srcImg.height(), inputBitmap.getConfig());
    org.opencv.android.Utils.matToBitmap(adjustedImg, resultBitmap);

    return resultBitmap;
  }


  /**
   * Both percentages must lie in 0..100, or IllegalArgumentException is thrown before any Mat is
   * allocated. Log timings are measured from startTime.
   */
  public static Bitmap adjustBrightnessAndContrast(Bitmap inputBitmap, int contrast, int brightness_str) {
    long startTime = System.currentTimeMillis();

    if (contrast < 0 || contrast > 100) {
      throw new IllegalArgumentException("constant value must be range 0 to 100");
    }
    if (brightness_str < 0 || brightness_str > 100) {
      throw new IllegalArgumentException("brightness_str value must be range 0 to 100");
    }

    // Converts the percentage to a fraction, for example 50 becomes 0.5.
    double brightness_increase = brightness_str / 100f;
    Mat srcImg = new Mat();
    org.opencv.android.Utils.bitmapToMat(inputBitmap, srcImg);

    Mat adjustedImg = new Mat();

    Log.d(TAG, " adjustBCSH before nativeAdjustBrightnessAndContrast duration " + (System.currentTimeMillis() - startTime) + " adjustedImg channels " + srcImg.channels());

    // The brightness factor 1.0 + 2 * fraction spans 1.0 to 3.0; 50 gives 2.0. The contrast goes
    // through as an int, and 50 stays 50.
    nativeAdjustBrightnessAndContrast(srcImg.nativeObj, adjustedImg.nativeObj, 1.0 + brightness_increase * 2.0, (int) (contrast / 100f * 100) + 0);

    Log.d(TAG, " adjustBCSH after nativeAdjustBrightnessAndContrast duration " + (System.currentTimeMillis() - startTime));

    // Sized from the input bitmap, which matches the source Mat because bitmapToMat keeps the
    // bitmap's dimensions.
    Bitmap resultBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), inputBitmap.getConfig());
    org.opencv.android.Utils.matToBitmap(adjustedImg, resultBitmap);

    Log.d(TAG, " adjustBCSH duration " + (System.currentTimeMillis() - startTime));

    return resultBitmap;
  }

  /**
   * The channel count in the log shows what the native routine produced, which matToBitmap then
   * has to convert.
   */
  public static Bitmap convertToBWImage1(Bitmap inputBitmap) {
    long startTime = System.currentTimeMillis();

    Mat srcImg = new Mat();
    org.opencv.android.Utils.bitmapToMat(inputBitmap, srcImg);
    Mat adjustedImg = new Mat();
    nativeConvertToBWImage1(srcImg.nativeObj, adjustedImg.nativeObj);
    Log.d(TAG, " convertToBWImage nativeConvertToBWImage duration " + (System.currentTimeMillis() - startTime) + " adjustedImg channels " + adjustedImg.channels());
    Bitmap resultBitmap = Bitmap.createBitmap(srcImg.width(), srcImg.height(), inputBitmap.getConfig());
    org.opencv.android.Utils.matToBitmap(adjustedImg, resultBitmap);
    Log.d(TAG, " convertToBWImage duration " + (System.currentTimeMillis() - startTime));

    return resultBitmap;
  }

  /**
   * Same Java path as convertToBWImage1; only the native routine differs.
   */
  public static Bitmap convertToBWImage2(Bitmap inputBitmap) {
    long startTime = System.currentTimeMillis();

    Mat srcImg = new Mat();
    org.opencv.android.Utils.bitmapToMat(inputBitmap, srcImg);
    Mat adjustedImg = new Mat();
    nativeConvertToBWImage2(srcImg.nativeObj, adjustedImg.nativeObj);
    Log.d(TAG, " convertToBWImage nativeConvertToBWImage duration " + (System.currentTimeMillis() - startTime) + " adjustedImg channels " + adjustedImg.channels());
    Bitmap resultBitmap = Bitmap.createBitmap(srcImg.width(), srcImg.height(), inputBitmap.getConfig());
    org.opencv.android.Utils.matToBitmap(adjustedImg, resultBitmap);
    Log.d(TAG, " convertToBWImage duration " + (System.currentTimeMillis() - startTime));

    return resultBitmap;
  }

  public static Bitmap convertToGray(Bitmap inputBitmap) {
    long startTime = System.currentTimeMillis();

    Mat srcImg = new Mat();
    org.opencv.android.Utils.bitmapToMat(inputBitmap, srcImg);
    Mat adjustedImg = new Mat();
    nativeConvertToGray(srcImg.nativeObj, adjustedImg.nativeObj);
    Log.d(TAG, " convertToGray nativeConvertToGray duration " + (System.currentTimeMillis() - startTime) + " adjustedImg channels " + adjustedImg.channels());
    // Always ARGB_8888 regardless of the input config. matToBitmap accepts 1-, 3- or 4-channel
    // 8-bit Mats for this config, so a single-channel gray result can be copied.
    Bitmap resultBitmap = Bitmap.createBitmap(srcImg.width(), srcImg.height(), Bitmap.Config.ARGB_8888);
    org.opencv.android.Utils.matToBitmap(adjustedImg, resultBitmap);
    Log.d(TAG, " convertToGray duration " + (System.currentTimeMillis() - startTime));

    return resultBitmap;
  }
  /**
   * The result bitmap is sized from the native output Mat rather than from dstWidth and dstHeight,
   * so it always matches what native code produced.
   */
  public static Bitmap resize(Bitmap inputBitmap, int dstWidth, int dstHeight) {
    Mat srcImg = new Mat();
    org.opencv.android.Utils.bitmapToMat(inputBitmap, srcImg);

    Mat adjustedImg = new Mat();
    nativeResize(srcImg.nativeObj, adjustedImg.nativeObj, dstWidth, dstHeight);

    Bitmap resultBitmap = Bitmap.createBitmap(adjustedImg.width(), adjustedImg.height(), Bitmap.Config.ARGB_8888);
    org.opencv.android.Utils.matToBitmap(adjustedImg, resultBitmap);

    return resultBitmap;
  }

  /**
   * Per-axis scale factors let the aspect ratio change. For example, 1000x800 to 500x200 gives
   * scaleX 0.5 and scaleY 0.25. The false filter argument asks createBitmap for unfiltered
   * scaling.
   */
  public static Bitmap resizeFast(Bitmap inputBitmap, int dstWidth, int dstHeight) {
    final int inputWidth = inputBitmap.getWidth();
    final int inputHeight = inputBitmap.getHeight();

    // Calculate the scaling factor for X and Y
    float scaleX = (float)dstWidth / (float)inputWidth;
    float scaleY = (float)dstHeight / (float)inputHeight;

    // Create a matrix for the scaling
    Matrix matrix = new Matrix();
    matrix.postScale(scaleX, scaleY);

    // Create a new bitmap from the original using the matrix
    Bitmap resultBitmap = Bitmap.createBitmap(
        inputBitmap, 0, 0, inputWidth, inputHeight, matrix, false
    );

    return resultBitmap;
  }

  /**
   * The target size is truncated to whole pixels first and the factors are recomputed from it. A
   * 1001-wide input at 0.5 targets 500, so scaleX is 500/1001, about 0.4995.
   */
  public static Bitmap resizeFast(Bitmap inputBitmap, float scale) {
    final int inputWidth = inputBitmap.getWidth();
    final int inputHeight = inputBitmap.getHeight();

    final int dstWidth = (int) (inputWidth * scale);
    final int dstHeight = (int) (inputHeight * scale);

    // Calculate the scaling factor for X and Y
    float scaleX = (float)dstWidth / (float)inputWidth;
    float scaleY = (float)dstHeight / (float)inputHeight;

    // Create a matrix for the scaling
    Matrix matrix = new Matrix();
    matrix.postScale(scaleX, scaleY);

    // Create a new bitmap from the original using the matrix
    Bitmap resultBitmap = Bitmap.createBitmap(
        inputBitmap, 0, 0, inputWidth, inputHeight, matrix, false
    );

    return resultBitmap;
  }

  /**
   * resize_percent is a multiplier, not a percentage: 0.5 turns 1000x800 into 500x400, and
   * fractional sizes are truncated toward zero.
   */
  public static Bitmap resize(Bitmap inputBitmap, float resize_percent) {
    Mat srcImg = new Mat();
    org.opencv.android.Utils.bitmapToMat(inputBitmap, srcImg);

    int dstWidth = (int) (inputBitmap.getWidth() * resize_percent);
    int dstHeight = (int) (inputBitmap.getHeight() * resize_percent);

    Mat adjustedImg = new Mat();
    nativeResize(srcImg.nativeObj, adjustedImg.nativeObj, dstWidth, dstHeight);

    Bitmap resultBitmap = Bitmap.createBitmap(adjustedImg.width(), adjustedImg.height(), Bitmap.Config.ARGB_8888);
    org.opencv.android.Utils.matToBitmap(adjustedImg, resultBitmap);

    return resultBitmap;
  }

  /**
   * Every native routine reads the Mat at addrInput and writes its result into the Mat at
   * addrOutput.
   */
  static native void nativeAutoAdjustBrightness(long addrInput, long addrOutput);
  static native void nativeAdjustBrightness(long addrInput, long addrOutput, double brightness_increase);

  static native void nativeAdjustBrightnessAndContrast(long addrInput, long addrOutput, double brightness_increase, int constant);

  //convert image to black and white image
  static native void nativeConvertToBWImage1(long addrInput, long addrOutput);
  static native void nativeConvertToBWImage2(long addrInput, long addrOutput);

  static native void nativeConvertToGray(long addrInput, long addrOutput);

  static native void nativeBCSH(long addrInput, long addrOutput, double brightness_increase, int constant, float saturation);

  static native void nativeResize(long addrInput, long addrOutput, int width, int height);

  /**
   * points holds eight doubles as x,y pairs in the order top-left, top-right, bottom-right,
   * bottom-left, as built by crop and zoomIn.
   */
  static native void nativeCrop(Object context, long addrInput, double[] points, long addrOutput, boolean isTopFixed);

  static native void nativeZoomIn(Object context, long addrInput, double[] points, long addrOutput, float scale, boolean isZoomIn);

  /**
   * The keep-aspect-ratio decision is made from the bitmap size and region, then passed as
   * isTopFixed. The result bitmap is sized from the cropped Mat, whose size the native crop
   * decides.
   */
  public static Bitmap crop(Object context, Bitmap inputBitmap, PageRegion book, boolean autoFitWidthForLandscapeImage) {
    boolean shouldCropByKeepingAspectRatio = Utils.shouldCropByKeepingAspectRatio(inputBitmap.getWidth(), inputBitmap.getHeight(), book);

    Mat srcImg = new Mat();
    org.opencv.android.Utils.bitmapToMat(inputBitmap, srcImg);
    double[] points = {
      book.getTopLeft().x, book.getTopLeft().y,
      book.getTopRight().x, book.getTopRight().y,
      book.getBottomRight().x, book.getBottomRight().y,
      book.getBottomLeft().x, book.getBottomLeft().y
    };
    Mat croppedImg = new Mat();
    nativeCrop(context, srcImg.nativeObj, points, croppedImg.nativeObj, shouldCropByKeepingAspectRatio);
    Bitmap resultBitmap = Bitmap.createBitmap(croppedImg.width(), croppedImg.height(), inputBitmap.getConfig());
    org.opencv.android.Utils.matToBitmap(croppedImg, resultBitmap);

    return resultBitmap;
  }

  public static Bitmap zoomIn(Object context, Bitmap inputBitmap, PageRegion book, int zoom_percent, boolean isZoomIn, boolean autoFitWidthForLandscapeImage) {
    Mat srcImg = new Mat();
    org.opencv.android.Utils.bitmapToMat(inputBitmap, srcImg);
    double[] points = {
      book.getTopLeft().x, book.getTopLeft().y,
      book.getTopRight().x, book.getTopRight().y,
      book.getBottomRight().x, book.getBottomRight().y,
      book.getBottomLeft().x, book.getBottomLeft().y
    };

    Mat resultMat = new Mat();
    // Converts the percentage to a factor, for example 150 becomes 1.5. isZoomIn is passed through
    // to the native routine unchanged.
    nativeZoomIn(context, srcImg.nativeObj, points, resultMat.nativeObj, zoom_percent / 100f, isZoomIn);
    Bitmap resultBitmap = Bitmap.createBitmap(resultMat.width(), resultMat.height(), inputBitmap.getConfig());
    org.opencv.android.Utils.matToBitmap(resultMat, resultBitmap);
    return resultBitmap;
  }
}
