/*
 * Drives the document camera screen end to end on a fake back camera: each test opens
 * DocumentCreatorActivity, fires its preview surface callbacks by hand, presses the shutter and
 * feeds the picture callback a synthetic page JPEG. The test then walks the screens the shot leads
 * to (crop, colour mode, batch review, ID card collage). Finally it checks the stored Document and
 * its Page images by their sizes and pixels. The shared fields are set only by openCamera, so
 * every test calls it before shoot. The DocCreatorCurrentDocState call before it chooses where the
 * new pages go.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import static com.talvaria.pdfscanner.scannergo.docscanner.activities.document.ScanFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.MainActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.BatchCardIdViewActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.BatchDocsViewActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.SinglePageModeSelectorDataActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.SinglePageRegionAdjustActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TagTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.AnimationTextView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/**
 * The camera tabs of DocumentCreatorActivity on Robolectric's shadow camera: the test hands each
 * shot's JPEG (a light 220x280 page at (40,60) on a dark 300x400 table) to the camera's picture
 * callback, as the driver would.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentCreatorScanTest {
    /**
     * Reassigned by openCamera in each test; the last test also pauses and restarts it around a
     * result from the review screen.
     */
    private ActivityController<DocumentCreatorActivity> controller;
    private DocumentCreatorActivity creator;
    /**
     * The Camera object held by the activity's camera source, read by reflection; shoot hands
     * pictures to the JPEG callback registered on this object.
     */
    private Camera camera;

    @Before
    public void setUp() {
        // Registers camera 0 as back-facing with a 90-degree sensor orientation before any
        // activity opens it; setUpApp runs afterwards for the shared app state.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        setUpApp();
    }

    /** Opens the camera screen as MainActivity does and lets the window create the preview surface. */
    private void openCamera() {
        // Robolectric never creates a window surface, so the preview SurfaceView is found as the
        // first child of the preview container and its callbacks are called directly.
        controller = Robolectric.buildActivity(DocumentCreatorActivity.class).setup();
        creator = controller.get();
        idle(creator);
        SurfaceView surface = (SurfaceView) creator.cameraView_preview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        // Every registered callback gets surfaceCreated, which lets the camera source open the
        // camera and start the preview that the first test checks with isPreviewing.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle(creator);
        // Read only after the surface callbacks and idling; a read made earlier would not see the
        // camera the preview uses.
        camera = ReflectionHelpers.getField(creator.getCameraSource(), "mCamera");
    }

    /**
     * One shutter press: the click makes the activity ask for a picture, and because the shadow
     * camera never delivers one, the stored JPEG callback is called here with the page image.
     */
    private void shoot() {
        creator.findViewById(R.id.document_creator_iv_take_picture_view_doc).performClick();
        // The callback is looked up on each shot, so a callback registered again for a later shot
        // is still the one invoked.
        Camera.PictureCallback driver = ReflectionHelpers.getField(camera, "mJpegCallback");
        driver.onPictureTaken(pageJpeg(), camera);
        idle(creator);
    }

    @Test
    public void shutterPictureIsCroppedColouredAndSavedInTheCurrentFolder() {
        // The folder id is given to the new-document state, and the saved document is later
        // expected in this folder.
        Folder folder = new DocManager(ApplicationProvider.getApplicationContext()).createFolder("Work");
        DocCreatorCurrentDocState.change_state_to_new_doc_insert(folder.getId());
        // The default-filter setting is off, so the saved mode is not applied.
        PreferencesDocHelper.get().putBoolean("KEY_DEFAULT_FILTER_OPTION", false);
        // Stored but ignored while the default filter is off, which is why the mode selector below
        // starts on ORIGINAL_PHOTO and not on gray.
        PreferencesDocHelper.get().putString("KEY_FILTER_COLOR_SELECTED_OPTION", "GRAY_MODE");
        openCamera();
        // Confirms that the faked surface callbacks really started the preview before any shot is
        // taken.
        assertTrue(shadowOf(camera).isPreviewing());

        shoot();
        Intent adjust = shadowOf(creator).getNextStartedActivity();
        assertEquals(SinglePageRegionAdjustActivity.class.getName(), adjust.getComponent().getClassName());
        SinglePageRegionAdjustActivity region = Robolectric.buildActivity(SinglePageRegionAdjustActivity.class, delivered(adjust)).setup().get();
        idle(region);
        // The page's edges are shown as the crop corners.
        assertCorners(PAGE_CORNERS, (CropImageView) region.findViewById(R.id.doc_region_adjustment_crop_view_doc));
        region.findViewById(R.id.doc_region_adjustment_next_view_doc).performClick();
        idle(region);

        Intent mode = shadowOf(region).getNextStartedActivity();
        SinglePageModeSelectorDataActivity selector = Robolectric.buildActivity(SinglePageModeSelectorDataActivity.class, delivered(mode)).setup().get();
        idle(selector);
        assertSame(selector.PageColor_Adj_Presenter.ORIGINAL_PHOTO, selector.PageColor_Adj_Presenter.getModeItemSelected());
        // The rotation is applied before the mode is picked; the saved image is therefore 280 wide
        // and 220 high instead of 220 by 280.
        selector.findViewById(R.id.page_color_adjustment_rotate_view_doc).performClick();
        idle(selector);
        RecyclerView modes = selector.findViewById(R.id.page_color_adjustment_color_mode_list_view_doc);
        // RecyclerView binds only rows it lays out, so item 2 is scrolled into view before its
        // holder is asked for; without this findViewHolderForAdapterPosition can return null.
        modes.scrollToPosition(2);
        idle(selector);
        View gray = modes.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Grayscale", ((TextView) gray.findViewById(R.id.item_page_color_mode_title_view_doc)).getText().toString());
        gray.performClick();
        idle(selector);
        selector.findViewById(R.id.page_color_adjustment_modify_view_doc).performClick();
        // The seek bars are set after the modify panel is opened; the details bar's progress
        // becomes the sharpen value checked next.
        selector.Sb_Brightness.setProgress(25);
        selector.Sb_Contrast.setProgress(75);
        selector.Sb_Details.setProgress(40);
        idle(selector);
        assertEquals(40, selector.PageColor_Adj_Presenter.getSharpenedValue());
        selector.findViewById(R.id.abs_batch_pages_save_all_view_doc).performClick();
        idle(selector);

        assertEquals(MainActivity.class.getName(), shadowOf(selector).getNextStartedActivity().getComponent().getClassName());
        Document document = newDocument();
        assertEquals(folder.getId(), document.getFolderId());
        List<Page> pages = pagesOf(document.getId());
        assertEquals(1, pages.size());
        // Cropped to the page, turned a quarter before the mode was picked, and gray. The page's
        // gray is 203: brightness 25 alone halves it, contrast 75 then lifts it part of the way back.
        Bitmap saved = image(pages.get(0).getMixedImagePath());
        // The rotated crop of the 220 by 280 page.
        assertSize(280, 220, saved);
        // (140, 110) is the centre of the 280 by 220 result, well inside the page and away from
        // its edges.
        int pixel = saved.getPixel(140, 110);
        assertGray(pixel);
        // The bounds allow for JPEG rounding: with the page gray at 203, halving gives about 101
        // and the contrast step must land between 110 and 190.
        assertTrue(String.valueOf(Color.red(pixel)), Color.red(pixel) > 110 && Color.red(pixel) < 190);
    }

    /**
     * Renames through the batch screen's dialog; the screen's work runs on a handler named
     * Backg_Handler, so that looper is idled after opening the dialog and after pressing OK.
     */
    private static void rename(BatchDocsViewActivity viewer, String name) {
        viewer.findViewById(R.id.abs_batch_pages_doc_name_view_doc).performClick();
        idle(viewer, "Backg_Handler");
        View rename = dialog(viewer, "EnterNameDocDialog").getView();
        ((TextView) rename.findViewById(R.id.dialog_rename_edit_text_doc)).setText(name);
        rename.findViewById(R.id.dialog_rename_button_ok_doc).performClick();
        idle(viewer, "Backg_Handler");
    }

    @Test
    public void batchShotsAreReviewedAndSavedAsOneDocument() {
        // Starts a new document with folder id -1 instead of the id of a created folder.
        DocCreatorCurrentDocState.change_state_to_new_doc_insert(-1);
        openCamera();
        creator.findViewById(R.id.document_creator_batch_mode_view_doc).performClick();
        shoot();
        shoot();
        shoot();
        // The page counter is trimmed before comparison, so only the number matters.
        assertEquals("3", ((AnimationTextView) creator.findViewById(R.id.document_creator_iv_page_count_view_doc)).mTextView.getText().toString().trim());

        // The document preview button opens the batch review screen with all three pending shots.
        creator.findViewById(R.id.document_creator_doc_preview_doc).performClick();
        Intent review = shadowOf(creator).getNextStartedActivity();
        BatchDocsViewActivity viewer = Robolectric.buildActivity(BatchDocsViewActivity.class, delivered(review)).setup().get();
        idle(viewer, "Backg_Handler");
        // Delete the last shot.
        viewer.findViewById(R.id.batch_docs_preview_delete_view_doc).performClick();
        idle(viewer, "Backg_Handler");
        // The delete is carried out only after the confirm dialog's OK, so two shots remain.
        dialog(viewer, "DeletePageConfirmDocDialog").getView().findViewById(R.id.confirm_dialog_ok_btn_doc).performClick();
        idle(viewer, "Backg_Handler");
        // Rename the document; an empty name is refused.
        TextView name = viewer.findViewById(R.id.abs_batch_pages_document_name_doc);
        rename(viewer, "");
        // An empty name leaves the name the review screen was started with, taken from the
        // DOC_NAME_KEY extra.
        assertEquals(review.getStringExtra("DOC_NAME_KEY"), name.getText().toString());
        rename(viewer, "Receipts");
        assertEquals("Receipts", name.getText().toString());
        // Crop the page shown (the second shot) to the whole picture.
        viewer.findViewById(R.id.abs_batch_pages_bottom_control_pannel_2_crop_view_doc).performClick();
        // The "all" button sets the crop to the whole picture, so this page keeps the 300 by 400
        // table size.
        viewer.findViewById(R.id.doc_page_batch_region_adjustment_all_view_doc).performClick();
        viewer.findViewById(R.id.abs_batch_pages_bottom_control_pannel_1_save_view_doc).performClick();
        idle(viewer, "Backg_Handler");
        viewer.findViewById(R.id.abs_batch_pages_save_all_view_doc).performClick();
        idle(viewer, "Backg_Handler");

        assertEquals(MainActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        Document document = newDocument();
        assertEquals("Receipts", document.getName());
        List<Page> pages = pagesOf(document.getId());
        // Two pages remain after the delete: the first keeps the detected 220 by 280 crop, the
        // second the whole 300 by 400 picture.
        assertEquals(2, pages.size());
        assertSize(220, 280, image(pages.get(0).getMixedImagePath()));
        assertSize(300, 400, image(pages.get(1).getMixedImagePath()));
    }

    /** Swipes to the ID card tab and picks the mode on its introduction view. */
    private void chooseIdCardTab(int modeButton) {
        // Moves the view pager to the ID card tab, then taps the chosen mode (card or passport)
        // and the start button on that tab's introduction view.
        creator.Lockable_vp.setCurrentItem(DocumentCreatorActivity.TabIndex.ID_CARD);
        idle(creator);
        View tab = creator.getTab(DocumentCreatorActivity.TabIndex.ID_CARD).getView();
        tab.findViewById(modeButton).performClick();
        tab.findViewById(R.id.trash_makeitnow_btn_doc).performClick();
        idle(creator);
    }

    private ActivityController<IDCardViewCollageActivity> openCollage() {
        // The collage screen is started for a result with request code 3; its intent is then used
        // to build that screen.
        ShadowActivity.IntentForResult collage = shadowOf(creator).getNextStartedActivityForResult();
        assertEquals(3, collage.requestCode);
        ActivityController<IDCardViewCollageActivity> preview = Robolectric.buildActivity(IDCardViewCollageActivity.class, delivered(collage.intent)).setup();
        idle(preview.get());
        return preview;
    }

    /**
     * Looks up the id of the default ID card tag by its default name in the tag table.
     */
    private static long idCardTagId() {
        TagTable tags = (TagTable) TableRegister.get().getTable("tbl_tag");
        return tags.getTagByName(tags.getDefaultTagName(TagTable.DefaultTag.ID_CARD)).getId();
    }

    @Test
    public void idCardFrontAndBackBecomeAWatermarkedCollageTaggedIdCard() {
        DocCreatorCurrentDocState.change_state_to_new_doc_insert(-1);
        openCamera();
        chooseIdCardTab(R.id.trash_idcard_btn_doc);
        // Two shots in card mode: the front and then the back.
        shoot();
        shoot();
        IDCardViewCollageActivity preview = openCollage().get();

        preview.findViewById(R.id.id_card_preview_collage_mark_view_doc).performClick();
        // The mark button shows a bottom sheet dialog; its anti-counterfeit option leads to the
        // watermark text dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.watermark_bottom_sheet_anti_counterfeit_option_doc).performClick();
        idle(preview);
        View mark = dialog(preview, "EditAntiConterfeitDocDialog").getView();
        ((TextView) mark.findViewById(R.id.dialog_edit_watermark_edit_mark_text_doc)).setText("COPY");
        mark.findViewById(R.id.dialog_edit_watermark_button_ok_doc).performClick();
        idle(preview);
        preview.findViewById(R.id.id_card_preview_collage_save_view_doc).performClick();
        idle(preview);

        assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        Document document = newDocument();
        assertEquals(Collections.singletonList(idCardTagId()), document.getTagIdList());
        List<Page> pages = pagesOf(document.getId());
        // Three pages: the collage first, then the front and back sides.
        assertEquals(3, pages.size());
        // The collage holds both cropped sides, one above the other, on a white card with a margin.
        Page collage = pages.get(0);
        Bitmap plain = image(collage.getCroppedImage().getImagePath());
        // Width is one side plus 80 (221 + 80 = 301); height is both sides, a 15 gap and 80 (2 *
        // 281 + 15 + 80 = 657).
        assertSize(221 + 80, 2 * 281 + 15 + 80, plain);
        // (5, 5) lies in the margin, so it must be the white of the card.
        assertEquals(Color.WHITE, plain.getPixel(5, 5));
        assertEquals("COPY", collage.getWatermarkText());
        // The watermark goes only into the mixed image; the cropped image stays plain, so the two
        // must differ.
        assertTrue(!image(collage.getMixedImagePath()).sameAs(plain));
        assertSize(220, 280, image(pages.get(1).getMixedImagePath()));
        assertSize(220, 280, image(pages.get(2).getMixedImagePath()));
    }

    @Test
    public void passportShotRecroppedToTheWholePictureBecomesADocumentTaggedIdCard() {
        DocCreatorCurrentDocState.change_state_to_new_doc_insert(-1);
        openCamera();
        chooseIdCardTab(R.id.trash_passport_btn_doc);
        // Passport mode takes one shot instead of two.
        shoot();
        ActivityController<IDCardViewCollageActivity> controller = openCollage();
        IDCardViewCollageActivity preview = controller.get();
        // Edit: the passport page is cropped to the whole picture instead of the detected page.
        preview.findViewById(R.id.id_card_preview_collage_edit_view_doc).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(preview).getNextStartedActivityForResult();
        // The collage screen is paused and stopped while the card editor runs, then restarted to
        // receive its result, as when the editor covers it.
        controller.pause().stop();
        BatchCardIdViewActivity cards = Robolectric.buildActivity(BatchCardIdViewActivity.class, delivered(edit.intent)).setup().get();
        idle(cards, "Backg_Handler");
        cards.findViewById(R.id.abs_batch_pages_bottom_control_pannel_2_crop_view_doc).performClick();
        cards.findViewById(R.id.doc_page_batch_region_adjustment_all_view_doc).performClick();
        cards.findViewById(R.id.abs_batch_pages_bottom_control_pannel_1_save_view_doc).performClick();
        idle(cards, "Backg_Handler");
        cards.findViewById(R.id.abs_batch_pages_save_all_view_doc).performClick();
        controller.restart();
        // The editor's result is passed back to the collage screen under the editor's request
        // intent, before the collage screen resumes.
        shadowOf(preview).receiveResult(edit.intent, shadowOf(cards).getResultCode(), delivered(shadowOf(cards).getResultIntent()));
        controller.resume();
        idle(preview);
        preview.findViewById(R.id.id_card_preview_collage_save_view_doc).performClick();
        idle(preview);

        Document document = newDocument();
        assertEquals(Collections.singletonList(idCardTagId()), document.getTagIdList());
        List<Page> pages = pagesOf(document.getId());
        // Two pages: the passport card, then the passport page itself.
        assertEquals(2, pages.size());
        // The passport page on a white card with an 80 dp margin, then the page itself.
        assertSize(300 + 160, 400 + 160, image(pages.get(0).getMixedImagePath()));
        assertSize(300, 400, image(pages.get(1).getMixedImagePath()));
    }

    @Test
    public void flashSwitchReachesTheCameraAndATapFocusesThere() {
        DocCreatorCurrentDocState.change_state_to_new_doc_insert(-1);
        openCamera();
        // Batch shots keep the camera screen open.
        creator.findViewById(R.id.document_creator_batch_mode_view_doc).performClick();
        View flash = creator.findViewById(R.id.document_creator_iv_flash_view_doc);
        // The flash mode is checked after a shot, by which time the activity has set it on the
        // camera's parameters.
        flash.performClick();
        shoot();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
        // A second tap turns the flash back off.
        flash.performClick();
        shoot();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

        View docsTab = creator.getTab(DocumentCreatorActivity.TabIndex.DOCS).getView();
        View focus = docsTab.findViewById(R.id.scanner_camera_focus_view_doc);
        // Down and up at the same point (150, 200) form a tap on the docs tab.
        long now = SystemClock.uptimeMillis();
        docsTab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 200, 0));
        docsTab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 150, 200, 0));
        assertEquals(View.VISIBLE, focus.getVisibility());
        // The focus view is centred on the tap, within one pixel for the rounding of the halved
        // size.
        assertEquals(150 - focus.getWidth() / 2, focus.getX(), 1);
        assertEquals(200 - focus.getHeight() / 2, focus.getY(), 1);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // A successful autofocus callback hides the focus view again.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(View.INVISIBLE, focus.getVisibility());
    }

    @Test
    public void batchReviewedAndLeftWithBackIsSavedFromTheCameraScreen() {
        DocCreatorCurrentDocState.change_state_to_new_doc_insert(-1);
        openCamera();
        creator.findViewById(R.id.document_creator_batch_mode_view_doc).performClick();
        shoot();
        shoot();
        creator.findViewById(R.id.document_creator_doc_preview_doc).performClick();
        ShadowActivity.IntentForResult review = shadowOf(creator).getNextStartedActivityForResult();
        // The camera screen is paused and stopped while the review screen runs, then restarted to
        // receive the result of leaving it with back.
        controller.pause().stop();
        BatchDocsViewActivity viewer = Robolectric.buildActivity(BatchDocsViewActivity.class, delivered(review.intent)).setup().get();
        idle(viewer, "Backg_Handler");
        rename(viewer, "Receipts");
        viewer.findViewById(R.id.abs_batch_pages_back_view_doc).performClick();
        controller.restart();
        shadowOf(creator).receiveResult(review.intent, shadowOf(viewer).getResultCode(), delivered(shadowOf(viewer).getResultIntent()));
        controller.resume();
        idle(creator);
        // Read again after resuming, since the activity may hold a different Camera once it has
        // been resumed.
        camera = ReflectionHelpers.getField(creator.getCameraSource(), "mCamera");
        // Drops the intents started so far, so the check below sees only the start of
        // MainActivity.
        shadowOf(creator).clearNextStartedActivities();
        shoot();
        creator.findViewById(R.id.document_creator_iv_save_view_doc).performClick();
        idle(creator);

        assertEquals(MainActivity.class.getName(), shadowOf(creator).getNextStartedActivity().getComponent().getClassName());
        Document document = newDocument();
        assertEquals("Receipts", document.getName());
        // The two reviewed shots plus the one taken after returning; the name given in review is
        // kept.
        assertEquals(3, pagesOf(document.getId()).size());
        // The third page, taken after the review, is the detected 220 by 280 crop.
        assertSize(220, 280, image(pagesOf(document.getId()).get(2).getMixedImagePath()));
    }
}
