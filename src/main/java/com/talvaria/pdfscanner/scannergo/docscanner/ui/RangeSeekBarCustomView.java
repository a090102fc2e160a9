package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar that reports every progress change, from the user or from code, to one
 * OnProgressRangeSeekChanged listener. With setAnimated(true, ms), progress set from code slides
 * to the new value over that time instead of jumping.
 */
public class RangeSeekBarCustomView extends SeekBar {
    private OnProgressRangeSeekChanged mOnProgressRangeSeekChanged;
    private boolean mAnimated;
    private int mAnimationDuration;
    private ValueAnimator mProgressAnimator;

    public interface OnProgressRangeSeekChanged {
        void onProgressRangeSeekChanged(SeekBar seekBar, int progress);
    }

    public RangeSeekBarCustomView(Context context) {
        super(context);
        init();
    }

    public RangeSeekBarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mOnProgressRangeSeekChanged != null) {
                    mOnProgressRangeSeekChanged.onProgressRangeSeekChanged(seekBar, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A drag takes over from a running slide.
                if (mProgressAnimator != null) {
                    mProgressAnimator.cancel();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnProgressRangeSeekChanged(OnProgressRangeSeekChanged onProgressRangeSeekChanged) {
        this.mOnProgressRangeSeekChanged = onProgressRangeSeekChanged;
    }

    public void setValue(int value) {
        setProgress(value);
    }

    public void setAnimated(boolean animated, int durationMs) {
        this.mAnimated = animated;
        this.mAnimationDuration = durationMs;
    }

    @Override
    public synchronized void setProgress(int progress) {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
        }
        // The super constructor sets progress before the fields of this class exist, so mAnimated
        // is still false then.
        if (!mAnimated || mAnimationDuration <= 0) {
            super.setProgress(progress);
            return;
        }
        mProgressAnimator = ValueAnimator.ofInt(getProgress(), progress);
        mProgressAnimator.setDuration(mAnimationDuration);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RangeSeekBarCustomView.super.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        mProgressAnimator.start();
    }
}
