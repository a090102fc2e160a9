/*
 * Drives MainActivity under Robolectric through locking, tagging, folder copy, move and merge,
 * home shortcuts, gallery export, settings, the policy and rate items, and the exit screen. Each
 * test first creates its documents through DocManager, then launches the screen and works it
 * through views, dialogs and menus. The checks read back from DocManager, the tag table and
 * PreferencesDocHelper, not only from views. Child screens go through open and returnFrom, which
 * share the controller, main and opened fields. open must therefore come before each returnFrom,
 * and main is paused and stopped in between, just as when Android shows another activity.
 */
package com.talvaria.pdfscanner.scannergo.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.ChooseNewDocumentActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.DocumentPreviewActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.SecurityPrivacyActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.SettingActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.TagActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.TagEditActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TagTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocItem;
import com.talvaria.pdfscanner.scannergo.docscanner.views.security.ConfirmPasswordDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.security.OffPasswordDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.security.PasswordCreateDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.security.RequestNotPasswordDocDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 6 to 10 of the main screen, each driven from MainActivity as a user would. Rows are found
 * by name.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDocumentActionsTest {

    private Application app;
    private DocManager docManager;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * The started intent and request code that open last took from main. returnFrom reads it, so a
     * returnFrom with no open before it has nothing to return to.
     */
    private ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Granted before any activity is built, as for a user who had already allowed storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A test-side manager. The assertions rely on it reading the same documents the screens
        // change.
        docManager = new DocManager(app);
    }

    @Test
    public void lockAndUnlockDocumentsBehindThePassword() {
        // Created before launchMain, so the first load of the list already shows them.
        Document doc = makeDocument("Invoice 6", -1);
        makeDocument("Memo 6", -1);
        launchMain();

        // No password yet: the lock button asks for one and leads to the security screen.
        longClickRow("Invoice 6");
        main.findViewById(R.id.main_button_lock_doc).performClick();
        idle();
        // The OK button on the "no password yet" dialog is what leads to the security screen
        // opened next.
        click(dialog(main, RequestNotPasswordDocDialog.class), R.id.password_create_btn_ok_doc);
        SecurityPrivacyActivity security = open(SecurityPrivacyActivity.class);
        security.findViewById(R.id.secutity_turn_on_btn_doc).performClick();
        idle();
        PasswordCreateDocDialog create = dialog(security, PasswordCreateDocDialog.class);
        type(create, R.id.password_create_edt_password_doc, "1234");
        type(create, R.id.password_create_edt_repassword_doc, "4321");
        click(create, R.id.password_create_btn_ok_doc);
        // A mismatch shows this toast and keeps the dialog open: retyping only the second field
        // then succeeds.
        assertEquals(app.getString(R.string.error_message_password_not_matching), ShadowToast.getTextOfLatestToast());
        type(create, R.id.password_create_edt_repassword_doc, "1234");
        click(create, R.id.password_create_btn_ok_doc);
        assertEquals("1234", PreferencesDocHelper.get().getString("KEY_PASSWORD_SECURITY", ""));
        returnFrom(security);

        // Lock: a wrong password leaves the document as it is, the right one locks it.
        longClickRow("Invoice 6");
        main.findViewById(R.id.main_button_lock_doc).performClick();
        idle();
        ConfirmPasswordDocDialog confirm = dialog(main, ConfirmPasswordDocDialog.class);
        type(confirm, R.id.password_create_edt_repassword_doc, "0000");
        click(confirm, R.id.password_create_btn_ok_doc);
        // The document is read back from storage each time, so this checks the saved state, not a
        // cached object.
        assertFalse(docManager.findDocument(doc.getId()).isLocked());
        type(confirm, R.id.password_create_edt_repassword_doc, "1234");
        click(confirm, R.id.password_create_btn_ok_doc);
        assertTrue(docManager.findDocument(doc.getId()).isLocked());

        // Opening the locked document asks for the password first; Back on that prompt ends it, so
        // an open document then opens without one.
        clickRow("Invoice 6");
        // A locked row starts no activity until the password is accepted.
        assertNull(shadowOf(main).getNextStartedActivity());
        dialog(main, ConfirmPasswordDocDialog.class).requireDialog().onBackPressed();
        idle();
        clickRow("Memo 6");
        // Opening and leaving another document between the two attempts.
        returnFrom(open(DocumentPreviewActivity.class));
        clickRow("Invoice 6");
        confirm = dialog(main, ConfirmPasswordDocDialog.class);
        type(confirm, R.id.password_create_edt_repassword_doc, "1234");
        click(confirm, R.id.password_create_btn_ok_doc);
        DocumentPreviewActivity preview = open(DocumentPreviewActivity.class);
        // The preview gets the chosen document through the EXTRA_DOCUMENT_ID extra.
        assertEquals(doc.getId(), preview.getIntent().getLongExtra("EXTRA_DOCUMENT_ID", -1));
        returnFrom(preview);

        // Unlock it again, then turn the password off (a wrong entry first).
        longClickRow("Invoice 6");
        main.findViewById(R.id.main_button_lock_doc).performClick();
        idle();
        confirm = dialog(main, ConfirmPasswordDocDialog.class);
        type(confirm, R.id.password_create_edt_repassword_doc, "1234");
        click(confirm, R.id.password_create_btn_ok_doc);
        assertFalse(docManager.findDocument(doc.getId()).isLocked());

        // Built directly rather than through open, so opened and main's state stay as they are and
        // no returnFrom follows.
        security = Robolectric.buildActivity(SecurityPrivacyActivity.class).setup().get();
        security.findViewById(R.id.secutity_turn_on_btn_doc).performClick();
        idle();
        OffPasswordDocDialog off = dialog(security, OffPasswordDocDialog.class);
        type(off, R.id.password_create_edt_repassword_doc, "9");
        click(off, R.id.password_create_btn_ok_doc);
        // The wrong entry "9" leaves the stored password as it was.
        assertEquals("1234", PreferencesDocHelper.get().getString("KEY_PASSWORD_SECURITY", ""));
        type(off, R.id.password_create_edt_repassword_doc, "1234");
        click(off, R.id.password_create_btn_ok_doc);
        // The right entry clears the password to an empty string.
        assertEquals("", PreferencesDocHelper.get().getString("KEY_PASSWORD_SECURITY", ""));
    }

    @Test
    public void tagSelectedDocumentsAndEditTags() {
        Document a = makeDocument("Tagged A", -1);
        Document b = makeDocument("Tagged B", -1);
        launchMain();

        longClickRow("Tagged A");
        // After the long click starts selection, a plain click adds B, so the tag is applied to
        // both.
        clickRow("Tagged B");
        main.findViewById(R.id.main_button_tag_doc).performClick();
        TagActivity tagger = open(TagActivity.class);
        EditText tagName = tagger.findViewById(R.id.tagger_et_tag_name_placeholder_view_doc);
        tagName.setText("Tax 7");
        // IME_ACTION_DONE is the trigger that creates the tag. The next lines show it is added to
        // both selected documents.
        tagName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The same name again is refused.
        tagName.setText("Tax 7");
        tagName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.getString(R.string.error_message_this_tag_name_is_existed), ShadowToast.getTextOfLatestToast());
        tagger.findViewById(R.id.tagger_iv_back_view_doc).performClick();
        returnFrom(tagger);
        // The tag id is looked up by name, because the screen never returns it.
        long tax = tagTable().getTagByName("Tax 7").getId();
        assertTrue(docManager.findDocument(a.getId()).getTagIdList().contains(tax));
        assertTrue(docManager.findDocument(b.getId()).getTagIdList().contains(tax));

        // The drawer's tag editor: add, rename and delete.
        navigate(R.id.main_nav_item_tag_doc);
        TagEditActivity editor = open(TagEditActivity.class);
        EditText newTag = editor.findViewById(R.id.tag_editor_et_tag_name_placeholder_view_doc);
        newTag.setText("Garden 7");
        newTag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView tags = editor.findViewById(R.id.tag_editor_all_tags_view_doc);
        rowWithText(tags, "Tax 7").findViewById(R.id.tag_editor_iv_edit_view_doc).performClick();
        idle();
        // Looked up by fragment tag, since only its tag string is known here.
        DialogFragment rename = dialog(editor, "EnterNameDocDialog");
        type(rename, R.id.dialog_rename_edit_text_doc, "Levy 7");
        click(rename, R.id.dialog_rename_button_ok_doc);
        // Renaming keeps the tag's id.
        assertEquals(tax, tagTable().getTagByName("Levy 7").getId());
        rowWithText(tags, "Levy 7").findViewById(R.id.tag_editor_iv_trash_view_doc).performClick();
        idle();
        click(dialog(editor, "DeleteTagConfirmDocDialog"), R.id.confirm_dialog_ok_btn_doc);
        assertNull(tagTable().getTagByName("Levy 7"));
        // Deleting the tag also removes its id from the documents that had it.
        assertFalse(docManager.findDocument(a.getId()).getTagIdList().contains(tax));
        editor.onBackPressed();
        returnFrom(editor);

        List<String> names = new ArrayList<>();
        // Read after returnFrom, so this is the list main reloaded on resume.
        for (Tag tag : main.all_mDocumentListPresenter.getAllTag()) {
            names.add(tag.getName());
        }
        assertTrue(names.contains("Garden 7"));
        assertFalse(names.contains("Levy 7"));
    }

    @Test
    public void copyMoveAndMergeDocumentsIntoAFolder() throws Exception {
        Folder box = docManager.createFolder("Box 8", null);
        Document a = makeDocument("Part A", -1);
        Document b = makeDocument("Part B", -1);
        Page b2 = new Page();
        b2.setMixedImagePath(saveImage());
        // B gets a second page, so the merge must hold A's one page plus B's two, three in all.
        docManager.addPage(b2, b.getId());
        Document c = makeDocument("Part C", -1);
        // Tag ids are set straight on the documents, so the merge can be checked to keep the union
        // 1 and 2.
        a.addTagId(1);
        docManager.update_doc(a);
        b.addTagId(2);
        docManager.update_doc(b);
        launchMain();

        // Backing out of the folder chooser drops the copy, so the list refreshes on resume again.
        longClickRow("Part A");
        moreMenu(R.id.main_more_copy_doc);
        returnFrom(open(ChooseNewDocumentActivity.class));
        assertNull(main.all_pendingRequestAction);
        main.onBackPressed();

        longClickRow("Part A");
        moreMenu(R.id.main_more_copy_doc);
        chooseFolder("Box 8");
        // A copy named Part A lands in the folder, while the original keeps its root folder id.
        assertEquals("Part A", docManager.find_all_doc(box).get(0).getName());
        assertEquals(DocManager.ROOT_FOLDER_ID, docManager.findDocument(a.getId()).getFolderId());

        longClickRow("Part C");
        moreMenu(R.id.main_more_move_doc);
        chooseFolder("Box 8");
        // Moving changes the folder id itself; no copy is made.
        assertEquals(box.getId(), docManager.findDocument(c.getId()).getFolderId());

        // Merge A and B into the folder as "Part AB", answering No to keeping the old documents.
        // An empty name merges nothing.
        longClickRow("Part A");
        clickRow("Part B");
        moreMenu(R.id.main_more_merge_doc);
        chooseFolder("Box 8");
        click(dialog(main, "EnterNameDocDialog"), R.id.dialog_rename_button_ok_doc);
        // With an empty name no follow-up question appears, so nothing is merged.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // No reselect happens here: A and B are expected to stay selected after the refused name.
        moreMenu(R.id.main_more_merge_doc);
        chooseFolder("Box 8");
        DialogFragment name = dialog(main, "EnterNameDocDialog");
        type(name, R.id.dialog_rename_edit_text_doc, "Part AB");
        click(name, R.id.dialog_rename_button_ok_doc);
        // The negative button answers No to keeping the originals, which is why both are gone
        // afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The merge may still be running on main's processing thread.
        finishProcessing();

        Document merged = null;
        for (Document document : docManager.find_all_doc(box)) {
            if (document.getName().equals("Part AB")) merged = document;
        }
        assertNotNull(merged);
        List<Page> pages = docManager.findAndSortPagesByPosition(merged.getId());
        assertEquals(3, pages.size());
        // Page order: A's page first, then B's original page, then the page added to B last.
        assertEquals(a.getPreviewPath(), pages.get(0).getMixedImagePath());
        assertEquals(b2.getMixedImagePath(), pages.get(2).getMixedImagePath());
        assertTrue(merged.getTagIdList().containsAll(Arrays.asList(1L, 2L)));
        assertNull(docManager.findDocument(a.getId()));
        assertNull(docManager.findDocument(b.getId()));
    }

    @Test
    public void addShortcutAndSaveToGallery() {
        Document doc = makeDocument("Receipt 9", -1);
        launchMain();

        longClickRow("Receipt 9");
        moreMenu(R.id.main_more_add_home_doc);
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Receipt 9", pinned.get(0).getShortLabel().toString());
        // The pinned shortcut must reopen this document in the preview screen.
        assertEquals(doc.getId(), pinned.get(0).getIntent().getLongExtra("EXTRA_DOCUMENT_ID", -1));
        assertEquals(DocumentPreviewActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());

        longClickRow("Receipt 9");
        moreMenu(R.id.main_more_save_doc);
        // The export is expected in the public Pictures folder under the preview image's file
        // name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                new File(doc.getPreviewPath()).getName());
        assertTrue(saved.exists());
    }

    @Test
    public void settingsPolicyRateAndBack() {
        launchMain();

        navigate(R.id.main_nav_item_setting_doc);
        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.setting_flash_switch_view_doc).performClick();
        // The lookup default is false, so true here shows the click wrote the flag.
        assertTrue(PreferencesDocHelper.get().getBoolean("KEY_FLASH_OPTION", false));
        settings.findViewById(R.id.setting_default_filter_switch_view_doc).performClick();
        // The lookup default is true, so false shows the switch wrote it off, and turning it off
        // hides the filter options.
        assertFalse(PreferencesDocHelper.get().getBoolean("KEY_DEFAULT_FILTER_OPTION", true));
        assertEquals(View.GONE, settings.findViewById(R.id.setting_filter_options_view_doc).getVisibility());
        // Switched back on so the grey-scale option can be chosen.
        settings.findViewById(R.id.setting_default_filter_switch_view_doc).performClick();
        settings.findViewById(R.id.setting_filter_gray_scale_view_doc).performClick();
        // Stored as the colour mode's enum name.
        assertEquals("GRAY_MODE", PreferencesDocHelper.get().getString("KEY_FILTER_COLOR_SELECTED_OPTION", ""));
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A newly built settings screen reads the stored choice back and shows its check mark.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.setting_filter_gray_scale_check_view_doc).getVisibility());
        settings.findViewById(R.id.setting_back_view_doc).performClick();
        returnFrom(settings);

        navigate(R.id.main_nav_item_policy_doc);
        PrivacyPolicyActivity policy = open(PrivacyPolicyActivity.class);
        assertEquals(app.getString(R.string.privacy_policy_text),
                ((TextView) policy.findViewById(R.id.privacy_policy_text_doc)).getText().toString());
        returnFrom(policy);

        navigate(R.id.main_nav_item_rate_doc);
        // The rate item opens the store listing for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // Back at the root opens Act_Back: four stars open the store, stay closes it, exit leaves.
        main.onBackPressed();
        Act_Back back = open(Act_Back.class);
        back.findViewById(R.id.star_4).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(back).getNextStartedActivity().getAction());
        back.findViewById(R.id.no).performClick();
        assertTrue(back.isFinishing());
        // The first instance has finished, so a second is built from the same intent to test the
        // exit button.
        Act_Back again = Robolectric.buildActivity(Act_Back.class, opened.intent).setup().get();
        again.findViewById(R.id.exit).performClick();
        assertTrue(again.isFinishing());
    }

    private void launchMain() {
        // setup creates, starts and resumes the activity. idle then runs whatever that left queued
        // on the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    /**
     * Starts the activity MainActivity asked for, as Android would: MainActivity stops first.
     */
    private <T extends Activity> T open(Class<T> type) {
        opened = shadowOf(main).getNextStartedActivityForResult();
        // The same start is also queued in the plain started list. Popping it keeps later
        // getNextStartedActivity checks, such as the locked row or the rate link, limited to new
        // starts.
        shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), opened.intent.getComponent().getClassName());
        // This sets up returnFrom, whose restart and resume then run as after a real return.
        controller.pause().stop();
        return Robolectric.buildActivity(type, opened.intent).setup().get();
    }

    /**
     * Back in MainActivity: it restarts, gets the result when it asked for one, and resumes.
     */
    private void returnFrom(Activity child) {
        controller.restart();
        // A start made without asking for a result carries a negative code, -1, and, as on a
        // device, gets no result.
        if (opened.requestCode >= 0) {
            // Hands main whatever result code and intent the child set before returning.
            shadowOf(main).receiveResult(opened.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        controller.resume();
        idle();
    }

    private void navigate(int itemId) {
        // Calls main's drawer listener with the menu item directly, without opening the drawer.
        main.onNavigationItemSelected(main.all_navigationView.getMenu().findItem(itemId));
    }

    private void moreMenu(int itemId) {
        main.findViewById(R.id.main_button_more_doc).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is fired with the item, rather than by clicking a view in the
        // popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    private void chooseFolder(String folderName) throws InterruptedException {
        ChooseNewDocumentActivity chooser = open(ChooseNewDocumentActivity.class);
        rowWithText(chooser.findViewById(R.id.choose_document_list_doc), folderName).performClick();
        // The folder row is chosen by its text, then the chooser's OK menu item confirms.
        shadowOf(chooser).clickMenuItem(R.id.choose_document_ok_doc);
        returnFrom(chooser);
        // Copy, move and merge may continue on a background thread after main resumes.
        finishProcessing();
    }

    private void finishProcessing() throws InterruptedException {
        if (main.all_processingThread != null) {
            // Waits at most 10 seconds. If no work was started the field is null and only the
            // looper is run.
            main.all_processingThread.join(10000);
        }
        idle();
    }

    private Document makeDocument(String name, long folderId) {
        Page page = new Page();
        page.setOriginalImagePath(saveImage());
        // Both paths point at one saved 8 by 8 bitmap, so the page has an image for each use.
        page.setMixedImagePath(page.getOriginalImagePath());
        Document document = new Document();
        document.setName(name);
        // createDocument reports success. The document then has the id the tests read with getId.
        assertTrue(docManager.createDocument(document, page, folderId));
        return document;
    }

    private String saveImage() {
        return LocalStorageDocManager.get().saveImageToFolder(LocalStorageDocManager.Folder.ORIGINAL,
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    private static TagTable tagTable() {
        return (TagTable) TableRegister.get().getTable("tbl_tag");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(String name) {
        List<DocItem> items = main.all_mDocumentListPresenter.getDocumentList();
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            // With no break, the last row with that name wins. A missing name leaves -1, and the
            // holder check below fails with the name.
            if (name.equals(items.get(i).getName())) position = i;
        }
        RecyclerView list = main.findViewById(R.id.main_list_doc_doc);
        // Scrolling before layout makes the row's holder exist, even when the row sits below the
        // first screen.
        list.scrollToPosition(position);
        RecyclerView.ViewHolder holder = layout(list).findViewHolderForAdapterPosition(position);
        assertNotNull(name, holder);
        return holder.itemView;
    }

    private void longClickRow(String name) {
        row(name).performLongClick();
        idle();
    }

    private void clickRow(String name) {
        row(name).performClick();
        idle();
    }

    private static View rowWithText(RecyclerView list, String text) {
        // Lays the list out first, so its visible rows are bound as children.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches any view whose text contains the words, ignoring case, so
            // the exact check below tells "Tax 7" apart from longer names.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found) {
                if (text.equals(((TextView) view).getText().toString())) return list.getChildAt(i);
            }
        }
        // No row shows that exact text. The message carries the text that was sought.
        throw new AssertionError(text);
    }

    private static RecyclerView layout(RecyclerView list) {
        // A fixed 1080 by 1920 measure and layout makes the RecyclerView bind its visible rows
        // now, instead of on a later frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static <T extends DialogFragment> T dialog(FragmentActivity activity, Class<T> type) {
        // Dialogs are looked up under their class's simple name as the fragment tag.
        return type.cast(dialog(activity, type.getSimpleName()));
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog;
    }

    private static void type(DialogFragment dialog, int id, String text) {
        ((EditText) dialog.getView().findViewById(id)).setText(text);
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        // Runs work the click posted to the main looper before the caller checks anything.
        idle();
    }
}
