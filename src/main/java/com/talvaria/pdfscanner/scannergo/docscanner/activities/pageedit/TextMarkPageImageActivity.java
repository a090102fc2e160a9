/*
 * Lets the user place a text watermark over a page image. The page is loaded by the id in the
 * intent and shown in a zoomable view, under a movable, rotatable text box in one of three
 * colours. On save, the image pan and zoom and the text position, rotation, scale and paint are
 * gathered into a WatermarkInfo for the presenter. Loading and saving run on a lazily created
 * background handler; a successful save finishes with RESULT_OK, and a failed one shows a toast.
 * Callers start the screen through the static startActivityForResult with a page id.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.WatermarkPagedocPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.ZoomableImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.viewhover.EditTextHoverImage;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.WatermarkPageViewDocCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.LoadingDataActivity;

public class TextMarkPageImageActivity extends LoadingDataActivity implements View.OnClickListener, WatermarkPageViewDocCallback {

    public WatermarkPagedocPresenter WatermarkPage_doc_Presenter;

    private ImageView img_BlackColorSelector, img_BlueColorSelector, img_RedColorSelector, img_SaveView,
            img_CloseView;

    private EditTextHoverImage et_TextHoverWindow;
    private EditText et_TextHoverView;
    private ZoomableImageView Zoomable_img;
    private Handler Back_Handler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_watermark_page;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Zoomable_img = findViewById(R.id.iv_background_doc);
        et_TextHoverView = findViewById(R.id.et_hover_view_doc);
        img_BlackColorSelector = findViewById(R.id.watermark_activity_iv_black_color_selector_doc);
        img_BlueColorSelector = findViewById(R.id.watermark_activity_iv_blue_color_selector_doc);
        img_RedColorSelector = findViewById(R.id.watermark_activity_iv_red_color_selector_doc);
        et_TextHoverWindow = findViewById(R.id.watermark_activity_edit_text_hover_window_doc);

        img_SaveView = findViewById(R.id.watermark_activity_iv_save_doc);
        img_CloseView = findViewById(R.id.watermark_activity_button_cancel_doc);

        // Created before the load task is posted, because that task calls load on it.
        WatermarkPage_doc_Presenter = new WatermarkPagedocPresenter(this, this);

        // Simulates a tap on red so the text box starts red-styled and red is the selected swatch.
        onClick(img_RedColorSelector);

        get_back_handler().post(new Runnable() {
            @Override
            public void run() {
                show_Loading_Dg();
                // A missing extra gives -1 as the page id.
                WatermarkPage_doc_Presenter.load(getIntent().getLongExtra("PAGE_ID_KEY", -1L));
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void onPostCreate() {

    }

    @Override
    public void onLoaded(Bitmap bitmap) {
        Zoomable_img.setImageBitmap(bitmap);
    }

    @Override
    public void onLoadFailed() {
        Toast.makeText(getApplicationContext(), R.string.messgae_load_preivew_image_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSaveDone() {
        // RESULT_OK reaches the caller that started this screen through startActivityForResult.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSaveFailed() {
        Toast.makeText(getApplicationContext(), R.string.message_watermark_page_activity_save_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        img_BlackColorSelector.setOnClickListener(this);
        img_BlueColorSelector.setOnClickListener(this);
        img_RedColorSelector.setOnClickListener(this);
        Zoomable_img.setOnClickListener(this);
        img_SaveView.setOnClickListener(this);
        img_CloseView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_background_doc:
                // A tap on the page image is forwarded as a click on the hover window.
                et_TextHoverWindow.performClick();
                break;
            case R.id.watermark_activity_iv_black_color_selector_doc:
                // Each colour case selects its own swatch and clears the other two, so exactly one
                // swatch shows as selected.
                img_BlackColorSelector.setSelected(true);
                img_BlueColorSelector.setSelected(false);
                img_RedColorSelector.setSelected(false);

                int colorBlack = getResources().getColor(R.color.colorSignatureBlack);
                et_TextHoverView.setBackground(getResources().getDrawable(R.drawable.activity_watermark_bg_hover_edittext_black));
                et_TextHoverView.setTextColor(colorBlack);
                break;
            case R.id.watermark_activity_iv_blue_color_selector_doc:
                img_BlackColorSelector.setSelected(false);
                img_BlueColorSelector.setSelected(true);
                img_RedColorSelector.setSelected(false);

                int colorBlue = getResources().getColor(R.color.colorSignatureBlue);

                et_TextHoverView.setBackground(getResources().getDrawable(R.drawable.activity_watermark_bg_hover_edittext_blue));
                et_TextHoverView.setTextColor(getResources().getColor(R.color.colorSignatureBlue));
                break;
            case R.id.watermark_activity_iv_red_color_selector_doc:
                img_BlackColorSelector.setSelected(false);
                img_BlueColorSelector.setSelected(false);
                img_RedColorSelector.setSelected(true);

                int colorRed = getResources().getColor(R.color.colorSignatureRed);
                et_TextHoverView.setBackground(getResources().getDrawable(R.drawable.activity_watermark_bg_hover_edittext_red));
                et_TextHoverView.setTextColor(getResources().getColor(R.color.colorSignatureRed));
                break;
            case R.id.watermark_activity_iv_save_doc:
                // Both arrays are read as x at index 0 and y at index 1.
                float[] imageTransXY = Zoomable_img.getTransXY();
                float[] imageScaleXY = Zoomable_img.getScaleXY();

                // Everything is read from the views on the UI thread at tap time; the background
                // task then works only with this object.
                final WatermarkPagedocPresenter.WatermarkInfo watermark_info_data = new WatermarkPagedocPresenter.WatermarkInfo();
                watermark_info_data.bitmap = Zoomable_img.getBitmap();
                watermark_info_data.text = et_TextHoverView.getText().toString();

                PointF pointF = et_TextHoverWindow.getTextXY();
                watermark_info_data.textTransX = pointF.x;
                watermark_info_data.textTransY = pointF.y;

                // The image translation is stored with both signs flipped relative to the zoomable
                // view's values.
                watermark_info_data.imageTransX = -imageTransXY[0];
                watermark_info_data.imageTransY = -imageTransXY[1];
                watermark_info_data.textRotation = et_TextHoverWindow.getEditTextRotation();

                watermark_info_data.textSize = et_TextHoverWindow.getEditTextPaint().getTextSize();

                // One scale value fills both axes, so the text is always scaled uniformly.
                watermark_info_data.textScaleX = et_TextHoverWindow.getEditTextScale();
                watermark_info_data.textScaleY = et_TextHoverWindow.getEditTextScale();

                watermark_info_data.imageScaleX = imageScaleXY[0];
                watermark_info_data.imageScaleY = imageScaleXY[1];
                watermark_info_data.textPaint = et_TextHoverWindow.getEditTextPaint();

                get_back_handler().post(new Runnable() {
                    @Override
                    public void run() {
                        show_Loading_Dg();

                        // A true result finishes the activity through onSaveDone; false leaves the
                        // screen open and shows the failure toast.
                        boolean success = WatermarkPage_doc_Presenter.save(watermark_info_data);

                        if (success) {
                            onSaveDone();
                        } else {
                            onSaveFailed();
                        }
                        hideLoadingDialog();
                    }
                });


                break;
            case R.id.watermark_activity_button_cancel_doc:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    /**
     * Packs the page id under the key that initViews reads, then starts this screen for a result.
     */
    public static void startActivityForResult(Activity fromActivity, long pageId, int requestCode) {
        Intent intent = new Intent(fromActivity, TextMarkPageImageActivity.class);
        intent.putExtra("PAGE_ID_KEY", pageId);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Creates one HandlerThread on first use and reuses it afterwards, so the load and save tasks
     * run one after another in posting order.
     */
    public Handler get_back_handler() {
        if (Back_Handler == null) {
            HandlerThread handlerThread = new HandlerThread("MainActivity background");
            handlerThread.start();
            Back_Handler = new Handler(handlerThread.getLooper());
        }
        return Back_Handler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Back_Handler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely (API 18 and later) lets already-due tasks finish; quit discards
                // pending ones, including a save that has not started.
                Back_Handler.getLooper().quitSafely();
            } else {
                Back_Handler.getLooper().quit();
            }
            Back_Handler = null;
        }
    }
}
