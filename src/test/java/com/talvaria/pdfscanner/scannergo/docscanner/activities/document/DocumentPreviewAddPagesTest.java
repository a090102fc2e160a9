/*
 * Covers the two ways the document screen adds pages: the add button opens a menu of buttons, one
 * starting the camera screen for this document, the other the picture chooser for a result. The
 * camera path is checked through DocCreatorCurrentDocState and a page added the way the camera
 * screen's save adds it. The chooser path is checked by feeding back a result built by picked.
 * Several pictures become pages directly. A single picture goes on to the crop screen instead.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.SinglePageRegionAdjustActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** Adding pages to the open document with the camera or from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class DocumentPreviewAddPagesTest {

    /**
     * Number of pages the document screen's list adapter holds.
     */
    private static int pagesShown(DocumentPreviewActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.doc_view_list_doc_doc)).getAdapter().getItemCount();
    }

    /**
     * The menu button is tapped first so the chosen button can be pressed.
     */
    private static void tapAddThen(DocumentPreviewActivity activity, int fabId) {
        activity.findViewById(R.id.doc_view_btn_collapsed_add_page_doc).performClick();
        activity.findViewById(fabId).performClick();
    }

    /** The result ImageGetChooserActivity gives for the picked pictures (its default crop and colour). */
    private static Intent picked(int count) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.CYAN);
            File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "picked" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getPath());
        }
        Intent result = new Intent();
        result.putStringArrayListExtra(ImageGetChooserActivity.KEY_IMAGE_PATH_LIST, paths);
        result.putExtra(ImageGetChooserActivity.KEY_AUTO_CROP, false);
        result.putExtra(ImageGetChooserActivity.KEY_PAGE_COLOR_MODE, PreferencesConstants.PageColorMode.ORIGINAL.name());
        return result;
    }

    @Test
    public void cameraAddsItsPagesToThisDocument() {
        long docId = DocFixture.makeDoc("Scan", 2);
        ActivityController<DocumentPreviewActivity> controller = Robolectric.buildActivity(DocumentPreviewActivity.class,
                DocFixture.previewIntent(docId)).setup();
        DocumentPreviewActivity activity = controller.get();

        tapAddThen(activity, R.id.doc_view_fab_take_picture_doc);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentCreatorActivity.class.getName(), sent.getComponent().getClassName());
        // Opening the camera sets the shared state to insert pages into this document, the state
        // the camera screen reads when saving.
        assertEquals(DocCreatorCurrentDocState.Type.INSERT_NEW_PAGE, DocCreatorCurrentDocState.getType());
        assertEquals(docId, DocCreatorCurrentDocState.getDocId());
        // what the camera screen's save does for INSERT_NEW_PAGE, then the intent it returns with
        Bitmap picture = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
        // The page is added by the test itself, with the document id read back from the shared
        // state.
        Page page = PageDocBuilder.get().buildPage(picture, false, PreferencesConstants.PageColorMode.ORIGINAL);
        DocFixture.docs().addPages(Collections.singletonList(page), DocCreatorCurrentDocState.getDocId());
        // The camera screen comes back through a new intent for the same document, which makes the
        // list reload from storage.
        controller.newIntent(DocumentPreviewActivity.buildIntentToStartActivity(activity, DocCreatorCurrentDocState.getDocId()));
        DocFixture.idleMain();

        // Two pages from the fixture plus the one added: 3.
        assertEquals(3, DocFixture.pages(docId).size());
        assertEquals(3, pagesShown(activity));
    }

    @Test
    public void picturesPickedInTheGalleryBecomePagesOfThisDocument() throws Exception {
        long docId = DocFixture.makeDoc("Scan", 2);
        DocumentPreviewActivity activity = DocFixture.open(docId);

        tapAddThen(activity, R.id.doc_view_fab_import_from_gallery_doc);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageGetChooserActivity.class.getName(), sent.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, picked(2));
        DocFixture.idleBackground(activity);

        // Two picked pictures are added straight to the two existing pages: 4, with no crop
        // screen.
        assertEquals(4, DocFixture.pages(docId).size());
        assertEquals(4, pagesShown(activity));

        // a single picture opens the crop screen, set to add its page to this document
        tapAddThen(activity, R.id.doc_view_fab_import_from_gallery_doc);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(1));
        DocFixture.idleBackground(activity);
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(SinglePageRegionAdjustActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets the picture as its PICTURE_TAKEN_KEY extra, and the shared state
        // still names this document as the target.
        assertNotNull(crop.getParcelableExtra("PICTURE_TAKEN_KEY"));
        assertEquals(docId, DocCreatorCurrentDocState.getDocId());
    }
}
