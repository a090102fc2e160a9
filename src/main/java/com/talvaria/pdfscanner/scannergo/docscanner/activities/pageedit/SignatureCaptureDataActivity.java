/*
 * Shows a live camera preview for photographing a signature, captures a picture, saves it as a PNG
 * in the temporary folder, and passes that path to SignatureRegionAdjutActivity with request code
 * 1. The camera source is built in initViews, started in onResume once permission is granted and
 * the source is not yet open, stopped in onPause and released in onDestroy. Picture bytes arrive
 * through Pic_Callback and are decoded and saved on a lazily created background HandlerThread.
 * When the adjust screen returns RESULT_OK, its path goes back to this activity's caller under
 * EXTRA_CAPTURED_IMAGE_PATH.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.ImageEditorView;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.camera.CameraSource;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.camera.CameraSourcePreview;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.PermissionsDataActivity;

import java.io.IOException;

// for capturing the image of the signature through camera

public class SignatureCaptureDataActivity extends PermissionsDataActivity
        implements View.OnClickListener {

    public static final String EXTRA_CAPTURED_IMAGE_PATH = "EXTRA_CAPTURED_IMAGE_PATH";

    private CameraSourcePreview CameraView_prview;
    private ImageView img_CloseView;
    private ImageView img_CaptureView;

    private boolean CameraStarted_bool = false;
    private CameraSource CameraSource_view;
    private android.os.Handler Back_Handler;

    /**
     * The caller receives the saved signature path under EXTRA_CAPTURED_IMAGE_PATH in its
     * onActivityResult for the given requestCode.
     */
    public static void start(Activity activity, int requestCode) {
        Intent starter = new Intent(activity, SignatureCaptureDataActivity.class);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInst) {
        super.onCreate(savedInst);
        // Keeps the display awake while the user frames the signature.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_capture;
    }

    @Override
    public void onPostCreate() {

    }


    @Override
    public void initViews(Bundle savedInst) {
        img_CloseView = (ImageView) findViewById(R.id.signature_capture_iv_close_view_doc);
        img_CaptureView = (ImageView) findViewById(R.id.signature_capture_iv_take_picture_view_doc);
        CameraView_prview = (CameraSourcePreview) findViewById(R.id.camera_view_doc);
        create_camera_source();
    }

    private void create_camera_source() {
        CameraSource_view = new CameraSource.Builder(getApplicationContext())
                .setFacing(0)
                .build();
    }

    private void startCamera() {
        // The preview must be visible before the camera source is started into it.
        if (CameraView_prview.getVisibility() != View.VISIBLE) {
            CameraView_prview.setVisibility(View.VISIBLE);
        }
        if (CameraSource_view != null) {
            // Skips starting when the source is already open, so a repeated onResume does not open
            // the camera twice.
            if (!CameraSource_view.isOpened()) {
                try {
                    CameraView_prview.start(CameraSource_view);
                } catch (IOException | RuntimeException e) {
                    Toast.makeText(
                            this,
                            R.string.start_camera_failed,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }
    }

    private void stop_camera_doc() {
        if (CameraSource_view != null) {
            // Stopping is done only for an opened source, because onPause can run before the
            // camera ever started.
            if (CameraSource_view.isOpened()) {
                CameraView_prview.stop();
            }
        }
    }

    public void release_camera_doc() {
        if (CameraView_prview != null) {
            CameraView_prview.release();
        }
    }

    @Override
    public void onPause() {
        // The camera is stopped before super.onPause so it is freed whenever the activity leaves
        // the foreground.
        stop_camera_doc();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permission is requested on every resume, but the camera is started only if it is already
        // granted at this point.
        requestCameraPermission();
        if (isCameraPermissionGranted()) {
            if (!isCameraStarted()) {
                startCamera();
            }
        }
    }

    public boolean isCameraStarted() {
        return CameraStarted_bool;
    }

    public boolean takePicture() {
        if (CameraView_prview != null) {
            // The loading dialog stays up through the background decode and save and is hidden in
            // save_captured_img_doc.
            show_Loading_Dg();
            CameraSource_view.takePicture(null, Pic_Callback);
            return true;
        }
        return false;
    }

    private final CameraSource.PictureCallback Pic_Callback =
            new CameraSource.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data) {
                    // Decoding and writing the image are posted to the background thread to keep
                    // that work off the callback's thread.
                    get_back_handler().post(new Runnable() {
                        @Override
                        public void run() {
                            save_captured_img_doc(data);
                            hideLoadingDialog();
                        }
                    });
                }
            };

    @Override
    public void bindEvents() {
        img_CloseView.setOnClickListener(this);
        img_CaptureView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.signature_capture_iv_close_view_doc:
                onBackPressed();
                break;

            case R.id.signature_capture_iv_take_picture_view_doc:
                takePicture();
                break;

            default:
                break;
        }
    }

    public void save_captured_img_doc(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // The image is rotated when its width/height ratio misses the expected aspect but its
        // height/width ratio matches it. For example, with aspect 4/3, a 3000x4000 bitmap gives
        // 0.75 ≠ 1.333 and 1.333 = 1.333, so it is turned clockwise to 4000x3000.
        if (bitmap.getWidth() * 1f / bitmap.getHeight() != CameraSource_view.getPictureAspect() &&
                bitmap.getHeight() * 1f / bitmap.getWidth() == CameraSource_view.getPictureAspect()) {
            bitmap = ImageEditorView.rotate_Clockwise_bm(bitmap);
        }

        // The image is written as PNG into the TMP folder, and the returned file path is what the
        // adjust screen receives.
        String path = LocalStorageDocManager.get().saveImageToFolder(
                LocalStorageDocManager.Folder.TMP,
                bitmap,
                new LocalStorageDocManager.Config(Bitmap.CompressFormat.PNG, true));

        hideLoadingDialog();
        // Request code 1 is the one onActivityResult matches to read the adjusted signature path.
        SignatureRegionAdjutActivity.startActivityForResult(this, path, 1);
    }

    private void returnResult(String path) {
        stop_camera_doc();
        Intent data = new Intent();
        data.putExtra(EXTRA_CAPTURED_IMAGE_PATH, path);
        setResult(RESULT_OK, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 1 this activity finishes whatever the result. Only RESULT_OK sets the
        // path, so otherwise the caller gets the default RESULT_CANCELED.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String resultPath = data.getStringExtra("SIGNATURE_PATH_KEY");
                returnResult(resultPath);
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the background HandlerThread on first use; onDestroy quits its looper and clears the
     * field.
     */
    public android.os.Handler get_back_handler() {
        if (Back_Handler == null) {
            HandlerThread thread = new HandlerThread("SignatureCaptureDataActivity background");
            thread.start();
            Back_Handler = new Handler(thread.getLooper());
        }
        return Back_Handler;
    }


    @Override
    public void show_Loading_Dg() {
        super.show_Loading_Dg();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The camera preview is released before the background looper is stopped.
        release_camera_doc();
        if (Back_Handler != null) {
            // quitSafely (API 18+) lets an already-due save finish, while quit on older versions
            // drops pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Back_Handler.getLooper().quitSafely();
            } else {
                Back_Handler.getLooper().quit();
            }
            Back_Handler = null;
        }
    }

}
