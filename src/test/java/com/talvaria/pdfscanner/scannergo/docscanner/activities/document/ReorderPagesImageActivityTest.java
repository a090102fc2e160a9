/*
 * A Robolectric test of manual page sorting. The preview's top-right menu starts
 * ReorderPagesImageActivity for result with request code 2 and the document id. A long-press drag
 * built from synthetic touch events moves the first page past the last, and Save stores the new
 * order. The test then checks the order in storage and, after handing RESULT_OK back, the order in
 * the preview's presenter. touch() sends each event and then advances the main looper 20 ms, so
 * that callbacks posted by the drag handling run between events.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.ReorderPagesImageActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Manual sorting: a page dragged in ReorderPagesImageActivity keeps its new place after OK. */
@RunWith(RobolectricTestRunner.class)
public class ReorderPagesImageActivityTest {

    /**
     * Every event of one gesture must share the down time set at ACTION_DOWN, or the view would
     * read the events as separate gestures.
     */
    private static long downTime;

    private static void touch(RecyclerView view, int action, float x, float y) {
        // MotionEvent.obtain takes the down time and event time in uptime milliseconds. The last
        // argument, 0, is the meta state.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static List<Long> pageIds(long docId) {
        List<Long> ids = new ArrayList<>();
        for (Page page : DocFixture.pages(docId)) {
            ids.add(page.getId());
        }
        return ids;
    }

    @Test
    public void pageDraggedToTheEndIsSavedThereOnOk() throws Exception {
        long docId = DocFixture.makeDoc("Scan", 3);
        List<Long> before = pageIds(docId);
        DocumentPreviewActivity preview = DocFixture.open(docId);
        preview.findViewById(R.id.doc_view_top_right_more_doc).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.doc_view_right_more_manual_sorting_doc, 0);
        ShadowActivity.IntentForResult sent = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(2, sent.requestCode);
        assertEquals(docId, sent.intent.getLongExtra(ReorderPagesImageActivity.DOC_ID_KEY, -1));

        ReorderPagesImageActivity reorder = Robolectric.buildActivity(ReorderPagesImageActivity.class, sent.intent).setup().get();
        RecyclerView grid = reorder.findViewById(R.id.reorder_pages_page_dragger_view_doc);
        // The grid's adapter is set by background work, so this polls for it in real time, up to
        // 1000 times 10 ms, about 10 seconds, idling the main looper each time.
        for (int i = 0; i < 1000 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            DocFixture.idleMain();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        // Position 0 is labelled "1", which confirms the grid starts in stored order.
        assertEquals("1", ((TextView) first.findViewById(R.id.item_page_dragger_item_number_doc)).getText().toString());
        // y is the vertical centre of the first row, and every move stays on that row.
        float y = (first.getTop() + first.getBottom()) / 2f;

        // long-press the first page (three to a row), drag it past the last one and let go
        downTime = SystemClock.uptimeMillis();
        float x = (first.getLeft() + first.getRight()) / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // Holding for 1000 ms passes Android's long-press timeout, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // x moves right in 10-pixel steps up to the grid's width, so with three pages to a row the
        // dragged page passes both others.
        for (; x < grid.getWidth(); x += 10) {
            touch(grid, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(grid, MotionEvent.ACTION_UP, x, y);
        reorder.findViewById(R.id.reorder_pages_save_view_doc).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(reorder).getResultCode());
        List<Long> after = pageIds(docId);
        // Order [p0, p1, p2] becomes [p1, p2, p0].
        assertEquals(before.get(1), after.get(0));
        assertEquals(before.get(2), after.get(1));
        assertEquals(before.get(0), after.get(2));
        // Null result data is enough, since the preview reloads from storage.
        shadowOf(preview).receiveResult(sent.intent, Activity.RESULT_OK, null);
        DocFixture.idleMain();
        // The preview's presenter also lists the moved page last.
        assertEquals(before.get(0), (Long) preview.presenter_doc.getListPageItems().get(2).getPage().getId());
    }
}
