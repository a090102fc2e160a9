/*
 * Tests walk the signature flow screen by screen, each on a single white 120x160 page. The
 * signature screen is started from the editor's signature sheet. Each later screen is built from
 * the intent the previous one started, and results are fed back by hand with receiveResult, in the
 * order a phone delivers them. The checks cover the saved-signature preference, the signature file
 * read back through LocalStorageDocManager, the stored FloatingImage and the red pixels of the
 * stored page image. Private view state, such as the crop rectangles, the crop anchors and the
 * camera's JPEG callback, is reached through ReflectionHelpers.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import static com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.PageFixture.drag;
import static com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.PageFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.FloatingImage;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.camera.CameraSourcePreview;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.SignatureImageEditView;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Signing a page from the page editor: the signature screen (drawn, taken by camera, from a photo
 * or a saved one), the placement screen, and removing the page's signature.
 */
@RunWith(RobolectricTestRunner.class)
public class PageSignatureTest {

    private PageFixture fixture;
    private PageListDataEditorActivity editor;
    /**
     * The request the editor made for the signature screen; its intent must be passed back to
     * receiveResult for the editor to get the signature result.
     */
    private ShadowActivity.IntentForResult toSign;

    @Before
    public void setUp() {
        fixture = new PageFixture(120, 160, Color.WHITE);
    }

    /** A dark bar on white, the way a signature on paper looks. */
    private static Bitmap paper(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // The default Paint fills black; for 60x80 the bar spans x 15 to 45 and y about 26.7 to
        // 40, leaving a white margin on every side.
        new Canvas(bitmap).drawRect(width / 4f, height / 3f, width * 3 / 4f, height / 2f, new Paint());
        return bitmap;
    }

    /** Opens the signature screen as the page editor's signature sheet does. */
    private SignatureIamgeActivity openSignatureScreen() throws Exception {
        editor = fixture.openEditor(0);
        editor.findViewById(R.id.page_list_editor_signature_view_doc).performClick();
        // On an unsigned page the first sheet option starts the signature screen for a result; on
        // a signed page it leads to the delete confirmation, as deletesThePagesSignature shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.signature_bottom_sheet_option1_doc).performClick();
        toSign = shadowOf(editor).getNextStartedActivityForResult();
        return Robolectric.buildActivity(SignatureIamgeActivity.class, toSign.intent).setup().get();
    }

    /**
     * Position 0 is the add tile and saved signatures follow from position 1, which is why a list
     * with one signature has size 2.
     */
    private static View listItem(SignatureIamgeActivity sign, int position) {
        RecyclerView list = sign.findViewById(R.id.signature_list_signature_doc);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the add tile of the signature list, then the option of its menu. */
    private void addFrom(SignatureIamgeActivity sign, int optionId) {
        listItem(sign, 0).performClick();
        // The add menu is a PopupWindow found through the application shadow; it must close once
        // an option is tapped.
        PopupWindow menu = shadowOf(fixture.app).getLatestPopupWindow();
        menu.getContentView().findViewById(optionId).performClick();
        assertFalse(menu.isShowing());
    }

    /** Crops on the region screen, by dragging its left side to the middle when asked, and saves. */
    private Intent cropAndSave(Intent start, boolean dragLeftSide) throws Exception {
        SignatureRegionAdjutActivity crop = Robolectric.buildActivity(SignatureRegionAdjutActivity.class, start).setup().get();
        waitFor(() -> !crop.isLoadingDialogVisible());
        if (dragLeftSide) {
            CropImageView view = crop.findViewById(R.id.signature_region_adjustment_crop_view_doc);
            for (int corner : new int[]{0, 3}) {
                // anchorRects holds the crop view's drag handles; corners 0 and 3 are each dragged
                // horizontally to mid-width. On the 80x60 photo this leaves a crop about 40 wide
                // and full height.
                Rect anchor = ReflectionHelpers.<Rect[]>getField(view, "anchorRects")[corner];
                drag(view, anchor.centerX(), anchor.centerY(), view.getWidth() / 2f, anchor.centerY());
            }
        }
        crop.findViewById(R.id.signature_region_adjustment_save_doc).performClick();
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The result intent is returned for the caller to deliver to whichever screen started the
        // crop.
        return shadowOf(crop).getResultIntent();
    }

    /** Taps OK on the signature screen and returns the signature the placement screen is given. */
    private String okToPlacement(SignatureIamgeActivity sign) throws Exception {
        sign.findViewById(R.id.signature_button_ok_doc).performClick();
        waitFor(() -> shadowOf(sign).peekNextStartedActivityForResult() != null);
        Intent toPlace = shadowOf(sign).getNextStartedActivityForResult().intent;
        assertEquals(SignaturePlaceDataActivity.class.getName(), toPlace.getComponent().getClassName());
        // The path extra lets tests compare the signature handed to placement with the one drawn,
        // captured or chosen.
        return toPlace.getStringExtra(SignaturePlaceDataActivity.EXTRA_SIGNATURE_PATH);
    }

    @Test
    public void drawnSignatureIsSavedThenPlacedScaledAndRedOnThePage() throws Exception {
        SignatureIamgeActivity sign = openSignatureScreen();
        // A diagonal stroke across the pad from (40,40) to (120,120) in view coordinates.
        drag(sign.signaturePad_img, 40, 40, 120, 120);
        sign.findViewById(R.id.signature_button_ok_doc).performClick();
        waitFor(() -> shadowOf(sign).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toPlace = shadowOf(sign).getNextStartedActivityForResult();
        String signaturePath = toPlace.intent.getStringExtra(SignaturePlaceDataActivity.EXTRA_SIGNATURE_PATH);
        // Saved signatures are kept in one preference string; contains only checks that the new
        // path appears somewhere in it.
        assertTrue(PreferencesDocHelper.get().getString("KEY_SAVED_SIGNATURES", "").contains(signaturePath));

        SignaturePlaceDataActivity place = Robolectric.buildActivity(SignaturePlaceDataActivity.class, toPlace.intent).setup().get();
        SignatureImageEditView box = place.findViewById(R.id.signature_place_edit_view_doc);
        // Drawing once lays out the edit view so that its cropRect holds view coordinates to drag
        // from.
        PageFixture.drawFrame(place);
        // cropRect is copied because the drags change the view's own instance. crop() gives the
        // box in the coordinates the later checks compare directly with the stored signature and
        // page pixels.
        Rect shown = new Rect(ReflectionHelpers.<Rect>getField(box, "cropRect"));
        Rect before = box.crop();
        // Scale down by the lower right corner, then move the box by its middle.
        drag(box, shown.right, shown.bottom, shown.right - 40, shown.bottom - 40);
        PageFixture.drawFrame(place);
        // Read again after the redraw so the move starts from the centre of the already shrunk
        // box.
        Rect moved = ReflectionHelpers.getField(box, "cropRect");
        drag(box, moved.centerX(), moved.centerY(), moved.centerX() + 10, moved.centerY() + 10);
        Rect placed = box.crop();
        // The corner drag shrank the box, and the 10 px move shifted it right of where it began.
        assertTrue(placed.width() < before.width());
        assertTrue(placed.left > before.left);
        place.findViewById(R.id.signature_button_red_doc).performClick();
        place.findViewById(R.id.signature_place_button_ok_doc).performClick();
        assertTrue(place.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());

        // The results are delivered by hand: placement to the signature screen, which then
        // finishes, and its result code on to the editor.
        shadowOf(sign).receiveResult(toPlace.intent, Activity.RESULT_OK, null);
        assertTrue(sign.isFinishing());
        shadowOf(editor).receiveResult(toSign.intent, shadowOf(sign).getResultCode(), null);
        PageFixture.waitForPage(editor);

        FloatingImage signature = fixture.stored(0).getSignatureImage();
        // The stored corners match the left and bottom edges of the placed box.
        assertEquals(placed.left, signature.getTopLeft().x);
        assertEquals(placed.bottom, signature.getBottomRight().y);
        Bitmap page = fixture.image(0);
        assertTrue(PageFixture.count(page, placed.left, placed.top, placed.right, placed.bottom, PageSignatureTest::red) > 0);
        // A 2 px margin above the box allows for edge blending; no red there shows the signature
        // was drawn only where placed.
        assertEquals(0, PageFixture.count(page, 0, 0, 120, placed.top - 2, PageSignatureTest::red));
        assertTrue(editor.PageList_EditorPresenter_doc.getCurrentPage().isSigned());
    }

    /** The signature red (#D32F2F) after JPEG compression. */
    static boolean red(int pixel) {
        // Compression shifts the channels, so ranges are used; white and grey page pixels fail the
        // green and blue limits.
        return Color.red(pixel) > 150 && Color.green(pixel) < 110 && Color.blue(pixel) < 110;
    }

    @Test
    public void signatureTakenByCameraIsCroppedSavedAndChosen() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // A back camera turned 90 degrees is registered with ShadowCamera before the capture
        // screen opens, so that screen has a camera to use.
        ShadowCamera.addCameraInfo(0, back);
        SignatureIamgeActivity sign = openSignatureScreen();
        addFrom(sign, R.id.signature_add_camera_doc);
        ShadowActivity.IntentForResult toCamera = shadowOf(sign).getNextStartedActivityForResult();

        SignatureCaptureDataActivity capture = Robolectric.buildActivity(SignatureCaptureDataActivity.class, toCamera.intent).setup().get();
        // The preview's first child is the surface; Robolectric gives it a fake holder, so
        // surfaceCreated is fired by hand for each callback.
        SurfaceView surface = (SurfaceView) ((CameraSourcePreview) capture.findViewById(R.id.camera_view_doc)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        capture.findViewById(R.id.signature_capture_iv_take_picture_view_doc).performClick();
        // The capture is completed by hand: the JPEG of a 60x80 paper goes to the picture callback
        // stored on the camera.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(capture, "CameraSource_view"), "mCamera");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        paper(60, 80).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ReflectionHelpers.<Camera.PictureCallback>getField(camera, "mJpegCallback").onPictureTaken(jpeg.toByteArray(), camera);
        waitFor(() -> shadowOf(capture).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult toCrop = shadowOf(capture).getNextStartedActivityForResult();
        // The crop is saved unchanged, and its result goes back to the capture screen, which then
        // finishes.
        shadowOf(capture).receiveResult(toCrop.intent, Activity.RESULT_OK, cropAndSave(toCrop.intent, false));
        assertTrue(capture.isFinishing());

        shadowOf(sign).receiveResult(toCamera.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Size 2 means the add tile plus the newly saved signature.
        waitFor(() -> sign.listdata.size() == 2 && !sign.isLoadingDialogVisible());
        String saved = sign.listdata.get(1).getPath();
        assertTrue(PreferencesDocHelper.get().getString("KEY_SAVED_SIGNATURES", "").contains(saved));
        Bitmap signature = LocalStorageDocManager.get().readImage(saved);
        // Pixel (2,2) lies in the paper's white margin, which is expected to be saved as fully
        // transparent.
        assertEquals(0, Color.alpha(signature.getPixel(2, 2)));
        assertEquals(saved, okToPlacement(sign));
    }

    @Test
    public void signatureFromPhotoIsCroppedAndSaved() throws Exception {
        // A PNG written to the cache directory is returned as a file Uri in place of a gallery
        // pick.
        File photo = new File(fixture.app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            paper(80, 60).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SignatureIamgeActivity sign = openSignatureScreen();
        addFrom(sign, R.id.signature_add_photo_doc);
        ShadowActivity.IntentForResult toGallery = shadowOf(sign).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, toGallery.intent.getAction());
        shadowOf(sign).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult toCrop = shadowOf(sign).getNextStartedActivityForResult();
        shadowOf(sign).receiveResult(toCrop.intent, Activity.RESULT_OK, cropAndSave(toCrop.intent, true));
        waitFor(() -> sign.listdata.size() == 2 && !sign.isLoadingDialogVisible());
        Bitmap signature = LocalStorageDocManager.get().readImage(sign.listdata.get(1).getPath());
        // Cropping from the left side to mid-width keeps about half of the 80 px width, within 2
        // px, and all 60 px of height.
        assertEquals(40, signature.getWidth(), 2);
        assertEquals(60, signature.getHeight());
    }

    @Test
    public void savedSignatureIsChosenForPlacement() throws Exception {
        String saved = LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SIGNATURE,
                paper(40, 20), new LocalStorageDocManager.Config(Bitmap.CompressFormat.PNG));
        // The path is listed with a trailing semicolon, the form the signature screen reads when
        // it opens.
        PreferencesDocHelper.get().putString("KEY_SAVED_SIGNATURES", saved + ";");
        SignatureIamgeActivity sign = openSignatureScreen();
        // Position 1 is the one saved signature; tapping it selects it for OK.
        listItem(sign, 1).performClick();
        assertTrue(sign.listdata.get(1).isSelected());
        assertEquals(saved, okToPlacement(sign));
    }

    @Test
    public void deletesThePagesSignature() throws Exception {
        Page page = fixture.stored(0);
        FloatingImage signature = new FloatingImage();
        signature.setImagePath(LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.SIGNATURE,
                paper(40, 20), new LocalStorageDocManager.Config(Bitmap.CompressFormat.PNG)));
        // The corners form an 80x40 box at (10,10) on the 120x160 parent.
        signature.setTopLeft(new Point(10, 10));
        signature.setTopRight(new Point(90, 10));
        signature.setBottomRight(new Point(90, 50));
        signature.setBottomLeft(new Point(10, 50));
        signature.setParentWidth(120);
        signature.setParentHeight(160);
        // The signature is attached and stored before the editor opens, so the page is signed and
        // the first sheet option asks to delete it.
        assertTrue(PageDocBuilder.get().addSignature(page, signature) && fixture.docManager.updatePage(page));

        editor = fixture.openEditor(0);
        editor.findViewById(R.id.page_list_editor_signature_view_doc).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.signature_bottom_sheet_option1_doc).performClick();
        PageFixture.dialog(editor, "DeletePageSignedDocDialog").findViewById(R.id.confirm_dialog_ok_btn_doc).performClick();
        PageFixture.waitForPage(editor);

        assertFalse(fixture.stored(0).isSigned());
        Bitmap image = fixture.image(0);
        // With the signature removed, no pixel of the stored image is expected to fall below 200
        // in red, so nothing dark remains on the white page.
        assertEquals(0, PageFixture.count(image, 0, 0, 120, 160, p -> Color.red(p) < 200));
    }
}
