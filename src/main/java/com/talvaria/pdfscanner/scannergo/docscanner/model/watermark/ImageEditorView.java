/*
 * Static bitmap helpers that turn an image by a quarter or half turn, or recolor every non-zero
 * pixel to one color; each returns a new bitmap and leaves the input unchanged.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.watermark;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.garterix.lib.page.detection.ImageProgress;

public class ImageEditorView extends ImageProgress {

    /**
     * Rotating through the matrix swaps width and height for quarter turns, so 800x600 becomes
     * 600x800; filtering is on, so resampled pixels are smoothed.
     */
    public static Bitmap rotate_Clockwise_bm(Bitmap original_Bm) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);

        return Bitmap.createBitmap(
                original_Bm, 0, 0,
                original_Bm.getWidth(), original_Bm.getHeight(),
                matrix, true
        );
    }

    public static Bitmap rotate_180_bm(Bitmap original_Bm) {
        Matrix matrix = new Matrix();
        matrix.postRotate(180);

        return Bitmap.createBitmap(
                original_Bm, 0, 0,
                original_Bm.getWidth(), original_Bm.getHeight(),
                matrix, true
        );
    }

    public static Bitmap rotate_Counterclockwise_bm(Bitmap original_Bm) {
        Matrix matrix = new Matrix();
        matrix.postRotate(-90);

        return Bitmap.createBitmap(
                original_Bm, 0, 0,
                original_Bm.getWidth(), original_Bm.getHeight(),
                matrix, true
        );
    }

    /**
     * Every pixel whose packed ARGB value is not 0 becomes target_sign, and pixels equal to 0 stay
     * as they are. For example, an opaque black 0xFF000000 stroke pixel turns into target_sign
     * while a fully transparent background stays. The result uses the source bitmap's config.
     */
    public static Bitmap change_Sign_Image(Bitmap origin_bm, int target_sign) {
        final int width = origin_bm.getWidth();
        final int height = origin_bm.getHeight();

        int[] pixels = new int[width * height];
        origin_bm.getPixels(pixels, 0, width, 0, 0, width, height);

        int len = pixels.length;
        for (int i = 0; i < len; i++) {
            if (pixels[i] != 0) {
                pixels[i] = target_sign;
            }
        }

        Bitmap destImage = Bitmap.createBitmap(width, height, origin_bm.getConfig());
        destImage.setPixels(pixels, 0, width, 0, 0, width, height);

        return destImage;
    }
}
