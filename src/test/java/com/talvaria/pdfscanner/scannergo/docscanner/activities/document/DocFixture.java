package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Documents for the document screen's tests: pages are small one-colour pictures built through
 * PageDocBuilder and stored through DocManager, as the scanner stores them.
 */
final class DocFixture {
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    private DocFixture() {
    }

    static DocManager docs() {
        return new DocManager(ApplicationProvider.getApplicationContext());
    }

    /**
     * Grants storage as a user would and stores a document of the given number of pages.
     */
    static long makeDoc(String name, int pageCount) {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        List<Page> pages = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40 + 10 * i, 60, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            pages.add(PageDocBuilder.get().buildPage(bitmap, false, PreferencesConstants.PageColorMode.ORIGINAL));
        }
        Document document = new Document();
        document.setName(name);
        docs().createDocument(document, pages);
        return document.getId();
    }

    /** The intent MainActivity builds for a tapped document (DocumentPreviewActivity.start). */
    static Intent previewIntent(long docId) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), DocumentPreviewActivity.class);
        intent.putExtra("EXTRA_DOCUMENT_ID", docId);
        return intent;
    }

    static List<Page> pages(long docId) {
        return docs().findAndSortPagesByPosition(docId);
    }

    static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DocumentPreviewActivity open(long docId) {
        DocumentPreviewActivity activity = Robolectric.buildActivity(DocumentPreviewActivity.class, previewIntent(docId)).setup().get();
        idleMain();
        return activity;
    }

    static View pageView(DocumentPreviewActivity activity, int position) {
        idleMain();
        return ((RecyclerView) activity.findViewById(R.id.doc_view_list_doc_doc)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the first page to start selecting, then taps the others. */
    static void select(DocumentPreviewActivity activity, int first, int... more) {
        pageView(activity, first).performLongClick();
        for (int position : more) {
            pageView(activity, position).performClick();
        }
    }

    /** Lets the screen's background thread run what was posted to it, then the main thread. */
    static void idleBackground(DocumentPreviewActivity activity) {
        shadowOf(activity.get_back_handler().getLooper()).idle();
        idleMain();
    }
}
