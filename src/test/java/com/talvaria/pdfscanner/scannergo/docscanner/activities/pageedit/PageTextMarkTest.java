/*
 * Drives the page editor and its text-mark screen against a 120x160 white page held by
 * PageFixture. openTextMarkScreen opens the editor on page 0 and picks the text-mark option from
 * the mark sheet. It then captures the intent the editor started for a result and builds the
 * text-mark activity from it. The caller's one-slot array keeps that intent, so a test can later
 * hand the result back to the editor. The delete test stores a mark through PageDocBuilder and the
 * doc manager first, then removes it through the editor's confirm dialog and counts pixels in the
 * stored image.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import static com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.PageFixture.drag;
import static com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.PageFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;


import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.ZoomableImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.viewhover.EditTextHoverImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The text mark of a page: added on the text-mark screen as the page editor's mark sheet opens it,
 * and deleted from the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class PageTextMarkTest {

    /**
     * Recreated for every test in setUp; the page index 0 used throughout is the fixture's only
     * page.
     */
    private PageFixture fixture;
    /**
     * Set by openTextMarkScreen or by deletesTheTextMark; clickMarkSheetOption reads it, so one of
     * those must run first.
     */
    private PageListDataEditorActivity editor;

    @Before
    public void setUp() {
        // All pixel regions in the assertions below are in this 120 wide, 160 high page's
        // coordinates.
        fixture = new PageFixture(120, 160, Color.WHITE);
    }

    private void clickMarkSheetOption(int optionId) {
        // The mark button shows a dialog sheet, and getLatestDialog picks up that sheet, so the
        // option is looked up inside it rather than in the activity.
        editor.findViewById(R.id.page_list_editor_mark_view_doc).performClick();
        ShadowDialog.getLatestDialog().findViewById(optionId).performClick();
    }

    /** Opens the text-mark screen as the editor's mark sheet does and waits for the page image. */
    private TextMarkPageImageActivity openTextMarkScreen(ShadowActivity.IntentForResult[] started) throws Exception {
        editor = fixture.openEditor(0);
        clickMarkSheetOption(R.id.watermark_bottom_sheet_text_mark_option_doc);
        // Stored in the caller's array so addsBlueTextMarkWhereTheBoxWasMoved can pass this same
        // intent back to the editor with receiveResult.
        started[0] = shadowOf(editor).getNextStartedActivityForResult();
        // Built from the captured intent so the screen gets exactly the extras the editor sent.
        TextMarkPageImageActivity textMark = Robolectric.buildActivity(TextMarkPageImageActivity.class, started[0].intent).setup().get();
        ZoomableImageView page = textMark.findViewById(R.id.iv_background_doc);
        // Both must hold before any drag or click: the image view has the page bitmap and the
        // loading dialog is hidden.
        waitFor(() -> page.getBitmap() != null && !textMark.isLoadingDialogVisible());
        return textMark;
    }

    @Test
    public void hoverTextBoxMovesWithADrag() throws Exception {
        TextMarkPageImageActivity textMark = openTextMarkScreen(new ShadowActivity.IntentForResult[1]);
        EditTextHoverImage hover = textMark.findViewById(R.id.watermark_activity_edit_text_hover_window_doc);
        View group = textMark.findViewById(R.id.rl_hover_group_view_doc);
        EditText text = textMark.findViewById(R.id.et_hover_view_doc);
        // The drag below is sent to hover, so the box group must be its direct child for those
        // touches to reach it.
        assertTrue(group.getParent() == hover);
        float x = group.getX();
        float y = group.getY();

        // Starts on the box centre so the touch lands on the box, then moves by (-30, +60); the
        // group's position must shift by exactly that, within half a pixel.
        drag(hover, x + group.getWidth() / 2f, y + group.getHeight() / 2f, x + group.getWidth() / 2f - 30, y + group.getHeight() / 2f + 60);
        assertEquals(x - 30, group.getX(), 0.5f);
        assertEquals(y + 60, group.getY(), 0.5f);
        // After the drag the control view is shown and the text field is not focusable.
        assertEquals(View.VISIBLE, textMark.findViewById(R.id.iv_control_view_doc).getVisibility());
        assertFalse(text.isFocusable());
    }

    @Test
    public void addsBlueTextMarkWhereTheBoxWasMoved() throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        TextMarkPageImageActivity textMark = openTextMarkScreen(started);
        EditTextHoverImage hover = textMark.findViewById(R.id.watermark_activity_edit_text_hover_window_doc);
        View group = textMark.findViewById(R.id.rl_hover_group_view_doc);
        ((EditText) textMark.findViewById(R.id.et_hover_view_doc)).setText("PAID");
        float centerX = group.getX() + group.getWidth() / 2f;
        float centerY = group.getY() + group.getHeight() / 2f;
        // Same x, 100 px lower: the box moves straight down.
        drag(hover, centerX, centerY, centerX, centerY + 100);
        textMark.findViewById(R.id.watermark_activity_iv_blue_color_selector_doc).performClick();
        // The screen is drawn, which gives the text paint its colour.
        PageFixture.drawFrame(textMark);
        // Saving finishes the screen with RESULT_OK, which waitFor and the result code check
        // confirm.
        textMark.findViewById(R.id.watermark_activity_iv_save_doc).performClick();
        waitFor(textMark::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(textMark).getResultCode());

        // The result is not passed between activities here, so the editor is handed its own
        // intent, RESULT_OK and no data, as the system would return it.
        shadowOf(editor).receiveResult(started[0].intent, Activity.RESULT_OK, null);
        PageFixture.waitForPage(editor);
        assertTrue(fixture.stored(0).isTextMarked());
        Bitmap page = fixture.image(0);
        // The box started in the middle of the 160 px high page and was moved down.
        assertTrue(PageFixture.count(page, 0, 100, 120, 160, PageTextMarkTest::blue) > 0);
        // Rows 0 to 90 must hold no blue pixel, so the text was not drawn at the box's starting
        // height as well.
        assertEquals(0, PageFixture.count(page, 0, 0, 120, 90, PageTextMarkTest::blue));
    }

    @Test
    public void deletesTheTextMark() throws Exception {
        Page page = fixture.stored(0);
        // A transparent bitmap the size of the page, with a filled black rectangle from (10,10) to
        // (60,30), since a default Paint draws filled black.
        Bitmap mark = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        new Canvas(mark).drawRect(10, 10, 60, 30, new Paint());
        // Both the mark and its persisted page must succeed before the editor opens on it.
        assertTrue(PageDocBuilder.get().addTextMark(page, mark) && fixture.docManager.updatePage(page));

        editor = fixture.openEditor(0);
        // With a mark already stored, the same sheet option leads to the delete confirmation,
        // looked up by its tag.
        clickMarkSheetOption(R.id.watermark_bottom_sheet_text_mark_option_doc);
        PageFixture.dialog(editor, "DeleteTextMarkDocDialog").findViewById(R.id.confirm_dialog_ok_btn_doc).performClick();
        PageFixture.waitForPage(editor);

        assertFalse(fixture.stored(0).isTextMarked());
        // The white page keeps red near 255, so any pixel with red below 200 would be left from
        // the black rectangle.
        assertEquals(0, PageFixture.count(fixture.image(0), 0, 0, 120, 160, p -> Color.red(p) < 200));
    }

    /** The blue of the text (#1565C0) after JPEG compression and anti-aliasing. */
    static boolean blue(int pixel) {
        // #1565C0 is red 21, blue 192; the thresholds leave room for compression shifts while
        // white (255, 255, 255) fails red < 100.
        return Color.blue(pixel) > 120 && Color.red(pixel) < 100;
    }
}
