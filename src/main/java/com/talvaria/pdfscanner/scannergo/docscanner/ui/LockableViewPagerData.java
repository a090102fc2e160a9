/*
 * ViewPager whose paging can be switched off. While swipeLocked is true, touch handling, touch
 * interception and horizontal scroll checks all return false, so drags neither turn pages nor get
 * claimed by the pager.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPagerData extends ViewPager {

    private boolean swipeLocked;

    public LockableViewPagerData(Context context) {
        super(context);
    }

    public LockableViewPagerData(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getSwipeLocked() {
        return swipeLocked;
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuit: when locked, super is never called, so the pager sees none of the
        // gesture.
        return !swipeLocked && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }

    /**
     * Reporting no horizontal scroll also stops scrolling parents from treating the pager as
     * scrollable.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return !swipeLocked && super.canScrollHorizontally(direction);
    }

    public boolean isSwipeLocked() {
        return swipeLocked;
    }
}
