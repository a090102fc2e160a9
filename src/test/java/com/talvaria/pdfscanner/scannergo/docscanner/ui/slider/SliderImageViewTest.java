/*
 * Checks with Robolectric that SliderImageView, used here as a RecyclerView, selects and centres
 * the item that a slow drag leaves nearest its middle. TabAdapter supplies five 200 px wide
 * TextViews. The test places the slider at 1000x100 in an activity and records each index passed
 * to OnItemSelectedListener. Between steps, the test lets the main looper run so that layout and
 * snap scrolling finish. centreOf reads an item's centre from its laid-out edges.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui.slider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SliderImageViewTest {
    /**
     * Used both as the width the adapter reports and as each item's layout width, so the two
     * agree.
     */
    private static final int ITEM_WIDTH = 200;

    /**
     * Five fixed-width tabs, like the camera screen's mode titles.
     */
    static class TabAdapter extends SliderImageAdapter {
        @Override
        public int getItemWidth() {
            return ITEM_WIDTH;
        }

        @Override
        public int getItemCount() {
            return 5;
        }

        @Override
        public SliderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ITEM_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT));
            return new SliderItemViewHolder(view) {
            };
        }
    }

    private static void idle() {
        // Advances the main looper's clock by two seconds, running the layout passes and scroll
        // animations posted until then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void swipingTheSliderSelectsTheItemMovedToTheCentre() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SliderImageView slider = new SliderImageView(activity, null);
        slider.setClipToPadding(false);
        activity.setContentView(slider, new FrameLayout.LayoutParams(1000, 100));
        final List<Integer> selected = new ArrayList<>();
        slider.setOnItemSelectedListener(new SliderImageView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int n) {
                selected.add(n);
            }
        });
        slider.setAdapter(new TabAdapter());
        idle();
        // The middle tab is selected first, centred in the 1000 px wide slider.
        assertEquals(2, slider.getSelectedIndex());
        // Half of the 1000 px width. With 200 px tabs, tab 2 spans 400..600, and tab 3 sits at
        // 700.
        assertEquals(500, centreOf(slider, 2));

        // Drag a bit more than one tab to the left, then hold still before letting go, so it is no
        // fling. Tab 3 ends up nearest the centre, but off it.
        slider.setSwipeLocked(false);
        long now = SystemClock.uptimeMillis();
        // The 24 moves of 10 px reach x 560 at 480 ms, and a further move at the same x at 1000 ms
        // leaves 520 ms without motion before the UP. About 240 px of drag, less the touch slop,
        // moves tab 3's centre from 700 to near 460. That is closer to 500 than any other tab, yet
        // not on it.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 800, 50, 0));
        for (int i = 1; i <= 24; i++) {
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 800 - i * 10, 50, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, 560, 50, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 1010, MotionEvent.ACTION_UP, 560, 50, 0));
        // Read before idling, so the later centring at 500 can only come from the snap after
        // release.
        assertEquals(true, centreOf(slider, 3) != 500);
        idle();

        assertEquals(3, slider.getSelectedIndex());
        // The last call is checked because the initial selection of tab 2 may have been reported
        // before it.
        assertEquals(Integer.valueOf(3), selected.get(selected.size() - 1));
        // Snapped: the selected tab sits in the centre.
        assertEquals(500, centreOf(slider, 3));
    }

    /**
     * Centre in the parent's coordinates: tab 2 laid out from 400 to 600 gives (400 + 600) / 2 =
     * 500.
     */
    private static int centreOf(RecyclerView recyclerView, int position) {
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        return (view.getLeft() + view.getRight()) / 2;
    }
}
