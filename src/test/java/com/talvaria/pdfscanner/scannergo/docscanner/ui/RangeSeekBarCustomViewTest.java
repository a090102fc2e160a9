/*
 * Hosts a RangeSeekBarCustomView with max 100 in a bare activity, lays it out at 1000x100, and
 * records every value passed to its range listener. One test drags the thumb by touch from a
 * quarter to three quarters of the track. It checks the progress and the last reported value are
 * both 75. The other sets 20, turns on animation for 1000 ms, sets 80 and checks the progress
 * stays at 20. It then advances the main looper past the duration and expects 80 both as the
 * progress and as the last report.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarCustomViewTest {

    /**
     * Every progress value reported, in order; tests check only the last one.
     */
    private final List<Integer> reported = new ArrayList<>();
    private RangeSeekBarCustomView bar;

    private void showBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new RangeSeekBarCustomView(activity, null);
        bar.setMax(100);
        bar.setOnProgressRangeSeekChanged(new RangeSeekBarCustomView.OnProgressRangeSeekChanged() {
            @Override
            public void onProgressRangeSeekChanged(SeekBar seekBar, int progress) {
                // The listener must receive the bar itself as its SeekBar.
                assertSame(bar, seekBar);
                reported.add(progress);
            }
        });
        activity.setContentView(bar);
        // Measured and laid out by hand so width and padding are known before touches; with no
        // layout the width would be 0.
        bar.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(100, android.view.View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
    }

    @Test
    public void draggingTheThumbReportsTheNewValue() {
        showBar();
        long now = SystemClock.uptimeMillis();
        float trackStart = bar.getPaddingLeft();
        // The track excludes both paddings, so fractions of trackWidth from trackStart map
        // straight onto progress.
        float trackWidth = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float y = bar.getHeight() / 2f;
        // Down at 25% of the track, then moved to 75%: with max 100 the progress ends at 0.75 ×
        // 100 = 75.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, trackStart + trackWidth * 0.25f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, trackStart + trackWidth * 0.75f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, trackStart + trackWidth * 0.75f, y, 0));

        assertEquals(75, bar.getProgress());
        assertEquals(Integer.valueOf(75), reported.get(reported.size() - 1));
    }

    @Test
    public void animatedValueSlidesToTheTarget() {
        showBar();
        // Animation is still off here, so the value applies at once.
        bar.setValue(20);
        assertEquals(20, bar.getProgress());
        bar.setAnimated(true, 1000);

        bar.setValue(80);
        // It does not jump: the value slides there over the duration.
        assertEquals(20, bar.getProgress());
        // 1100 ms of idle time covers the 1000 ms slide plus a margin so the final value lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals(80, bar.getProgress());
        // The animated slide also reports through the listener, the last report being the target.
        assertEquals(Integer.valueOf(80), reported.get(reported.size() - 1));
    }
}
