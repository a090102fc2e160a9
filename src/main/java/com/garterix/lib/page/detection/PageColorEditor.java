/*
 * Holds a page photo and produces an edited copy of it, combining a color mode, three 0–100
 * sliders (constant, brightness, sharpen) and quarter-turn rotations. Edits are previewed on a
 * copy whose longer side is at most 720 pixels. They flow from mScaledOriginalImageMat through the
 * mode result mColorImageMat to mPreviewMat, and from there into the shared mPreviewImage bitmap.
 * The chosen mode, the slider values and the accumulated angle are stored so that commit can
 * replay them on the full-resolution original, in the order mode, rotation, sliders.
 * buildThumbnailImages separately renders one small image per mode from the unrotated original.
 */
package com.garterix.lib.page.detection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.util.HashMap;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class PageColorEditor {
    /**
     * Ranges the constant slider (beta) and the brightness slider (alpha) are linearly mapped onto
     * in adjustBCSH and commit.
     */
    private static final int MIN_BETA = -100;
    private static final int MAX_BETA = 100;
    private static final double MIN_ALPHA = 0;
    private static final double MAX_ALPHA = 2.0;

    /**
     * Longer-side limit for the preview copy; a larger image is scaled so that this side becomes
     * 720.
     */
    private static final float MAX_PREVIEW_SIZE = 720f;
    /**
     * Only the height is checked against this limit, so a very wide thumbnail can be wider than
     * 320.
     */
    private static final float MAX_THUMBNAIL_HEIGHT = 320f;

    /**
     * The defaults 50, 50 and 0 map to alpha 1.0, beta 0 and sharpen 0.0.
     */
    private static final int DEFAULT_CONSTANT_VALUE = 50;
    private static final int DEFAULT_BRIGHTNESS_VALUE = 50;
    private static final int DEFAULT_DETAIL_VALUE = 0;

    /**
     * Slider positions, each kept in 0–100 by adjustBCSH; they start at 0, but the constructor
     * sets them to the defaults.
     */
    private int mConstantValue = 0;
    private int mBrightnessValue = 0;
    private int mDetailValue = 0;
    /**
     * Always one of 0, 90, 180 or 270, since it starts at 0 and each step adds 90, 180 or 270
     * modulo 360; clockwise then counterclockwise gives (90+270)%360 = 0.
     */
    private int mRotationDegree = 0;

    /**
     * Full-resolution input; rotate never turns it, and commit applies the stored angle to a copy
     * instead.
     */
    private Mat mOriginalImageMat = new Mat();
    /**
     * Preview-size copy, turned together with mColorImageMat so that later mode changes match the
     * current orientation.
     */
    private Mat mScaledOriginalImageMat = new Mat();
    /**
     * Current mode applied to the scaled copy, before any slider adjustment.
     */
    private Mat mColorImageMat = new Mat();
    /**
     * mColorImageMat after the sliders; mPreviewImage is filled from this.
     */
    private Mat mPreviewMat = new Mat();

    /**
     * Factor from full size to preview size, left at 1.0 when no scaling happens.
     */
    private float mScaleValue = 1.0f;
    /**
     * Sharpen range; the 0–100 slider maps linearly onto 0.0–5.0.
     */
    float maxSharpenValue = 5.0f;
    float minSharpenValue = 0.0f;

    /**
     * Each flag adds 90, 180 or 270 degrees to mRotationDegree.
     */
    public enum RotateFlags {
        ROTATE_90_CLOCKWISE,   //Rotate 90 degrees clockwise
        ROTATE_180,            //Rotate 180 degrees clockwise
        ROTATE_90_COUNTERCLOCKWISE,       //Rotate 270 degrees clockwise
    }

    /**
     * rotate replaces this with a new bitmap, so a reference taken before rotating keeps showing
     * the old image.
     */
    private Bitmap mPreviewImage;
    /**
     * Null until the constructor calls change, which is why that first change(ORIGINAL) is not
     * skipped.
     */
    private ColorMode mCurrentColor;

    public enum ColorMode {
        GRAY, BW1, BW2, LIGHTEN, ORIGINAL, MAGIC
    }

    public PageColorEditor(Bitmap original) {
        org.opencv.android.Utils.bitmapToMat(original, mOriginalImageMat);

        // Drop the alpha channel so the image has just 3 channels
        if (mOriginalImageMat.channels() == 4) {
            Imgproc.cvtColor(mOriginalImageMat, mOriginalImageMat, Imgproc.COLOR_BGRA2BGR);
        }
        mOriginalImageMat.copyTo(mScaledOriginalImageMat);

        // Set default size: this picture just for preview
        float maxLength = mScaledOriginalImageMat.height() > mScaledOriginalImageMat.width() ?
                mScaledOriginalImageMat.height() : mScaledOriginalImageMat.width();

        // Scale down picture
        if (maxLength > MAX_PREVIEW_SIZE) {
            // Example: 1440x1080 gives a scale of 720/1440 = 0.5 and a 720x540 preview; if the
            // longer side is 720 or less, the size stays and the scale stays 1.0.
            mScaleValue = MAX_PREVIEW_SIZE / maxLength;
            ImageProgress.nativeResize(mScaledOriginalImageMat.nativeObj,
                    mScaledOriginalImageMat.nativeObj,
                    (int) (mScaleValue * mScaledOriginalImageMat.width()),
                    (int) (mScaleValue * mScaledOriginalImageMat.height()));
        }

        // Sized to the scaled copy, because matToBitmap needs a bitmap with the same dimensions as
        // the Mat.
        mPreviewImage = Bitmap.createBitmap(
                mScaledOriginalImageMat.width(),
                mScaledOriginalImageMat.height(), Bitmap.Config.ARGB_8888);

        // mCurrentColor is still null here, so this renders the unmodified scaled copy into
        // mPreviewImage.
        change(ColorMode.ORIGINAL);
        resetValue();
    }

    private void resetValue() {
        mConstantValue = DEFAULT_CONSTANT_VALUE;
        mBrightnessValue = DEFAULT_BRIGHTNESS_VALUE;
        mDetailValue = DEFAULT_DETAIL_VALUE;
    }

    /**
     * Calling with the current mode does nothing. A new mode is applied to mScaledOriginalImageMat
     * and shown without BCSH, and the slider values go back to their defaults; the angle is kept.
     */
    public void change(ColorMode colorMode) {
        // Apply the color mode to the preview picture
        if (colorMode != mCurrentColor) {
            // Every case takes mScaledOriginalImageMat as its source, so switching modes starts
            // from the plain image and effects do not stack.
            switch (colorMode) {
                case ORIGINAL:
                    mScaledOriginalImageMat.copyTo(mColorImageMat);
                    mColorImageMat.copyTo(mPreviewMat);
                    org.opencv.android.Utils.matToBitmap(mPreviewMat, mPreviewImage);
                    break;
                case BW1:
                    ImageProgress.nativeConvertToBWImage1(mScaledOriginalImageMat.nativeObj, mColorImageMat.nativeObj);
                    mColorImageMat.copyTo(mPreviewMat);
                    org.opencv.android.Utils.matToBitmap(mPreviewMat, mPreviewImage);
                    break;
                case BW2:
                    ImageProgress.nativeConvertToBWImage2(mScaledOriginalImageMat.nativeObj, mColorImageMat.nativeObj);
                    mColorImageMat.copyTo(mPreviewMat);
                    org.opencv.android.Utils.matToBitmap(mPreviewMat, mPreviewImage);
                    break;
                case LIGHTEN:
                    // The fixed parameters (0.7 here, 1.2 and 1 for MAGIC) are repeated in commit
                    // and buildThumbnailImages; changing one place only makes the saved image or
                    // the thumbnails differ from the preview.
                    ImageProgress.nativeAdjustBrightness(mScaledOriginalImageMat.nativeObj, mColorImageMat.nativeObj, 0.7);
                    mColorImageMat.copyTo(mPreviewMat);
                    org.opencv.android.Utils.matToBitmap(mPreviewMat, mPreviewImage);
                    break;
                case GRAY:
                    ImageProgress.nativeConvertToGray(mScaledOriginalImageMat.nativeObj, mColorImageMat.nativeObj);
                    mColorImageMat.copyTo(mPreviewMat);
                    org.opencv.android.Utils.matToBitmap(mPreviewMat, mPreviewImage);
                    break;
                case MAGIC:
                    ImageProgress.nativeAdjustBrightnessAndContrast(mScaledOriginalImageMat.nativeObj, mColorImageMat.nativeObj, 1.2, 1);
                    mColorImageMat.copyTo(mPreviewMat);
                    org.opencv.android.Utils.matToBitmap(mPreviewMat, mPreviewImage);
                    break;
            }
            mCurrentColor = colorMode;
            resetValue();
        }
    }

    /**
     * Draws src through a saturation ColorMatrix onto a new bitmap, leaving src untouched; a value
     * of 0 gives grayscale and 1 leaves colors unchanged.
     */
    private Bitmap updateSat(Bitmap src, float value) {
        Bitmap bitmapResult = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(bitmapResult);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(value);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        myCanvas.drawBitmap(src, 0, 0, paint);
        return bitmapResult;
    }

    /**
     * Adjust brightness, constant, and sharpen
     *
     * @param constant   from 0 to 100  (mapped to beta -100 - 100)
     * @param brightness from 0 to 100  (mapped to alpha 0 - 2.0)
     * @param sharpened  from 0 to 100  (mapped to sharpen 0 - 5.0)
     */
    public void adjustBCSH(int constant, int brightness, int sharpened) {
        // Out-of-range values throw before any field changes, so the stored slider state stays
        // valid.
        if (constant < 0 || constant > 100)
            throw new IllegalArgumentException("constant value must be range 0 to 100");
        if (brightness < 0 || brightness > 100)
            throw new IllegalArgumentException("brightness_str value must be range 0 to 100");
        if (sharpened < 0 || sharpened > 100)
            throw new IllegalArgumentException("sharpened value must be range 0 to 100");

        // Stored so that rotate can reapply them and commit can replay them on the full image.
        mConstantValue = constant;
        mBrightnessValue = brightness;
        mDetailValue = sharpened;
        // Reads mColorImageMat rather than mPreviewMat, so repeated calls do not accumulate.
        // Example: constant 75 gives beta (int)(0.75*200)-100 = 50, brightness 50 gives alpha 1.0,
        // and sharpened 0 gives 0.0.
        ImageProgress.nativeBCSH(
                mColorImageMat.nativeObj,
                mPreviewMat.nativeObj,
                MIN_ALPHA + (brightness / 100.0f) * (MAX_ALPHA - MIN_ALPHA),
                (int) ((constant / 100.0f) * (MAX_BETA - MIN_BETA)) + MIN_BETA,
                minSharpenValue + (sharpened / 100f) * (maxSharpenValue - minSharpenValue));
        org.opencv.android.Utils.matToBitmap(mPreviewMat, mPreviewImage);
    }

    /**
     * Works in place: transposing, then flipping around the vertical axis, turns the image
     * clockwise; the same Mat is returned, so the callers' assignments keep the same object.
     */
    private Mat rotate90(Mat src) {
        Core.transpose(src, src);  // transpose+flip(1)=CW
        Core.flip(src, src, 1);
        return src;
    }

    /**
     * Two clockwise quarter turns.
     */
    private Mat rotate180(Mat src) {
        return rotate90(rotate90(src));
    }

    /**
     * Transposing, then flipping around the horizontal axis, turns the image counterclockwise, in
     * place.
     */
    private Mat rotate270(Mat src) {
        Core.transpose(src, src);  // transpose+flip(0)=CCW
        Core.flip(src, src, 0);
        return src;
    }

    /**
     * Turns the scaled copy and the mode result so that later change and adjustBCSH calls work in
     * the new orientation; the original is left as it is and only the angle is recorded for
     * commit.
     */
    public void rotate(RotateFlags flags) {
        switch (flags) {
            case ROTATE_90_CLOCKWISE:
                mRotationDegree = (mRotationDegree + 90) % 360;
                mScaledOriginalImageMat = rotate90(mScaledOriginalImageMat);
                mColorImageMat = rotate90(mColorImageMat);
                break;
            case ROTATE_180:
                mRotationDegree = (mRotationDegree + 180) % 360;
                mScaledOriginalImageMat = rotate180(mScaledOriginalImageMat);
                mColorImageMat = rotate180(mColorImageMat);
                break;
            case ROTATE_90_COUNTERCLOCKWISE:
                mRotationDegree = (mRotationDegree + 270) % 360;
                mScaledOriginalImageMat = rotate270(mScaledOriginalImageMat);
                mColorImageMat = rotate270(mColorImageMat);
                break;
        }
        mColorImageMat.copyTo(mPreviewMat);
        // A new bitmap is needed because 90 and 270 degree turns swap width and height, and
        // adjustBCSH then writes into this one.
        mPreviewImage = Bitmap.createBitmap(mPreviewMat.width(), mPreviewMat.height(), Bitmap.Config.ARGB_8888);

        // Reset again the BCSH
        adjustBCSH(getConstantValue(), getBrightnessValue(), getDetailValue());
        org.opencv.android.Utils.matToBitmap(mPreviewMat, mPreviewImage);
    }

    /**
     * mCurrentColor is set by the constructor's change(ORIGINAL), so the switch always matches a
     * mode; the result is a new bitmap, separate from the preview.
     */
    public Bitmap commit() {
        Mat tempMat = new Mat();
        switch (mCurrentColor) {
            case ORIGINAL:
                mOriginalImageMat.copyTo(tempMat);
                break;
            case BW1:
                ImageProgress.nativeConvertToBWImage1(mOriginalImageMat.nativeObj, tempMat.nativeObj);
                break;
            case BW2:
                ImageProgress.nativeConvertToBWImage2(mOriginalImageMat.nativeObj, tempMat.nativeObj);
                break;
            case LIGHTEN:
                ImageProgress.nativeAdjustBrightness(mOriginalImageMat.nativeObj, tempMat.nativeObj, 0.7);
                break;
            case GRAY:
                ImageProgress.nativeConvertToGray(mOriginalImageMat.nativeObj, tempMat.nativeObj);
                break;
            case MAGIC:
                ImageProgress.nativeAdjustBrightnessAndContrast(mOriginalImageMat.nativeObj, tempMat.nativeObj, 1.2, 1);
                break;
        }
        // Rotation comes after the mode because mOriginalImageMat is kept unrotated; the three
        // checks cover every non-zero value mRotationDegree can hold.
        if (mRotationDegree == 90)
            tempMat = rotate90(tempMat);
        else if (mRotationDegree == 180)
            tempMat = rotate180(tempMat);
        else if (mRotationDegree == 270)
            tempMat = rotate270(tempMat);

        // Same slider mapping as adjustBCSH, applied in place on the full-resolution image.
        ImageProgress.nativeBCSH(
                tempMat.nativeObj,
                tempMat.nativeObj,
                MIN_ALPHA + (mBrightnessValue / 100.0f) * (MAX_ALPHA - MIN_ALPHA),
                (int) ((mConstantValue / 100.0f) * (MAX_BETA - MIN_BETA)) + MIN_BETA,
                minSharpenValue + (mDetailValue / 100f) * (maxSharpenValue - minSharpenValue));
        // Sized after rotation, so a 90 or 270 degree angle yields swapped dimensions.
        Bitmap finalImage = Bitmap.createBitmap(tempMat.width(), tempMat.height(), Bitmap.Config.ARGB_8888);
        org.opencv.android.Utils.matToBitmap(tempMat, finalImage);
        tempMat.release();
        return finalImage;
    }

    /**
     * Through adjustBCSH, this stores the defaults and refreshes the preview; unlike change, it
     * keeps the mode and the angle.
     */
    public void reset() {
        adjustBCSH(DEFAULT_CONSTANT_VALUE, DEFAULT_BRIGHTNESS_VALUE, DEFAULT_DETAIL_VALUE);
    }

    public HashMap<ColorMode, Bitmap> buildThumbnailImages() {
        HashMap<ColorMode, Bitmap> resultBitmaps = new HashMap<>();

        Mat resizedMat = new Mat();
        Mat bw1Mat = new Mat();
        Mat bw2Mat = new Mat();
        Mat grayMat = new Mat();
        Mat magicMat = new Mat();
        Mat brightenMat = new Mat();

        // convert mOriginalImageMat to a small image
        if (mOriginalImageMat.height() > MAX_THUMBNAIL_HEIGHT) {
            // Example: 1280x960 gives a scale of 320/960 and, after truncation, a 426x320
            // thumbnail.
            float scaleValue = MAX_THUMBNAIL_HEIGHT / mOriginalImageMat.height();
            ImageProgress.nativeResize(
                    mOriginalImageMat.nativeObj,
                    resizedMat.nativeObj,
                    (int) (mOriginalImageMat.width()  * scaleValue),
                    (int) (mOriginalImageMat.height() * scaleValue));
        } else {
            // build thumb images from orignal image
            mOriginalImageMat.copyTo(resizedMat);
        }

        // Every mode starts from the same resized image, with no rotation and no sliders applied.
        ImageProgress.nativeConvertToBWImage1(resizedMat.nativeObj, bw1Mat.nativeObj);
        ImageProgress.nativeConvertToBWImage2(resizedMat.nativeObj, bw2Mat.nativeObj);
        ImageProgress.nativeAdjustBrightness(resizedMat.nativeObj, brightenMat.nativeObj, 0.7);
        ImageProgress.nativeConvertToGray(resizedMat.nativeObj, grayMat.nativeObj);
        ImageProgress.nativeAdjustBrightnessAndContrast(resizedMat.nativeObj, magicMat.nativeObj, 1.2, 1);

        Bitmap originalImg = Bitmap.createBitmap(resizedMat.width(), resizedMat.height(), Bitmap.Config.ARGB_8888);
        Bitmap bw1Img = Bitmap.createBitmap(resizedMat.width(), resizedMat.height(), Bitmap.Config.ARGB_8888);
        Bitmap bw2Img = Bitmap.createBitmap(resizedMat.width(), resizedMat.height(), Bitmap.Config.ARGB_8888);
        Bitmap brightenImg = Bitmap.createBitmap(resizedMat.width(), resizedMat.height(), Bitmap.Config.ARGB_8888);
        Bitmap grayImag = Bitmap.createBitmap(resizedMat.width(), resizedMat.height(), Bitmap.Config.ARGB_8888);
        Bitmap magicImg = Bitmap.createBitmap(resizedMat.width(), resizedMat.height(), Bitmap.Config.ARGB_8888);

        org.opencv.android.Utils.matToBitmap(resizedMat, originalImg);
        org.opencv.android.Utils.matToBitmap(bw1Mat, bw1Img);
        org.opencv.android.Utils.matToBitmap(bw2Mat, bw2Img);
        org.opencv.android.Utils.matToBitmap(brightenMat, brightenImg);
        org.opencv.android.Utils.matToBitmap(grayMat, grayImag);
        org.opencv.android.Utils.matToBitmap(magicMat, magicImg);
        // The Mats are released once their pixels are in bitmaps; only the bitmaps are returned.
        resizedMat.release();
        bw1Mat.release();
        bw2Mat.release();
        grayMat.release();
        magicMat.release();
        brightenMat.release();
        // One entry for each of the six ColorMode values.
        resultBitmaps.put(ColorMode.ORIGINAL, originalImg);
        resultBitmaps.put(ColorMode.LIGHTEN, brightenImg);
        resultBitmaps.put(ColorMode.GRAY, grayImag);
        resultBitmaps.put(ColorMode.BW1, bw1Img);
        resultBitmaps.put(ColorMode.BW2, bw2Img);
        resultBitmaps.put(ColorMode.MAGIC, magicImg);
        return resultBitmaps;
    }

    /**
     * Returns the live bitmap that change, adjustBCSH and rotate write into, not a copy.
     */
    public Bitmap getPreviewImage() {
        return mPreviewImage;
    }

    public int getConstantValue() {
        return mConstantValue;
    }

    public int getBrightnessValue() {
        return mBrightnessValue;
    }

    public int getDetailValue() {
        return mDetailValue;
    }

    public int getRotationDegree() {
        return mRotationDegree;
    }
}
