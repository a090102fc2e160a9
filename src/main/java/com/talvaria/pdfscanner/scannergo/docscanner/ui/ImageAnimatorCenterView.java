/*
 * Holds one ImageView centred in a RelativeLayout. setupView sets a bitmap as that image's
 * background and resizes the image to a square as wide as this layout. It makes the change inside
 * a delayed transition, so the framework animates the image's bounds from their old size to the
 * new one. A null bitmap leaves the view untouched.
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

public class ImageAnimatorCenterView extends RelativeLayout {
    private ImageView imgView;
    private int maxSize;

    private RelativeLayout.LayoutParams layoutParams;

    public ImageAnimatorCenterView(Context context) {
        super(context);
        setup();
    }

    public ImageAnimatorCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup(){
        imgView=new ImageView(getContext());

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        imgView.setLayoutParams(layoutParams);

        addView(imgView);
    }

    public void setupView(Bitmap bitmap){
        if(bitmap != null) {

            // Read at call time: before layout getWidth() is 0, which gives the image a 0 x 0
            // size.
            maxSize = getWidth();

            imgView.setBackground(new BitmapDrawable(getResources(), bitmap));
            scaleFromCenter();
        }
    }

    private void scaleFromCenter(){
        // Must run before the layout params change so the transition records the old bounds and
        // animates to the new ones.
        TransitionManager.beginDelayedTransition(this);

        ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();

        // Width and height both take the layout's width. For example, a 1080 px wide layout makes
        // the image 1080 x 1080, centred.
        int newSize=maxSize;

        layoutParams.height = newSize;
        layoutParams.width = newSize;

        imgView.setLayoutParams(layoutParams);
    }
}
