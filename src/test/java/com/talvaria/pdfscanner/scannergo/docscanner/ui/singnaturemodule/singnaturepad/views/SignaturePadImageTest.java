/*
 * Drives SignaturePadImage through one stroke with Robolectric and checks the bitmaps it exports.
 * The pad starts empty. A blue horizontal stroke from x 100 to 300 at y 100 makes it non-empty and
 * leaves ink only along that line. The trimmed export shrinks to the ink's bounds, and clear
 * returns the pad to empty with transparent pixels.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui.singnaturemodule.singnaturepad.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignaturePadImageTest {

    @Test
    public void strokesGiveInkOnATransparentBitmapUntilCleared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignaturePadImage pad = new SignaturePadImage(activity, null);
        // Layout comes before the touches so the pad has a 400x200 surface to draw on.
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 200);
        assertTrue(pad.isEmpty());

        pad.setPenColor(Color.BLUE);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Event time grows with x, so the moves run at a steady 10 px per 10 ms.
        for (int x = 110; x <= 300; x += 10) {
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + x, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 300, 100, 0));

        assertFalse(pad.isEmpty());
        Bitmap full = pad.getTransparentSignatureBitmap(false);
        assertEquals(400, full.getWidth());
        assertEquals(Color.BLUE, full.getPixel(200, 100));
        // (200, 150) is 50 px below the stroke and (20, 20) is far from any ink, so both must stay
        // transparent.
        assertEquals(0, Color.alpha(full.getPixel(200, 150)));
        assertEquals(0, Color.alpha(full.getPixel(20, 20)));

        // Trimmed to the ink: about 200 px long and a pen width high.
        Bitmap trimmed = pad.getTransparentSignatureBitmap(true);
        // The stroke spans 200 px, and the bound below 220 leaves up to 20 px for the pen's
        // thickness at the two ends.
        assertTrue(trimmed.getWidth() >= 200 && trimmed.getWidth() < 220);
        assertTrue(trimmed.getHeight() < 20);
        // The trimmed bitmap's middle corresponds to about (200, 100) on the pad, which is on the
        // stroke.
        assertEquals(Color.BLUE, trimmed.getPixel(trimmed.getWidth() / 2, trimmed.getHeight() / 2));

        pad.clear();
        assertTrue(pad.isEmpty());
        // Checks the pixel under the old stroke is transparent again, not only that isEmpty
        // reports true.
        assertEquals(0, Color.alpha(pad.getTransparentSignatureBitmap(false).getPixel(200, 100)));
    }
}
