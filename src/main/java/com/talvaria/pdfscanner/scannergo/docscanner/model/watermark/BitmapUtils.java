/*
 * Bitmap helpers for watermarks. textAsBitmap renders the watermark text, with its color, alpha,
 * size, shadow and font, into a tightly sized bitmap. resizeBitmap fits an image inside a square.
 * adjustPhotoRotation turns an image about its centre. Each helper is static and returns a new
 * Bitmap.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

class BitmapUtils {
    public static Bitmap textAsBitmap(Context context,
                                      WatermarkTextData watermarkText_doc) {
        TextPaint paint = new TextPaint();

        paint.setColor(watermarkText_doc.getTextColor());
        paint.setStyle(watermarkText_doc.getTextStyle());

        // Alpha outside 0..255 is ignored, so the alpha already in the text color stays. For
        // example, 300 leaves the color's alpha as is.
        if (watermarkText_doc.getTextAlpha() >= 0 && watermarkText_doc.getTextAlpha() <= 255)
            paint.setAlpha(watermarkText_doc.getTextAlpha());

        // The size is in dp and is turned into pixels for this screen. For example, 20 dp at
        // density 2.0 gives 40 px.
        paint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                (float) watermarkText_doc.getTextSize(), context.getResources().getDisplayMetrics()));

        // The shadow is applied only when the blur or one of the offsets is non-zero. All three at
        // 0 means no shadow, whatever the shadow color.
        if (watermarkText_doc.getTextShadowBlurRadius() != 0.0f
                || watermarkText_doc.getTextShadowXOffset() != 0.0f
                || watermarkText_doc.getTextShadowYOffset() != 0.0f)
            paint.setShadowLayer(watermarkText_doc.getTextShadowBlurRadius(),
                    watermarkText_doc.getTextShadowXOffset(),
                    watermarkText_doc.getTextShadowYOffset(),
                    watermarkText_doc.getTextShadowColor());

        // 0 means no font resource, so the paint keeps its default typeface.
        if (watermarkText_doc.getTextFont() != 0) {
            paint.setTypeface(ResourcesCompat.getFont(context, watermarkText_doc.getTextFont()));
        }

        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStrokeWidth(5);

        // ascent is negative, so this is the distance from the top to the baseline plus one pixel,
        // truncated. For example, an ascent of -30.4 gives 31.
        float baseline = (int) (-paint.ascent() + 1f);
        Rect bounds = new Rect();
        paint.getTextBounds(watermarkText_doc.getText(), 0, watermarkText_doc.getText().length(), bounds);

        // Ink bounds plus 20 px padding, capped at the advance width. For example, bounds 100 and
        // advance 110 give 110, while bounds 80 and advance 110 give 100.
        int width = bounds.width() + 20;
        int measureWidth = (int) paint.measureText(watermarkText_doc.getText());
        if (width > measureWidth) {
            width = measureWidth;
        }

        // Laid out at the full advance width with 2x line spacing and 2 px extra. Any line breaks
        // in the text still make extra lines.
        StaticLayout staticLayout = new StaticLayout(watermarkText_doc.getText(), 0, watermarkText_doc.getText().length(), paint,
                measureWidth, Layout.Alignment.ALIGN_NORMAL, 2f, 2f, false);

        // The cast applies to the per-line sum before multiplying. For example, baseline 31,
        // descent 8.2 and 3 give 42, so two lines give 84.
        int height = (int) (baseline + paint.descent() + 3f) * staticLayout.getLineCount();

        // Fallback 1x1 bitmap for empty text, or any case where the width or height works out to
        // 0, so createBitmap is never given a zero size.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);

        // Fills with the background color first, so the text is drawn on top of it.
        canvas.drawColor(watermarkText_doc.getBackgroundColor());
        staticLayout.draw(canvas);

        return bitmap;
    }


    public static Bitmap resizeBitmap(Bitmap image, int maxSize) {
        // The smaller ratio keeps the aspect ratio and fits both sides. For example, 400x200 with
        // maxSize 100 gives scale 0.25 and 100x50. Smaller images are scaled up.
        float scale = Math.min(maxSize / (float) image.getWidth(), maxSize / (float) image.getHeight());
        return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale), true);
    }


    public static Bitmap adjustPhotoRotation(Bitmap pic, int orientationDegree) {
        Matrix matrix = new Matrix();
        // Rotates about the centre. createBitmap with the matrix sizes the result to the rotated
        // bounds, so 90 degrees turns 400x200 into 200x400, and filtering smooths the edges.
        matrix.setRotate(orientationDegree, (float) pic.getWidth() / 2, (float) pic.getHeight() / 2);
        int w = pic.getWidth();
        int h = pic.getHeight();
        return Bitmap.createBitmap(pic, 0, 0, w, h, matrix, true);
    }
}
