/*
 * Robolectric tests that copy or move selected pages from the document screen into another
 * document and then check the stored pages. Each test makes a target and a source document through
 * DocFixture, opens the source in DocumentPreviewActivity and selects pages. It then calls sendTo,
 * which runs the whole round trip: pick the menu item, open the chooser with the intent the
 * preview sent, tap the target row by its shown name, press OK and hand the chooser's result back
 * to the preview. Pages are compared by mixed-image path, so a copied or moved page must keep the
 * same image path.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** Copying and moving selected pages to another document chosen in ChooseNewDocumentActivity. */
@RunWith(RobolectricTestRunner.class)
public class DocumentPreviewCopyMoveTest {

    /** Picks the menu item from "More", chooses the named document and hands the result back. */
    private static void sendTo(DocumentPreviewActivity activity, int menuId, String target) {
        // The popup must be open before its item can be triggered, and getLatestPopupMenu returns
        // the one this click showed.
        activity.findViewById(R.id.doc_view_button_more_doc).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(menuId, 0);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChooseNewDocumentActivity.class.getName(), sent.intent.getComponent().getClassName());
        // The default of true makes this fail when the extra is missing as well, so the chooser
        // must be asked for documents and not folders.
        assertFalse(sent.intent.getBooleanExtra(ChooseNewDocumentActivity.EXTRA_CHOOSE_FOLDER_MODE, true));

        // The chooser is built from the exact intent the preview started, so it sees the same
        // extras.
        ChooseNewDocumentActivity chooser = Robolectric.buildActivity(ChooseNewDocumentActivity.class, sent.intent).setup().get();
        DocFixture.idleMain();
        RecyclerView list = chooser.findViewById(R.id.choose_document_list_doc);
        // Rows are bound only near the visible area, so each position is scrolled to and the
        // looper idled before its holder is looked up. Every row with a matching name is clicked,
        // so two documents with the same name would both be tapped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            DocFixture.idleMain();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (target.equals(((TextView) row.itemView.findViewById(R.id.choose_item_name_doc)).getText().toString())) {
                row.itemView.performClick();
            }
        }
        // OK is an options menu item, so it is clicked through the shadow rather than as a view.
        shadowOf(chooser).clickMenuItem(R.id.choose_document_ok_doc);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // Passing sent.intent matches the recorded start-for-result, so the preview gets its own
        // request code back. The copy or move then runs on the background work that idleBackground
        // drains.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        DocFixture.idleBackground(activity);
    }

    private static List<String> images(long docId) {
        List<String> paths = new ArrayList<>();
        for (Page page : DocFixture.pages(docId)) {
            paths.add(page.getMixedImagePath());
        }
        return paths;
    }

    @Test
    public void selectedPagesAreCopiedToTheChosenDocument() {
        // The target starts with one page, so pages copied in land at indices 1 and 2.
        long targetId = DocFixture.makeDoc("Copy target", 1);
        long docId = DocFixture.makeDoc("Scan", 3);
        List<String> source = images(docId);
        DocumentPreviewActivity activity = DocFixture.open(docId);

        DocFixture.select(activity, 0, 2);
        sendTo(activity, R.id.doc_view_copy_doc, "Copy target");

        // Copying leaves the source's pages and their order unchanged.
        assertEquals(source, images(docId));
        List<String> target = images(targetId);
        // One existing page plus two selected gives three. Source page 0 lands at index 1 and
        // source page 2 at index 2, so the order is kept.
        assertEquals(3, target.size());
        assertEquals(source.get(0), target.get(1));
        assertEquals(source.get(2), target.get(2));
        // The operation ends selection mode.
        assertFalse(activity.itemadapter.isSelectingMode());
    }

    @Test
    public void selectedPagesAreMovedToTheChosenDocument() {
        long targetId = DocFixture.makeDoc("Move target", 1);
        long docId = DocFixture.makeDoc("Scan", 3);
        List<String> source = images(docId);
        DocumentPreviewActivity activity = DocFixture.open(docId);

        DocFixture.select(activity, 1);
        sendTo(activity, R.id.doc_view_move_doc, "Move target");

        // Moving page 1 of 3 leaves two pages. The moved image is gone from the source and sits
        // after the target's one existing page.
        List<String> left = images(docId);
        assertEquals(2, left.size());
        assertFalse(left.contains(source.get(1)));
        assertEquals(source.get(1), images(targetId).get(1));
        // The preview's own list also shows two pages, so the screen reloaded after the move.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.doc_view_list_doc_doc)).getAdapter().getItemCount());

        // Moving the first page makes the page after it the document's preview.
        DocFixture.select(activity, 0);
        // Original page 1 is already gone, so index 0 is original page 0 and only original page 2
        // stays behind.
        sendTo(activity, R.id.doc_view_move_doc, "Move target");
        assertEquals(source.get(2), DocFixture.docs().findDocument(docId).getPreviewPath());
    }
}
