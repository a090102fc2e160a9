/*
 * Creates the table register on the application context and fetches four tables by name, casting
 * each to its class. The first test takes a tag, a document tagged with it and one page through
 * insert, lookup, update and delete. It also tracks the image-source row keyed by the page's mixed
 * image path: counted 1 after the insert, still present with count 0 once page and document are
 * gone. The second test inserts the same Document object twice and expects two distinct ids with
 * both rows readable.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TableRegisterTest {
    private DocTable docs;
    private PageViewTable pages;
    private TagTable tags;
    private ImageSourceDocTable imageSources;

    @Before
    public void setUp() {
        // Runs before each test so get() returns a register bound to this test's context.
        TableRegister.create(ApplicationProvider.getApplicationContext());
        // The cast ties each table name to its class; a name mapped to another table fails here.
        docs = (DocTable) TableRegister.get().getTable("tbl_document");
        pages = (PageViewTable) TableRegister.get().getTable("tbl_page");
        tags = (TagTable) TableRegister.get().getTable("tbl_tag");
        imageSources = (ImageSourceDocTable) TableRegister.get().getTable("tbl_image_source");
    }

    @Test
    public void documentWithPageAndTagIsStoredFoundUpdatedAndDeleted() {
        Tag tag = new Tag();
        tag.setName("Receipts");
        long tagId = tags.insert(tag);
        Document doc = new Document();
        doc.setName("Scan");
        // Links the document to the tag, which filterByTag below relies on.
        doc.setTagIdList(Collections.singletonList(tagId));
        long docId = docs.insert(doc);
        Page page = new Page();
        page.setDocId(docId);
        page.setMixedImagePath("/pages/mixed_0.jpg");
        // Inserting the page also counts its image path in the image-source table, as the
        // assertion after it shows.
        long pageId = pages.insert(page);

        Document found = docs.filterByTag(tagId).get(0);
        assertEquals("Scan", found.getName());
        assertEquals("Receipts", tags.getTagInDoc(found).get(0).getName());
        assertEquals(pageId, pages.findAllPages(docId).get(0).getId());
        // the page's image is counted in the row keyed by its path
        assertEquals(1, imageSources.getRefCount("/pages/mixed_0.jpg"));

        found.setName("Renamed");
        assertTrue(docs.update(found));
        assertEquals("Renamed", docs.get(docId).getName());

        // The page is deleted before its document, and both deletes must report success.
        assertTrue(pages.delete(pageId));
        assertTrue(docs.delete(docId));
        assertNull(docs.get(docId));
        assertEquals(0, pages.countInDoc(docId));
        // Deleting the only page drops the count to 0 but leaves the image-source row in place.
        assertTrue(imageSources.exist("/pages/mixed_0.jpg"));
        assertEquals(0, imageSources.getRefCount("/pages/mixed_0.jpg"));
    }

    @Test
    public void sameObjectInsertedTwiceGetsTwoIds() {
        Document doc = new Document();
        doc.setName("Copy");
        long first = docs.insert(doc);
        // The same object, unchanged, is inserted a second time.
        long second = docs.insert(doc);

        // A valid id is positive; the second insert must get a new one rather than reuse or
        // overwrite the first.
        assertTrue(first > 0);
        assertNotEquals(first, second);
        assertEquals("Copy", docs.get(second).getName());
        assertNotNull(docs.get(first));
    }
}
