/*
 * Robolectric tests of the two share routes on the document screen: the bottom share button with
 * pages selected, which gives a PDF, and the top-right menu's share for the whole document, which
 * gives a zip of page images. Both routes open ShareDocumentDocDialog. share() taps a format
 * button in it, drains the background work and unwraps the ACTION_CHOOSER intent to the send
 * intent inside. sharedFile checks that there is exactly one content URI under the app's
 * fileprovider authority. It then reads the file of that name from the LocalStorageDocManager temp
 * folder, so the test can open the shared output directly.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ShareDocumentDocDialog;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Sharing from the document screen: the selected pages or the whole document, as PDF or zip. */
@RunWith(RobolectricTestRunner.class)
public class DocumentPreviewShareTest {

    /** Taps a button of the open share sheet and lets the share run. */
    private static Intent share(DocumentPreviewActivity activity, int buttonId) {
        // The sheet is added as a fragment, so the main looper must run before findFragmentByTag,
        // which uses the class's simple name as the tag, can find it.
        DocFixture.idleMain();
        ShareDocumentDocDialog sheet = (ShareDocumentDocDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(ShareDocumentDocDialog.class.getSimpleName());
        sheet.getView().findViewById(buttonId).performClick();
        // The file is built in background work, and the chooser is started only after that work
        // ends.
        DocFixture.idleBackground(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent travels wrapped inside the chooser's EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static File sharedFile(Intent send, String name) {
        // Even for ACTION_SEND_MULTIPLE the share carries just one stream.
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        // The URI must go through the app's FileProvider authority, the package name plus
        // ".fileprovider".
        assertEquals(ApplicationProvider.getApplicationContext().getPackageName() + ".fileprovider", streams.get(0).getAuthority());
        assertEquals(name, streams.get(0).getLastPathSegment());
        return new File(LocalStorageDocManager.get().getTempFolder(), name);
    }

    @Test
    public void selectedPagesAreSharedAsOnePdf() throws Exception {
        long docId = DocFixture.makeDoc("Scan", 3);
        DocumentPreviewActivity activity = DocFixture.open(docId);
        // With pages 0 and 2 selected, the PDF must hold two pages.
        DocFixture.select(activity, 0, 2);

        activity.findViewById(R.id.doc_view_button_share_doc).performClick();
        Intent send = share(activity, R.id.share_dialog_btn_pdf_doc);

        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("application/pdf", send.getType());
        // PDFBox on Android needs its resources loaded before PDDocument.load.
        PDFBoxResourceLoader.init(ApplicationProvider.getApplicationContext());
        // The file is named after the document, "Scan".
        try (PDDocument pdf = PDDocument.load(sharedFile(send, "Scan.pdf"))) {
            assertEquals(2, pdf.getNumberOfPages());
        }
        assertFalse(activity.itemadapter.isSelectingMode());
    }

    @Test
    public void wholeDocumentIsSharedAsZipOfItsImages() throws Exception {
        long docId = DocFixture.makeDoc("Scan", 3);
        DocumentPreviewActivity activity = DocFixture.open(docId);

        activity.findViewById(R.id.doc_view_top_right_more_doc).performClick();
        // No page is selected here, so the whole document is shared from the top-right menu.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.doc_view_right_more_share_doc, 0);
        Intent send = share(activity, R.id.share_dialog_btn_jpg_doc);

        // The expected entries are the base names of the page images in page order, so the zip
        // must hold every page at its top level, in that order.
        List<String> expected = new ArrayList<>();
        for (Page page : DocFixture.pages(docId)) {
            expected.add(new File(page.getMixedImagePath()).getName());
        }
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(sharedFile(send, "Scan.zip")))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.add(entry.getName());
            }
        }
        assertEquals(expected, entries);
        // The loading dialog shown during the share must be closed once it finishes.
        assertFalse(activity.isLoadingDialogVisible());
    }
}
