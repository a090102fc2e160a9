/*
 * Shows the spinner drawable as a looping frame animation behind the image. The background is cast
 * to AnimationDrawable, so the resource must be a frame animation.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;

public class LoaderImageView extends AppCompatImageView {

    public LoaderImageView(Context context) {
        super(context);
        init();
    }

    public LoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        setBackgroundResource(R.drawable.spinner);

        final AnimationDrawable frameAnimation =
                (AnimationDrawable) getBackground();
        // Starting is posted to the view's queue instead of being called directly inside the
        // constructor.
        post(new Runnable() {
            @Override
            public void run() {
                frameAnimation.start();
            }
        });
    }
}
