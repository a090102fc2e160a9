/*
 * Centres a bitmap inside a FrameLayout using one child ImageView. The ImageView scales the bitmap
 * to fit and keeps its aspect ratio.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class WatermarkTextView2 extends FrameLayout {

    private ImageView imageView;

    public WatermarkTextView2(Context context) {
        super(context);
        init();
    }

    public WatermarkTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WatermarkTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);

        addView(imageView);
    }

    public void setImageBitmap(Bitmap bm) {
        imageView.setImageBitmap(bm);
        ((FrameLayout.LayoutParams)imageView.getLayoutParams()).gravity = Gravity.CENTER;
        imageView.requestLayout();
    }
}
