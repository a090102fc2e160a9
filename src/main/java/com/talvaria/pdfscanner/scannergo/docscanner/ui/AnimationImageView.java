/*
 * Shows one image inside a RelativeLayout and, on load(), grows it from a quarter of the
 * container's size to full size with a ValueAnimator. The constructors read a source and scale
 * type. setup() then creates the child ImageView, applies those values, and places the child
 * hidden at zero size, anchored by the current Type. load() posts a runnable so the container's
 * width and height are read later on the UI thread, and the update listener resizes the child's
 * layout params on each frame. With animation disabled, load() instead sets the child straight to
 * the container size, reposting itself until that size is non-zero.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvaria.pdfscanner.scannergo.docscanner.R;

public class AnimationImageView extends RelativeLayout {
    private boolean mAnimationEnable = true;
    private Bitmap mImageBitmap;
    public ImageView mImageView;
    /**
     * The container size captured when the animation starts, or by the non-animated path of
     * load(); the update listener scales both dimensions from these.
     */
    public int mParentHeight;
    public int mParentWidth;
    // Only instances created from code log the parent size while animating.
    private boolean mLogParentSize;
    /**
     * Posted by load() so the size is read on a later UI-thread message rather than during the
     * call, when the container may not be measured yet.
     */
    private final Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            AnimationImageView.this.mParentWidth = AnimationImageView.this.getWidth();
            AnimationImageView.this.mParentHeight = AnimationImageView.this.getHeight();
            // Cancels an animation still in progress, so a repeated load() restarts the growth
            // instead of leaving two animators writing the same layout params.
            if (AnimationImageView.this.mSlideAnimation != null && AnimationImageView.this.mSlideAnimation.isRunning()) {
                AnimationImageView.this.mSlideAnimation.cancel();
            }
            // Animates an integer from a quarter of the width up to the full width, over
            // mDurationTime milliseconds.
            AnimationImageView.this.mSlideAnimation = ValueAnimator.ofInt(AnimationImageView.this.mParentWidth / 4, AnimationImageView.this.mParentWidth).setDuration((long) AnimationImageView.this.mDurationTime);
            AnimationImageView.this.mSlideAnimation.setInterpolator(AnimationImageView.this.mTimeInterpolator);
            AnimationImageView.this.mSlideAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent;
                    // load() hides the child, so the first frame shows it again.
                    if (AnimationImageView.this.mImageView.getVisibility() != View.VISIBLE) {
                        AnimationImageView.this.mImageView.setVisibility(View.VISIBLE);
                    }
                    if (AnimationImageView.this.mLogParentSize) {
                        Log.d("AnimationImageView", "parent width " + AnimationImageView.this.mParentWidth + " mParentHeight " + AnimationImageView.this.mParentHeight);
                    }
                    // The animated value as a fraction of the width, applied to both dimensions so
                    // the child keeps the container's shape. Example: an 800x600 container starts
                    // at 200, so percent is 0.25 and the child is 200x150; the animation ends at
                    // 800, giving 1.0 and 800x600.
                    percent = (((float) ((Integer) animation.getAnimatedValue()).intValue()) * 1.0f) / ((float) AnimationImageView.this.mParentWidth);
                    LayoutParams baseParam = (LayoutParams) AnimationImageView.this.mImageView.getLayoutParams();
                    baseParam.width = (int) (((float) AnimationImageView.this.mParentWidth) * percent);
                    baseParam.height = (int) (((float) AnimationImageView.this.mParentHeight) * percent);
                    // Reassigning the params requests a new layout. The alignment rule set in
                    // moveImageView keeps the anchored edge fixed while the size changes.
                    AnimationImageView.this.mImageView.setLayoutParams(baseParam);
                }
            });
            AnimationImageView.this.mSlideAnimation.start();
        }
    };
    /**
     * Animation length in milliseconds: 400 from both constructors, changed by
     * setAnimationTimeType.
     */
    public int mDurationTime;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    /**
     * Maps the scaleType attribute's integer to a ScaleType by position; the default index 3
     * selects FIT_CENTER.
     */
    private final ImageView.ScaleType[] mScaleTypeList = new ImageView.ScaleType[]{ImageView.ScaleType.MATRIX, ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE};
    public ValueAnimator mSlideAnimation;
    public TimeInterpolator mTimeInterpolator = new DecelerateInterpolator();
    /**
     * Chooses the corner, or the center, that the child is anchored to; read by moveImageView.
     */
    private Type mType = Type.CENTER;
    /**
     * Drawable resource from the src attribute, or -1 when the attribute is absent, in which case
     * no image is set.
     */
    private int mResId;

    public enum AnimationTimeType {
        SHORT_ANIM_TIME,
        MEDIUM_ANIM_TIME,
        LONG_ANIM_TIME
    }

    public enum Type {
        CENTER,
        TOP_LEFT_TO_BOTTOM_RIGHT,
        TOP_RIGHT_TO_BOTTOM_LEFT,
        BOTTOM_LEFT_TO_TOP_RIGHT,
        BOTTOM_RIGHT_TO_TO_LEFT
    }

    /**
     * Used for layout inflation; mLogParentSize stays false here.
     */
    public AnimationImageView(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.mDurationTime = 400;
        TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.AnimationImageView, 0, 0);
        try {
            this.mResId = array.getResourceId(R.styleable.AnimationImageView_android_src, -1);
            // The attribute's integer must be a position within mScaleTypeList, that is 0 to 7.
            this.mScaleType = this.mScaleTypeList[array.getInt(R.styleable.AnimationImageView_android_scaleType, 3)];
            array.recycle();
            setup();
        } catch (Throwable th) {
            array.recycle();
            throw th;
        }
    }

    public AnimationImageView(Context context) {
        super(context);
        this.mLogParentSize = true;
        this.mDurationTime = 400;
        setup();
    }

    /**
     * Creates the child lazily, so a call that arrives before setup(), such as a background set
     * during the View constructor, has a target; setup() then reuses that child.
     */
    private void createImageView() {
        if (this.mImageView == null) {
            this.mImageView = new ImageView(getContext());
        }
    }

    private void loadAttributes() {
        if (this.mResId != -1) {
            this.mImageView.setImageResource(this.mResId);
        }
        this.mImageView.setScaleType(this.mScaleType);
    }

    private void setup() {
        createImageView();
        loadAttributes();
        moveImageView();
    }

    /**
     * Hides and detaches the child, then re-adds it with 0x0 params aligned by mType. The
     * animation only changes width and height, so the aligned edges stay fixed and the child grows
     * away from them; for example, TOP_LEFT_TO_BOTTOM_RIGHT grows down and to the right. CENTER
     * falls to the default branch and is centered.
     */
    private void moveImageView() {
        LayoutParams baseParam;
        this.mImageView.setVisibility(INVISIBLE);
        removeView(this.mImageView);
        switch (this.mType) {
            case TOP_LEFT_TO_BOTTOM_RIGHT:
                baseParam = new LayoutParams(0, 0);
                baseParam.addRule(ALIGN_PARENT_LEFT);
                baseParam.addRule(ALIGN_PARENT_TOP);
                addView(this.mImageView, baseParam);
                return;
            case TOP_RIGHT_TO_BOTTOM_LEFT:
                baseParam = new LayoutParams(0, 0);
                baseParam.addRule(ALIGN_PARENT_RIGHT);
                baseParam.addRule(ALIGN_PARENT_TOP);
                addView(this.mImageView, baseParam);
                return;
            case BOTTOM_RIGHT_TO_TO_LEFT:
                baseParam = new LayoutParams(0, 0);
                baseParam.addRule(ALIGN_PARENT_RIGHT);
                baseParam.addRule(ALIGN_PARENT_BOTTOM);
                addView(this.mImageView, baseParam);
                return;
            case BOTTOM_LEFT_TO_TOP_RIGHT:
                baseParam = new LayoutParams(0, 0);
                baseParam.addRule(ALIGN_PARENT_LEFT);
                baseParam.addRule(ALIGN_PARENT_BOTTOM);
                addView(this.mImageView, baseParam);
                return;
            default:
                baseParam = new LayoutParams(0, 0);
                baseParam.addRule(CENTER_IN_PARENT);
                addView(this.mImageView, baseParam);
                return;
        }
    }

    /**
     * Takes effect at once: the child is re-added hidden at zero size until the next load().
     */
    public void setType(Type type) {
        this.mType = type;
        moveImageView();
    }

    public void setTimeInterpolator(TimeInterpolator timeInterpolator) {
        this.mTimeInterpolator = timeInterpolator;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.mImageBitmap = bitmap;
        this.mImageView.setImageBitmap(bitmap);
    }

    /**
     * Applies only to the current child; mScaleType keeps the value read from the attribute.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.mImageView.setScaleType(scaleType);
    }

    /**
     * Durations are 200, 400 and 500 ms for short, medium and long.
     */
    public void setAnimationTimeType(AnimationTimeType type) {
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
     * With animation enabled, the child is hidden here and shown again by the first animation
     * frame.
     */
    public void load() {
        if (isAnimationEnable()) {
            this.mImageView.setVisibility(INVISIBLE);
            post(this.mAnimationRunnable);
            return;
        }
        this.mParentWidth = getWidth();
        this.mParentHeight = getHeight();
        // A zero size means the container isn't laid out yet, so load() reposts itself and tries
        // again on a later message. This repeats for as long as either dimension stays zero.
        if (this.mParentWidth == 0 || this.mParentHeight == 0) {
            post(new Runnable() {
                public void run() {
                    AnimationImageView.this.load();
                }
            });
            return;
        }
        LayoutParams baseParam = (LayoutParams) this.mImageView.getLayoutParams();
        // Reassigns the params only when the size differs, avoiding a needless layout request.
        if (!(baseParam.width == this.mParentWidth && baseParam.height == this.mParentHeight)) {
            baseParam.width = this.mParentWidth;
            baseParam.height = this.mParentHeight;
            this.mImageView.setLayoutParams(baseParam);
        }
        this.mImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards the background to the child rather than this container, so the background is sized
     * with the image during the animation.
     */
    public void setBackground(Drawable background) {
        createImageView();
        this.mImageView.setBackground(background);
    }

    public void setBackgroundColor(int color) {
        createImageView();
        this.mImageView.setBackgroundColor(color);
    }

    public boolean isAnimationEnable() {
        return this.mAnimationEnable;
    }

    public void setAnimationEnable(boolean animationEnable) {
        this.mAnimationEnable = animationEnable;
    }
}
