/*
 * Shows an image in a four-corner crop view so the user can adjust and rotate a signature region,
 * then returns the saved result's path. The source path arrives under IMAGE_PATH_KEY, and the
 * returned path goes out under SIGNATURE_PATH_KEY. Loading and saving run on a lazily started
 * background HandlerThread while a loading dialog is shown. The presenter pushes the bitmap and
 * corners back through onRefreshPreview and onRefreshCropPoint. Corner indices 0 to 3 mean
 * topLeft, topRight, bottomRight and bottomLeft in both directions of conversion, and onDestroy
 * stops the thread's looper.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.SignatureRegionAdjustPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropViewPoint;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.SignatureRegionAdjustViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.LoadingDataActivity;

public class SignatureRegionAdjutActivity extends LoadingDataActivity implements SignatureRegionAdjustViewCallback, View.OnClickListener {
    /**
     * Built at field initialization with this activity as its callback, so it exists before
     * initViews posts the load.
     */
    public final SignatureRegionAdjustPresenter SignRegionAdj_Presenter = new SignatureRegionAdjustPresenter(this);
    private LinearLayout linear_RotateView;
    private LinearLayout linear_SaveView;
    private ImageView img_BackView;
    private CropImageView CropPage_imgView;
    /**
     * Created on the first get_back_handler call and cleared in onDestroy.
     */
    private Handler Back_Handler;
    private static final String IMAGE_PATH_KEY = "IMAGE_PATH_KEY";
    public static final String SIGNATURE_PATH_KEY = "SIGNATURE_PATH_KEY";

    @Override
    public void initViews(Bundle state) {
        img_BackView = (ImageView) findViewById(R.id.signature_region_adjustment_back_view_doc);
        linear_RotateView = (LinearLayout) findViewById(R.id.signature_region_adjustment_rotate_doc);
        linear_SaveView = (LinearLayout) findViewById(R.id.signature_region_adjustment_save_doc);
        CropPage_imgView = (CropImageView) findViewById(R.id.signature_region_adjustment_crop_view_doc);
        // The dialog shown here is hidden from the background thread once load returns; if the
        // intent lacks the extra, load receives null.
        show_Loading_Dg();
        get_back_handler().post(new Runnable() {
            @Override
            public void run() {
                SignRegionAdj_Presenter.load(getIntent().getStringExtra(IMAGE_PATH_KEY));
                hideLoadingDialog();
            }
        });
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        img_BackView.setOnClickListener(this);
        linear_RotateView.setOnClickListener(this);
        linear_SaveView.setOnClickListener(this);
    }

    @Override
    public void onLoadDataFailed() {
        Toast.makeText(this, "onLoadDataFailed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.signature_region_adjustment_rotate_doc:{
                // Rotation runs synchronously on the UI thread, unlike load and save, and is given
                // the corners as currently placed.
                SignRegionAdj_Presenter.rotateClockwise(getCropRegion());
            }break;

            case R.id.signature_region_adjustment_back_view_doc: {
                onBackPressed();
            }break;

            case R.id.signature_region_adjustment_save_doc:{
                show_Loading_Dg();
                get_back_handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The corners are read when the task runs on the background thread, not at
                        // tap time; the presenter's returned path becomes the result extra, and
                        // finish is called from that thread.
                        String saved_path = SignRegionAdj_Presenter.save(getCropRegion());
                        hideLoadingDialog();
                        Intent intent = new Intent();
                        intent.putExtra(SIGNATURE_PATH_KEY, saved_path);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }break;
        }
    }

    /**
     * Each point is placed by its cropPoint index, whatever its array position; e.g. an entry with
     * index 2 at (300,410) becomes bottomRight (300,410). An index outside 0 to 3 matches nothing,
     * leaving that corner null, and the loop reads exactly four entries.
     */
    public SignatureRegionAdjustViewCallback.CropRegion getCropRegion()
    {
        CropViewPoint[] cropPoint = this.CropPage_imgView.getCropPoints();
        Point topLeft = null;
        Point topRight = null;
        Point bottomRight = null;
        Point bottomLeft = null;
        for (int i = 0; i < 4; i++) {
            CropViewPoint cropViewPoint = cropPoint[i];
            if (cropViewPoint.cropPoint == 0) {
                topLeft = new Point(cropViewPoint.x, cropViewPoint.y);
            }
            if (cropViewPoint.cropPoint == 2) {
                bottomRight = new Point(cropViewPoint.x, cropViewPoint.y);
            }
            if (cropViewPoint.cropPoint == 3) {
                bottomLeft = new Point(cropViewPoint.x, cropViewPoint.y);
            }
            if (cropViewPoint.cropPoint == 1) {
                topRight = new Point(cropViewPoint.x, cropViewPoint.y);
            }
        }
        CropRegion crop = new CropRegion();
        crop.topLeft = topLeft;
        crop.topRight = topRight;
        crop.bottomRight = bottomRight;
        crop.bottomLeft = bottomLeft;
        return crop;
    }

    @Override
    public void onRefreshCropPoint(SignatureRegionAdjustViewCallback.CropRegion cropRegion_callback) {
        CropViewPoint topLeft = new CropViewPoint(0, cropRegion_callback.topLeft.x, cropRegion_callback.topLeft.y);
        CropViewPoint topRight = new CropViewPoint(1, cropRegion_callback.topRight.x, cropRegion_callback.topRight.y);
        CropViewPoint bottomRight = new CropViewPoint(2, cropRegion_callback.bottomRight.x, cropRegion_callback.bottomRight.y);
        CropViewPoint bottomLeft = new CropViewPoint(3, cropRegion_callback.bottomLeft.x, cropRegion_callback.bottomLeft.y);
        this.CropPage_imgView.setCropPoint(new CropViewPoint[]{topLeft, topRight, bottomRight, bottomLeft});
    }

    @Override
    public void onRefreshPreview(Bitmap bitmap, CropRegion cropRegion_callback) {
        // The bitmap is set before the points, so the new corners apply to the new image.
        this.CropPage_imgView.setImageBitmap(bitmap);
        CropViewPoint topLeft = new CropViewPoint(0, cropRegion_callback.topLeft.x, cropRegion_callback.topLeft.y);
        CropViewPoint topRight = new CropViewPoint(1, cropRegion_callback.topRight.x, cropRegion_callback.topRight.y);
        CropViewPoint bottomRight = new CropViewPoint(2, cropRegion_callback.bottomRight.x, cropRegion_callback.bottomRight.y);
        CropViewPoint bottomLeft = new CropViewPoint(3, cropRegion_callback.bottomLeft.x, cropRegion_callback.bottomLeft.y);
        this.CropPage_imgView.setCropPoint(new CropViewPoint[]{topLeft, topRight, bottomRight, bottomLeft});
    }

    public static void startActivityForResult(Activity from, String image_path, int requestCode) {
        Intent intent = new Intent(from, SignatureRegionAdjutActivity.class);
        intent.putExtra(IMAGE_PATH_KEY, image_path);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Lazily starts one named HandlerThread; every task posted here runs one at a time in posting
     * order on it.
     */
    public Handler get_back_handler() {
        if (Back_Handler == null) {
            HandlerThread backgroundThread = new HandlerThread("SignatureRegionAdjutActivity background");
            backgroundThread.start();
            Back_Handler = new Handler(backgroundThread.getLooper());
        }
        return Back_Handler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Back_Handler != null) {
            // From API 18 quitSafely lets messages that are already due finish; older versions use
            // quit, which drops all pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Back_Handler.getLooper().quitSafely();
            } else {
                Back_Handler.getLooper().quit();
            }
            // Clearing the field means a later get_back_handler call would start a fresh thread.
            Back_Handler = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_region_adjustment;
    }
}
