/*
 * Each test drives the page editor through PageFixture. setUp builds a document of a white and a
 * red page, and a test opens the editor at one of them. It then clicks views and confirms dialogs
 * looked up by their fragment tags. Finally it checks both what the screen shows and what the
 * DocManager has stored. The helpers re-read each page from storage, so the checks see saved state
 * rather than the Page objects captured when the document was made. Background work is awaited
 * with waitForPage, which runs the screens' loopers until the page image is shown and no loading
 * dialog is visible.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import static com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.PageFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.MainActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/**
 * The page editor as the document screen opens it (DOC_ID_KEY and PAGE_ID_KEY), on a document of
 * a white and a red page made in the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PageListDataEditorActivityTest {

    /**
     * Rebuilt before each test; the three-page delete test replaces it, so helpers always read it
     * through this field.
     */
    private PageFixture fixture;
    /**
     * Pages in position order as the fixture returned them; a page's index here is what open and
     * marked pass to the fixture, so it must be replaced together with fixture.
     */
    private List<Page> pages;
    /**
     * The editor under test; it is reassigned after recreate because the controller then holds a
     * new instance.
     */
    private PageListDataEditorActivity activity;

    @Before
    public void setUp() {
        // Index 0 is the white page and index 1 the red one; the 60x80 size is what the crop test
        // later sees rotated to 80x60.
        fixture = new PageFixture(60, 80, Color.WHITE, Color.rgb(200, 60, 60));
        pages = fixture.pages;
    }

    /**
     * The fixture opens the editor by position, so the page is turned into its index; a page not
     * in the list gives -1 and pages.get throws.
     */
    private void open(Page page) throws Exception {
        activity = fixture.openEditor(pages.indexOf(page));
    }

    private void waitForPage() throws Exception {
        PageFixture.waitForPage(activity);
    }

    /**
     * The fixture runs pending fragment transactions and idles the main looper first, because a
     * click only schedules the dialog fragment to show.
     */
    private Dialog dialog(String tag) {
        return PageFixture.dialog(activity, tag);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fetches the page by id from the DocManager so assertions see what was saved;
     * deletesCurrentPage expects null here for a deleted page.
     */
    private Page stored(Page page) {
        return fixture.docManager.getPage(page.getId());
    }

    /** Counts the pixels of the page's stored image that are not the plain white of the page. */
    private int marked(Page page) {
        Bitmap bitmap = fixture.image(pages.indexOf(page));
        // Alpha is masked off so only RGB is compared: 0xFFFEFFFF becomes 0xFEFFFF and counts as
        // marked, while any alpha over pure white does not.
        return PageFixture.count(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), p -> (p & 0xFFFFFF) != 0xFFFFFF);
    }

    @Test
    public void browsesPagesAndRenamesOne() throws Exception {
        // The index label reads position plus one over the page count, so the second of two pages
        // shows 2/2.
        open(pages.get(1));
        assertEquals("2/2", text(R.id.page_list_editor_page_index_view_doc));
        activity.findViewById(R.id.page_list_editor_prev_page_view_doc).performClick();
        waitForPage();
        assertEquals("1/2", text(R.id.page_list_editor_page_index_view_doc));

        activity.findViewById(R.id.page_list_editor_edit_doc_name_view_doc).performClick();
        // A name of two spaces is expected to be stored as the empty string, so the dialog trims
        // before saving.
        Dialog rename = dialog("EnterNameDocDialog");
        ((EditText) rename.findViewById(R.id.dialog_rename_edit_text_doc)).setText("  ");
        rename.findViewById(R.id.dialog_rename_button_ok_doc).performClick();
        assertEquals("", stored(pages.get(0)).getName());

        activity.findViewById(R.id.page_list_editor_edit_doc_name_view_doc).performClick();
        rename = dialog("EnterNameDocDialog");
        ((EditText) rename.findViewById(R.id.dialog_rename_edit_text_doc)).setText("Receipt");
        rename.findViewById(R.id.dialog_rename_button_ok_doc).performClick();
        assertEquals("Receipt", stored(pages.get(0)).getName());
        assertEquals("Receipt", text(R.id.page_list_editor_page_name_doc));

        // Turning the screen re-creates the editor and its page fragments.
        fixture.editorController.recreate();
        // get now returns the re-created instance, so the old reference is replaced before waiting
        // on it.
        activity = fixture.editorController.get();
        waitForPage();
        // The shown page comes back as 2/2, not the 1/2 browsed to before, so after recreation the
        // editor follows the page id of its launching intent.
        assertEquals("2/2", text(R.id.page_list_editor_page_index_view_doc));

        // A new intent naming the first page opens that page, not the one of the old intent.
        Intent first = new Intent(activity, PageListDataEditorActivity.class);
        first.putExtra("DOC_ID_KEY", pages.get(0).getDocId());
        first.putExtra("PAGE_ID_KEY", pages.get(0).getId());
        // newIntent delivers the intent to the running editor, which loads the named page in the
        // background; waitForPage is needed before the label changes.
        fixture.editorController.newIntent(first);
        waitForPage();
        assertEquals("1/2", text(R.id.page_list_editor_page_index_view_doc));
    }

    @Test
    public void addsEditsAndClearsPageNote() throws Exception {
        open(pages.get(0));
        // Each pass goes through the overflow popup and the note dialog; the final note of one
        // space checks that a blank note is stored as empty, since the assertion compares against
        // note.trim().
        for (String note : new String[]{"first", "second", " "}) {
            activity.findViewById(R.id.page_list_editor_more_view_doc).performClick();
            // Triggers the note item of the popup the click just created, as a tap on it would.
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.page_list_editor_right_more_note_btn_doc, 0);
            Dialog dialog = dialog("PageNoteDocDialog");
            ((EditText) dialog.findViewById(R.id.dialog_page_note_content_view_doc)).setText(note);
            dialog.findViewById(R.id.dialog_page_note_edit_view_doc).performClick();
            // Runs the work posted by the dialog's button before storage is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(note.trim(), stored(pages.get(0)).getNote());
        }
    }

    @Test
    public void deletesCurrentPage() throws Exception {
        open(pages.get(0));
        activity.findViewById(R.id.page_color_adjustment_delete_view_doc).performClick();
        dialog("DeletePageConfirmDocDialog").findViewById(R.id.confirm_dialog_ok_btn_doc).performClick();
        waitForPage();

        // The deleted page is gone from storage while the red page remains as the document's only
        // page.
        assertNull(stored(pages.get(0)));
        assertEquals(1, fixture.docManager.findAllPages(pages.get(1).getDocId()).size());
        assertEquals("1/1", text(R.id.page_list_editor_page_index_view_doc));
    }

    @Test
    public void deletingAPageShowsThePageThatFollowedIt() throws Exception {
        // Three pages so that a page follows the deleted first one; the red page then moves to
        // position one of two.
        fixture = new PageFixture(60, 80, Color.WHITE, Color.rgb(200, 60, 60), Color.BLUE);
        pages = fixture.pages;
        open(pages.get(0));
        activity.findViewById(R.id.page_color_adjustment_delete_view_doc).performClick();
        dialog("DeletePageConfirmDocDialog").findViewById(R.id.confirm_dialog_ok_btn_doc).performClick();
        waitForPage();
        assertEquals("1/2", text(R.id.page_list_editor_page_index_view_doc));
    }

    @Test
    public void deletingTheOnlyPageGoesBackToTheMainScreen() throws Exception {
        open(pages.get(0));
        activity.findViewById(R.id.page_color_adjustment_delete_view_doc).performClick();
        dialog("DeletePageConfirmDocDialog").findViewById(R.id.confirm_dialog_ok_btn_doc).performClick();
        // Deleting the remaining red page is expected to remove the whole document, start
        // MainActivity and finish the editor.
        activity.findViewById(R.id.page_color_adjustment_delete_view_doc).performClick();
        dialog("DeletePageConfirmDocDialog").findViewById(R.id.confirm_dialog_ok_btn_doc).performClick();

        assertNull(fixture.docManager.findDocument(pages.get(0).getDocId()));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * The mark button opens a sheet shown as a dialog, read as the latest one; whichever option is
     * clicked, the sheet must be dismissed once the main looper has idled.
     */
    private void openMarkSheetAndClick(int optionId) {
        activity.findViewById(R.id.page_list_editor_mark_view_doc).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(optionId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void addsAndDeletesAntiCounterfeitMark() throws Exception {
        open(pages.get(0));
        // A blank mark first and then COPY; only COPY is expected to be stored and to leave
        // non-white pixels on the white page.
        for (String mark : new String[]{" ", "COPY"}) {
            openMarkSheetAndClick(R.id.watermark_bottom_sheet_anti_counterfeit_option_doc);
            Dialog edit = dialog("EditAntiConterfeitDocDialog");
            ((EditText) edit.findViewById(R.id.dialog_edit_watermark_edit_mark_text_doc)).setText(mark);
            edit.findViewById(R.id.dialog_edit_watermark_button_ok_doc).performClick();
            waitForPage();
        }
        assertEquals("COPY", stored(pages.get(0)).getWatermarkText());
        assertTrue(marked(pages.get(0)) > 0);

        // With a mark already on the page, the same option now opens a delete confirmation instead
        // of the edit dialog.
        openMarkSheetAndClick(R.id.watermark_bottom_sheet_anti_counterfeit_option_doc);
        dialog("DeletePageSignedDocDialog").findViewById(R.id.confirm_dialog_ok_btn_doc).performClick();
        waitForPage();
        assertEquals("", stored(pages.get(0)).getWatermarkText());
        assertEquals(0, marked(pages.get(0)));
        // The loading dialog of that background delete stays hidden when the screen comes back.
        fixture.editorController.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isLoadingDialogVisible());
    }

    @Test
    public void markSheetOpensTextMarkScreenAndCancelOnlyCloses() throws Exception {
        open(pages.get(0));
        openMarkSheetAndClick(R.id.watermark_bottom_sheet_cancel_option_doc);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("EditAntiConterfeitDocDialog"));

        openMarkSheetAndClick(R.id.watermark_bottom_sheet_text_mark_option_doc);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextMarkPageImageActivity.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison instead of matching.
        assertEquals(pages.get(0).getId(), started.getLongExtra("PAGE_ID_KEY", -1));
    }

    @Test
    public void cropsPageAgainAndChangesItsColourMode() throws Exception {
        open(pages.get(1));
        activity.findViewById(R.id.page_list_editor_edit_view_doc).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        SinglePageRegionAdjustActivity adjust = Robolectric.buildActivity(SinglePageRegionAdjustActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> adjust.SingleRegionAdj_Presenter != null && !adjust.isLoadingDialogVisible());
        // One rotation turns the 60x80 page into 80x60, which the width and height checks at the
        // end rely on.
        adjust.findViewById(R.id.doc_region_adjustment_rotate_view_doc).performClick();
        adjust.findViewById(R.id.doc_region_adjustment_next_view_doc).performClick();
        waitFor(() -> shadowOf(adjust).peekNextStartedActivity() != null);

        SinglePageModeSelectorDataActivity modes = Robolectric.buildActivity(SinglePageModeSelectorDataActivity.class,
                shadowOf(adjust).getNextStartedActivity()).setup().get();
        RecyclerView modeList = modes.findViewById(R.id.page_color_adjustment_color_mode_list_view_doc);
        waitFor(() -> modeList.getAdapter() != null && !modes.isLoadingDialogVisible());
        // Position 2 of the mode list is the mode the final pixel check expects to be gray.
        modeList.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> !modes.isLoadingDialogVisible());
        modes.findViewById(R.id.abs_batch_pages_save_all_view_doc).performClick();
        waitFor(() -> shadowOf(modes).peekNextStartedActivity() != null);

        // Saving starts the editor again for the same page id rather than returning a result.
        Intent back = shadowOf(modes).getNextStartedActivity();
        assertEquals(PageListDataEditorActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(pages.get(1).getId(), back.getLongExtra("PAGE_ID_KEY", -1));
        Bitmap page = fixture.image(1);
        assertEquals(80, page.getWidth());
        assertEquals(60, page.getHeight());
        // Gray mode: a mid grey, where the black-and-white modes give black or white.
        int pixel = page.getPixel(40, 30);
        assertTrue(Color.red(pixel) > 50 && Color.red(pixel) < 200);
        assertEquals(Color.red(pixel), Color.green(pixel), 2);
        assertEquals(Color.red(pixel), Color.blue(pixel), 2);
    }
}
