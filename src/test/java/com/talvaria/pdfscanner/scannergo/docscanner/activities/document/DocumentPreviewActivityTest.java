/*
 * Checks the document screen for a stored document built by DocFixture: page numbers, renaming,
 * reaching another document through a new intent, opening a page in the editor, deleting selected
 * pages after confirming and copying selected page images to the public Pictures folder. Every
 * test opens the screen with DocFixture.open and reads results back from storage through
 * DocFixture.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.PageListDataEditorActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ConfirmDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.EnterNameDocDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The document screen's pages: shown and renamed, opened in the editor, deleted, saved to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class DocumentPreviewActivityTest {

    /**
     * Reads the text of the TextView with the given id under the given view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Opens the rename dialog, sets the name in its edit field and presses OK; the main looper is
     * idled after each step so the dialog exists and its result reaches the document.
     */
    private static void rename(DocumentPreviewActivity activity, String name) {
        activity.findViewById(R.id.doc_view_edit_name_doc).performClick();
        DocFixture.idleMain();
        EnterNameDocDialog dialog = (EnterNameDocDialog) activity.getSupportFragmentManager().findFragmentByTag("EnterNameDocDialog");
        dialog.editTextName.setText(name);
        dialog.getView().findViewById(R.id.dialog_rename_button_ok_doc).performClick();
        DocFixture.idleMain();
    }

    @Test
    public void showsPagesWithNumbersAndRenamesTheDocument() {
        long docId = DocFixture.makeDoc("Scan", 3);
        DocumentPreviewActivity activity = DocFixture.open(docId);

        assertEquals("Scan", activity.textDocName_file.getText().toString());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.doc_view_list_doc_doc)).getAdapter().getItemCount());
        // The total label only has to contain the page count, not match a fixed text.
        assertTrue(text(activity.findViewById(android.R.id.content), R.id.doc_view_text_total_doc).contains("3"));
        // pages are numbered from 1, as the page editor and the PDF preview count them
        assertEquals("1", text(DocFixture.pageView(activity, 0), R.id.doc_view_list_page_item_page_number_doc));
        assertEquals("2", text(DocFixture.pageView(activity, 1), R.id.doc_view_list_page_item_page_number_doc));

        // A name of blank spaces is refused and the stored name stays "Scan".
        rename(activity, "  ");
        assertEquals("Scan", DocFixture.docs().findDocument(docId).getName());
        rename(activity, "Invoices");
        assertEquals("Invoices", DocFixture.docs().findDocument(docId).getName());
        // The title on screen follows the stored name.
        assertEquals("Invoices", activity.textDocName_file.getText().toString());

        // A new intent for another document shows that document.
        activity.onNewIntent(DocFixture.previewIntent(DocFixture.makeDoc("Receipts", 2)));
        DocFixture.idleMain();
        assertEquals("Receipts", activity.textDocName_file.getText().toString());
    }

    @Test
    public void tappedPageOpensInThePageEditor() {
        long docId = DocFixture.makeDoc("Scan", 3);
        Page second = DocFixture.pages(docId).get(1);
        DocumentPreviewActivity activity = DocFixture.open(docId);

        DocFixture.pageView(activity, 1).performClick();

        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PageListDataEditorActivity.class.getName(), sent.intent.getComponent().getClassName());
        // The editor is started for a result with request code 1, carrying the document id and the
        // tapped page's id.
        assertEquals(1, sent.requestCode);
        assertEquals(docId, sent.intent.getLongExtra("DOC_ID_KEY", -1));
        assertEquals(second.getId(), sent.intent.getLongExtra("PAGE_ID_KEY", -1));
        PageListDataEditorActivity editor = Robolectric.buildActivity(PageListDataEditorActivity.class, sent.intent).setup().get();
        // The editor loads on its own background handler, so that looper is idled before the main
        // one, and only then is the current page set.
        shadowOf(editor.get_back_handler().getLooper()).idle();
        DocFixture.idleMain();
        // The editor opens on the tapped page, not on the first page.
        assertEquals(second.getId(), editor.PageList_EditorPresenter_doc.getCurrentPage().getId());
    }

    @Test
    public void selectedPagesAreDeletedAfterConfirming() {
        long docId = DocFixture.makeDoc("Scan", 3);
        // Pages 0 and 2 are selected, so the middle page is the one expected to remain.
        long kept = DocFixture.pages(docId).get(1).getId();
        DocumentPreviewActivity activity = DocFixture.open(docId);

        DocFixture.select(activity, 0, 2);
        activity.findViewById(R.id.doc_view_button_delete_doc).performClick();
        DocFixture.idleMain();
        ConfirmDocDialog dialog = (ConfirmDocDialog) activity.getSupportFragmentManager().findFragmentByTag(ConfirmDocDialog.class.getSimpleName());
        dialog.getView().findViewById(R.id.confirm_dialog_ok_btn_doc).performClick();
        DocFixture.idleMain();

        List<Page> left = DocFixture.pages(docId);
        assertEquals(1, left.size());
        // The remaining page is matched by id, which shows that the selected pages were the ones
        // removed.
        assertEquals(kept, left.get(0).getId());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.doc_view_list_doc_doc)).getAdapter().getItemCount());
    }

    @Test
    public void selectedPagesAreSavedToTheGallery() throws Exception {
        long docId = DocFixture.makeDoc("Scan", 3);
        File image = new File(DocFixture.pages(docId).get(2).getMixedImagePath());
        DocumentPreviewActivity activity = DocFixture.open(docId);

        DocFixture.select(activity, 2);
        activity.findViewById(R.id.doc_view_button_save_gallery_doc).performClick();
        DocFixture.idleMain();

        // The public Pictures folder is expected to hold only the copied page.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertEquals(image.getName(), saved[0].getName());
        // Same name and same bytes: the mixed image is copied unchanged.
        assertTrue(Arrays.equals(Files.readAllBytes(image.toPath()), Files.readAllBytes(saved[0].toPath())));
        // Saving ends selection mode.
        assertFalse(activity.itemadapter.isSelectingMode());
    }
}
