/*
 * Lays out four corner bracket images inside a RelativeLayout, each fixed to one corner by two
 * parent-alignment rules. The brackets therefore follow whatever size the parent gives this
 * layout, with no drawing code of its own. changeColor tints all four at once through the array
 * filled during setup. Both constructors take an AttributeSet and run the same setup, so the
 * corners exist as soon as the view is built.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.talvaria.pdfscanner.scannergo.docscanner.R;

public class CameraFocusImageView extends RelativeLayout {

    /**
     * Order is top-left, top-right, bottom-right, bottom-left, filled by setup. changeColor tints
     * only the views stored here.
     */
    private ImageView[] mImageViews = new ImageView[4];

    public CameraFocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CameraFocusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup(){

        ImageView topLeftImg=new ImageView(getContext());
        ImageView topRightImg=new ImageView(getContext());
        ImageView bottomRightImg=new ImageView(getContext());
        ImageView bottomLeftImg=new ImageView(getContext());

        topLeftImg.setImageResource(R.drawable.line_bottom_top_left);
        topRightImg.setImageResource(R.drawable.line_bottom_top_right);
        bottomRightImg.setImageResource(R.drawable.line_bottom_right);
        bottomLeftImg.setImageResource(R.drawable.line_bottom_left);

        mImageViews[0]=topLeftImg;
        mImageViews[1]=topRightImg;
        mImageViews[2]=bottomRightImg;
        mImageViews[3]=bottomLeftImg;

        // WRAP_CONTENT keeps each image at its drawable's own size. The ALIGN_PARENT rules decide
        // which corner it occupies.
        RelativeLayout.LayoutParams tlLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        tlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        tlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        topLeftImg.setLayoutParams(tlLayoutParams);

        RelativeLayout.LayoutParams trLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        trLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        trLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        topRightImg.setLayoutParams(trLayoutParams);

        RelativeLayout.LayoutParams brLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        brLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        brLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        bottomRightImg.setLayoutParams(brLayoutParams);

        RelativeLayout.LayoutParams blLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        blLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        blLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        bottomLeftImg.setLayoutParams(blLayoutParams);

        // Without addView the images would have layout params but would never be measured or
        // drawn.
        addView(topLeftImg);
        addView(topRightImg);
        addView(bottomRightImg);
        addView(bottomLeftImg);
    }

    /**
     * colorId is a color resource id, not a color value; ContextCompat resolves it. SRC_IN keeps
     * each drawable's shape and alpha but replaces its colours with the tint.
     */
    public void changeColor(int colorId){
        for (ImageView image:mImageViews) {
            image.setColorFilter(ContextCompat.getColor(getContext(),colorId), PorterDuff.Mode.SRC_IN);
        }
        invalidate();
    }
}
