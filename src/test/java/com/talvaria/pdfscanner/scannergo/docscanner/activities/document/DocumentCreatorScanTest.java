package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.MainActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.BatchDocsViewActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.SinglePageModeSelectorDataActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.SinglePageRegionAdjustActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.DocTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.PageViewTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TagTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.AnimationTextView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropViewPoint;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The camera tabs of DocumentCreatorActivity on Robolectric's shadow camera: the test hands each
 * shot's JPEG (a light 220x280 page at (40,60) on a dark 300x400 table) to the camera's picture
 * callback, as the driver would.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentCreatorScanTest {
    private static long lastDocumentId;
    private DocumentCreatorActivity creator;
    private Camera camera;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // LocalStorageDocManager and TableRegister are made once per JVM: the app's folders exist
        // only in the first test's storage and earlier tests' rows stay in the tables.
        ReflectionHelpers.callInstanceMethod(LocalStorageDocManager.get(), "createNecessaryFolders");
        lastDocumentId = 0;
        for (Document document : newDocuments()) {
            lastDocumentId = Math.max(lastDocumentId, document.getId());
        }
    }

    /** Runs the activity's background handler and the main looper (with its delayed steps) until both are done. */
    static void idle(Activity activity, String handlerField) {
        long t0 = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            Handler background = ReflectionHelpers.getField(activity, handlerField);
            if (background != null) {
                shadowOf(background.getLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.print(" " + (System.currentTimeMillis() - t0));
        }
        System.out.println(" <- idle " + activity.getClass().getSimpleName() + " at " + new Throwable().getStackTrace()[2].getLineNumber());
    }

    static void idle(Activity activity) {
        idle(activity, "Back_Handler");
    }

    static byte[] pageJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 30, 30));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(240, 200, 120));
        new Canvas(bitmap).drawRect(40, 60, 260, 340, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * The documents made since setUp. TableRegister is created once per JVM, so rows of earlier
     * tests may still be there.
     */
    static List<Document> newDocuments() {
        List<Document> documents = new ArrayList<>();
        for (Document document : ((DocTable) TableRegister.get().getTable("tbl_document")).findAll()) {
            if (document.getId() > lastDocumentId) {
                documents.add(document);
            }
        }
        return documents;
    }

    static Document newDocument() {
        List<Document> documents = newDocuments();
        assertEquals(1, documents.size());
        return documents.get(0);
    }

    static List<Page> pagesOf(Document document) {
        return ((PageViewTable) TableRegister.get().getTable("tbl_page")).findAllPages(document.getId());
    }

    static Bitmap image(String path) {
        return BitmapFactory.decodeFile(path);
    }

    static void assertSize(int width, int height, Bitmap bitmap) {
        assertTrue(bitmap.getWidth() + "x" + bitmap.getHeight(), Math.abs(bitmap.getWidth() - width) <= 2 && Math.abs(bitmap.getHeight() - height) <= 2);
    }

    static DialogFragment dialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Opens the camera screen as MainActivity does and lets the window create the preview surface. */
    private void openCamera() {
        creator = Robolectric.buildActivity(DocumentCreatorActivity.class).setup().get();
        idle(creator);
        SurfaceView surface = (SurfaceView) creator.cameraView_preview.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle(creator);
        camera = ReflectionHelpers.getField(creator.getCameraSource(), "mCamera");
    }

    private void shoot() {
        creator.findViewById(R.id.document_creator_iv_take_picture_view_doc).performClick();
        Camera.PictureCallback driver = ReflectionHelpers.getField(camera, "mJpegCallback");
        driver.onPictureTaken(pageJpeg(), camera);
        idle(creator);
    }

    @Test
    public void shutterPictureIsCroppedColouredAndSavedInTheCurrentFolder() {
        Folder folder = new DocManager(ApplicationProvider.getApplicationContext()).createFolder("Work");
        DocCreatorCurrentDocState.change_state_to_new_doc_insert(folder.getId());
        openCamera();
        assertTrue(shadowOf(camera).isPreviewing());

        shoot();
        Intent adjust = shadowOf(creator).getNextStartedActivity();
        assertEquals(SinglePageRegionAdjustActivity.class.getName(), adjust.getComponent().getClassName());
        SinglePageRegionAdjustActivity region = Robolectric.buildActivity(SinglePageRegionAdjustActivity.class, adjust).setup().get();
        idle(region);
        // The page's edges are shown as the crop corners.
        CropViewPoint[] corners = ((CropImageView) region.findViewById(R.id.doc_region_adjustment_crop_view_doc)).getCropPoints();
        int[][] page = {{40, 60}, {260, 60}, {260, 340}, {40, 340}};
        for (int i = 0; i < 4; i++) {
            assertEquals(page[i][0], corners[i].x, 3);
            assertEquals(page[i][1], corners[i].y, 3);
        }
        region.findViewById(R.id.doc_region_adjustment_next_view_doc).performClick();
        idle(region);

        Intent mode = shadowOf(region).getNextStartedActivity();
        SinglePageModeSelectorDataActivity selector = Robolectric.buildActivity(SinglePageModeSelectorDataActivity.class, mode).setup().get();
        idle(selector);
        RecyclerView modes = selector.findViewById(R.id.page_color_adjustment_color_mode_list_view_doc);
        modes.scrollToPosition(2);
        idle(selector);
        View gray = modes.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Grayscale", ((TextView) gray.findViewById(R.id.item_page_color_mode_title_view_doc)).getText().toString());
        gray.performClick();
        idle(selector);
        selector.findViewById(R.id.page_color_adjustment_modify_view_doc).performClick();
        selector.Sb_Brightness.setProgress(25);
        idle(selector);
        selector.findViewById(R.id.abs_batch_pages_save_all_view_doc).performClick();
        idle(selector);

        assertEquals(MainActivity.class.getName(), shadowOf(selector).getNextStartedActivity().getComponent().getClassName());
        Document document = newDocument();
        assertEquals(folder.getId(), document.getFolderId());
        List<Page> pages = pagesOf(document);
        assertEquals(1, pages.size());
        // Cropped to the page, gray, and darkened by half: the page's gray 203 becomes about 101.
        Bitmap saved = image(pages.get(0).getMixedImagePath());
        assertSize(220, 280, saved);
        int pixel = saved.getPixel(110, 140);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));
        assertEquals(101, Color.red(pixel), 6);
    }

    @Test
    public void batchShotsAreReviewedAndSavedAsOneDocument() {
        DocCreatorCurrentDocState.change_state_to_new_doc_insert(-1);
        openCamera();
        creator.findViewById(R.id.document_creator_batch_mode_view_doc).performClick();
        shoot();
        shoot();
        shoot();
        assertEquals("3", ((AnimationTextView) creator.findViewById(R.id.document_creator_iv_page_count_view_doc)).mTextView.getText().toString().trim());

        creator.findViewById(R.id.document_creator_doc_preview_doc).performClick();
        Intent review = shadowOf(creator).getNextStartedActivity();
        BatchDocsViewActivity viewer = Robolectric.buildActivity(BatchDocsViewActivity.class, review).setup().get();
        idle(viewer, "Backg_Handler");
        // Delete the last shot.
        viewer.findViewById(R.id.batch_docs_preview_delete_view_doc).performClick();
        idle(viewer, "Backg_Handler");
        dialog(viewer, "DeletePageConfirmDocDialog").getView().findViewById(R.id.confirm_dialog_ok_btn_doc).performClick();
        idle(viewer, "Backg_Handler");
        // Rename the document.
        viewer.findViewById(R.id.abs_batch_pages_doc_name_view_doc).performClick();
        idle(viewer, "Backg_Handler");
        View rename = dialog(viewer, "EnterNameDocDialog").getView();
        ((TextView) rename.findViewById(R.id.dialog_rename_edit_text_doc)).setText("Receipts");
        rename.findViewById(R.id.dialog_rename_button_ok_doc).performClick();
        idle(viewer, "Backg_Handler");
        // Crop the page shown (the second shot) to the whole picture.
        viewer.findViewById(R.id.abs_batch_pages_bottom_control_pannel_2_crop_view_doc).performClick();
        viewer.findViewById(R.id.doc_page_batch_region_adjustment_all_view_doc).performClick();
        viewer.findViewById(R.id.abs_batch_pages_bottom_control_pannel_1_save_view_doc).performClick();
        idle(viewer, "Backg_Handler");
        viewer.findViewById(R.id.abs_batch_pages_save_all_view_doc).performClick();
        idle(viewer, "Backg_Handler");

        assertEquals(MainActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        Document document = newDocument();
        assertEquals("Receipts", document.getName());
        List<Page> pages = pagesOf(document);
        assertEquals(2, pages.size());
        assertSize(220, 280, image(pages.get(0).getMixedImagePath()));
        assertSize(300, 400, image(pages.get(1).getMixedImagePath()));
    }

    /** Swipes to the ID card tab and picks the mode on its introduction view. */
    private void chooseIdCardTab(int modeButton) {
        creator.Lockable_vp.setCurrentItem(DocumentCreatorActivity.TabIndex.ID_CARD);
        idle(creator);
        View tab = creator.getTab(DocumentCreatorActivity.TabIndex.ID_CARD).getView();
        tab.findViewById(modeButton).performClick();
        tab.findViewById(R.id.trash_makeitnow_btn_doc).performClick();
        idle(creator);
    }

    private IDCardViewCollageActivity openCollage() {
        ShadowActivity.IntentForResult collage = shadowOf(creator).getNextStartedActivityForResult();
        assertEquals(3, collage.requestCode);
        IDCardViewCollageActivity preview = Robolectric.buildActivity(IDCardViewCollageActivity.class, collage.intent).setup().get();
        idle(preview);
        return preview;
    }

    private static long idCardTagId() {
        TagTable tags = (TagTable) TableRegister.get().getTable("tbl_tag");
        return tags.getTagByName(tags.getDefaultTagName(TagTable.DefaultTag.ID_CARD)).getId();
    }

    @Test
    public void idCardFrontAndBackBecomeAWatermarkedCollageTaggedIdCard() {
        DocCreatorCurrentDocState.change_state_to_new_doc_insert(-1);
        openCamera();
        chooseIdCardTab(R.id.trash_idcard_btn_doc);
        shoot();
        shoot();
        IDCardViewCollageActivity preview = openCollage();

        preview.findViewById(R.id.id_card_preview_collage_mark_view_doc).performClick();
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
        List<Page> pages = pagesOf(document);
        assertEquals(3, pages.size());
        // The collage holds both cropped sides, one above the other, on a white card with a margin.
        Page collage = pages.get(0);
        Bitmap plain = image(collage.getCroppedImage().getImagePath());
        assertSize(221 + 80, 2 * 281 + 15 + 80, plain);
        assertEquals(Color.WHITE, plain.getPixel(5, 5));
        assertEquals("COPY", collage.getWatermarkText());
        assertTrue(!image(collage.getMixedImagePath()).sameAs(plain));
        assertSize(220, 280, image(pages.get(1).getMixedImagePath()));
        assertSize(220, 280, image(pages.get(2).getMixedImagePath()));
    }

    @Test
    public void passportShotBecomesADocumentTaggedIdCard() {
        DocCreatorCurrentDocState.change_state_to_new_doc_insert(-1);
        openCamera();
        chooseIdCardTab(R.id.trash_passport_btn_doc);
        shoot();
        IDCardViewCollageActivity preview = openCollage();
        preview.findViewById(R.id.id_card_preview_collage_save_view_doc).performClick();
        idle(preview);

        Document document = newDocument();
        assertEquals(Collections.singletonList(idCardTagId()), document.getTagIdList());
        List<Page> pages = pagesOf(document);
        assertEquals(2, pages.size());
        assertSize(221 + 160, 281 + 160, image(pages.get(0).getMixedImagePath()));
        assertEquals(pages.get(0).getMixedImagePath(), pages.get(0).getCroppedImage().getImagePath());
        assertSize(220, 280, image(pages.get(1).getMixedImagePath()));
    }
}
