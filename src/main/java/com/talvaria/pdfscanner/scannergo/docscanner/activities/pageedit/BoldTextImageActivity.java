/*
 * Lets the user paint translucent highlight strokes over a scanned page and save them back for
 * that page. The page id arrives as an intent extra, and a presenter loads the page and any
 * earlier strokes on a background thread, handing both bitmaps back through onLoaded. The color
 * and eraser buttons put the highlight view into draw mode with scrolling off; the hand button
 * does the reverse so the zoom view can pan. A seek bar sets stroke width, a two-step tutorial
 * overlay shows on first use, and save passes the drawn stroke bitmap to the presenter on the same
 * background thread.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.BoldTextNewPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.RangeSeekBarCustomView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.ZoomView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.singnaturemodule.HighlightImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.BoldTextViewDocCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.LoadingDataActivity;

public class BoldTextImageActivity extends LoadingDataActivity implements View.OnClickListener,
        RangeSeekBarCustomView.OnProgressRangeSeekChanged, BoldTextViewDocCallback {
    /**
     * Created lazily by getback_handler on its own HandlerThread. Both the load and the save are
     * posted here, and onDestroy quits its looper.
     */
    private Handler Back_Handler;
    public BoldTextNewPresenter BoldTextPresenter_doc;
    private ZoomView zoomView_doc;
    public ConstraintLayout constrain_Layouttutorial;
    private ImageView img_ImageTutorial;
    private TextView txt_BtnNextTutorial;
    private TextView txt_DesTutorial;
    /**
     * Tutorial step on screen: 0 for the first image and text, 1 once the next button has swapped
     * in the second.
     */
    private int int_tutorialPage;
    public HighlightImageView img_HighlightTextBiew;
    private ImageView img_BtnBlack, img_BtnBlue, img_BtnRed, img_BtnHand, img_BtnEsare;
    ImageView img_BtnBack, img_BtnCheck;
    private RangeSeekBarCustomView rang_SeekbarRanger;

    /**
     * Both launchers store the page id under PAGE_ID_KEY, which get_Data_doc reads back with -1 as
     * the default when the extra is absent.
     */
    public static void startActivity(Context context, long pageId) {
        Intent intent = new Intent(context, BoldTextImageActivity.class);
        intent.putExtra("PAGE_ID_KEY", pageId);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, long pageId, int requestCode) {
        Intent intent = new Intent(activity, BoldTextImageActivity.class);
        intent.putExtra("PAGE_ID_KEY", pageId);
        activity.startActivityForResult(intent, requestCode);
    }

    private void init_id() {
        img_HighlightTextBiew = findViewById(R.id.sign_image_view_group_doc);
        img_BtnBlack = findViewById(R.id.signature_button_black_doc);
        img_BtnBlue = findViewById(R.id.signature_button_blue_doc);
        img_BtnRed = findViewById(R.id.signature_button_red_doc);
        img_BtnBack = findViewById(R.id.bold_text_back_btn_doc);
        img_BtnCheck = findViewById(R.id.bold_text_save_btn_doc);
        rang_SeekbarRanger = findViewById(R.id.signature_seekbar_line_color_doc);
        img_BtnEsare = findViewById(R.id.signature_button_esare_doc);
        img_BtnHand = findViewById(R.id.signature_button_hand_doc);
        zoomView_doc = findViewById(R.id.zoom_view_doc);
        constrain_Layouttutorial = findViewById(R.id.bold_text_tutorial_layout_doc);
        img_ImageTutorial = findViewById(R.id.bold_text_tutorial_img_doc);
        txt_BtnNextTutorial = findViewById(R.id.bold_text_tutorial_btn_next_doc);
        txt_DesTutorial = findViewById(R.id.bold_text_tutorial_txt_des_doc);

        rang_SeekbarRanger.setOnProgressRangeSeekChanged(this);
        // The slider starts at 20, while the view's minimum width is set to 10 directly. That is
        // the same value onProgressRangeSeekChanged derives from 20.
        rang_SeekbarRanger.setValue(20);
        img_HighlightTextBiew.setMinWidth(10);
        img_HighlightTextBiew.setHighlightAlpha(100);
        rang_SeekbarRanger.setAnimated(true, 1000);

        img_BtnBack.setOnClickListener(this);
        img_BtnEsare.setOnClickListener(this);
        img_BtnCheck.setOnClickListener(this);
        img_BtnBlack.setOnClickListener(this);
        img_BtnBlue.setOnClickListener(this);
        img_BtnRed.setOnClickListener(this);
        img_BtnHand.setOnClickListener(this);
        txt_BtnNextTutorial.setOnClickListener(this);
        // Black is the starting tool, and disable_touch_zoom_scroll below puts the view into
        // drawing mode to match it.
        img_BtnBlack.setSelected(true);
        disable_touch_zoom_scroll();
        // Save starts hidden; only the tutorial's fade-out handler in onClick makes it visible.
        img_BtnCheck.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bold_text_view_doc;
    }

    @Override
    public void onPostCreate() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The presenter must exist before get_Data_doc runs, because the posted load task calls
        // it.
        BoldTextPresenter_doc = new BoldTextNewPresenter(this, this);

        init_id();
        get_Data_doc();
    }

    private void get_Data_doc() {
        getback_handler().post(new Runnable() {
            @Override
            public void run() {
                show_Loading_Dg();
                // Runs on the background looper, and the presenter reports the bitmaps back
                // through onLoaded. A missing extra passes -1.
                BoldTextPresenter_doc.load(getIntent().getLongExtra("PAGE_ID_KEY", -1));
                hideLoadingDialog();
            }
        });

        // The overlay fades in only while the stored flag is false. Resetting int_tutorialPage
        // makes the next button start at step one.
        if (!PreferencesDocHelper.get().getBoolean("FIRTS_TIME_BOLD_TEXT", false)
                && constrain_Layouttutorial != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    constrain_Layouttutorial.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            constrain_Layouttutorial.startAnimation(fadeIn);
            int_tutorialPage = 0;
        }

    }

    /**
     * Clears the selected state on all five tool buttons, so each tool click below leaves exactly
     * one of them highlighted.
     */
    private void defult_btn_color() {
        img_BtnBlack.setSelected(false);
        img_BtnBlue.setSelected(false);
        img_BtnRed.setSelected(false);
        img_BtnEsare.setSelected(false);
        img_BtnHand.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bold_text_back_btn_doc:
                finish();
                break;
            case R.id.bold_text_save_btn_doc:
                getback_handler().post(new Runnable() {
                    @Override
                    public void run() {
                        show_Loading_Dg();
                        // The stroke bitmap is read from the view on the background thread.
                        // RESULT_OK is set only when the presenter reports that the save
                        // succeeded.
                        if (BoldTextPresenter_doc.save(img_HighlightTextBiew.getSignatureBitmap())) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                        hideLoadingDialog();
                        finish();
                    }
                });
                break;
            case R.id.bold_text_tutorial_btn_next_doc:
                // First press (step 0) swaps in the second image, text and the "got it" label.
                // Second press (step 1) fades the overlay out and hides it when the animation
                // ends.
                if (int_tutorialPage != 1) {
                    img_ImageTutorial.setImageResource(R.drawable.tutorial_bold_text_img2);
                    txt_BtnNextTutorial.setText(getResources().getString(R.string.i_got_it));
                    txt_DesTutorial.setText(getResources().getString(R.string.highlight_text_by_choosing_color));
                    int_tutorialPage = 1;
                } else if (constrain_Layouttutorial != null) {
                    Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            constrain_Layouttutorial.setVisibility(View.GONE);
                            img_BtnCheck.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    constrain_Layouttutorial.startAnimation(fadeOut);
                }
                break;
            case R.id.signature_button_black_doc:
                defult_btn_color();
                disable_touch_zoom_scroll();
                img_HighlightTextBiew.setPenColor(ContextCompat.getColor(this, R.color.colorSignatureBlackTrans));
                img_BtnBlack.setSelected(true);
                break;
            case R.id.signature_button_blue_doc:
                defult_btn_color();
                disable_touch_zoom_scroll();
                img_HighlightTextBiew.setPenColor(ContextCompat.getColor(this, R.color.colorSignatureBlueTrans));
                img_BtnBlue.setSelected(true);
                break;
            case R.id.signature_button_esare_doc:
                defult_btn_color();
                disable_touch_zoom_scroll();
                // The eraser is a white pen; it paints over strokes rather than using a separate
                // erase mode.
                img_HighlightTextBiew.setPenColor(Color.WHITE);
                img_BtnEsare.setSelected(true);
                break;
            // Hand mode keeps the current pen color but turns drawing off and scrolling on, so the
            // page can be panned without adding strokes.
            case R.id.signature_button_hand_doc:
                defult_btn_color();
                enable_zoom_all_scroll();
                img_BtnHand.setSelected(true);
                break;
            case R.id.signature_button_red_doc:
                defult_btn_color();
                disable_touch_zoom_scroll();
                img_HighlightTextBiew.setPenColor(ContextCompat.getColor(this, R.color.colorSignatureRedTrans));
                img_BtnRed.setSelected(true);
                break;
        }
    }

    @Override
    public void onLoaded(Bitmap pageBitmap, Bitmap signatureBitmap) {
        // The page becomes the view's image. Earlier strokes are layered on only when the
        // presenter supplies them; a null signature bitmap leaves the view without strokes.
        img_HighlightTextBiew.setImageBitmap(pageBitmap);
        if (signatureBitmap != null){
            img_HighlightTextBiew.setSignatureBitmap(signatureBitmap);
        }
    }

    /**
     * Panning and drawing are mutually exclusive: scrolling on always goes with the highlight view
     * disabled, and disable_touch_zoom_scroll flips both back.
     */
    private void enable_zoom_all_scroll() {
        zoomView_doc.setCanScroll(true);
        img_HighlightTextBiew.setEnabled(false);
    }

    private void disable_touch_zoom_scroll() {
        zoomView_doc.setCanScroll(false);
        img_HighlightTextBiew.setEnabled(true);
    }

    public Handler getback_handler()
    {
        // Created on first use only. Because everything runs on one thread, the load and any later
        // save run one after another in the order they were posted.
        if (Back_Handler == null)
        {
            HandlerThread handlerThread = new HandlerThread("MainActivity background");
            handlerThread.start();
            Back_Handler = new Handler(handlerThread.getLooper());
        }
        return Back_Handler;
    }

    @Override
    public void onDestroy() {
        if (Back_Handler != null) {
            // quitSafely lets messages that are already due finish before the thread's loop ends.
            Back_Handler.getLooper().quitSafely();
        }
        super.onDestroy();
    }

    @Override
    public void onProgressRangeSeekChanged(SeekBar seekBar, int progress) {
        // Progress above 1 is halved, so 20 gives a minimum width of 10 and 7 gives 3 through
        // integer division. Progress 0 or 1 is passed unchanged.
        if (progress > 1) {
            img_HighlightTextBiew.setMinWidth(progress / 2);
        } else {
            img_HighlightTextBiew.setMinWidth(progress);
        }
    }
}
