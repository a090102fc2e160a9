/*
 * Robolectric tests that start MainActivity from the package's launch intent and drive its main
 * screen with clicks, menus and dialogs. Each test first seeds storage through DocManager, then
 * checks the presenter's document list, the database tables, files on disk and the intents the
 * screen sends out. Documents must be created before start(), because the list is read when the
 * activity is set up. Main-looper work runs only when idle() or waitFor() drains it, so each
 * interaction is followed by one of them before anything is checked.
 */
package com.talvaria.pdfscanner.scannergo.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.DocumentPreviewActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.DatabaseHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.DocTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.FolderDocTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.ImageSourceDocTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TagTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.GarbageViewCollector;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocItem;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The main screen's jobs, each driven from MainActivity as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TalvaRiaApplication app;
    private DocManager docs;

    @Before
    public void grantStorage() {
        app = ApplicationProvider.getApplicationContext();
        // Granted on the shadow application before every test, so any storage permission check the
        // app makes while creating folders, tables or images succeeds without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        docs = new DocManager(app);
    }

    @Test
    public void firstStartMakesTablesTagsAndFoldersAndListsTheRoot() {
        // In SQL LIKE the underscore is a one-character wildcard, so this counts every table whose
        // name starts with "tbl" followed by any character; six such tables are expected after
        // first start.
        Cursor c = DatabaseHelper.getInstance(app).getDatabase().rawQuery(
                "select count(*) from sqlite_master where type='table' and name like 'tbl_%'", null);
        c.moveToFirst();
        assertEquals(6, c.getInt(0));
        c.close();
        TagTable tags = (TagTable) TableRegister.get().getTable("tbl_tag");
        List<String> tagNames = new ArrayList<>();
        for (Tag tag : tags.findAll()) {
            tagNames.add(tag.getName());
        }
        // Each DefaultTag constant's name is used as the failure message, so a missing default tag
        // is named in the report.
        for (TagTable.DefaultTag tag : TagTable.DefaultTag.values()) {
            assertTrue(tag.name(), tagNames.contains(tags.getDefaultTagName(tag)));
        }
        // The app folder must already hold these six directories before any document is saved.
        for (String folder : new String[]{".tmp", ".original", ".small", ".thumb", ".signature", "export"}) {
            assertTrue(folder, new File(LocalStorageDocManager.get().getAppFolderPath(), folder).isDirectory());
        }
        Folder receipts = docs.createFolder("Receipts", null);
        newDocument("Invoice", null);
        newDocument("Inside", receipts);

        // Receipts and Invoice were made at the root and Inside inside Receipts, so the root view
        // must show only the first two, and the total counts the folder as an item.
        MainActivity activity = start();

        assertEquals(Arrays.asList("Receipts", "Invoice"), shownNames(activity));
        assertEquals("2 items", text(activity, R.id.main_text_total_doc));
    }

    @Test
    public void openFolderGoBackByBreadcrumbAndBackThenOpenDocument() {
        Folder receipts = docs.createFolder("Receipts", null);
        Document invoice = newDocument("Invoice", null);
        newDocument("Inside", receipts);
        MainActivity activity = start();

        row(activity, "Receipts").performClick();
        idle();
        assertEquals(Collections.singletonList("Inside"), shownNames(activity));
        RecyclerView crumbs = activity.findViewById(R.id.main_folder_navigation_view_doc);
        // Without a measure and layout pass the breadcrumb RecyclerView has no child views; the
        // two expected are the root crumb and the Receipts crumb.
        layout(crumbs);
        assertEquals(2, crumbs.getChildCount());
        // The first crumb leads back to the root, so the root's folder and document are listed
        // again.
        crumbs.getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList("Receipts", "Invoice"), shownNames(activity));

        row(activity, "Receipts").performClick();
        idle();
        // Back inside a folder goes up to the root instead of finishing the screen, so the root
        // list is expected again.
        activity.onBackPressed();
        idle();
        assertEquals(Arrays.asList("Receipts", "Invoice"), shownNames(activity));

        row(activity, "Invoice").performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check rather than match by chance.
        assertEquals(invoice.getId(), preview.getLongExtra("EXTRA_DOCUMENT_ID", -1));
        // The preview screen is built from the very intent MainActivity sent, to show that intent
        // is enough to open the document.
        assertFalse(Robolectric.buildActivity(DocumentPreviewActivity.class, preview).setup().get().isFinishing());
    }

    @Test
    public void toggleSortSearchAndFilterByTag() {
        // Creation order is Beta, Alpha, Gamma, and each newDocument waits first, so the created
        // stamps rise in that order.
        Document beta = newDocument("Beta", null);
        Document alpha = newDocument("Alpha", null);
        Document gamma = newDocument("Gamma", null);
        TagTable tags = (TagTable) TableRegister.get().getTable("tbl_tag");
        Tag note = tags.getTagByName(tags.getDefaultTagName(TagTable.DefaultTag.NOTE));
        alpha.addTagId(note.getId());
        // Each update waits first, so the modified stamps rise as Alpha, Gamma, Beta; this order
        // differs from both name order and creation order.
        for (Document modified : new Document[]{alpha, gamma, beta}) {
            tick();
            docs.update_doc(modified);
        }
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.main_list_doc_doc);

        MenuItem search = optionsMenuItem(activity, R.id.main_menu_search_doc);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ALP", false);
        // The query "ALP" must match "Alpha" regardless of case; waitFor polls because the
        // filtered list may not be ready after a single idle.
        waitFor(() -> shownNames(activity).size() == 1);
        assertEquals(Collections.singletonList("Alpha"), shownNames(activity));
        search.collapseActionView();
        waitFor(() -> shownNames(activity).size() == 3);

        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        activity.findViewById(R.id.main_button_toggle_view_type_doc).performClick();
        idle();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        activity.findViewById(R.id.main_button_toggle_view_type_doc).performClick();
        idle();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        // Default order is by name ascending; picking a sort key again flips it, so name turns to
        // Gamma, Beta, Alpha.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), shownNames(activity));
        sortBy(activity, R.id.bottom_sheet_sort_name_doc);
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), shownNames(activity));
        // The first pick of created date gives ascending creation order (Beta, Alpha, Gamma); the
        // second pick gives descending.
        sortBy(activity, R.id.bottom_sheet_sort_date_created_doc);
        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), shownNames(activity));
        sortBy(activity, R.id.bottom_sheet_sort_date_created_doc);
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), shownNames(activity));
        // The first pick of modified date gives newest first (Beta, Gamma, Alpha), the reverse of
        // what created date does on its first pick.
        sortBy(activity, R.id.bottom_sheet_sort_date_modified_doc);
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), shownNames(activity));
        sortBy(activity, R.id.bottom_sheet_sort_date_modified_doc);
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), shownNames(activity));

        activity.findViewById(R.id.main_spinner_tag_doc).performClick();
        // The popup's item position is taken as the tag's index in the presenter's getAllTag list,
        // so the popup must list tags in that same order.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(
                activity.all_mDocumentListPresenter.getAllTag().indexOf(note));
        idle();
        assertEquals(Collections.singletonList("Alpha"), shownNames(activity));
        assertEquals(note.getName(), activity.all_mDocumentListPresenter.getFilteringTagName());
        // The label at the top shows the chosen tag's name whole, not cut to the width of "All".
        TextView label = (TextView) ((ViewGroup) activity.findViewById(R.id.main_spinner_tag_doc)).getChildAt(0);
        assertTrue(note.getName(), label.getWidth() >= label.getPaint().measureText(note.getName()));

        // Choosing the "all documents" item in the navigation menu drops the tag filter, so all
        // three documents come back.
        activity.all_navigationView.getMenu().performIdentifierAction(R.id.main_nav_item_all_doc_doc, 0);
        idle();
        assertEquals(3, shownNames(activity).size());
    }

    @Test
    public void createRenameAndDeleteThenCollectUnusedImages() {
        Document invoice = newDocument("Invoice", null);
        Document memo = newDocument("Memo", null);
        Document note = newDocument("Note", null);
        // The image path is read now, because once the document is deleted its pages can no longer
        // be looked up.
        String invoiceImage = docs.findAllPages(invoice.getId()).get(0).getMixedImagePath();
        MainActivity activity = start();

        menu(activity, R.id.main_menu_create_folder_doc);
        // A name of only spaces must create no folder; the count of one after the next entry
        // proves it.
        enterName(activity, "  ");
        menu(activity, R.id.main_menu_create_folder_doc);
        enterName(activity, "Receipts");
        FolderDocTable folders = (FolderDocTable) TableRegister.get().getTable("tbl_folder");
        assertEquals(1, folders.findAll().size());
        assertEquals("Receipts", folders.findAll().get(0).getName());
        // Folders are listed ahead of documents.
        assertEquals(Arrays.asList("Receipts", "Invoice", "Memo", "Note"), shownNames(activity));

        rowMenu(activity, "Invoice", R.id.doc_item_rename_doc);
        enterName(activity, "Contract");
        DocTable table = (DocTable) TableRegister.get().getTable("tbl_document");
        assertEquals("Contract", table.get(invoice.getId()).getName());

        rowMenu(activity, "Contract", R.id.doc_item_delete_doc);
        confirm(activity);
        // Deletion finishes off the main thread and clears all_pendingRequestAction when done, so
        // the test polls for that before reading the table.
        waitFor(() -> activity.all_pendingRequestAction == null);
        assertNull(table.get(invoice.getId()));
        assertEquals(Arrays.asList("Receipts", "Memo", "Note"), shownNames(activity));

        // A long press starts selection with Memo, and a plain tap then adds Note to it.
        row(activity, "Memo").performLongClick();
        idle();
        row(activity, "Note").performClick();
        activity.findViewById(R.id.main_button_delete_doc).performClick();
        idle();
        confirm(activity);
        waitFor(() -> activity.all_pendingRequestAction == null);
        assertNull(table.get(memo.getId()));
        assertNull(table.get(note.getId()));
        assertEquals(Collections.singletonList("Receipts"), shownNames(activity));

        // the collector service MainActivity started on create runs now
        assertTrue(new File(invoiceImage).exists());
        // Deleting a document leaves its image on disk until the collector service runs.
        Intent collect = shadowOf(app).getNextStartedService();
        assertEquals(GarbageViewCollector.BackgroundService.class.getName(), collect.getComponent().getClassName());
        // onHandleIntent is called directly, so the collection runs synchronously on the test
        // thread.
        Robolectric.buildService(GarbageViewCollector.BackgroundService.class, collect).create().get().onHandleIntent(collect);
        assertFalse(new File(invoiceImage).exists());
        assertFalse(((ImageSourceDocTable) TableRegister.get().getTable("tbl_image_source")).exist(invoiceImage));
    }

    @Test
    public void shareSelectionAsPdfAndOneDocumentAsZip() throws Exception {
        Document invoice = newDocument("Invoice", null);
        Page second = new Page();
        second.setMixedImagePath(image());
        // Invoice now has two pages and Memo one, so the two shared PDFs must have one and two
        // pages.
        docs.addPage(second, invoice.getId());
        newDocument("Memo", null);
        MainActivity activity = start();

        row(activity, "Invoice").performLongClick();
        idle();
        row(activity, "Memo").performClick();
        activity.findViewById(R.id.main_button_share_doc).performClick();
        idle();
        clickInDialog(activity, "ShareDocumentDocDialog", R.id.share_dialog_btn_pdf_doc);
        // PDF building is posted to the activity's background looper, which must be drained before
        // the main looper gets the result.
        shadowOf(activity.getBackgroundHandler().getLooper()).idle();
        idle();
        List<Uri> pdfs = sharedStreams(activity, "application/pdf");
        assertEquals(2, pdfs.size());
        // The PDFBox port is set up with the application context before any PDDocument is loaded.
        PDFBoxResourceLoader.init(app);
        List<Integer> pageCounts = new ArrayList<>();
        for (Uri uri : pdfs) {
            try (InputStream in = app.getContentResolver().openInputStream(uri); PDDocument pdf = PDDocument.load(in)) {
                pageCounts.add(pdf.getNumberOfPages());
            }
        }
        // The order of the shared URIs is not checked, so the page counts are sorted before
        // comparing.
        Collections.sort(pageCounts);
        assertEquals(Arrays.asList(1, 2), pageCounts);

        // Back here leaves selection mode, so the row's own options button can be used.
        activity.onBackPressed();
        idle();
        rowMenu(activity, "Invoice", R.id.doc_item_share_doc);
        clickInDialog(activity, "ShareDocumentDocDialog", R.id.share_dialog_btn_jpg_doc);
        shadowOf(activity.getBackgroundHandler().getLooper()).idle();
        idle();
        // Sharing as JPG packs all of one document's images into a single zip.
        List<Uri> zips = sharedStreams(activity, "application/zip");
        assertEquals(1, zips.size());
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(app.getContentResolver().openInputStream(zips.get(0)))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                entries.add(e.getName());
            }
        }
        List<String> expected = new ArrayList<>();
        for (Page page : docs.findAllPages(invoice.getId())) {
            expected.add(new File(page.getMixedImagePath()).getName());
        }
        // Entry names must equal the image file names, in the order findAllPages returns the
        // pages.
        assertEquals(expected, entries);
    }

    // ---- helpers ----

    private MainActivity start() {
        // The launch intent starts the screen as the launcher would; setup() takes it through
        // create, start and resume before the queued work is drained.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Only the main looper is drained; work posted to the activity's background handler needs
        // its own looper to be idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tick() {
        // created and modified times come from System.currentTimeMillis()
        try {
            // Five milliseconds keep consecutive stamps apart, so the date sorts in
            // toggleSortSearchAndFilterByTag have a strict order to check.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private String image() {
        // Returns the stored path of a blank 8×8 bitmap saved in the ORIGINAL folder.
        return LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.ORIGINAL,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    private Document newDocument(String name, Folder folder) {
        tick();
        Page page = new Page();
        page.setMixedImagePath(image());
        Document doc = new Document();
        doc.setName(name);
        // -1 is passed for the root when no folder is given; callers later use getId() on the
        // returned document, so createDocument is expected to fill it in.
        assertTrue(docs.createDocument(doc, page, folder == null ? -1 : folder.getId()));
        return doc;
    }

    private static void layout(View view) {
        // An exact 1080×4000 pass gives the RecyclerView a size, so it creates child views for
        // every row these tests use.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> shownNames(MainActivity activity) {
        // The list is read from the presenter's data rather than from views, so it works without
        // layout; pending updates are drained first and header items are skipped.
        idle();
        List<String> names = new ArrayList<>();
        for (DocItem item : activity.all_mDocumentListPresenter.getDocumentList()) {
            if (!item.isHeader()) {
                names.add(item.getName());
            }
        }
        return names;
    }

    private static View row(MainActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.main_list_doc_doc);
        layout(list);
        // Only rows that have been laid out are searched; rows without a title view, such as
        // headers, return null and are passed over.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.main_list_doc_item_text_title_doc);
            if (title != null && name.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    private static void rowMenu(MainActivity activity, String name, int itemId) {
        // The row's options button opens a PopupMenu, and its click listener is called with the
        // wanted item directly.
        row(activity, name).findViewById(R.id.main_list_doc_item_options_doc).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    private static void menu(MainActivity activity, int itemId) {
        // The toolbar's own menu item is passed straight to onOptionsItemSelected, with no touch
        // on the toolbar.
        activity.onOptionsItemSelected(optionsMenuItem(activity, itemId));
        idle();
    }

    private static MenuItem optionsMenuItem(MainActivity activity, int itemId) {
        return ((Toolbar) activity.findViewById(R.id.toolbar_doc)).getMenu().findItem(itemId);
    }

    private static void enterName(MainActivity activity, String name) {
        // The name dialog is found by its fragment tag, so it must already be showing when this is
        // called.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EnterNameDocDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_rename_edit_text_doc)).setText(name);
        dialog.getDialog().findViewById(R.id.dialog_rename_button_ok_doc).performClick();
        idle();
    }

    private static void confirm(MainActivity activity) {
        clickInDialog(activity, "ConfirmDocDialog", R.id.confirm_dialog_ok_btn_doc);
    }

    private static void clickInDialog(MainActivity activity, String tag, int viewId) {
        // Works for any dialog fragment shown under the given tag, and drains the main looper
        // afterwards.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(viewId).performClick();
        idle();
    }

    private static void sortBy(MainActivity activity, int viewId) {
        menu(activity, R.id.main_menu_sort_doc);
        // The sort options are a plain dialog with no fragment tag, so the most recent dialog
        // shown is used.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(viewId).performClick();
        idle();
    }

    private static List<Uri> sharedStreams(MainActivity activity, String type) {
        // Consumes the next started activity, so each share must be read exactly once and in
        // order.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Even a single zip goes out as SEND_MULTIPLE, so every share returns a list of streams.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(type, send.getType());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        // At most 1000 rounds of draining plus 10 ms sleeps, about ten seconds, give work on other
        // threads time to post back before the final check fails.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
