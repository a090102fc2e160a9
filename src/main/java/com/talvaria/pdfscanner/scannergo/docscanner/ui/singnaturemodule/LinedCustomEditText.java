package com.talvaria.pdfscanner.scannergo.docscanner.ui.singnaturemodule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText on ruled paper: a thin line under every text line, and on down to the bottom of the
 * view when the text is shorter than it.
 */
public class LinedCustomEditText extends AppCompatEditText {
    private final Paint mLinePaint = new Paint();

    public LinedCustomEditText(Context context) {
        super(context);
        init();
    }

    public LinedCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        int left = getPaddingLeft();
        int right = getWidth() + getScrollX() - getPaddingRight();
        int bottom = Math.max(getHeight(), getLayout() == null ? 0 : getLayout().getHeight() + getPaddingTop() + getPaddingBottom()) + getScrollY();
        // Lines sit just under each baseline and go on at the line height past the last line.
        int baseline = getLineBounds(0, null) + (int) mLinePaint.getStrokeWidth() + 1;
        for (int y = baseline; y < bottom && lineHeight > 0; y += lineHeight) {
            canvas.drawLine(left, y, right, y, mLinePaint);
        }
        super.onDraw(canvas);
    }
}
