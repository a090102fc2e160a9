/*
 * A WindowHoverImage that floats an editable text box over an image, with a control handle for
 * moving, rotating and scaling it. Two inner updaters are handed to the base class through
 * getViewHoverUpdater and getControlViewUpdater. EditTextHoverUpdater moves and scales the group
 * container, and EditTextControlHoverUpdater rotates it and reports the pivot and anchor offset.
 * Text changes resize the group to fit the text, kept within 80dp minimums and this view's width.
 * getTextXY maps the text start into this view's coordinates after scale and rotation; the paint,
 * rotation and scale getters expose the values that go with that point.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui.viewhover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvaria.pdfscanner.scannergo.docscanner.AffineTransform;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;

public class EditTextHoverImage extends WindowHoverImage implements View.OnClickListener {
    private final EditTextControlHoverUpdater mEditTextControlHoverUpdater;
    /**
     * Last scale accepted by setScale; it stays 1.0 until a value within [mMinScale, mMaxScale] is
     * applied.
     */
    public float mCurrentScale;
    private final EditTextHoverUpdater mEditTextHoverUpdater;
    /**
     * Bounds for setScale, defaulting to 1.0 and 3.0; a value outside them is ignored rather than
     * clamped.
     */
    private float mMaxScale;
    private float mMinScale;
    public EditText mHoverView;
    public ImageView mControlView;

    public View mAnchorView;
    public RelativeLayout mHoverGroupView;
    /**
     * Floors in pixels for the group's width and height, converted from 80dp; every resize in
     * changeHoverGroupViewSizeToFitText is clamped to them.
     */
    private int mMinWidthHoverViewGroup;
    private int mMinHeightHoverViewGroup;
    /**
     * Line count that fits the EditText at its first measurement; -1 until the first text change
     * computes it. Height only shrinks to fit the text while more lines than this remain.
     */
    private int minLineCount = -1;

    public EditTextHoverImage(Context context) {
        super(context);
        this.mCurrentScale = 1.0f;
        this.mMaxScale = 3.0f;
        this.mMinScale = 1.0f;
        this.mEditTextHoverUpdater = new EditTextHoverUpdater();
        this.mEditTextControlHoverUpdater = new EditTextControlHoverUpdater();
        // 80dp is converted to pixels and truncated to an int.
        this.mMinWidthHoverViewGroup = (int) Utils.convert_DpTo_Pixel_size(80.0f, context);
        this.mMinHeightHoverViewGroup = (int) Utils.convert_DpTo_Pixel_size(80.0f, context);
    }

    public EditTextHoverImage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mCurrentScale = 1.0f;
        this.mMaxScale = 3.0f;
        this.mMinScale = 1.0f;
        this.mEditTextHoverUpdater = new EditTextHoverUpdater();
        this.mEditTextControlHoverUpdater = new EditTextControlHoverUpdater();
        this.mMinWidthHoverViewGroup = (int) Utils.convert_DpTo_Pixel_size(80.0f, context);
        this.mMinHeightHoverViewGroup = (int) Utils.convert_DpTo_Pixel_size(80.0f, context);
    }

    @Override
    public void initViews() {
        super.initViews();
        mHoverGroupView = findViewById(R.id.rl_hover_group_view_doc);
        mHoverView = mHoverGroupView.findViewById(R.id.et_hover_view_doc);
        mControlView = mHoverGroupView.findViewById(R.id.iv_control_view_doc);
        mAnchorView = mHoverGroupView.findViewById(R.id.anchor_view_doc);
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        // A tap that reaches this outer view itself, not a child, ends editing; see onClick.
        setOnClickListener(this);
        mHoverView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Runs on every edit, so the box grows or shrinks as the text changes.
                changeHoverGroupViewSizeToFitText(charSequence);
            }
        });
        setHoverViewListener(new HoverViewListener() {
            @Override
            public void onPreparingTranslation() {
                // Before a move, focus is dropped and the field is made unfocusable, so dragging
                // cannot start editing; the handle stays visible.
                mHoverView.clearFocus();
                mHoverView.setFocusableInTouchMode(false);
                mHoverView.setFocusable(false);
                mControlView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMoving() {
            }

            @Override
            public void onClicked() {
                mControlView.setVisibility(View.VISIBLE);
                // A tap makes the field focusable again, puts the cursor after the last character
                // and opens the keyboard.
                mHoverView.setFocusableInTouchMode(true);
                mHoverView.setFocusable(true);
                mHoverView.setSelection(mHoverView.getText().length());
                Utils.show_keyboard_doc(getContext(), mHoverView);
            }

            @Override
            public void onRelease() {
            }
        });
    }

    /**
     * Width follows the measured text width: it grows by the overflow, capped at this view's
     * width, or shrinks by the slack while the group is wider than the minimum. Height follows the
     * line count compared with the lines that fit. Both sizes are clamped to the 80dp minimums,
     * and layout params are set only when a size changed.
     */
    public void changeHoverGroupViewSizeToFitText(CharSequence charSequence) {
        if (minLineCount == -1) {
            // Computed once from the full height, padding included; e.g. 120 px height with 40 px
            // lines gives 3.
            minLineCount = Math.round((mHoverView.getHeight() * 1.0F) / mHoverView.getLineHeight());
        }
        // The width of one "i" is added to the measured text width as a margin.
        float marginSize = mHoverView.getPaint().measureText("i");
        String text = charSequence.toString();
        float paddingHorizontal = mHoverView.getPaddingLeft() + mHoverView.getPaddingRight();
        float paddingVertical = mHoverView.getPaddingTop() + mHoverView.getPaddingBottom();
        int maxSize = getWidth();
        // Inner width the text can use, with the EditText's horizontal padding removed.
        float etSize = (mHoverView.getWidth() - paddingHorizontal);
        RelativeLayout.LayoutParams hoverGroupViewParam = (RelativeLayout.LayoutParams) mHoverGroupView.getLayoutParams();
        int oldHoverGroupViewWidth = hoverGroupViewParam.width;
        int oldHoverGroupViewHeight = hoverGroupViewParam.height;
        int newHoverGroupViewWidth = oldHoverGroupViewWidth;
        int newHoverGroupViewHeight = oldHoverGroupViewHeight;
        RelativeLayout.LayoutParams hoverViewParam = (RelativeLayout.LayoutParams) mHoverView.getLayoutParams();

        Rect rect = new Rect();
        TextPaint textPaint = mHoverView.getPaint();
        int len = text.length();
        textPaint.getTextBounds(text, 0, len, rect);
        float textSize = marginSize + (float) rect.width();
        if (textSize > etSize) {
            // The compound assignment truncates to int; e.g. text 300 px in a 250 px field grows a
            // 280 px group to 330, then caps it at getWidth().
            newHoverGroupViewWidth += textSize - etSize;
            newHoverGroupViewWidth = newHoverGroupViewWidth <= maxSize ? newHoverGroupViewWidth : maxSize;
            int leftMargin = hoverViewParam.leftMargin;
            int rightMargin = hoverViewParam.rightMargin;
        } else {
            if (mHoverGroupView.getWidth() > mMinWidthHoverViewGroup) {
                // The group shrinks by the unused width only while it is wider than the minimum;
                // the clamp further down keeps it at least 80dp.
                newHoverGroupViewWidth -= (etSize - textSize);
            }
        }

        // Lines that fit the inner height, rounded; e.g. (200 - 20) / 40 = 4.5 rounds to 5.
        int nLineViewGroup = Math.round((mHoverView.getHeight() - paddingVertical) / mHoverView.getLineHeight());
        int nLine = mHoverView.getLineCount();
        boolean isChangeSizeHoverViewGroup = false;
        if (nLine > nLineViewGroup) {
            // Height for nLine lines plus the EditText's top and bottom margins; e.g. 10 + 6 x 40
            // + 10 = 260.
            newHoverGroupViewHeight = hoverViewParam.topMargin + nLine * mHoverView.getLineHeight() + hoverViewParam.bottomMargin;
            isChangeSizeHoverViewGroup = true;
        } else if (nLine < nLineViewGroup) {
            // Fit to the text only while there are still more lines than the first measured count;
            // otherwise fall back to the minimum height.
            if (nLine > minLineCount) {
                newHoverGroupViewHeight = hoverViewParam.topMargin + nLine * mHoverView.getLineHeight() + hoverViewParam.bottomMargin;
                isChangeSizeHoverViewGroup = true;
            }

            if (!isChangeSizeHoverViewGroup) {
                newHoverGroupViewHeight = mMinHeightHoverViewGroup;
            }
        }

        // Clamping and setLayoutParams happen only inside this check, so an unchanged size
        // triggers no new layout.
        if (hoverGroupViewParam.width != newHoverGroupViewWidth || hoverGroupViewParam.height != newHoverGroupViewHeight) {
            newHoverGroupViewWidth = newHoverGroupViewWidth < mMinWidthHoverViewGroup ? mMinWidthHoverViewGroup : newHoverGroupViewWidth;
            newHoverGroupViewHeight = newHoverGroupViewHeight < mMinHeightHoverViewGroup ? mMinHeightHoverViewGroup : newHoverGroupViewHeight;
            hoverGroupViewParam.width = newHoverGroupViewWidth;
            hoverGroupViewParam.height = newHoverGroupViewHeight;
            mHoverGroupView.setLayoutParams(hoverGroupViewParam);
        }
    }

    public float getMinScale() {
        return this.mMinScale;
    }

    public void setMinScale(float f) {
        this.mMinScale = f;
    }

    public float getMaxScale() {
        return this.mMaxScale;
    }

    public void setMaxScale(float f) {
        this.mMaxScale = f;
    }

    public float getCurrentScale() {
        return this.mCurrentScale;
    }

    public Paint getEditTextPaint() {
        return this.mHoverView.getPaint();
    }

    public float getEditTextRotation() {
        return this.mEditTextControlHoverUpdater.getViewRotation();
    }

    public float getEditTextScale() {
        return this.mEditTextHoverUpdater.getViewScale();
    }

    /**
     * Finds where the text starts in this view's coordinates. The vertical offset centers the text
     * block inside the EditText and is floored at 0. The padding and offset are scaled by the
     * group's scale and added to the group's scaled top-left. The point is then rotated about the
     * group's center by the group's rotation.
     */
    public PointF getTextXY() {
        Rect rect = new Rect();
        mHoverView.getPaint().getTextBounds(mHoverView.getText().toString(), 0, mHoverView.getText().length(), rect);
        // Centers all lines in the EditText and adds 2dp; e.g. height 120, 2 lines of bounds
        // height 30 give 60 - 30 = 30 plus 2dp.
        float y = mHoverView.getHeight() / 2f - mHoverView.getLineCount() * rect.height() / 2f + Utils.convert_DpTo_Pixel_size(2, getContext());
        y = y < 0 ? 0 : y;
        PointF result = new PointF();
        // Scaling pivots on the view center, so the visible left edge moves out by (s - 1) * w /
        // 2; e.g. x 100, w 200, s 1.5 give 50.
        float textXy = mHoverGroupView.getX() - (mEditTextHoverUpdater.getViewScale() - 1) * mHoverGroupView.getWidth() / 2f;
        float textXy2 = mHoverGroupView.getY() - (mEditTextHoverUpdater.getViewScale() - 1) * mHoverGroupView.getHeight() / 2f;
        float textXy3 = mHoverView.getPaddingLeft() * mEditTextHoverUpdater.getViewScale();
        // Adding one bounds height moves the point from the top of the text to about its bottom,
        // all in scaled units.
        float textXy4 = mHoverView.getPaddingTop() * mEditTextHoverUpdater.getViewScale() + y * mEditTextHoverUpdater.getViewScale() + rect.height() * mEditTextHoverUpdater.getViewScale();
        // Scaled top-left plus half the scaled size works out to x + w / 2, the group's unscaled
        // center, which is the point it rotates around.
        float pivotX = textXy + mHoverGroupView.getWidth() * mEditTextHoverUpdater.getViewScale() / 2.0f;
        float pivotY = textXy2 + mHoverGroupView.getHeight() * mEditTextHoverUpdater.getViewScale() / 2.0f;
        PointF appliedXy = new PointF();
        appliedXy.set(textXy + textXy3, textXy2 + textXy4);
        // rotate the text point around the center of the hover group
        float[] point = new float[2];
        point[0] = appliedXy.x;
        point[1] = appliedXy.y;
        // Uses the same angle the group shows, converted from degrees to radians.
        AffineTransform matrix = AffineTransform.getRotateInstance(Math.toRadians(mEditTextControlHoverUpdater.getViewRotation()), pivotX, pivotY);
        matrix.transform(point, 0, point, 0, 1);
        result.set(point[0], point[1]);
        return result;
    }

    @Override
    public void onClick(View view) {
        // Only a tap on this view itself while the base state is IDLE ends editing: the keyboard
        // is hidden, focus is dropped and the handle is hidden.
        if (view == this && mState == WindowHoverImage.State.IDLE) {
            Utils.hide_Keyboard_From_doc(getContext(), mHoverView);
            mHoverView.clearFocus();
            mHoverView.setFocusableInTouchMode(false);
            mHoverView.setFocusable(false);
            mControlView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public WindowHoverImage.HoverViewUpdater getViewHoverUpdater() {
        return this.mEditTextHoverUpdater;
    }

    @Override
    public WindowHoverImage.ControlViewUpdater getControlViewUpdater() {
        return this.mEditTextControlHoverUpdater;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Gives the base class the group's position and scale, while width, height and screen location
     * come from the EditText alone.
     */
    class EditTextHoverUpdater extends WindowHoverImage.HoverViewUpdater {
        EditTextHoverUpdater() {
        }

        public View getView() {
            return mHoverView;
        }

        @Override
        public int getViewWidth() {
            return this.getView().getWidth();
        }

        @Override
        public int getViewHeight() {
            return this.getView().getHeight();
        }

        @Override
        public void setViewXY(int n, int n2) {
            mHoverGroupView.setX(n);
            mHoverGroupView.setY(n2);
        }

        @Override
        public int[] getViewXY() {
            return new int[]{(int) mHoverGroupView.getX(), (int) mHoverGroupView.getY()};
        }

        @Override
        public float getViewScale() {
            return mHoverGroupView.getScaleX();
        }

        @Override
        public int[] getAbsoluteViewXY() {
            int[] arrn = new int[]{0, 0};
            this.getView().getLocationOnScreen(arrn);
            // The EditText's screen location is made relative by subtracting the base class's
            // absolutelyWindowLeft and absolutelyWindowTop.
            arrn[0] = arrn[0] - EditTextHoverImage.this.absolutelyWindowLeft;
            arrn[1] = arrn[1] - EditTextHoverImage.this.absolutelyWindowTop;
            return arrn;
        }

        @Override
        public void setScale(float f) {
            // A scale outside the bounds is ignored, leaving the previous scale and mCurrentScale
            // unchanged.
            if (f >= EditTextHoverImage.this.getMinScale() && f <= EditTextHoverImage.this.getMaxScale()) {
                mHoverGroupView.setScaleX(f);
                mHoverGroupView.setScaleY(f);
                // The handle gets the inverse scale so it keeps its on-screen size; e.g. a group
                // at 2.0 gives a handle at 0.5.
                float inverseScale = 1.0f / f;
                mControlView.setScaleX(inverseScale);
                mControlView.setScaleY(inverseScale);
                mCurrentScale = f;
            }
        }
    }

    /**
     * Rotation is applied to the whole group. getPivot returns the same PointF each time and
     * overwrites it on every call.
     */
    class EditTextControlHoverUpdater extends WindowHoverImage.ControlViewUpdater {
        private PointF anchorPoint;
        private PointF pivotPoint;

        EditTextControlHoverUpdater() {
            this.anchorPoint = new PointF();
            this.pivotPoint = new PointF();
        }

        @Override
        public View getView() {
            return mControlView;
        }

        @Override
        public void rotateView(double d) {
            mHoverGroupView.setRotation((float) d);
        }

        @Override
        public float getViewRotation() {
            return mHoverGroupView.getRotation();
        }

        @Override
        public PointF getPivot() {
            // Center of the unscaled layout box using integer halves; e.g. x 100 and width 201
            // give 100 + 100 = 200.
            this.pivotPoint.set(mHoverGroupView.getX() + (float) (mHoverGroupView.getWidth() / 2), mHoverGroupView.getY() + (float) (mHoverGroupView.getHeight() / 2));
            return this.pivotPoint;
        }

        @Override
        public float[] getDeltaToCenterRight() {
            // Anchor center minus anchor top-left comes to half the anchor's size in integer
            // halves, e.g. 24 x 24 gives {12, 12}, whatever the anchor's position.
            this.anchorPoint.set(mAnchorView.getX() + (float) (mAnchorView.getWidth() / 2), mAnchorView.getY() + (float) (mAnchorView.getHeight() / 2));
            return new float[]{this.anchorPoint.x - mAnchorView.getX(), this.anchorPoint.y - mAnchorView.getY()};
        }
    }
}
