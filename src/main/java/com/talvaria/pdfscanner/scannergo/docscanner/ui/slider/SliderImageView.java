/*
 * A RecyclerView that lays out a SliderImageAdapter's items through a SliderImageLayoutManager and
 * keeps one selected index. Selection comes from three places: the layout manager reporting an
 * item, a tap on an item while swiping is unlocked, or setSelectedIndex. All three pass through
 * onSelectedItem, which scrolls to the item and notifies the listener. Padding and the first
 * selection need a real width, so setAdapter posts a setup runnable. Until the view is drawn or
 * that runnable runs, setSelectedIndex only stores the index for later.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SliderImageView
        extends RecyclerView {
    private OnItemSelectedListener mOnItemSelectedListener;
    private SliderImageLayoutManager mSliderLayoutManager;
    /**
     * -1 means nothing is selected; before the view is visible it can hold a pending index that
     * the setup runnable applies.
     */
    public int mSelectedIndex = -1;
    public SliderImageAdapter mSliderAdapter;
    /**
     * Starts locked: touches are swallowed and item taps do not change the selection.
     */
    public boolean mSwipeLocked = true;
    public boolean mVisible = false;
    private Runnable mSetupViewRunnable = new Runnable() {

        public void run() {
            SliderImageView.this.mVisible = true;
            // Equal padding on both sides puts one item in the middle; e.g. width 1080 and item
            // width 200 give 540 - 100 = 440 px on each side.
            int n = SliderImageView.this.getWidth() / 2 - SliderImageView.this.mSliderAdapter.getItemWidth() / 2;
            SliderImageView.this.setPadding(n, 0, n, 0);
            if (SliderImageView.this.mSliderAdapter.getItemCount() == 0) {
                return;
            }
            if (SliderImageView.this.mSelectedIndex >= 0 && SliderImageView.this.mSelectedIndex < SliderImageView.this.mSliderAdapter.getItemCount()) {
                n = SliderImageView.this.mSelectedIndex;
                // Reset first, because onSelectedItem ignores an index equal to the current one
                // and would otherwise drop the pending selection.
                SliderImageView.this.mSelectedIndex = -1;
                SliderImageView.this.onSelectedItem(n, false);
                return;
            }

            SliderImageView.this.mSelectedIndex = -1;
            SliderImageView sliderImageView = SliderImageView.this;
            // With no valid pending index, the middle item is chosen by integer division; e.g. 5
            // items select index 2, and 4 items select index 2.
            sliderImageView.onSelectedItem(sliderImageView.mSliderAdapter.getItemCount() / 2, false);

        }
    };

    public interface OnItemSelectedListener {
        void onItemSelected(int n);
    }

    public SliderImageView(Context context) {
        super(context);
        this.setup();
    }

    public SliderImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.setup();
    }

    private void setup() {
        this.mSliderLayoutManager = new SliderImageLayoutManager(this.getContext());
        this.mSliderLayoutManager.setCallback(new SliderImageLayoutManager.OnItemSelectedListener() {

            public void onItemSelected(int n) {
                // Positions reported by the layout manager scroll smoothly; the equality check in
                // onSelectedItem drops repeats of the current index.
                SliderImageView.this.onSelectedItem(n, true);
            }
        });
        this.setLayoutManager(this.mSliderLayoutManager);
    }

    /**
     * Only a SliderImageAdapter is accepted; any other adapter, or null, fails the instanceof
     * check and throws IllegalArgumentException.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof SliderImageAdapter) {
            this.mSliderAdapter = (SliderImageAdapter) adapter;
            super.setAdapter(adapter);
            if (this.mSliderAdapter != null) {
                this.mSliderAdapter.setCallback(new SliderImageAdapter.Callback() {
                    public void onItemClicked(View view) {
                        if (!SliderImageView.this.mSwipeLocked) {
                            SliderImageView.this.onSelectedItem(SliderImageView.this.getChildLayoutPosition(view), true);
                        }
                    }
                });
                // Deferred with post so the padding uses the width at a later frame rather than
                // the width at this call.
                this.post(this.mSetupViewRunnable);
            }
            return;
        }
        throw new IllegalArgumentException("adapter argument must be an instance of SliderImageAdapter class");
    }

    /**
     * Skips the current index and anything outside 0..itemCount-1, so the listener fires only on a
     * real change; bl=true animates the scroll, false jumps.
     */
    public void onSelectedItem(int n, boolean bl) {
        if (this.mSelectedIndex != n) {
            SliderImageAdapter sliderImageAdapter = this.mSliderAdapter;
            if (sliderImageAdapter != null && n >= 0 && n < sliderImageAdapter.getItemCount()) {
                this.mSelectedIndex = n;
                if (bl) {
                    this.smoothScrollToPosition(this.mSelectedIndex);
                } else {
                    this.scrollToPosition(this.mSelectedIndex);
                }
                OnItemSelectedListener onItemSelectedListener = this.mOnItemSelectedListener;
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(this.mSelectedIndex);

                }
                return;
            }
        }
    }

    /**
     * Before the view is visible, this only stores the index; the setup runnable later checks its
     * range and applies it without animation.
     */
    public void setSelectedIndex(int index) {
        if (this.mVisible) {
            this.onSelectedItem(index, true);
        } else {
            this.mSelectedIndex = index;
        }
    }

    public void moveTo(int n, float f) {
        this.mSliderLayoutManager.moveTo(n, f);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing marks the view visible, so later setSelectedIndex calls scroll at once.
        this.mVisible = true;
        super.onDraw(canvas);
    }

    /**
     * While swipe is locked, every touch returns false without reaching RecyclerView, so no drag
     * or fling can start.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean bl;
        if (!this.mSwipeLocked && (bl = super.onTouchEvent(motionEvent))) {
            return true;
        }
        return false;
    }

    public boolean isSwipeLocked() {
        return this.mSwipeLocked;
    }

    public void setSwipeLocked(boolean bl) {
        this.mSwipeLocked = bl;
    }

    public int getSelectedIndex() {
        return this.mSelectedIndex;
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, setSelectedIndex goes back to only storing the index until the next draw.
        this.mVisible = false;
    }

}
