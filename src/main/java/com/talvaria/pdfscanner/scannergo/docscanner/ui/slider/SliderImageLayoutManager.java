package com.talvaria.pdfscanner.scannergo.docscanner.ui.slider;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the slider's items out in one horizontal row. When a scroll comes to rest, the item nearest
 * the centre is snapped to the centre, and once it sits there its position is reported.
 */
public class SliderImageLayoutManager extends LinearLayoutManager {
    private final LinearSnapHelper mSnapHelper = new LinearSnapHelper();
    private OnItemSelectedListener mCallback;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public SliderImageLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    public void setCallback(OnItemSelectedListener callback) {
        this.mCallback = callback;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Attaching again to the same view does nothing.
        mSnapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || mCallback == null) {
            return;
        }
        View centerView = mSnapHelper.findSnapView(this);
        if (centerView == null) {
            return;
        }
        // An item still off centre is reported when the snap scroll that follows comes to rest.
        int[] distance = mSnapHelper.calculateDistanceToFinalSnap(this, centerView);
        if (distance[0] == 0) {
            mCallback.onItemSelected(getPosition(centerView));
        }
    }

    /**
     * Scrolls without animation so that the item at position, shifted by positionOffset item
     * widths toward the next one, is at the centre.
     */
    public void moveTo(int position, float positionOffset) {
        View child = findViewByPosition(position);
        if (child == null) {
            child = getChildAt(0);
        }
        int itemWidth = child == null ? 0 : child.getWidth();
        scrollToPositionWithOffset(position, -Math.round(positionOffset * itemWidth));
    }
}
