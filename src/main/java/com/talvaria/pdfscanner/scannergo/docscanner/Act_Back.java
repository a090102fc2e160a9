/*
 * Shows an exit screen with a five-star rating row and two buttons: one closes only this screen,
 * the other ends the app's task. All views are found once in onCreate and captured by click
 * lambdas, so no rating state is kept outside the ImageViews and label themselves. Picking four or
 * five stars also opens the app's store page, built from the package name.
 */
package com.talvaria.pdfscanner.scannergo.docscanner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Act_Back extends AppCompatActivity {
    FrameLayout ads_view;
    RelativeLayout rating_lay;
    /**
     * The layout must be set before any findViewById call, or each lookup returns null and the
     * listeners below would throw.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.backdialog);
        this.rating_lay = (RelativeLayout) findViewById(R.id.rating_lay);
        ImageView star1 = (ImageView) findViewById(R.id.star_1);
        ImageView star2 = (ImageView) findViewById(R.id.star_2);
        ImageView star3 = (ImageView) findViewById(R.id.star_3);
        ImageView star4 = (ImageView) findViewById(R.id.star_4);
        ImageView star5 = (ImageView) findViewById(R.id.star_5);
        TextView rateDes = (TextView) findViewById(R.id.rate_des);
        RelativeLayout no = (RelativeLayout) findViewById(R.id.no);
        RelativeLayout exit = (RelativeLayout) findViewById(R.id.exit);
        // finish closes only this activity, so the user goes back to the screen that launched it.
        no.setOnClickListener(v -> finish());
        // finishAffinity also finishes the activities below this one in the task that share its
        // affinity, which quits the app instead of stepping back.
        exit.setOnClickListener(v -> finishAffinity());
        // Each star handler redraws all five stars, filling 1 to n and emptying the rest. Tapping
        // star 3 after star 5, for example, empties stars 4 and 5 again.
        star1.setOnClickListener(v -> {
            star1.setImageResource(R.drawable.star_fill_icon);
            star2.setImageResource(R.drawable.star_empty_icon);
            star3.setImageResource(R.drawable.star_empty_icon);
            star4.setImageResource(R.drawable.star_empty_icon);
            star5.setImageResource(R.drawable.star_empty_icon);
            rateDes.setText("Bad");
        });
        star2.setOnClickListener(v -> {
            star1.setImageResource(R.drawable.star_fill_icon);
            star2.setImageResource(R.drawable.star_fill_icon);
            star3.setImageResource(R.drawable.star_empty_icon);
            star4.setImageResource(R.drawable.star_empty_icon);
            star5.setImageResource(R.drawable.star_empty_icon);
            rateDes.setText("Okay");
        });
        star3.setOnClickListener(v -> {
            star1.setImageResource(R.drawable.star_fill_icon);
            star2.setImageResource(R.drawable.star_fill_icon);
            star3.setImageResource(R.drawable.star_fill_icon);
            star4.setImageResource(R.drawable.star_empty_icon);
            star5.setImageResource(R.drawable.star_empty_icon);
            rateDes.setText("Good");
        });
        star4.setOnClickListener(v -> {
            star1.setImageResource(R.drawable.star_fill_icon);
            star2.setImageResource(R.drawable.star_fill_icon);
            star3.setImageResource(R.drawable.star_fill_icon);
            star4.setImageResource(R.drawable.star_fill_icon);
            star5.setImageResource(R.drawable.star_empty_icon);
            rateDes.setText("Superb");
            // Only ratings of four or five leave the app. The stars and label are updated first,
            // so they already show the choice when the user returns.
            Act_Back.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + Act_Back.this.getPackageName())));
        });
        star5.setOnClickListener(v -> {
            star1.setImageResource(R.drawable.star_fill_icon);
            star2.setImageResource(R.drawable.star_fill_icon);
            star3.setImageResource(R.drawable.star_fill_icon);
            star4.setImageResource(R.drawable.star_fill_icon);
            star5.setImageResource(R.drawable.star_fill_icon);
            rateDes.setText("Awesome");
            // The same store intent as for four stars, built from the runtime package name rather
            // than a fixed id.
            Act_Back.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + Act_Back.this.getPackageName())));
        });
    }
}
