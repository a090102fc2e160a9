/*
 * Registers a front camera as id 0 and a back camera as id 1 with orientation 90, and places a
 * CameraSourcePreview in an activity. startedSource builds a source for facing 0, which is
 * CAMERA_FACING_BACK and so selects camera id 1, with a frame callback that collects frames. It
 * starts the preview and fires surfaceCreated itself, since no window creates the surface. Tests
 * then reach the private camera by reflection to check the opened camera, its parameters, preview
 * frames, flash, the JPEG path and tap-to-focus areas. preview.stop must release the camera.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.ui.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.gms.vision.Frame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's ShadowCamera stands in for the device: it keeps the parameters, the preview
 * display and callbacks. Its 3-argument takePicture hands empty bytes, so CameraSource calls the
 * 4-argument one (the framework code, which keeps the JPEG callback as on a phone) and the test
 * delivers its JPEG through that callback like the camera driver does.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSourceTest {

    private CameraSourcePreview preview;
    /**
     * Every frame the source passes to its frame callback, in order of arrival.
     */
    private final List<Frame> frames = new ArrayList<>();

    @Before
    public void setUp() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front camera takes id 0, so choosing the back camera means finding id 1 rather than
        // taking the first entry.
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Drives the display orientation of 90 and the ROTATION_90 frame metadata asserted below.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(1, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        preview = new CameraSourcePreview(activity, null);
        activity.setContentView(preview);
        // Runs pending main-thread work so the preview is attached before tests start a source.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CameraSource startedSource() throws Exception {
        CameraSource source = new CameraSource.Builder(preview.getContext()).setFacing(0)
                .setFrameCallback(new CameraSource.FrameCallback() {
                    @Override
                    public void onFrameReceived(Frame frame) {
                        frames.add(frame);
                    }
                }).build();
        // Started before the surface exists; the callbacks below then supply it.
        preview.start(source);
        // The window creates the preview's surface.
        for (SurfaceHolder.Callback callback : holder().getCallbacks()) {
            callback.surfaceCreated(holder());
        }
        // Lets main-thread work posted by start or surface creation run before the test inspects
        // the camera.
        shadowOf(Looper.getMainLooper()).idle();
        return source;
    }

    private ShadowSurfaceView.FakeSurfaceHolder holder() {
        // The preview's first child is its SurfaceView; the holder comes from that view's shadow.
        SurfaceView surfaceView = (SurfaceView) preview.getChildAt(0);
        return ((ShadowSurfaceView) shadowOf(surfaceView)).getFakeSurfaceHolder();
    }

    private static Camera camera(CameraSource source) {
        // Read by field name; the tests depend on CameraSource keeping its camera in this field.
        return ReflectionHelpers.getField(source, "mCamera");
    }

    @Test
    public void startOpensBackCameraWithParametersAndPreviewThenStopReleasesIt() throws Exception {
        CameraSource source = startedSource();

        assertTrue(source.isOpened());
        Camera camera = camera(source);
        ShadowCamera shadowCamera = shadowOf(camera);
        // Id 1 is the back camera registered in setUp.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowCamera.isPreviewing());
        assertSame(holder(), shadowCamera.getPreviewDisplay());
        assertEquals(90, shadowCamera.getDisplayOrientation());
        Camera.Parameters parameters = camera.getParameters();
        // Largest picture size 800x600 of the shadow's sizes, preview 640x480 of the same aspect.
        assertEquals(800, parameters.getPictureSize().width);
        assertEquals(640, parameters.getPreviewSize().width);
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
        // Upright on a portrait screen the 800x600 picture is 600 wide and 800 high.
        assertEquals(0.75f, source.getPictureAspect(), 0f);

        // 640 × 480 × 3 / 2 = 460800 bytes, the size of one 640x480 NV21 preview frame at 12 bits
        // per pixel.
        shadowCamera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertEquals(1, frames.size());
        assertEquals(640, frames.get(0).getMetadata().getWidth());
        // The back camera's 90 degree orientation becomes the frame's rotation.
        assertEquals(Frame.ROTATION_90, frames.get(0).getMetadata().getRotation());

        preview.stop();
        assertFalse(source.isOpened());
        assertTrue(shadowCamera.isReleased());
    }

    @Test
    public void noCameraOfTheFacingLeavesSourceClosed() throws Exception {
        // Both registrations are cleared and only a front camera is added back, so no back camera
        // exists.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        assertFalse(startedSource().isOpened());
    }

    @Test
    public void flashModeIsSetAndTakenJpegReachesPictureCallback() throws Exception {
        CameraSource source = startedSource();
        Camera camera = camera(source);
        source.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
        // The flash mode must reach the camera's stored parameters, not only the source.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 80x60 JPEG at quality 90; its contents do not matter, only that the bytes arrive
        // unchanged.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpeg = out.toByteArray();
        final byte[][] taken = new byte[1][];
        source.takePicture(null, new CameraSource.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data) {
                taken[0] = data;
            }
        });
        // Read by name from the framework's Camera, where the 4-argument takePicture keeps the
        // JPEG callback.
        Camera.PictureCallback driverCallback = ReflectionHelpers.getField(camera, "mJpegCallback");
        driverCallback.onPictureTaken(jpeg, camera);

        assertArrayEquals(jpeg, taken[0]);
    }

    @Test
    public void tapFocusesCameraThereAndTellsListener() throws Exception {
        CameraSource source = startedSource();
        final List<String> calls = new ArrayList<>();
        preview.setOnFocusChangedListener(new CameraSourcePreview.OnFocusChangedListener() {
            @Override
            public void onStartFocusing(float x, float y) {
                calls.add("start " + x + "," + y);
            }

            @Override
            public void onFocusChanged() {
                calls.add("focused");
            }
        });
        // A tap in the middle of the shown preview's upper left quarter.
        View surface = preview.getChildAt(0);
        float x = surface.getLeft() + surface.getWidth() / 4f;
        float y = surface.getTop() + surface.getHeight() / 4f;
        long now = SystemClock.uptimeMillis();
        // The DOWN must be consumed, or the preview would not receive the UP that completes the
        // tap.
        assertTrue(preview.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
        preview.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));

        Camera camera = camera(source);
        ShadowCamera shadowCamera = shadowOf(camera);
        assertEquals(1, calls.size());
        // The listener gets the tap's view coordinates as they were, once, before focusing
        // completes.
        assertEquals("start " + x + "," + y, calls.get(0));
        assertTrue(shadowCamera.hasRequestedAutoFocus());
        // Camera.Area rects use the −1000 to 1000 sensor space, so a point a quarter of the way in
        // maps to ±500.
        Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        assertNotNull(area);
        // The sensor is turned by 90 degrees: the screen's upper left is the sensor's lower left.
        assertEquals(-500, area.centerX(), 1);
        assertEquals(500, area.centerY(), 1);

        // Reporting success from the camera's autofocus is what makes the preview call
        // onFocusChanged.
        shadowCamera.invokeAutoFocusCallback(true, camera);
        assertEquals("focused", calls.get(1));
    }
}
