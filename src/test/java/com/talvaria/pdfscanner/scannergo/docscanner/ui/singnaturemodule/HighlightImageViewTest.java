/*
 * Checks with Robolectric that HighlightImageView maps touches given in view coordinates back onto
 * the bitmap it shows. A 200x100 white page is fitted into a 400x400 view and a red stroke is
 * drawn across its middle. The bitmap from getSignatureBitmap must then be page-sized, with ink
 * only near that line.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui.singnaturemodule;

import static org.junit.Assert.assertEquals;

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
public class HighlightImageViewTest {

    @Test
    public void strokeOnTheFittedPageLandsOnThePagePixelsUnderIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HighlightImageView view = new HighlightImageView(activity, null);
        Bitmap page = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        view.setImageBitmap(page);
        // The view is measured and laid out before any touch so the fit is known: 200x100 scaled
        // by 2 fills the 400 px width and is centred, leaving 100 px above and below.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setPenColor(Color.RED);
        view.setMinWidth(10);

        // The page is shown at twice its size, from y = 100 to 300 of the view.
        long now = SystemClock.uptimeMillis();
        // View points (100..300, 200) map to page points ((x - 0) / 2, (200 - 100) / 2), that is x
        // 50..150 at y 50.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 300, 200, 0));

        Bitmap highlight = view.getSignatureBitmap();
        assertEquals(200, highlight.getWidth());
        assertEquals(100, highlight.getHeight());
        // Page pixel (100, 50) is the stroke's midpoint, view (200, 200).
        assertEquals(Color.RED, highlight.getPixel(100, 50));
        // 10 view pixels wide is 5 page pixels: 1 from the middle is ink, 6 is not.
        assertEquals(Color.RED, highlight.getPixel(100, 51));
        assertEquals(0, Color.alpha(highlight.getPixel(100, 56)));
        // Page x 20 lies left of the stroke's start at page x 50, so the stroke must not reach
        // past its ends.
        assertEquals(0, Color.alpha(highlight.getPixel(20, 50)));
    }
}
