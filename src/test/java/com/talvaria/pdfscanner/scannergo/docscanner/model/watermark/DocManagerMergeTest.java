/*
 * Uses a DocManager on the application context to test mergeDocument. The lock test merges two
 * all-locked documents and a mixed pair. With the last argument false, it checks only an
 * all-locked input gives a locked result and the sources are still found. The order test builds a
 * two-page document, swaps its page order, and merges it with a one-page document. The merged
 * pages must follow each source's position order, with the sources taken in list order. document
 * creates each source with one page through createDocument.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The rules mergeDocument rests on: the lock state and pages in position order; keeping the old
 * documents when asked.
 */
@RunWith(RobolectricTestRunner.class)
public class DocManagerMergeTest {
    private DocManager docManager;

    @Before
    public void setUp() {
        docManager = new DocManager(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void mergedDocumentIsLockedOnlyWhenAllWereAndOldOnesStayWhenKept() {
        Document locked1 = document("Locked 1", true, "/m/l1.jpg");
        Document locked2 = document("Locked 2", true, "/m/l2.jpg");
        Document open = document("Open", false, "/m/o.jpg");

        // The merged lock state is set only when every source is locked: two locked give true, one
        // locked and one open give false.
        assertTrue(docManager.mergeDocument(Arrays.asList(locked1, locked2), "All locked", null, false).isLocked());
        assertFalse(docManager.mergeDocument(Arrays.asList(locked1, open), "Mixed", null, false).isLocked());
        // After merges with the last argument false, both a locked and an open source are still
        // found.
        assertNotNull(docManager.findDocument(locked1.getId()));
        assertNotNull(docManager.findDocument(open.getId()));
    }

    @Test
    public void mergedPagesFollowEachDocumentsPagePositions() {
        Document first = document("First", false, "/m/f1.jpg");
        Page second = new Page();
        second.setMixedImagePath("/m/f2.jpg");
        docManager.addPage(second, first.getId());
        List<Page> pages = docManager.findAndSortPagesByPosition(first.getId());
        // Order [1, 0] swaps the two pages, so f2 comes before f1 by position.
        docManager.reorderPages(pages, Arrays.asList(1, 0));
        Document last = document("Last", false, "/m/l.jpg");

        Document merged = docManager.mergeDocument(Arrays.asList(first, last), "Ordered", null, true);

        List<Page> mergedPages = docManager.findAndSortPagesByPosition(merged.getId());
        assertEquals("/m/f2.jpg", mergedPages.get(0).getMixedImagePath());
        assertEquals("/m/f1.jpg", mergedPages.get(1).getMixedImagePath());
        // The last document's page follows both pages of the first document.
        assertEquals("/m/l.jpg", mergedPages.get(2).getMixedImagePath());
        // The preview comes from the first page of the merged order, here the swapped-in f2.
        assertEquals("/m/f2.jpg", merged.getPreviewPath());
    }

    private Document document(String name, boolean locked, String image) {
        Page page = new Page();
        page.setMixedImagePath(image);
        Document document = new Document();
        document.setName(name);
        document.setLocked(locked);
        // createDocument must succeed; the document's id is read afterwards, so it must be set by
        // this call.
        assertTrue(docManager.createDocument(document, page));
        return document;
    }
}
