/*
 * Shows text inside a RelativeLayout and, on load(), grows a child TextView from a quarter of the
 * container's size to full size, scaling its text size by the same fraction. The attribute
 * constructor reads font, color, size, text and gravity. setup() then creates the child, applies
 * those values, and places it hidden at zero size, anchored by mType. load() always hides the
 * child and posts the animation runnable. That runnable reads the container size and starts a
 * ValueAnimator whose listener resizes the child and its text on each frame.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.talvaria.pdfscanner.scannergo.docscanner.R;

public class AnimationTextView extends RelativeLayout {
    /**
     * Reads the container size when it runs, and cancels a running animation so repeated load()
     * calls don't overlap. It then animates from a quarter of the width to the full width over
     * mDurationTime ms.
     */
    private final Runnable mAnimationRunnable = new Runnable() {
        public void run() {
            AnimationTextView.this.mParentWidth = AnimationTextView.this.getWidth();
            AnimationTextView.this.mParentHeight = AnimationTextView.this.getHeight();
            if (AnimationTextView.this.mSlideAnimation != null && AnimationTextView.this.mSlideAnimation.isRunning()) {
                AnimationTextView.this.mSlideAnimation.cancel();
            }
            AnimationTextView.this.mSlideAnimation = ValueAnimator.ofInt(AnimationTextView.this.mParentWidth / 4, AnimationTextView.this.mParentWidth).setDuration((long) AnimationTextView.this.mDurationTime);
            AnimationTextView.this.mSlideAnimation.setInterpolator(AnimationTextView.this.mTimeInterpolator);
            AnimationTextView.this.mSlideAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent;
                    if (AnimationTextView.this.mTextView.getVisibility() != View.VISIBLE) {
                        AnimationTextView.this.mTextView.setVisibility(View.VISIBLE);
                    }
                    // Fraction of the full width reached, applied to width, height and text size.
                    // Example: a 600x300 container with mTextSize 40 starts at value 150, so
                    // percent is 0.25, giving a 150x75 child with text size 10; it ends at 600x300
                    // with size 40.
                    percent = (((float) ((Integer) animation.getAnimatedValue()).intValue()) * 1.0f) / ((float) AnimationTextView.this.mParentWidth);
                    LayoutParams baseParam = (LayoutParams) AnimationTextView.this.mTextView.getLayoutParams();
                    baseParam.width = (int) (((float) AnimationTextView.this.mParentWidth) * percent);
                    baseParam.height = (int) (((float) AnimationTextView.this.mParentHeight) * percent);
                    // setTextSize(float) reads its argument as scaled pixels, so the scaled value
                    // is passed in those units.
                    AnimationTextView.this.mTextView.setTextSize(AnimationTextView.this.mTextSize * percent);
                    AnimationTextView.this.mTextView.setLayoutParams(baseParam);
                }
            });
            AnimationTextView.this.mSlideAnimation.start();
        }
    };
    /**
     * -1 marks no color. setBackground and setBackgroundColor each clear the other field, so only
     * the latest choice is kept.
     */
    private int mBackgroundColor = -1;
    private Drawable mBackgroundDrawable = null;
    public int mDurationTime = 400;
    private int mFontFamilyId = -1;
    private int mGravity = -1;
    public int mParentHeight;
    public int mParentWidth;
    private String mText = "";
    /**
     * -1 also serves as the not-set marker; in that case loadAttributes uses white.
     */
    private int mTextColor = -1;
    public TextView mTextView;
    /**
     * Full-size text size that the animation scales. It stays 1.0f for views created in code; for
     * inflated views it holds getDimension's result, or -1 when the attribute is missing.
     */
    public float mTextSize = 1.0f;
    public ValueAnimator mSlideAnimation;

    /**
     * Views created in code keep the field defaults, such as empty text, white color and size
     * 1.0f.
     */
    public AnimationTextView(Context context) {
        super(context);
        setup();
    }
    public AnimationTextView(Context context, AttributeSet attributes) {
        super(context, attributes);
        // The array is recycled whether reading succeeds or throws.
        TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.AnimationTextView, 0, 0);
        try {
            this.mFontFamilyId = array.getResourceId(R.styleable.AnimationTextView_android_fontFamily, -1);
            this.mTextColor = array.getColor(R.styleable.AnimationTextView_android_textColor, -1);
            // getDimension returns the size converted to pixels.
            this.mTextSize = array.getDimension(R.styleable.AnimationTextView_android_textSize, -1.0f);
            this.mText = array.getString(R.styleable.AnimationTextView_android_text);
            this.mGravity = array.getInt(R.styleable.AnimationTextView_android_gravity, -1);
            array.recycle();
            setup();
        } catch (Throwable th) {
            array.recycle();
            throw th;
        }
    }

    /**
     * Applies the stored attributes to the child; a background drawable takes precedence over a
     * background color when both are present.
     */
    private void loadAttributes() {
        if (this.mTextColor == -1) {
            this.mTextView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            this.mTextView.setTextColor(this.mTextColor);
        }
        if (this.mFontFamilyId != -1) {
            this.mTextView.setTypeface(ResourcesCompat.getFont(getContext(), this.mFontFamilyId));
        }
        this.mTextView.setTextSize(this.mTextSize);
        this.mTextView.setGravity(this.mGravity);
        if (this.mBackgroundDrawable != null) {
            this.mTextView.setBackground(this.mBackgroundDrawable);
        } else if (this.mBackgroundColor != -1) {
            this.mTextView.setBackgroundColor(this.mBackgroundColor);
        }
        this.mTextView.setText(this.mText);
    }
    /**
     * Creates the child lazily, so a background call that arrives before setup() has a target;
     * setup() then reuses that child.
     */
    private void createTextView() {
        if (this.mTextView == null) {
            this.mTextView = new TextView(getContext());
        }
    }
    private void setup() {
        createTextView();
        loadAttributes();
        moveTextView();
    }

    /**
     * Hides and detaches the child, then re-adds it with 0x0 params aligned by mType. Because only
     * the size is animated, the aligned edges stay fixed and the text grows away from them; CENTER
     * falls to the default branch and is centered.
     */
    private void moveTextView() {
        LayoutParams baseParam;
        this.mTextView.setVisibility(INVISIBLE);
        removeView(this.mTextView);
        switch (this.mType) {
            case TOP_LEFT_TO_BOTTOM_RIGHT:
                baseParam = new LayoutParams(0, 0);
                baseParam.addRule(ALIGN_PARENT_LEFT);
                baseParam.addRule(ALIGN_PARENT_TOP);
                addView(this.mTextView, baseParam);
                return;
            case TOP_RIGHT_TO_BOTTOM_LEFT:
                baseParam = new LayoutParams(0, 0);
                baseParam.addRule(ALIGN_PARENT_RIGHT);
                baseParam.addRule(ALIGN_PARENT_TOP);
                addView(this.mTextView, baseParam);
                return;
            case BOTTOM_RIGHT_TO_TO_LEFT:
                baseParam = new LayoutParams(0, 0);
                baseParam.addRule(ALIGN_PARENT_RIGHT);
                baseParam.addRule(ALIGN_PARENT_BOTTOM);
                addView(this.mTextView, baseParam);
                return;
            case BOTTOM_LEFT_TO_TOP_RIGHT:
                baseParam = new LayoutParams(0, 0);
                baseParam.addRule(ALIGN_PARENT_LEFT);
                baseParam.addRule(ALIGN_PARENT_BOTTOM);
                addView(this.mTextView, baseParam);
                return;
            default:
                baseParam = new LayoutParams(0, 0);
                baseParam.addRule(CENTER_IN_PARENT);
                addView(this.mTextView, baseParam);
                return;
        }
    }

    public enum Type {
        CENTER,
        TOP_LEFT_TO_BOTTOM_RIGHT,
        TOP_RIGHT_TO_BOTTOM_LEFT,
        BOTTOM_LEFT_TO_TOP_RIGHT,
        BOTTOM_RIGHT_TO_TO_LEFT
    }

    public enum AnimationTimeType {
        SHORT_ANIM_TIME,
        MEDIUM_ANIM_TIME,
        LONG_ANIM_TIME
    }
    public TimeInterpolator mTimeInterpolator = new DecelerateInterpolator();
    private Type mType = Type.CENTER;

    /**
     * Re-anchors the child at once; it stays hidden until the next load().
     */
    public void setType(Type type) {
        this.mType = type;
        moveTextView();
    }

    public void setTimeInterpolator(TimeInterpolator timeInterpolator) {
        this.mTimeInterpolator = timeInterpolator;
    }

    /**
     * Takes AnimationImageView's AnimationTimeType rather than the enum declared in this class.
     * Durations are 200, 400 and 500 ms.
     */
    public void setAnimationTimeType(AnimationImageView.AnimationTimeType type) {
        switch (type) {
            case SHORT_ANIM_TIME:
                this.mDurationTime = 200;
                return;
            case MEDIUM_ANIM_TIME:
                this.mDurationTime = 400;
                return;
            case LONG_ANIM_TIME:
                this.mDurationTime = 500;
                return;
            default:
                return;
        }
    }

    /**
     * There is no non-animated path here: the child stays hidden until the first animation frame
     * makes it visible.
     */
    public void load() {
        this.mTextView.setVisibility(INVISIBLE);
        post(this.mAnimationRunnable);
    }

    /**
     * Changes the child's text directly; mText keeps the value read from the attribute.
     */
    public void setText(String text) {
        this.mTextView.setText(text);
    }

    public void setText(int resId) {
        this.mTextView.setText(resId);
    }

    /**
     * Stores the drawable and clears the color, so loadAttributes would reapply only the latest
     * choice.
     */
    public void setBackground(Drawable background) {
        this.mBackgroundDrawable = background;
        this.mBackgroundColor = -1;
        createTextView();
        this.mTextView.setBackground(background);
    }

    public void setBackgroundColor(int color) {
        this.mBackgroundColor = color;
        this.mBackgroundDrawable = null;
        createTextView();
        this.mTextView.setBackgroundColor(color);
    }
}
