/*
 * Shows one scanned document as a swipeable pager of page images and routes each page-level edit
 * (rename, crop/edit, signature, text mark, anti-counterfeit watermark, bold text, note, delete)
 * to a presenter. The presenter numbers pages from 1 while the ViewPager numbers them from 0, so
 * every hand-off adds or subtracts one. Loading and most edits are posted to a lazily created
 * background HandlerThread, and results come back through the view-callback methods, which rebuild
 * the adapter or refresh the current fragment. Clicks are ignored while a dialog is pending, and
 * most actions are refused until the current page's image has finished loading, as tracked by the
 * inner PageLoader.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.talvaria.pdfscanner.scannergo.docscanner.MainActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageListEditorDocPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PageItem;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PageListEditorViewDocCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.LoadingDataActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.EnterNameDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.fragments.PageEditorPageViewDocFragment;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.adapters.FragStatePageEditorAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.DeleteAntiCounterfeitDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.DeletePageConfirmDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.DeletePageSignedDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.DeleteTextMarkDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.EditAntiConterfeitDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.MarkBottomSheetdocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.PageNoteDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.SignatureBottomSheetDocDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageListDataEditorActivity extends LoadingDataActivity implements View.OnClickListener,
        BaseDocDialog.DialogStateListener, PageListEditorViewDocCallback,
        PageEditorPageViewDocFragment.Callback, PopupMenu.OnMenuItemClickListener {


    /**
     * Intent extra holding the document id; a missing value reaches the presenter as -1.
     */
    public static final String DOC_ID_KEY = "DOC_ID_KEY";
    /**
     * Optional intent extra with the page to open, counted from 1 the way the presenter counts
     * pages; it takes precedence over a page id extra.
     */
    public static final String CURRENT_PAGE_INDEX_KEY = "CURRENT_PAGE_INDEX_KEY";
    private ImageView img_EditDocNameView, img_BackView,
            img_MoreView, img_PrevPageView, img_NextPageView;
    private TextView  txt_PageIndexView;
    public TextView txt_PageNameView;
    /**
     * Pager of page previews; its item index is always the presenter's current page index minus
     * one.
     */
    public ViewPager PageListView_vp;
    /**
     * Source of truth for the page list and the current page; every UI refresh reads from it.
     */
    public PageListEditorDocPresenter PageList_EditorPresenter_doc;
    /**
     * Rebuilt on every successful load, so it is null until onPagesLoaded has run once.
     */
    private FragStatePageEditorAdapter PageList_dataAdapter;

    private LinearLayout linear_EditPageView, linear_MarkPageView,
            linear_SignatureView, linear_BoldTextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_page_list_editor;
    }

    @Override
    public void onPostCreate() {

    }

    @Override
    public void initViews(Bundle bundle) {
        img_EditDocNameView = findViewById(R.id.page_list_editor_edit_doc_name_view_doc);
        txt_PageNameView = findViewById(R.id.page_list_editor_page_name_doc);
        img_BackView = findViewById(R.id.page_list_editor_back_view_doc);
        img_MoreView = findViewById(R.id.page_list_editor_more_view_doc);
        img_PrevPageView = findViewById(R.id.page_list_editor_prev_page_view_doc);
        img_NextPageView = findViewById(R.id.page_list_editor_next_page_view_doc);
        txt_PageIndexView = findViewById(R.id.page_list_editor_page_index_view_doc);

        PageListView_vp = findViewById(R.id.page_list_editor_preview_doc);



        //bottom_Menu

        linear_EditPageView = findViewById(R.id.page_list_editor_edit_view_doc);
        linear_MarkPageView = findViewById(R.id.page_list_editor_mark_view_doc);
        linear_SignatureView = findViewById(R.id.page_list_editor_signature_view_doc);
        linear_BoldTextView = findViewById(R.id.page_list_editor_bold_text_view_doc);



        // The activity is passed twice, presumably as context and as the view callback that
        // receives load and edit results.
        PageList_EditorPresenter_doc = new PageListEditorDocPresenter(this, this);

        // The loading dialog stays up until onPagesLoaded or onLoadPagesFailed hides it.
        show_Loading_Dg();

        load_Data_doc();
    }

    /**
     * Chooses one of three presenter load overloads from the current intent's extras: by page
     * index, by page id, or the document alone. It runs on the background handler, so results come
     * back through the callback methods. The intent is read when the runnable runs, so after
     * onNewIntent it sees the replacement intent.
     */
    private void load_Data_doc() {



        get_back_handler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                long docId = intent.getLongExtra(DOC_ID_KEY, -1);

                // A page index extra wins over a page id extra when both are present; -1 is passed
                // through if the extra is present but unreadable.
                if (intent.hasExtra(CURRENT_PAGE_INDEX_KEY)) {


                    PageList_EditorPresenter_doc.load(docId, getIntent().getIntExtra(CURRENT_PAGE_INDEX_KEY, -1));
                } else if (intent.hasExtra("PAGE_ID_KEY")) {


                    PageList_EditorPresenter_doc.load(docId, getIntent().getLongExtra("PAGE_ID_KEY", -1));
                } else {

                    PageList_EditorPresenter_doc.load(docId);
                }
            }
        });

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent that arrives before initViews has created the presenter is dropped, and so
        // is a null one.
        if (PageList_EditorPresenter_doc == null || intent == null) {
            return;
        }
        if (intent.hasExtra(DOC_ID_KEY)) {
            // setIntent must come first because load_Data_doc reads getIntent() rather than taking
            // the intent as a parameter.
            setIntent(intent);
            load_Data_doc();
        }
    }

    @Override
    public void bindEvents() {
        img_EditDocNameView.setOnClickListener(this);
        img_BackView.setOnClickListener(this);
        img_MoreView.setOnClickListener(this);
        img_PrevPageView.setOnClickListener(this);
        img_NextPageView.setOnClickListener(this);

        linear_EditPageView.setOnClickListener(this);
        linear_MarkPageView.setOnClickListener(this);
        linear_SignatureView.setOnClickListener(this);
        linear_BoldTextView.setOnClickListener(this);

        // Keeps the presenter's current page in step with swipes; this is also reached when
        // prev/next buttons call setCurrentItem.
        PageListView_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Converts the pager's 0-based position to the presenter's 1-based index, e.g.
                // swiping to position 2 selects page 3.
                PageList_EditorPresenter_doc.selectPageIndex(position + 1);

                // Refreshes the arrow tint, the "n/total" counter and the page name for the newly
                // selected page.
                requestUI_data();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * The popup is anchored to the overflow icon and themed through a ContextThemeWrapper; item
     * clicks come back to onMenuItemClick.
     */
    private void showRightMoreMenu() {
        PopupMenu menu = new PopupMenu(new ContextThemeWrapper(this,
                R.style.PopUp), img_MoreView);
        menu.inflate(R.menu.menu_page_list_editor_right_more_btn);
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only the note item is handled; it opens the note dialog.
        if (menuItem.getItemId() == R.id.page_list_editor_right_more_note_btn_doc) {
            show_note_dg();
        } else {
            return false;
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        // A dialog or child activity was already requested, so a second tap must not open another
        // window on top of it.
        if (isWaitingForShowingWindow()) {
            return;
        }
        // PageLoader keys are pager positions, hence the minus one. While the current image is not
        // ready (still loading or failed), Back still leaves, prev/next are silently ignored, and
        // every other button only shows a "load page failed" toast.
        if (!PageLoader_doc.isReady(PageList_EditorPresenter_doc.getCurrentPageIndex() - 1)) {
            if (view.getId() == R.id.page_list_editor_back_view_doc) {
                onBackPressed();
            } else if (view.getId() != R.id.page_list_editor_prev_page_view_doc
                    && view.getId() != R.id.page_list_editor_next_page_view_doc) {
                Toast.makeText(this, R.string.list_editor_message_load_page_failed, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        switch (view.getId()) {
            case R.id.page_list_editor_back_view_doc:
                onBackPressed();
                return;
            case R.id.page_list_editor_edit_doc_name_view_doc:
                // The flag is raised before each window opens, so further taps are dropped until
                // it is cleared.
                setWaitingForShowingWindow(true);
                EnterNameDocDialog dialog = EnterNameDocDialog.newInstance(getString(R.string.dg_enter_name_title_rename), PageList_EditorPresenter_doc.getCurrentPage().getName());
                // The rename dialog cannot be dismissed by tapping outside; it closes only through
                // its own buttons.
                dialog.setCancelable(false);
                dialog.setDialogStateListener(this);

                dialog.setActionListener(new EnterNameDocDialog.RenameDialogListener() {
                    @Override
                    public void onDialogNameConfirmed(EnterNameDocDialog enterNameDialog, String nameImage) {
                        // The title text is updated only when the presenter reports that the
                        // rename succeeded, so a rejected name leaves the old title shown.
                        if (PageList_EditorPresenter_doc.editPageName(PageList_EditorPresenter_doc.getCurrentPage(), nameImage)) {
                            txt_PageNameView.setText(nameImage);
                        }
                    }
                });
                dialog.show(getSupportFragmentManager(), "EnterNameDocDialog");
                return;
            case R.id.page_list_editor_edit_view_doc:
                setWaitingForShowingWindow(true);
                // Editing runs off the main thread; onPageEdited or onPageEditedFailed hides the
                // loading dialog when it finishes.
                show_Loading_Dg();
                get_back_handler().post(new Runnable() {
                    @Override
                    public void run() {
                        PageList_EditorPresenter_doc.editCurrentPage();
                    }
                });

                return;
            case R.id.page_list_editor_signature_view_doc:
                setWaitingForShowingWindow(true);
                PageItem currentPage = PageList_EditorPresenter_doc.getCurrentPage();
                SignatureBottomSheetDocDialog signatureBottomSheetDialog = new SignatureBottomSheetDocDialog(this);
                // A page that is already signed gets a sheet offering deletion, and an unsigned
                // page gets one offering a new signature.
                if (currentPage.isSigned()) {
                    signatureBottomSheetDialog.setType(SignatureBottomSheetDocDialog.Type.DELETE);
                } else {
                    signatureBottomSheetDialog.setType(SignatureBottomSheetDocDialog.Type.NEW);
                }

                signatureBottomSheetDialog.setDialogStateListener(this);

                signatureBottomSheetDialog.setActionListener(new SignatureBottomSheetDocDialog.ActionListener() {
                    @Override
                    public void onDeleteSignature() {
                        show_delete_signature_dg();
                    }

                    @Override
                    public void onAddSignature() {
                        // Request code 2 is matched in onActivityResult, which reloads the
                        // document at this page once a signature is saved.
                        SignatureIamgeActivity.startActivityForResult(PageListDataEditorActivity.this, PageList_EditorPresenter_doc.getCurrentPage().getId(), 2);
                    }
                });

                signatureBottomSheetDialog.show();
                return;
            case R.id.page_color_adjustment_delete_view_doc:
                // Deletion goes through a confirmation dialog; the presenter's result arrives in
                // onPageDeleted.
                DeletePageConfirmDocDialog deletePageDg = DeletePageConfirmDocDialog.newInstance(this);
                deletePageDg.setDialogStateListener(this);
                deletePageDg.setActionListener(new DeletePageConfirmDocDialog.ActionListener() {
                    @Override
                    public void onOkButtonClicked() {
                        PageList_EditorPresenter_doc.deleteCurrentPage();
                    }
                });
                deletePageDg.show(getSupportFragmentManager(), DeletePageConfirmDocDialog.class.getSimpleName());
                return;
            case R.id.page_list_editor_mark_view_doc:
                setWaitingForShowingWindow(true);
                PageItem currentPage2 = PageList_EditorPresenter_doc.getCurrentPage();
                // The sheet receives the page's current anti-counterfeit and text-mark flags so it
                // can offer add or delete for each.
                MarkBottomSheetdocDialog dialog2 = MarkBottomSheetdocDialog.newInstance(this, currentPage2.isAntiCounterfeited(), currentPage2.isTextMarked());
                dialog2.setDialogStateListener(this);
                dialog2.setActionListener(new MarkBottomSheetdocDialog.ActionListener() {
                    @Override
                    public void onDeleteTextMark() {
                        show_delete_text_mark_dg();
                    }

                    @Override
                    public void onAddTextMark() {
                        showAddTextMarkDialog(PageList_EditorPresenter_doc.getCurrentPage());
                    }

                    @Override
                    public void onDeleteAntiCounterfeit() {
                        show_delete_anti_counter_dg();
                    }

                    @Override
                    public void onAddAntiCounterfeit() {
                        show_edit_anti_counter_dg(PageList_EditorPresenter_doc.getCurrentPage());
                    }
                });
                dialog2.show();
                return;
            case R.id.page_list_editor_bold_text_view_doc:
                setWaitingForShowingWindow(true);
                // Request code 3 is matched in onActivityResult, which reloads this page after the
                // bold-text editor returns RESULT_OK.
                BoldTextImageActivity.startActivityForResult(this, PageList_EditorPresenter_doc.getCurrentPage().getId(), 3);
                return;
            case R.id.page_list_editor_prev_page_view_doc:
                // The presenter moves first, then the pager follows. The resulting page change
                // also runs onPageSelected, which sets the same index again and refreshes the
                // header.
                if (!PageList_EditorPresenter_doc.isFirstPage()) {
                    PageList_EditorPresenter_doc.prevPage();
                    PageListView_vp.setCurrentItem(PageList_EditorPresenter_doc.getCurrentPageIndex() - 1);
                    return;
                }
                return;
            case R.id.page_list_editor_next_page_view_doc:
                if (!PageList_EditorPresenter_doc.isLastPage()) {
                    PageList_EditorPresenter_doc.nextPage();
                    PageListView_vp.setCurrentItem(PageList_EditorPresenter_doc.getCurrentPageIndex() - 1);
                    return;
                }
                return;
            case R.id.page_list_editor_more_view_doc:
                showRightMoreMenu();
                return;
            default:
                return;
        }
    }


    /**
     * Asks the adapter for the fragment at the pager's current position; it depends on
     * PageList_dataAdapter having been created by onPagesLoaded.
     */
    public PageEditorPageViewDocFragment getCurrentFragment() {
        return PageList_dataAdapter.findItem(PageListView_vp.getCurrentItem());
    }

    /**
     * Marks the document and page as being updated in the shared DocCreatorCurrentDocState before
     * opening the region-adjust screen with the edited picture.
     */
    @Override
    public void onPageEdited(PictureTaken picturetaken) {
        hideLoadingDialog();
        DocCreatorCurrentDocState.change_state_to_update_page(picturetaken.getDocId(), picturetaken.getPageId());
        Intent intent = new Intent(PageListDataEditorActivity.this, SinglePageRegionAdjustActivity.class);
        intent.putExtra("PICTURE_TAKEN_KEY", picturetaken);
        startActivity(intent);
    }

    /**
     * Clears the waiting flag so buttons work again, since no new window opens on failure.
     */
    @Override
    public void onPageEditedFailed(PictureTaken pictureTaken) {
        hideLoadingDialog();
        setWaitingForShowingWindow(false);
        Toast.makeText(this, "edit page failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the recognised lines, the page id and the page name to the result screen; the name is
     * added only when it is non-empty.
     */
    @Override
    public void onRecognizeSuccess(ArrayList<String> data) {
        Intent recognizeResultViewActivity = new Intent(this, RecognizeResultViewActivity.class);
        recognizeResultViewActivity.putStringArrayListExtra("BUNDLE_LIST_STRING_RESULT", data);
        if (!TextUtils.isEmpty(PageList_EditorPresenter_doc.getCurrentPage().getName())) {
            recognizeResultViewActivity.putExtra("PAGE_NAME", PageList_EditorPresenter_doc.getCurrentPage().getName());
        }
        recognizeResultViewActivity.putExtra("PAGE_ID_KEY", PageList_EditorPresenter_doc.getCurrentPage().getId());
        hideLoadingDialog();
        startActivity(recognizeResultViewActivity);
    }

    @Override
    public void onRecognizeFailure(Exception e) {
        // Prefixing with an empty string keeps a null exception message from reaching makeText as
        // null.
        Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        hideLoadingDialog();
    }

    @Override
    public void onLoadPagesFailed() {
        hideLoadingDialog();
        setWaitingForShowingWindow(false);
        Toast.makeText(this, "onLoadPagesFailed ", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a fresh adapter over the loaded list and jumps to the presenter's current page (e.g.
     * page 4 becomes pager item 3) before refreshing the header.
     */
    @Override
    public void onPagesLoaded(List<PageItem> pages) {
        hideLoadingDialog();
        PageList_dataAdapter = new FragStatePageEditorAdapter(getSupportFragmentManager(), pages);
        PageListView_vp.setAdapter(PageList_dataAdapter);
        PageListView_vp.setCurrentItem(PageList_EditorPresenter_doc.getCurrentPageIndex() - 1);
        requestUI_data();
    }

    /**
     * Dims the next arrow on the last page and the previous arrow on the first page, and shows
     * white otherwise. A single-page document dims both. The counter reads like "3/7".
     */
    public void requestUI_data() {
        if (PageList_EditorPresenter_doc.isLastPage()) {
            img_NextPageView.setColorFilter(Color.parseColor("#AAAAAA"));
        } else {
            img_NextPageView.setColorFilter(Color.parseColor("#ffffff"));
        }
        if (PageList_EditorPresenter_doc.isFirstPage()) {
            img_PrevPageView.setColorFilter(Color.parseColor("#AAAAAA"));
        } else {
            img_PrevPageView.setColorFilter(Color.parseColor("#ffffff"));
        }
        txt_PageIndexView.setText(String.format("%s/%s", PageList_EditorPresenter_doc.getCurrentPageIndex(), PageList_EditorPresenter_doc.getTotalPages()));
        txt_PageNameView.setText(PageList_EditorPresenter_doc.getCurrentPage().getName());
    }

    /**
     * Created on first use by get_back_handler, and quit and cleared in onDestroy.
     */
    private Handler Back_Handler_doc;

    /**
     * Lazily starts one named HandlerThread and keeps a Handler on its looper, so all posted work
     * runs one item at a time in order. A call after onDestroy would start a new thread, because
     * the field is reset to null there.
     */
    public Handler get_back_handler() {
        if (Back_Handler_doc == null) {
            HandlerThread HandlerThread_doc = new HandlerThread("PageListDataEditorActivity background");
            HandlerThread_doc.start();
            this.Back_Handler_doc = new Handler(HandlerThread_doc.getLooper());
        }
        return this.Back_Handler_doc;
    }

    /**
     * Confirms and then removes the current page's signature on the background handler. On
     * success, the current fragment redraws from the page's updated preview image path at the
     * pager's current position.
     */
    public void show_delete_signature_dg() {
        setWaitingForShowingWindow(true);
        DeletePageSignedDocDialog dialog = DeletePageSignedDocDialog.newInstance(this);
        dialog.setDialogStateListener(this);
        dialog.setActionListener(new DeletePageSignedDocDialog.ActionListener() {
            @Override
            public void onOkButtonClicked() {
                get_back_handler().post(new Runnable() {
                    @Override
                    public void run() {
                        show_Loading_Dg();
                        if (PageList_EditorPresenter_doc.deleteSignature()) {
                            getCurrentFragment().refresh(PageList_EditorPresenter_doc.getCurrentPage().getPreviewImagePath(), PageListView_vp.getCurrentItem());
                        }
                        hideLoadingDialog();
                    }
                });
            }
        });
        dialog.show(getSupportFragmentManager(), DeletePageSignedDocDialog.class.getSimpleName());
    }

    /**
     * Same confirm-then-background pattern as signature deletion, but it removes the
     * anti-counterfeit mark. This dialog does not raise the waiting flag before it opens.
     */
    public void show_delete_anti_counter_dg() {
        DeleteAntiCounterfeitDocDialog dialog = DeleteAntiCounterfeitDocDialog.newInstance(this);
        dialog.setDialogStateListener(this);
        dialog.setActionListener(new DeleteAntiCounterfeitDocDialog.ActionListener() {
            public void onOkButtonClicked() {
                get_back_handler().post(new Runnable() {
                    @Override
                    public void run() {

                        show_Loading_Dg();
                        if (PageList_EditorPresenter_doc.deleteAntiCounterfeit()) {
                            getCurrentFragment().refresh(PageList_EditorPresenter_doc.getCurrentPage().getPreviewImagePath(), PageListView_vp.getCurrentItem());
                        }
                        hideLoadingDialog();
                    }
                });
            }
        });
        dialog.show(getSupportFragmentManager(), DeletePageSignedDocDialog.class.getSimpleName());
    }

    /**
     * Pre-fills the dialog with the page's existing watermark text. The edited text is applied on
     * the background handler, and the fragment reloads its preview only when the presenter reports
     * success.
     */
    public void show_edit_anti_counter_dg(PageItem item) {
        setWaitingForShowingWindow(true);
        EditAntiConterfeitDocDialog dialog = EditAntiConterfeitDocDialog.newInstance(item.getWatermarkText());
        dialog.setDialogStateListener(this);
        dialog.setActionListener(new EditAntiConterfeitDocDialog.ActionListener() {
            public void onEditMarkName(final String contentOfWartmark) {
                show_Loading_Dg();
                get_back_handler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (PageList_EditorPresenter_doc.editWatermark(contentOfWartmark)) {
                            getCurrentFragment().refresh(PageList_EditorPresenter_doc.getCurrentPage().getPreviewImagePath(), PageListView_vp.getCurrentItem());
                        }
                        hideLoadingDialog();
                    }
                });
            }
        });
        dialog.show(getSupportFragmentManager(), "EditAntiConterfeitDocDialog");
    }

    /**
     * Confirms and then strips the text mark in the background; the loading dialog is shown on the
     * main thread before the work is posted.
     */
    public void show_delete_text_mark_dg() {
        setWaitingForShowingWindow(true);
        DeleteTextMarkDocDialog dialog = DeleteTextMarkDocDialog.newInstance(this);
        dialog.setDialogStateListener(this);
        dialog.setActionListener(new DeleteTextMarkDocDialog.ActionListener() {
            @Override
            public void onOkButtonClicked() {
                show_Loading_Dg();
                get_back_handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (PageList_EditorPresenter_doc.deleteTextMark()) {
                            getCurrentFragment().refresh(PageList_EditorPresenter_doc.getCurrentPage().getPreviewImagePath(), PageListView_vp.getCurrentItem());
                        }
                        hideLoadingDialog();
                    }
                });

            }
        });

        dialog.show(getSupportFragmentManager(), DeleteTextMarkDocDialog.class.getSimpleName());
    }

    /**
     * Request code 4 is matched in onActivityResult, which reloads this page when the text-mark
     * editor returns RESULT_OK.
     */
    public void showAddTextMarkDialog(PageItem pageItem) {
        setWaitingForShowingWindow(true);
        TextMarkPageImageActivity.startActivityForResult(this, pageItem.getId(), 4);
    }

    private void show_note_dg() {
        setWaitingForShowingWindow(true);
        // Captured when the dialog opens, so the saved note goes to this page even if the current
        // page changes before Save.
        final PageItem currentPage = PageList_EditorPresenter_doc.getCurrentPage();
        PageNoteDocDialog pageNoteDialog = PageNoteDocDialog.newInstance(currentPage.getNote());
        pageNoteDialog.setDialogStateListener(this);
        pageNoteDialog.setOnActionListener(new PageNoteDocDialog.OnActionListener() {
            @Override
            public void onSaveDone(String noteEdited) {
                PageList_EditorPresenter_doc.editNoteName(currentPage, noteEdited);
            }
        });
        pageNoteDialog.show(getSupportFragmentManager(), "PageNoteDocDialog");
    }

    /**
     * The looper is stopped when the activity goes away so the background thread does not outlive
     * it. quitSafely, available from API 18, lets already-due messages finish first, while quit
     * drops pending messages.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Back_Handler_doc != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Back_Handler_doc.getLooper().quitSafely();
            } else {
                Back_Handler_doc.getLooper().quit();
            }
            Back_Handler_doc = null;
        }
    }

    @Override
    public void onPageDeleted(int position) {
        // Deleting the last page leaves nothing to show, so the app returns to MainActivity,
        // clearing activities above it, and this screen finishes.
        if (PageList_EditorPresenter_doc.getTotalPages() == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        PageList_dataAdapter.notifyDataSetChanged();
        // The adapter is set again so the pager rebuilds its fragments for the shortened list
        // instead of keeping stale pages.
        PageListView_vp.setAdapter(PageList_dataAdapter);
        PageListView_vp.setCurrentItem(PageList_EditorPresenter_doc.getCurrentPageIndex() - 1);
        requestUI_data();
    }


    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK to the caller, whether or not anything was edited.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Request codes 2 (signature), 3 (bold text) and 4 (text mark) each reload the document
     * positioned on the page that was just edited, but only when the child activity returned
     * RESULT_OK. Any other code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Posted to the pager's queue, so the reload runs on the UI thread after this
                // callback returns; the current page is read at that moment.
                PageListView_vp.post(new Runnable() {
                    @Override
                    public void run() {
                        PageItem currentPage = PageList_EditorPresenter_doc.getCurrentPage();
                        PageList_EditorPresenter_doc.load(currentPage.getDocId(), currentPage.getId());
                    }
                });
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                PageListView_vp.post(new Runnable() {
                    @Override
                    public void run() {
                        PageItem currentPage = PageList_EditorPresenter_doc.getCurrentPage();
                        PageList_EditorPresenter_doc.load(currentPage.getDocId(), currentPage.getId());
                    }
                });
            }
        } else if (requestCode != 4) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK) {
            PageListView_vp.post(new Runnable() {
                @Override
                public void run() {
                    PageItem currentPage = PageList_EditorPresenter_doc.getCurrentPage();
                    PageList_EditorPresenter_doc.load(currentPage.getDocId(), currentPage.getId());
                }
            });
        }
    }

    /**
     * One tracker for the activity's lifetime, so load states survive adapter rebuilds after a
     * reload or delete.
     */
    private final PageLoader PageLoader_doc = new PageLoader();

    // Tracks which pages have finished loading their image.
    class PageLoader implements PageEditorPageViewDocFragment.Callback {
        /**
         * Stays true until the image of the page that is current at that moment finishes loading
         * once, and is never set back to true.
         */
        private boolean mFirstTime = true;
        /**
         * Keyed by pager position: true after a successful load, false after a failed one, and
         * absent if no result has arrived yet.
         */
        private HashMap<Integer, Boolean> mapPageState = new HashMap<>();

        @Override
        public boolean isAnimationEnable() {
            return mFirstTime;
        }

        /**
         * A later success overwrites an earlier failure for the same position. Only a load of the
         * current page (presenter index minus one) turns off the first-time animation.
         */
        @Override
        public void loadImageDone(int position) {
            mapPageState.put(position, true);
            int currentIndex = PageList_EditorPresenter_doc.getCurrentPageIndex() - 1;
            if (mFirstTime && currentIndex == position) {
                mFirstTime = false;
            }
        }

        @Override
        public void loadImageFailed(int position) {
            mapPageState.put(position, false);
        }

        /**
         * An unknown position and a failed position both count as not ready, so buttons stay
         * blocked until a successful load arrives.
         */
        public boolean isReady(int position) {
            if (mapPageState.get(position) != null) {
                return mapPageState.get(position).booleanValue();
            }
            return false;
        }
    }

    /**
     * The activity is the fragments' callback, and it hands each call to PageLoader_doc so the
     * load-state map has a single owner.
     */
    @Override
    public boolean isAnimationEnable() {
        return PageLoader_doc.isAnimationEnable();
    }

    @Override
    public void loadImageDone(int position) {
        PageLoader_doc.loadImageDone(position);
    }

    @Override
    public void loadImageFailed(int position) {
        PageLoader_doc.loadImageFailed(position);
    }
}
