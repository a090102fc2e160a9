/*
 * Robolectric tests of PdfViewActivity, opened from the PDF preview button of
 * DocumentPreviewActivity. preview() opens the document, takes the intent the button started and
 * builds PdfViewActivity from it, then idles the main looper so the pages load. The first test
 * checks the page list, the page counter, the title, the hidden lock mark and a watermark added
 * and removed through two dialogs. The second stores a password in the document's PDF settings
 * before the preview opens, then checks that the lock shows and that the shared PDF is encrypted.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/** The PDF preview opened from the document screen: its pages, page number, lock mark and share. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewActivityTest {

    private static PdfViewActivity preview(long docId) {
        DocumentPreviewActivity document = DocFixture.open(docId);
        document.findViewById(R.id.doc_view_pdf_preview_doc).performClick();
        Intent sent = shadowOf(document).getNextStartedActivity();
        // The button must start PdfViewActivity and not another screen.
        assertEquals(PdfViewActivity.class.getName(), sent.getComponent().getClassName());
        PdfViewActivity activity = Robolectric.buildActivity(PdfViewActivity.class, sent).setup().get();
        DocFixture.idleMain();
        return activity;
    }

    @Test
    public void showsThePagesWithoutLockForAnOpenPdf() {
        PdfViewActivity activity = preview(DocFixture.makeDoc("Scan", 3));

        // Three pages give three rows, and the counter starts at the first page, "1 / 3".
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.pdf_preview_rv_list_page_doc)).getAdapter().getItemCount());
        assertEquals("1 / 3", ((TextView) activity.findViewById(R.id.pdf_preview_text_page_no_doc)).getText().toString());
        assertEquals("Scan", ((TextView) activity.findViewById(R.id.pdf_preview_title_doc)).getText().toString());
        // The lock is INVISIBLE rather than GONE, so it keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.LockMark_img.getVisibility());

        // The watermark control adds a typed watermark, then offers to delete it.
        View watermark = activity.findViewById(R.id.pdf_preview_button_watermark_doc);
        // With no watermark set, the control opens the edit dialog, and OK stores the typed text
        // in str_watermark.
        watermark.performClick();
        DocFixture.idleMain();
        View edit = ScanFixtures.dialog(activity, "EditAntiConterfeitDocDialog").getView();
        ((TextView) edit.findViewById(R.id.dialog_edit_watermark_edit_mark_text_doc)).setText("COPY");
        edit.findViewById(R.id.dialog_edit_watermark_button_ok_doc).performClick();
        assertEquals("COPY", activity.str_watermark);
        // With a watermark set, the same control opens a confirm dialog instead, and confirming
        // clears the text to an empty string.
        watermark.performClick();
        DocFixture.idleMain();
        ScanFixtures.dialog(activity, "DeletePageSignedDocDialog").getView().findViewById(R.id.confirm_dialog_ok_btn_doc).performClick();
        assertEquals("", activity.str_watermark);
    }

    @Test
    public void passwordedDocumentShowsTheLockAndSharesAnEncryptedPdf() throws Exception {
        long docId = DocFixture.makeDoc("Scan", 3);
        Document document = DocFixture.docs().findDocument(docId);
        // The password is stored through update_doc before preview() runs, so the screen finds it
        // when it opens.
        document.getPDFSettings().setPassword("secret");
        DocFixture.docs().update_doc(document);
        PdfViewActivity activity = preview(docId);
        assertEquals(View.VISIBLE, activity.LockMark_img.getVisibility());

        activity.findViewById(R.id.pdf_preview_button_share_doc).performClick();
        // The share is prepared on the activity's background handler, which is drained before the
        // main looper so that the chooser gets started.
        shadowOf(activity.getBackgroundHandler().getLooper()).idle();
        DocFixture.idleMain();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // Another app gets the PDF through the app's FileProvider, not a raw file path.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        assertEquals("Scan.pdf", stream.getLastPathSegment());
        PDFBoxResourceLoader.init(ApplicationProvider.getApplicationContext());
        // The PDF is read through the content resolver, the same route a receiving app takes, and
        // opened with the stored password.
        try (InputStream in = activity.getContentResolver().openInputStream(stream);
             PDDocument pdf = PDDocument.load(in, "secret")) {
            assertTrue(pdf.isEncrypted());
            assertEquals(3, pdf.getNumberOfPages());
        }
    }
}
