/*
 * Holds one ImageView aligned to the left edge of a RelativeLayout. setupView sets a bitmap as
 * that image's background and resizes the image to a square as wide as this layout. It makes the
 * change inside a delayed transition, so the framework animates the size change. A null bitmap
 * leaves the view untouched.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ImageAnimatorLeftView extends RelativeLayout {
    private ImageView imgView;
    private int maxSize;

    private RelativeLayout.LayoutParams layoutParams;

    public ImageAnimatorLeftView(Context context) {
        super(context);
        setup();
    }

    public ImageAnimatorLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup(){
        imgView=new ImageView(getContext());

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        imgView.setLayoutParams(layoutParams);

        addView(imgView);
    }

    public void setupView(Bitmap bitmap){
        if(bitmap != null) {

            // Read at call time: before layout getWidth() is 0, which leaves the image 0 x 0.
            maxSize = getWidth();

            imgView.setBackground(new BitmapDrawable(getResources(), bitmap));
            scaleFromCenter();
        }
    }

    private void scaleFromCenter(){
        // Must come before the params change so the transition captures both the start and end
        // bounds.
        TransitionManager.beginDelayedTransition(this);

        ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();

        // Square sizing: a 720 px wide layout gives a 720 x 720 image pinned to the left edge.
        int newSize=maxSize;

        layoutParams.height = newSize;
        layoutParams.width = newSize;

        imgView.setLayoutParams(layoutParams);
    }
}
