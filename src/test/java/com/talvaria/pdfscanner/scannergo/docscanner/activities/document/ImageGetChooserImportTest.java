/*
 * Robolectric tests of importing gallery pictures through ImageGetChooserActivity from two
 * callers: MainActivity's import menu item, which makes a new document, and
 * DocumentCreatorActivity's gallery button, which adds to an existing one. A third test checks
 * that recreating the chooser keeps a single gallery fragment. setUp writes three page JPEGs, two
 * under Pictures/Trip and one under DCIM/Camera, so the whole gallery holds three and the Trip
 * folder two. Intents handed between screens pass through delivered() so they are parcelled as on
 * a phone. Background work is drained with ScanFixtures.idle, naming each screen's handler field.
 * The import flows first set DocCreatorCurrentDocState through its static methods.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import static com.talvaria.pdfscanner.scannergo.docscanner.activities.document.ScanFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.MainActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.SinglePageModeSelectorDataActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.SinglePageRegionAdjustActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pagepicker.adapters.ImageChooserDocFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

/**
 * Importing pictures a phone's gallery holds (files under the public Pictures and DCIM folders,
 * which ImageChooserDoc scans) through ImageGetChooserActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageGetChooserImportTest {

    @Before
    public void setUp() throws Exception {
        // Permissions are granted before the files are written and before any screen scans
        // storage.
        setUpApp();
        // Each file is the 300x400 page picture with the 220x280 light page on it.
        writePageJpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip"), "a.jpg");
        writePageJpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Trip"), "b.jpg");
        writePageJpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), "c.jpg");
    }

    /** Opens the chooser with the caller's intent and waits until it shows the gallery. */
    private static ImageGetChooserActivity openChooser(Intent intent) {
        // The intent goes through delivered() so that only extras that survive parcelling reach
        // the chooser.
        ImageGetChooserActivity chooser = Robolectric.buildActivity(ImageGetChooserActivity.class, delivered(intent)).setup().get();
        // The fragment's "back_Handler" is drained so that the gallery has loaded before the test
        // looks at it.
        idle(chooserFragment(chooser), "back_Handler");
        return chooser;
    }

    private static ImageChooserDocFragment chooserFragment(ImageGetChooserActivity chooser) {
        return (ImageChooserDocFragment) chooser.getSupportFragmentManager().findFragmentByTag(ImageChooserDocFragment.class.getSimpleName());
    }

    /** Picks a folder in the folder dialog opened from the title. */
    private static void chooseFolder(ImageGetChooserActivity chooser, String name) {
        // Tapping the title opens the folder dialog.
        chooser.findViewById(R.id.import_gallery_title_txt_doc).performClick();
        idle(chooserFragment(chooser), "back_Handler");
        RecyclerView folders = dialog(chooser, "FolderGalleryDocDialog").getView().findViewById(R.id.dialog_folder_gallery_rv_doc);
        // Only attached children are searched, which covers the two folders written here.
        for (int i = 0; i < folders.getChildCount(); i++) {
            View item = folders.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.item_import_gallery_txt_name_folder_doc)).getText().toString())) {
                item.findViewById(R.id.item_import_gallery_parent_layout_doc).performClick();
            }
        }
        // After a folder is picked the gallery reloads, so it is drained again before the grid is
        // read.
        idle(chooserFragment(chooser), "back_Handler");
    }

    @Test
    public void picturesChosenInAFolderFromTheMainMenuBecomeANewGrayDocument() {
        DocCreatorCurrentDocState.change_state_to_new_doc_insert(-1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's startup work on its background handler finishes before the menu item is
        // used.
        idle(main, "all_mBackgroundHandler");
        // The menu item is handed straight to onOptionsItemSelected rather than opened from a real
        // menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_import_gallery_doc));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ImageGetChooserActivity chooser = openChooser(started.intent);

        chooseFolder(chooser, "Trip");
        RecyclerView grid = chooser.findViewById(R.id.import_gallery_rv_doc);
        // Only the Trip folder's two pictures show after the folder is chosen.
        assertEquals(2, grid.getAdapter().getItemCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).findViewById(R.id.mage_video_music_child_img_check_doc).performClick();
        }
        idle(chooserFragment(chooser), "back_Handler");
        // Auto crop is switched on, then the colour option opens PageColorChooserDocDialog. There
        // the option under constraintLayout8_doc is picked, and the gray checks below expect its
        // result.
        chooser.findViewById(R.id.import_gallery_auto_crop_txt_doc).performClick();
        chooser.findViewById(R.id.import_gallery_magic_color_txt_doc).performClick();
        idle(chooserFragment(chooser), "back_Handler");
        dialog(chooser, "PageColorChooserDocDialog").getView().findViewById(R.id.constraintLayout8_doc).performClick();
        chooser.findViewById(R.id.import_gallery_import_btn_doc).performClick();
        // The import button finishes the chooser with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // The result intent is parcelled too, as MainActivity would get it on a phone.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, delivered(shadowOf(chooser).getResultIntent()));
        idle(main, "all_mBackgroundHandler");
        // newDocument also asserts that exactly one document now exists.
        Document document = newDocument();
        List<Page> pages = pagesOf(document.getId());
        assertEquals(2, pages.size());
        for (Page page : pages) {
            // A result of 220x280, give or take 2 pixels, shows that auto crop cut the page out of
            // the 300x400 picture.
            assertSize(220, 280, image(page.getMixedImagePath()));
            // The pixel at (110,140) is the centre of the cropped page. It must have equal
            // channels, with red within 6 of 203.
            int pixel = image(page.getMixedImagePath()).getPixel(110, 140);
            assertGray(pixel);
            assertEquals(203, Color.red(pixel), 6);
        }
    }

    @Test
    public void turningTheScreenKeepsOneGallery() {
        // A bare intent with no caller extras is enough to show the gallery.
        ActivityController<ImageGetChooserActivity> controller = Robolectric.buildActivity(ImageGetChooserActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), ImageGetChooserActivity.class)).setup();
        idle(chooserFragment(controller.get()), "back_Handler");
        // recreate rebuilds the activity as a screen turn does. Exactly one
        // ImageChooserDocFragment may remain, so the restored fragment must not sit beside a newly
        // added one.
        controller.recreate();
        idle(chooserFragment(controller.get()), "back_Handler");
        int galleries = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ImageChooserDocFragment) galleries++;
        }
        assertEquals(1, galleries);
    }

    @Test
    public void onePictureImportedOnTheCameraScreenIsAddedToTheDocumentItWasOpenedFor() {
        // A one-page "Notes" document is stored first, and the creator state is then pointed at
        // its id.
        Document notes = new Document();
        notes.setName("Notes");
        new DocManager(ApplicationProvider.getApplicationContext()).createDocument(notes,
                PageDocBuilder.get().buildPage(pagePicture(), false, PreferencesConstants.PageColorMode.ORIGINAL));
        DocCreatorCurrentDocState.change_state_to_new_page_doc_insert(notes.getId());
        DocumentCreatorActivity creator = Robolectric.buildActivity(DocumentCreatorActivity.class).setup().get();
        idle(creator);
        creator.findViewById(R.id.document_creator_iv_import_gallery_view_doc).performClick();
        ShadowActivity.IntentForResult started = shadowOf(creator).getNextStartedActivityForResult();
        ImageGetChooserActivity chooser = openChooser(started.intent);
        RecyclerView grid = chooser.findViewById(R.id.import_gallery_rv_doc);
        // No folder is chosen here, so all three pictures show.
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.mage_video_music_child_img_check_doc).performClick();
        chooser.findViewById(R.id.import_gallery_import_btn_doc).performClick();

        shadowOf(creator).receiveResult(started.intent, Activity.RESULT_OK, delivered(shadowOf(chooser).getResultIntent()));
        idle(creator);
        // After the import the creator starts region adjustment, and its intent is parcelled
        // before use.
        Intent adjust = shadowOf(creator).getNextStartedActivity();
        SinglePageRegionAdjustActivity region = Robolectric.buildActivity(SinglePageRegionAdjustActivity.class, delivered(adjust)).setup().get();
        idle(region);
        // Next is tapped without moving the corners, so the detected corners are used.
        region.findViewById(R.id.doc_region_adjustment_next_view_doc).performClick();
        idle(region);
        SinglePageModeSelectorDataActivity selector = Robolectric.buildActivity(SinglePageModeSelectorDataActivity.class,
                delivered(shadowOf(region).getNextStartedActivity())).setup().get();
        idle(selector);
        // Saving in the mode selector ends the flow on the document preview.
        selector.findViewById(R.id.abs_batch_pages_save_all_view_doc).performClick();
        idle(selector);

        Intent preview = shadowOf(selector).getNextStartedActivity();
        assertEquals(DocumentPreviewActivity.class.getName(), preview.getComponent().getClassName());
        List<Page> pages = pagesOf(notes.getId());
        // Notes now has its first page plus the imported one, which was cropped to 220x280.
        // newDocuments being 1 shows that no second document was made.
        assertEquals(2, pages.size());
        assertSize(220, 280, image(pages.get(1).getMixedImagePath()));
        assertEquals(1, newDocuments().size());
    }
}
