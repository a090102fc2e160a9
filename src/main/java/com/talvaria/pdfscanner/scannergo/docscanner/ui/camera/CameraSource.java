package com.talvaria.pdfscanner.scannergo.docscanner.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Wraps android.hardware.Camera for the scanning screens: the camera is opened with the wanted
 * facing when CameraSourcePreview has a surface, preview frames go to the FrameCallback as Frames
 * and takePicture hands the JPEG bytes to a PictureCallback.
 */
public class CameraSource {

    public interface FrameCallback {
        void onFrameReceived(Frame frame);
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] jpeg);
    }

    public static class Builder {
        private CameraSource mCameraSource;

        public Builder(Context context) {
            mCameraSource = new CameraSource(context);
        }

        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        public Builder setFrameCallback(FrameCallback frameCallback) {
            mCameraSource.mFrameCallback = frameCallback;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }

    private Context mContext;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private FrameCallback mFrameCallback;
    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private int mDisplayOrientation;
    private float mPictureAspect;

    private CameraSource(Context context) {
        mContext = context;
    }

    public boolean isOpened() {
        return mCamera != null;
    }

    /**
     * The aspect (width / height) of a picture as it is shown on the screen.
     */
    public float getPictureAspect() {
        return mPictureAspect;
    }

    /**
     * A mode the camera does not offer, e.g. on a camera without flash, is left unset.
     */
    public void setFlashMode(String flashMode) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
                mCamera.setParameters(parameters);
            }
        }
    }

    /**
     * The preview stops while the camera takes the picture; it is started again before the JPEG
     * is handed on.
     */
    public void takePicture(Camera.ShutterCallback shutter, final PictureCallback pictureCallback) {
        if (mCamera != null) {
            mCamera.takePicture(shutter, null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    if (mCamera != null) {
                        mCamera.startPreview();
                    }
                    if (pictureCallback != null) {
                        pictureCallback.onPictureTaken(data);
                    }
                }
            });
        }
    }

    /**
     * Opens the camera with the facing from the builder, sets its sizes, orientation and focus
     * mode and starts the preview on the holder.
     */
    void start(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            return;
        }
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == mFacing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera with facing " + mFacing);
        }
        Camera camera = Camera.open(cameraId);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size pictureSize = largest(parameters.getSupportedPictureSizes(), 0f);
        mPreviewSize = largest(parameters.getSupportedPreviewSizes(), pictureSize.width * 1f / pictureSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        parameters.setPreviewFormat(ImageFormat.NV21);

        // The screen rotation and the sensor orientation give the angle the preview and the
        // picture are turned by (see Camera.setDisplayOrientation).
        int degrees = 0;
        switch (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int rotation;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (cameraInfo.orientation + degrees) % 360;
            mDisplayOrientation = (360 - rotation) % 360;
        } else {
            rotation = (cameraInfo.orientation - degrees + 360) % 360;
            mDisplayOrientation = rotation;
        }
        parameters.setRotation(rotation);
        mPictureAspect = rotation % 180 == 0
                ? pictureSize.width * 1f / pictureSize.height
                : pictureSize.height * 1f / pictureSize.width;

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(mDisplayOrientation);

        final int frameRotation = rotation / 90;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (mFrameCallback != null) {
                    mFrameCallback.onFrameReceived(new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), mPreviewSize.width, mPreviewSize.height, ImageFormat.NV21)
                            .setRotation(frameRotation)
                            .build());
                }
            }
        });
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            camera.release();
            throw e;
        }
        camera.startPreview();
        mCamera = camera;
    }

    void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Preview size as it is shown, so width and height are swapped when the preview is turned
     * by 90 or 270 degrees; null while the camera is closed.
     */
    int[] getShownPreviewSize() {
        if (mCamera == null) {
            return null;
        }
        if (mDisplayOrientation % 180 == 0) {
            return new int[]{mPreviewSize.width, mPreviewSize.height};
        }
        return new int[]{mPreviewSize.height, mPreviewSize.width};
    }

    /**
     * Focuses on the point (x, y) of a preview shown width x height: the point is turned back
     * into the camera's -1000..1000 area space, a small area around it becomes the focus and
     * metering area and the camera runs an auto focus.
     */
    void autoFocus(float x, float y, int width, int height, Camera.AutoFocusCallback callback) {
        if (mCamera == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? -1 : 1, 1);
        matrix.postRotate(mDisplayOrientation);
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        Matrix toCamera = new Matrix();
        matrix.invert(toCamera);
        float[] point = {x, y};
        toCamera.mapPoints(point);
        RectF area = new RectF(point[0] - 100, point[1] - 100, point[0] + 100, point[1] + 100);
        area.intersect(-1000, -1000, 1000, 1000);
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(new Rect(
                Math.round(area.left), Math.round(area.top), Math.round(area.right), Math.round(area.bottom)), 1000));

        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(areas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        mCamera.setParameters(parameters);
        mCamera.cancelAutoFocus();
        mCamera.autoFocus(callback);
    }

    /**
     * The largest size; with an aspect > 0 the largest of that aspect when the camera has one.
     */
    private static Camera.Size largest(List<Camera.Size> sizes, float aspect) {
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (aspect > 0 && Math.abs(size.width * 1f / size.height - aspect) > 0.01f) {
                continue;
            }
            if (best == null || size.width * size.height > best.width * best.height) {
                best = size;
            }
        }
        if (best == null) {
            return largest(sizes, 0f);
        }
        return best;
    }
}
