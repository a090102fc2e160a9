/*
 * Shows one document's pages in a two-column grid and lets the user open, select, delete, copy,
 * move, share, save, rename, reorder and add pages. DocViewPresenter holds the loaded document and
 * its page items, keyed by the id in EXTRA_DOCUMENT_ID; reload_data reloads it and rebuilds the
 * adapter. Slow work such as gallery import, copy, move and share is posted to one background
 * HandlerThread, and results come back through Doc_Builder, Copy_Page and the PDF export and share
 * callbacks, which update the screen. Child screens report back through onActivityResult by
 * request code. Selection mode ties together the checkbox, the bottom option bar and the add-page
 * buttons.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.MainActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.PageListDataEditorActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.ReorderPagesImageActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit.SinglePageRegionAdjustActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.GarbageViewCollector;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.PdfDocExporter;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.document.DocViewPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.FileAndroidDocUtils;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.PageItem;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.ShareFileDocCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BackStackDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.LoadingDataActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ConfirmDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.DocCreatorProcessingDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.EnterNameDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ShareDocumentDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.adapters.PageItemDocAdapter;
import com.getbase.floatingactionbutton.AddFloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is itself the listener for page-item events, clicks, both popup menus, the
 * select-all checkbox and the share dialog, so each handler first tells its sources apart by view
 * or menu id.
 */
public class DocumentPreviewActivity extends LoadingDataActivity implements DocViewCallback,
        PageItemDocAdapter.PageItemListEventListener,
        View.OnClickListener,
        PopupMenu.OnMenuItemClickListener,
        ShareFileDocCallback,
        CompoundButton.OnCheckedChangeListener,
        ShareDocumentDocDialog.OnShareAction {

    /**
     * Request code for ImageGetChooserActivity; onActivityResult matches it to pass the chosen
     * image paths to pro_add_page.
     */
    public static final int REQUEST_CODE_CREATE_PAGE_FROM_IMPORT_GALLERY = 12323;
    /**
     * Request code used by start, so the calling activity can tell when this screen returns.
     */
    public static final int REQUEST_CODE = 12325;

    /**
     * Id of the shown document; -1 means none was given, and initData_doc then loads nothing.
     */
    private long doc_id_log = -1;

    public DocViewPresenter presenter_doc;
    public TextView textDocName_file;
    private TextView textTotal_txt;
    public AppCompatCheckBox checkBox_Select;
    private View btn_Delete;
    public View btn_More;
    public ImageView BackView_img;

    private View btn_Share;
    private View btn_SaveGallery;
    private RecyclerView recycler_Vp;

    public FloatingActionsMenu Expanded_Fab_Page;
    private View layout_btm_Options;
    private ImageView img_ToRightMoreView;
    private FloatingActionButton Fab_import_Gallery;
    private FloatingActionButton Fab_take_picture_camera;

    private ImageView Btn_Pdf_preview;
    private ImageView btn_EditName;

    /**
     * Created lazily by get_back_handler and quit in onDestroy; use get_back_handler rather than
     * this field, which may be null.
     */
    private Handler Back_Handler;

    private DividerItemDecoration divider_item_Dec;
    public PageItemDocAdapter itemadapter;
    /**
     * Snapshot of the presenter's page items taken on each load; initList_doc copies it again into
     * the list the adapter gets.
     */
    private List<PageItem> listpage_data;

    /**
     * Main-thread handler whose only handled message code is 88, which refreshes the adapter;
     * onRefresh uses it so it can be called from any thread.
     */
    private Handler main_handler;

    private ShareDocumentDocDialog shareDocDialog;
    public AddFloatingActionButton Coll_Fab_AddPage;

    /**
     * Created in initData_doc only when a valid document id exists, so pro_add_page relies on a
     * document having loaded.
     */
    public Doc_Builder DocBuilder;

    /**
     * Which of copy or move waits for the target-document chooser; set by copy or move and read
     * when request 34 returns.
     */
    public PendingRequestAction pending_RequestAct;
    /**
     * Stays null until a share dialog opens: OPTION for the selected pages, ALL for the whole
     * document.
     */
    public ShareType share_type = null;

    /**
     * Receives progress of a multi-image gallery import from the presenter and drives one progress
     * dialog, replacing it if a new import starts.
     */
    class Doc_Builder implements DocViewPresenter.BuildDocFromListImagePathCallback {
        private DocCreatorProcessingDocDialog mWaitingForCreatingDocFromGalleryDialog;


        @Override
        public void onPrepared(int i2) {
            // Dismisses a dialog left from an earlier import before a new one is made, so two
            // progress dialogs never stack.
            DocCreatorProcessingDocDialog docCreatorProcessingDocDialog = this.mWaitingForCreatingDocFromGalleryDialog;
            if (docCreatorProcessingDocDialog != null) {
                docCreatorProcessingDocDialog.dismiss();
            }
            // i2 is the dialog's total; onProcess then moves its done count towards it.
            this.mWaitingForCreatingDocFromGalleryDialog = DocCreatorProcessingDocDialog.newInstance(i2);
            this.mWaitingForCreatingDocFromGalleryDialog.show(DocumentPreviewActivity.this.getSupportFragmentManager(), DocCreatorProcessingDocDialog.class.getSimpleName());
        }

        @Override
        public void onProcess(int i, int i2) {
            // Updates the count without a null check, so onPrepared must have run first.
            this.mWaitingForCreatingDocFromGalleryDialog.setCountFileDone(i);
        }

        @Override
        public void onDone(Document document) {
            DocCreatorProcessingDocDialog docCreatorProcessingDocDialog = this.mWaitingForCreatingDocFromGalleryDialog;
            if (docCreatorProcessingDocDialog != null) {
                docCreatorProcessingDocDialog.dismiss();
            }
            // Reload picks up the new pages and rebuilds the grid, which also exits selection
            // mode.
            DocumentPreviewActivity.this.reload_data();
        }

        @Override
        public void onFailed() {
            DocCreatorProcessingDocDialog docCreatorProcessingDocDialog = this.mWaitingForCreatingDocFromGalleryDialog;
            if (docCreatorProcessingDocDialog != null) {
                docCreatorProcessingDocDialog.dismiss();
            }
            // Keeps the page total in step and unchecks select-all without firing onCheckedChanged
            // before the failure toast.
            DocumentPreviewActivity.this.refreshInfoComponent();
            DocumentPreviewActivity.this.toggleSelectButtonStateOnly(false);
            Toast.makeText(DocumentPreviewActivity.this, R.string.document_view_message_add_pages_failed, Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean isCancelled() {
            DocCreatorProcessingDocDialog docCreatorProcessingDocDialog = this.mWaitingForCreatingDocFromGalleryDialog;
            // False while no dialog exists, so work is cancelled only after a shown dialog was
            // cancelled.
            return docCreatorProcessingDocDialog != null && docCreatorProcessingDocDialog.isCancelled();
        }

        @Override
        public void onCancelled() {
            DocCreatorProcessingDocDialog docCreatorProcessingDocDialog = this.mWaitingForCreatingDocFromGalleryDialog;
            if (docCreatorProcessingDocDialog != null) {
                docCreatorProcessingDocDialog.dismiss();
            }
        }

        /**
         * Needs the enclosing activity, as its callbacks call back into it for dialogs and
         * reloads.
         */
        public Doc_Builder() {
        }

        /**
         * Runs on the background thread via pro_add_page, which has already checked the path list
         * is neither null nor empty.
         */
        public void handle(Intent intent) {
            ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("KEY_IMAGE_PATH_LIST");
            // Auto crop is on unless the sender sets it to false.
            boolean booleanExtra = intent.getBooleanExtra("KEY_AUTO_CROP", true);

            String pageColorModeStr = intent.getStringExtra("KEY_PAGE_COLOR_MODE");
            // Colour mode falls back to ORIGINAL when the extra is missing or empty; a name that
            // matches no constant makes valueOf throw IllegalArgumentException.
            PreferencesConstants.PageColorMode page_color_Mode = PreferencesConstants.PageColorMode.ORIGINAL;
            if (pageColorModeStr != null && !pageColorModeStr.isEmpty()) {
                page_color_Mode = PreferencesConstants.PageColorMode.valueOf(pageColorModeStr);
            }

            // With exactly one image the page goes to the single-page region editor rather than
            // the batch import, and the method returns without calling the presenter.
            if (stringArrayListExtra.size() == 1) {
                // auto open edit mode page when has only 1 page
                PageDocBuilder pageDocBuilder = PageDocBuilder.get();
                String pictureTakenEditPath = stringArrayListExtra.get(0);
                // The loading dialog is posted through a view so it is shown on the UI thread
                // while this thread builds the picture.
                BackView_img.post(new Runnable() {
                    @Override
                    public void run() {
                        show_Loading_Dg();
                    }
                });
                PictureTaken pictureTaken = pageDocBuilder.buildPictureTaken(pictureTakenEditPath, false, true);
                hideLoadingDialog();
                Document currentDocument = presenter_doc.getCurrentDocument();
                Intent intent2 = new Intent(DocumentPreviewActivity.this, SinglePageRegionAdjustActivity.class);
                intent2.putExtra("PICTURE_TAKEN_KEY", pictureTaken);
                // Marks the current document as the target for a new inserted page before the
                // editor opens, so the edited image is added to this document.
                DocCreatorCurrentDocState.change_state_to_new_page_doc_insert(currentDocument.getId());
                startActivity(intent2);
                return;
            }
            // Two or more paths go to the presenter, which reports progress back through this
            // object's callbacks.
            presenter_doc.addPageFromImportGallery(stringArrayListExtra, booleanExtra, page_color_Mode, this);
        }
    }

    /**
     * One instance, copy_callback, serves both copy and move, so setType must run before each
     * operation. mType picks the dialog title and what happens after success.
     */
    class Copy_Page implements DocViewCallback.PageCopyCallback {
        /**
         * The two accepted values of setType; any other value leaves mType as it was.
         */
        static final int COPY_TYPE = 1;
        static final int MOVE_TYPE = 2;
        private int mType = COPY_TYPE;
        private DocCreatorProcessingDocDialog mPageCopyDialog;

        Copy_Page() {
        }

        /**
         * isLarge says whether to show progress at all, and max is the total passed to the dialog.
         */
        @Override
        public void onPagesCopyPrepare(boolean isLarge, int max) {
            if (isLarge) {
                if (this.mPageCopyDialog != null) {
                    this.mPageCopyDialog.dismiss();
                }
                // Title follows mType, so a move shows the moving string and a copy the copying
                // string.
                this.mPageCopyDialog = new DocCreatorProcessingDocDialog.Builder(max).setTitle(this.mType == COPY_TYPE ? getString(R.string.copying) : getString(R.string.moving)).build();
                this.mPageCopyDialog.show(DocumentPreviewActivity.this.getSupportFragmentManager(), DocCreatorProcessingDocDialog.class.getSimpleName());
            }
        }

        @Override
        public void onPagesCopying(boolean isLarge, int progress) {
            if (isLarge) {
                // Progress is only shown for large operations, matching onPagesCopyPrepare, which
                // made the dialog only in that case.
                this.mPageCopyDialog.setCountFileDone(progress);
            }
        }

        @Override
        public void onPagesCopySuccess(boolean isLarge) {
            if (isLarge) {
                if (this.mPageCopyDialog != null) {
                    this.mPageCopyDialog.dismiss();
                }
            }
            // After a move the source document may have lost every page; if the reloaded list is
            // empty the screen closes, otherwise the select-all box is unchecked.
            if (this.mType == MOVE_TYPE) {
                DocumentPreviewActivity.this.refreshInfoComponent();

                DocumentPreviewActivity.this.reload_data();
                if (DocumentPreviewActivity.this.presenter_doc.getListPageItems().size() == 0) {
                    DocumentPreviewActivity.this.finish();
                } else {
                    DocumentPreviewActivity.this.toggleSelectButtonStateOnly(false);
                }
            }
            // After a copy the pending request is cleared and selection mode left before
            // reloading, as the source document is unchanged.
            if (this.mType == COPY_TYPE) {
                DocumentPreviewActivity.this.pending_RequestAct = null;
                if (DocumentPreviewActivity.this.itemadapter.isSelectingMode()) {
                    DocumentPreviewActivity.this.deselectAll_data();
                }
                DocumentPreviewActivity.this.refreshInfoComponent();

                DocumentPreviewActivity.this.reload_data();
                DocumentPreviewActivity.this.toggleSelectButtonStateOnly(false);
            }
        }

        @Override
        public void onPagesCopyFailed(boolean isLarge) {
            if (isLarge) {
                if (this.mPageCopyDialog != null) {
                    this.mPageCopyDialog.dismiss();
                }
            }
            // On failure the pending request and the selection are both cleared so the next copy
            // or move starts fresh.
            DocumentPreviewActivity.this.pending_RequestAct = null;
            if (DocumentPreviewActivity.this.itemadapter.isSelectingMode()) {
                DocumentPreviewActivity.this.deselectAll_data();
            }
        }

        public void setType(int i) {
            if (i == COPY_TYPE || i == MOVE_TYPE) {
                this.mType = i;
            }
        }
    }

    /**
     * Single shared callback for copy and move; perform_move_data and perform_copy_data set its
     * type before posting work.
     */
    public final Copy_Page copy_callback = new Copy_Page();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        GarbageViewCollector.get().collect(this);
    }

    /**
     * Reloads only when the new intent has a document id, which becomes the doc_id_log that
     * reload_data uses.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without the extra keeps the current document and does not reload.
        if (intent != null && intent.hasExtra("EXTRA_DOCUMENT_ID")) {
            this.doc_id_log = intent.getLongExtra("EXTRA_DOCUMENT_ID", -1);
            reload_data();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_document_view_doc;
    }

    /**
     * Starts for a result with REQUEST_CODE.
     */
    public static void start(Activity activity, long documentId) {
        Intent intent = new Intent(activity, DocumentPreviewActivity.class);
        intent.putExtra("EXTRA_DOCUMENT_ID", documentId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Same extra as start, but returns the intent without starting it, leaving the launch mode to
     * the caller.
     */
    public static Intent buildIntentToStartActivity(Activity activity, long documentId) {
        Intent intent = new Intent(activity, DocumentPreviewActivity.class);
        intent.putExtra("EXTRA_DOCUMENT_ID", documentId);
        return intent;
    }

    @Override
    public void onPreCreate() {
        super.onPreCreate();
        // A first presenter exists before views bind; initData_doc replaces it once the document
        // id is read.
        this.presenter_doc = new DocViewPresenter(this, this);
        this.listpage_data = new ArrayList();
        this.main_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Code 88 is the only one acted on; other codes go straight to the base
                // handleMessage.
                if (message.what == 88) {
                    DocumentPreviewActivity.this.itemadapter.notifyDataSetChanged();
                }

                super.handleMessage(message);
            }
        };
    }

    @Override
    public void initViews(Bundle bundle) {
        initToolbar_doc();
        this.recycler_Vp = (RecyclerView) findViewById(R.id.doc_view_list_doc_doc);
        this.layout_btm_Options = findViewById(R.id.doc_view_bottom_view_doc);
        this.btn_EditName = (ImageView) findViewById(R.id.doc_view_edit_name_doc);
        this.textTotal_txt = (TextView) findViewById(R.id.doc_view_text_total_doc);
        this.textDocName_file = (TextView) findViewById(R.id.doc_view_text_doc_name_doc);
        this.checkBox_Select = (AppCompatCheckBox) findViewById(R.id.doc_view_checkbox_toggle_select_doc);
        this.btn_Share = findViewById(R.id.doc_view_button_share_doc);
        this.btn_SaveGallery = findViewById(R.id.doc_view_button_save_gallery_doc);
        this.btn_Delete = findViewById(R.id.doc_view_button_delete_doc);
        this.btn_More = findViewById(R.id.doc_view_button_more_doc);
        this.Btn_Pdf_preview = (ImageView) findViewById(R.id.doc_view_pdf_preview_doc);
        this.img_ToRightMoreView = (ImageView) findViewById(R.id.doc_view_top_right_more_doc);
        this.Fab_import_Gallery = (FloatingActionButton) findViewById(R.id.doc_view_fab_import_from_gallery_doc);
        this.Fab_take_picture_camera = (FloatingActionButton) findViewById(R.id.doc_view_fab_take_picture_doc);
        this.Expanded_Fab_Page = (FloatingActionsMenu) findViewById(R.id.doc_view_fab_expanded_add_page_doc);
        this.Coll_Fab_AddPage = (AddFloatingActionButton) findViewById(R.id.doc_view_btn_collapsed_add_page_doc);
        this.BackView_img = (ImageView) findViewById(R.id.doc_view_back_view_doc);
        // Created here but removed again in initList_doc before the grid layout is set.
        this.divider_item_Dec = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        this.btn_Share.setOnClickListener(this);
        this.btn_SaveGallery.setOnClickListener(this);
        this.btn_Delete.setOnClickListener(this);
        this.btn_More.setOnClickListener(this);
        this.btn_EditName.setOnClickListener(this);
        this.img_ToRightMoreView.setOnClickListener(this);
        this.BackView_img.setOnClickListener(this);
        this.Fab_take_picture_camera.setOnClickListener(this);
        this.Fab_import_Gallery.setOnClickListener(this);
        this.checkBox_Select.setOnCheckedChangeListener(this);
        this.Coll_Fab_AddPage.setOnClickListener(this);
        this.Btn_Pdf_preview.setOnClickListener(this);
        // Expanding or collapsing the add-page menu clears the waiting flag that
        // onDocumentItemClick checks, so page taps work again afterwards.
        this.Expanded_Fab_Page.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                DocumentPreviewActivity.this.setWaitingForShowingWindow(false);
            }

            @Override
            public void onMenuCollapsed() {
                DocumentPreviewActivity.this.setWaitingForShowingWindow(false);
                // On collapse the expanded menu is hidden and the single collapsed add button
                // takes its place.
                DocumentPreviewActivity.this.Expanded_Fab_Page.setVisibility(View.INVISIBLE);
                DocumentPreviewActivity.this.Coll_Fab_AddPage.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPostCreate() {
        // Data must load before the list is built, because initList_doc builds the adapter from
        // listpage_data.
        initData_doc();
        initList_doc();
    }

    /**
     * May be called off the main thread, so the refresh goes through main_handler rather than
     * touching the adapter.
     */
    @Override
    public void onRefresh() {
        main_handler.sendEmptyMessage(88);
    }

    @Override
    public void onValidateData() {
        main_handler.sendEmptyMessage(99);
    }

    private void initToolbar_doc() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_doc);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed may only leave selection mode rather than finish; the base result is still
        // returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void initData_doc() {
        this.doc_id_log = getIntent().getLongExtra("EXTRA_DOCUMENT_ID", -1);
        // An id of -1 or less skips loading, leaving the list empty and the name blank.
        if (this.doc_id_log > -1) {
            this.presenter_doc = new DocViewPresenter(this, this);
            this.DocBuilder = new Doc_Builder();
            this.presenter_doc.load(this.doc_id_log);
            // A null document means the id no longer exists; the user is told, sent to
            // MainActivity when no earlier screen is on the back stack, and this screen finishes.
            if (this.presenter_doc.getCurrentDocument() == null) {
                Toast.makeText(this, getResources().getString(R.string.error_message_document_is_deleted), Toast.LENGTH_SHORT).show();
                if (BackStackDocManager.getPrevActivityName() == null) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                return;
            }
            this.listpage_data.clear();
            this.listpage_data.addAll(this.presenter_doc.getListPageItems());
            // Name and total are set from the presenter after loading; refreshInfoComponent reads
            // the same page list.
            this.textDocName_file.setText(this.presenter_doc.getCurrentDocument().getName());
            refreshInfoComponent();
        }
    }


    /**
     * Unlike initData_doc this keeps the current presenter and id, and rebuilds the adapter, which
     * also leaves selection mode.
     */
    public void reload_data() {
        this.presenter_doc.load(this.doc_id_log);
        if (this.presenter_doc.getCurrentDocument() == null) {
            Toast.makeText(this, getResources().getString(R.string.error_message_document_is_deleted), Toast.LENGTH_SHORT).show();
            if (BackStackDocManager.getPrevActivityName() == null) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
            return;
        }
        this.listpage_data.clear();
        this.listpage_data.addAll(this.presenter_doc.getListPageItems());
        this.textDocName_file.setText(this.presenter_doc.getCurrentDocument().getName());
        refreshInfoComponent();
        initList_doc();
    }


    private void initList_doc() {
        List<PageItem> list = this.listpage_data;
        // The adapter gets its own copy of the list, so later clears of listpage_data do not empty
        // it in place.
        List<PageItem> arrayList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            arrayList.add(list.get(i));
        }
        this.itemadapter = new PageItemDocAdapter(this, (List<PageItem>) arrayList, this);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.main_list_padding);
        this.recycler_Vp.removeItemDecoration(this.divider_item_Dec);
        // Two columns; the divider is removed first because a grid does not use the vertical
        // divider.
        this.recycler_Vp.setLayoutManager(new GridLayoutManager(this, 2));
        // Sets left, top and right padding to main_list_padding while keeping the current bottom
        // padding.
        recycler_Vp.setPadding(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, this.recycler_Vp.getPaddingBottom());
        this.recycler_Vp.setAdapter(this.itemadapter);
        // Each rebuilt adapter starts outside selection mode, hiding the bottom bar and showing
        // the collapsed add button.
        onDocumentSelectingModeToggled(false);
    }

    public void refreshInfoComponent() {
        // Fills the total format string with the page count, for example 5 for a five-page
        // document.
        this.textTotal_txt.setText(String.format(getString(R.string.document_view_total), this.presenter_doc.getListPageItems().size()));
    }

    private void selectAll_data() {
        // The checkbox is checked without firing onCheckedChanged, which would call this method
        // again.
        toggleSelectButtonStateOnly(true);
        Iterator it = this.presenter_doc.getListPageItems().iterator();
        while (it.hasNext()) {
            ((PageItem) it.next()).setSelected(true);
        }
        // Marks each item, then turns on the adapter's selection mode and shows the bottom option
        // bar.
        this.itemadapter.setSelectingMode(true);
        onDocumentSelectingModeToggled(true);
    }

    public void deselectAll_data() {
        // Mirror of selectAll_data: clears every item's mark, unchecks the box silently and leaves
        // selection mode.
        toggleSelectButtonStateOnly(false);
        Iterator it = this.presenter_doc.getListPageItems().iterator();
        while (it.hasNext()) {
            ((PageItem) it.next()).setSelected(false);
        }
        this.itemadapter.setSelectingMode(false);
        onDocumentSelectingModeToggled(false);
    }

    private void show_mre_menu_data() {
        // Anchored to the bottom bar's more button; its copy and move items reach onMenuItemClick.
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(this, R.style.PopUp), this.btn_More);
        popupMenu.inflate(R.menu.doc_view);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    private void show_more_menu_right() {
        // Anchored to the top-right icon; its sorting and share-all items reach the same
        // onMenuItemClick.
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(this, R.style.PopUp), this.img_ToRightMoreView);
        popupMenu.inflate(R.menu.menu_doc_view_right_more_btn);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public void onDocumentSelectingModeToggled(boolean selectingMode) {
        // The bottom option bar is shown only while selecting.
        this.layout_btm_Options.setVisibility(selectingMode ? View.VISIBLE : View.GONE);
        if (selectingMode) {
            // While selecting, the add-page menu is collapsed and both add buttons hidden so they
            // cannot overlap the option bar.
            this.Expanded_Fab_Page.collapse();
            this.Coll_Fab_AddPage.setVisibility(View.INVISIBLE);
            this.Expanded_Fab_Page.setVisibility(View.INVISIBLE);
        } else {
            this.Coll_Fab_AddPage.setVisibility(View.VISIBLE);
            this.Expanded_Fab_Page.setVisibility(View.INVISIBLE);
        }
        // Redraws all items so their selection marks follow the new mode.
        this.itemadapter.notifyDataSetChanged();
    }

    @Override
    public void onDocumentItemClick(PageItem pageItem, int i) {
        // The waiting flag stops a second tap from opening the editor twice before it appears.
        if (pageItem != null && !isWaitingForShowingWindow()) {
            this.Expanded_Fab_Page.collapse();
            setWaitingForShowingWindow(true);
            Intent intent = new Intent(this, PageListDataEditorActivity.class);
            intent.putExtra("DOC_ID_KEY", pageItem.getPage().getDocId());
            intent.putExtra("PAGE_ID_KEY", pageItem.getPage().getId());
            // Request code 1; onActivityResult reloads the document and restores the scroll offset
            // when the editor returns.
            startActivityForResult(intent, 1);
        }
    }

    private void import_page_gallery() {
        startActivityForResult(new Intent(this, ImageGetChooserActivity.class), REQUEST_CODE_CREATE_PAGE_FROM_IMPORT_GALLERY);
    }

    @Override
    public void onDocumentItemSelect(PageItem pageItem, int i) {
        // Runs after an item's selection changed; a count of zero leaves selection mode entirely.
        int countSelected = this.presenter_doc.countSelected();
        if (countSelected == 0) {
            toggleSelectButtonStateOnly(false);
            deselectAll_data();
            return;
        }
        // Unchecking any item clears select-all; when the count equals the page total it is
        // checked again, for example 3 of 3 checks it and going back to 2 of 3 unchecks it.
        if (!pageItem.isSelected()) {
            toggleSelectButtonStateOnly(false);
        }
        if (countSelected == this.presenter_doc.getListPageItems().size()) {
            toggleSelectButtonStateOnly(true);
        }
    }

    public void toggleSelectButtonStateOnly(boolean checked) {
        // The listener is detached for the change and reattached after it, so setting the box from
        // code does not select or deselect every page.
        this.checkBox_Select.setOnCheckedChangeListener(null);
        this.checkBox_Select.setChecked(checked);
        this.checkBox_Select.setOnCheckedChangeListener(this);
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The back image is handled first and returns before the switch.
        if (id == R.id.doc_view_back_view_doc) {
            onBackPressed();
            return;
        }

        switch (id) {

            case R.id.doc_view_btn_collapsed_add_page_doc:
                // Swaps the collapsed add button for the expanded menu and opens it; the menu
                // listener swaps them back on collapse.
                setWaitingForShowingWindow(true);
                this.Expanded_Fab_Page.setVisibility(View.VISIBLE);
                this.Coll_Fab_AddPage.setVisibility(View.INVISIBLE);
                this.Expanded_Fab_Page.expand();
                break;

            case R.id.doc_view_button_delete_doc:
                delete_data();
                break;

            case R.id.doc_view_button_more_doc:
                show_mre_menu_data();
                break;

            case R.id.doc_view_button_save_gallery_doc:
                this.presenter_doc.saveToGallery();
                // Saving acts on the current selection and then leaves selection mode.
                deselectAll_data();
                break;

            case R.id.doc_view_button_share_doc:
                // The share dialog is made once and reused; share_type OPTION makes onShareAction
                // act on the selected pages only.
                if (this.shareDocDialog == null)
                    this.shareDocDialog = new ShareDocumentDocDialog();

                share_type = ShareType.OPTION;
                Bundle bundle = new Bundle();
                // DATA_SHARE_DIALOG carries a size string for the selected pages that the dialog
                // shows.
                String sizeString = this.presenter_doc.calculatorSizeListSelected();

                bundle.putString("DATA_SHARE_DIALOG", sizeString);
                this.shareDocDialog.setArguments(bundle);

                // Show is skipped only when the reused dialog is already attached and visible.
                if (this.shareDocDialog.isHidden() || this.shareDocDialog.isDetached() || !this.shareDocDialog.isVisible()) {
                    this.shareDocDialog.show(getSupportFragmentManager(), ShareDocumentDocDialog.class.getSimpleName());
                }
                break;

            case R.id.doc_view_edit_name_doc:
                show_rename_dg();
                break;

            case R.id.doc_view_fab_import_from_gallery_doc:
                setWaitingForShowingWindow(true);
                // Collapses the add menu before leaving for the gallery chooser, whose result
                // returns under REQUEST_CODE_CREATE_PAGE_FROM_IMPORT_GALLERY.
                this.Expanded_Fab_Page.collapse();
                import_page_gallery();
                break;

            case R.id.doc_view_fab_take_picture_doc:
                setWaitingForShowingWindow(true);
                this.Expanded_Fab_Page.collapse();
                // The current document is marked as the insert target before the camera screen
                // opens, so the new page joins this document.
                DocCreatorCurrentDocState.change_state_to_new_page_doc_insert(this.presenter_doc.getCurrentDocument().getId());
                DocumentCreatorActivity.startActivity(this);
                break;

            case R.id.doc_view_pdf_preview_doc:
                setWaitingForShowingWindow(true);
                // Opens the PDF view for the whole current document, not the selection.
                PdfViewActivity.start_intent(this, this.presenter_doc.getCurrentDocument().getId());
                break;

            case R.id.doc_view_top_right_more_doc:
                show_more_menu_right();
                break;

            default:
                break;
        }

    }

    private void startReorderPagesActivity() {
        setWaitingForShowingWindow(true);
        Intent intent = new Intent(this, ReorderPagesImageActivity.class);
        intent.putExtra(ReorderPagesImageActivity.DOC_ID_KEY, this.presenter_doc.getCurrentDocument().getId());
        // Request code 2; onActivityResult reloads only when the reorder screen returns RESULT_OK.
        startActivityForResult(intent, 2);
    }

    private void show_rename_dg() {
        EnterNameDocDialog newInstance = EnterNameDocDialog.newInstance(getString(R.string.dg_enter_name_title_rename), this.presenter_doc.getCurrentDocument().getName());
        newInstance.setActionListener(new EnterNameDocDialog.RenameDialogListener() {
            @Override
            public void onDialogNameConfirmed(EnterNameDocDialog enterNameDialog, String newName) {
                // The label is then read back from the presenter rather than from newName, so it
                // shows the name the presenter actually kept.
                DocumentPreviewActivity.this.presenter_doc.renameDocument(newName);
                DocumentPreviewActivity.this.textDocName_file.setText(DocumentPreviewActivity.this.presenter_doc.getCurrentDocument().getName());
            }
        });
        newInstance.show(getSupportFragmentManager(), "EnterNameDocDialog");
    }

    private void delete_data() {
        ConfirmDocDialog newInstance = ConfirmDocDialog.newInstance(getResources().getString(R.string.dg_delete_title), getResources().getString(R.string.dg_delete_multi_page_message), false);
        newInstance.setActionListener(new ConfirmDocDialog.ActionListener() {
            @Override
            public void onOkButtonClicked() {
                // With nothing selected the dialog only shows a toast and deletes nothing.
                if (DocumentPreviewActivity.this.presenter_doc.countSelected() > 0) {
                    DocumentPreviewActivity.this.presenter_doc.delete(DocumentPreviewActivity.this.presenter_doc.getSelectedItems());
                    // Deleting every page closes the screen at once; otherwise the document is
                    // reloaded.
                    if (DocumentPreviewActivity.this.presenter_doc.getListPageItems().size() == 0) {
                        DocumentPreviewActivity.this.finish();
                        return;
                    }
                    DocumentPreviewActivity.this.reload_data();
                } else {
                    DocumentPreviewActivity.this.showNoSelectedToast();
                }
                if (DocumentPreviewActivity.this.presenter_doc.getListPageItems().size() == 0) {
                    DocumentPreviewActivity.this.finish();
                } else {
                    // setChecked is called with the listener attached, so onCheckedChanged runs
                    // deselectAll_data and selection mode ends.
                    DocumentPreviewActivity.this.checkBox_Select.setChecked(false);
                }
            }

            @Override
            public void onCancelButtonClicked() {
            }
        });
        newInstance.show(getSupportFragmentManager(), ConfirmDocDialog.class.getSimpleName());
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Handles items from both popup menus; ids not listed are ignored.
        switch (menuItem.getItemId()) {
            case R.id.doc_view_copy_doc:
                copy();
                break;
            case R.id.doc_view_move_doc:
                move();
                break;
            case R.id.doc_view_right_more_manual_sorting_doc:
                startReorderPagesActivity();
                break;
            case R.id.doc_view_right_more_share_doc:
                show_dg_share();
                break;
        }
        return false;
    }


    private void move() {
        // Needs at least one selected page; the action is remembered before the chooser opens
        // because its answer arrives later in onActivityResult under request code 34.
        if (this.presenter_doc.countSelected() > 0) {
            this.pending_RequestAct = PendingRequestAction.MOVE;
            ChooseNewDocumentActivity.start(this, 34, false);
            return;
        }
        showNoSelectedToast();
    }

    private void copy() {
        // Same flow as move, differing only in the pending action recorded.
        if (this.presenter_doc.countSelected() > 0) {
            this.pending_RequestAct = PendingRequestAction.COPY;
            ChooseNewDocumentActivity.start(this, 34, false);
            return;
        }
        showNoSelectedToast();
    }

    /**
     * documentId is the target document chosen in ChooseNewDocumentActivity.
     */
    private void processPendingRequest(long documentId) {
        // pending_RequestAct must have been set by move or copy before the chooser returned.
        switch (pending_RequestAct) {
            case MOVE:
                perform_move_data(documentId);
                break;
            case COPY:
                perform_copy_data(documentId);
                break;
        }
    }

    private void perform_move_data(final long documentId) {
        // Type is set on the shared callback before the work is posted, so its dialog title and
        // success handling match a move.
        this.copy_callback.setType(Copy_Page.MOVE_TYPE);
        get_back_handler().post(new Runnable() {
            @Override
            public void run() {
                // Runs on the background thread; findDocument turns the chosen id into the target
                // document, and the snackbar is shown once move returns on that thread.
                DocumentPreviewActivity.this.presenter_doc.move(DocumentPreviewActivity.this.presenter_doc.getSelectedItems(), DocumentPreviewActivity.this.presenter_doc.findDocument(documentId), DocumentPreviewActivity.this.copy_callback);
                Snackbar.make(DocumentPreviewActivity.this.btn_More, DocumentPreviewActivity.this.getString(R.string.message_moved_completed), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void perform_copy_data(final long documentId) {
        // Sets the shared callback to copy handling before posting, for the same reason as in
        // perform_move_data.
        this.copy_callback.setType(Copy_Page.COPY_TYPE);
        get_back_handler().post(new Runnable() {
            @Override
            public void run() {
                DocumentPreviewActivity.this.presenter_doc.copy(DocumentPreviewActivity.this.presenter_doc.getSelectedItems(), DocumentPreviewActivity.this.presenter_doc.findDocument(documentId), DocumentPreviewActivity.this.copy_callback);
                Snackbar.make(DocumentPreviewActivity.this.btn_More, DocumentPreviewActivity.this.getString(R.string.message_copied_completed), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A first press while selecting only clears the selection; a later press leaves the
        // screen.
        if (this.itemadapter.isSelectingMode()) {
            deselectAll_data();
            return;
        }
        // With no earlier screen on the back stack the user is sent to MainActivity rather than
        // leaving the app.
        if (BackStackDocManager.getPrevActivityName() == null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Only the select-all checkbox is handled; changes made from code come through
        // toggleSelectButtonStateOnly with this listener detached.
        if (compoundButton.getId() != R.id.doc_view_checkbox_toggle_select_doc) {
            return;
        }
        if (z) {
            selectAll_data();
        } else {
            deselectAll_data();
        }
    }

    public void showNoSelectedToast() {
        Toast.makeText(this, R.string.no_page_selected, Toast.LENGTH_SHORT).show();
    }

    private void pro_add_page(final Intent intent) {
        // Null or empty path lists are ignored, so Doc_Builder.handle always gets at least one
        // path.
        List stringArrayListExtra = intent.getStringArrayListExtra("KEY_IMAGE_PATH_LIST");
        if (stringArrayListExtra != null) {
            if (stringArrayListExtra.size() != 0) {
                get_back_handler().post(new Runnable() {
                    @Override
                    public void run() {
                        DocumentPreviewActivity.this.DocBuilder.handle(intent);
                    }
                });
            }
        }
    }

    /**
     * Progress dialog for PDF export, created in onPdfExportStarted and dismissed on success or
     * failure.
     */
    public DocCreatorProcessingDocDialog doc_Processing_Dg;


    @Override
    public void onPdfExportStarted(final int i) {
        // Export callbacks may arrive off the main thread, so each dialog change is posted to the
        // main looper.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // i is the total for the dialog, which has no cancel button, so the export runs
                // until it succeeds or fails.
                DocumentPreviewActivity.this.doc_Processing_Dg = new DocCreatorProcessingDocDialog.Builder(i).setShowCancelButton(false).build();
                DocumentPreviewActivity.this.doc_Processing_Dg.setListener(null);
                DocumentPreviewActivity.this.doc_Processing_Dg.show(DocumentPreviewActivity.this.getSupportFragmentManager(), "DocumentProcessingDialo");
            }
        });
        Log.d("pdfexport", "onPdfExportStarted");
    }

    @Override
    public void onPdfExportingUpdate(final int i) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DocumentPreviewActivity.this.doc_Processing_Dg.setCountFileDone(i);
            }
        });
    }

    @Override
    public void onPdfExportSuccess(List<PdfDocExporter.PdfInfo> list) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DocumentPreviewActivity.this.doc_Processing_Dg.dismiss();
            }
        });
    }

    @Override
    public void onPdfExportFailed(String str) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Failure may come before the dialog was made, hence the null check here.
                if (DocumentPreviewActivity.this.doc_Processing_Dg != null) {
                    DocumentPreviewActivity.this.doc_Processing_Dg.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the background looper gone, work still queued on it is dropped.
        GarbageViewCollector.get().collect(this);
        if (this.Back_Handler != null) {
            // quitSafely lets messages already due run before stopping; older releases only have
            // quit, which drops every pending message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                this.Back_Handler.getLooper().quitSafely();
            } else {
                this.Back_Handler.getLooper().quit();
            }
            // Clearing the field means a later get_back_handler call would start a new thread.
            this.Back_Handler = null;
        }
    }

    /**
     * Request codes: 1 is the page editor, 2 is reorder, REQUEST_CODE_CREATE_PAGE_FROM_IMPORT_GALLERY
     * is gallery import and 34 is choosing a target document. The literals must match the values
     * passed to startActivityForResult and to ChooseNewDocumentActivity.start.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        if (requestCode == 1) {
            // The offset is read before the list is rebuilt; scrolling to the top then by that
            // offset brings back the earlier position, for example 600 pixels down.
            int computeVerticalScrollOffset = this.recycler_Vp.computeVerticalScrollOffset();
            // Page edits are reloaded whatever result code the editor returned.
            initData_doc();
            initList_doc();
            this.recycler_Vp.scrollToPosition(0);
            this.recycler_Vp.scrollBy(0, computeVerticalScrollOffset);
        } else if (requestCode != 2) {
            switch (requestCode) {
                case REQUEST_CODE_CREATE_PAGE_FROM_IMPORT_GALLERY:
                    // Gallery import proceeds only on RESULT_OK with a path list present.
                    if (resultCode == RESULT_OK && intent != null && intent.getStringArrayListExtra("KEY_IMAGE_PATH_LIST") != null) {
                        pro_add_page(intent);
                    }
                    break;
                case 34:
                    if (intent != null && resultCode == RESULT_OK) {
                        // An absent id comes through as -1 and is still passed to
                        // processPendingRequest.
                        processPendingRequest(intent.getLongExtra("EXTRA_DOCUMENT_ID", -1));
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_OK) {
            // The reload after reordering is posted to a view so it runs on the UI thread after
            // this callback.
            this.BackView_img.post(new Runnable() {
                @Override
                public void run() {
                    DocumentPreviewActivity.this.reload_data();
                }
            });
        }
        // The base class still sees every result after the local handling.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * optionPosition ACTION_SHARE_PDF shares as PDF and ACTION_SHARE_JPG as images. Any other
     * value does nothing, and a null share_type means no share dialog was opened, so nothing
     * happens. share_type is read when the task runs, not when it is posted.
     */
    @Override
    public void onShareAction(final int optionPosition, int typePosition) {
        if (this.share_type == null) {
            return;
        }
        if (optionPosition == ShareDocumentDocDialog.ACTION_SHARE_PDF) {
            get_back_handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (share_type == ShareType.OPTION) {
                            DocumentPreviewActivity.this.presenter_doc.shareSelectedPages(DocumentPreviewActivity.this, Type.PDF);
                        } else {
                            DocumentPreviewActivity.this.presenter_doc.shareAllPages(DocumentPreviewActivity.this, Type.PDF);
                        }
                    } catch (IOException e) {
                        // On an IOException the loading dialog is hidden so the screen is not left
                        // blocked.
                        DocumentPreviewActivity.this.hideLoadingDialog();
                    }
                }
            });
        } else if (optionPosition == ShareDocumentDocDialog.ACTION_SHARE_JPG) {
            // Only the image path shows the loading dialog before its work is posted;
            // onSharingFile hides it for images.
            show_Loading_Dg();
            get_back_handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (share_type == ShareType.OPTION) {
                            DocumentPreviewActivity.this.presenter_doc.shareSelectedPages(DocumentPreviewActivity.this, Type.IMAGE);
                        } else {
                            DocumentPreviewActivity.this.presenter_doc.shareAllPages(DocumentPreviewActivity.this, Type.IMAGE);
                        }
                    } catch (IOException e) {
                        DocumentPreviewActivity.this.hideLoadingDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onSharingFile(List<File> list, Type type) {
        // Images go to Utils.share_list_id_doc, ignoring any exception, and the loading dialog is
        // then hidden.
        if (type == Type.IMAGE) {
            try {
                Utils.share_list_id_doc(this, list);
            } catch (Exception unused) {
            }
            hideLoadingDialog();
        }
        if (type == Type.PDF) {
            // PDF files are sent together as one ACTION_SEND_MULTIPLE intent holding every URI.
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList arrayList = new ArrayList();
            for (File file : list) {
                // Each file gets a content URI from the app's FileProvider authority, package name
                // plus .fileprovider; a null result falls back to the content resolver lookup.
                Uri uriForFile = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
                if (uriForFile == null) {
                    uriForFile = FileAndroidDocUtils.getUriFromContentResolver(this, file);
                }
                // setDataAndType runs per file, so the intent's data ends as the last file's URI
                // while EXTRA_STREAM holds them all.
                intent.setDataAndType(uriForFile, "application/pdf");
                arrayList.add(uriForFile);
            }
            // The chooser opens only when at least one URI was added; an empty file list shares
            // nothing.
            if (arrayList.size() > 0) {
                intent.putExtra(Intent.EXTRA_STREAM, arrayList);
                startActivity(Intent.createChooser(intent, "Share PDF"));
            }
        }
        // Posted to a view so the selection is cleared on the UI thread, whichever thread
        // delivered the files.
        this.BackView_img.post(new Runnable() {
            @Override
            public void run() {
                DocumentPreviewActivity.this.deselectAll_data();
            }
        });
    }

    private void show_dg_share() {
        // ALL makes onShareAction share every page; a new dialog is made each time, unlike the
        // selection share, which reuses one.
        this.share_type = ShareType.ALL;
        this.shareDocDialog = new ShareDocumentDocDialog();
        Bundle bundle = new Bundle();
        // The size string passed to the dialog covers the whole document rather than the
        // selection.
        bundle.putString("DATA_SHARE_DIALOG", this.presenter_doc.calculatorSizeDoc());
        this.shareDocDialog.setArguments(bundle);
        if (this.shareDocDialog.isHidden() || this.shareDocDialog.isDetached() || !this.shareDocDialog.isVisible()) {
            this.shareDocDialog.show(getSupportFragmentManager(), ShareDocumentDocDialog.class.getSimpleName());
        }
    }

    /**
     * Operation waiting for the target document chosen in ChooseNewDocumentActivity.
     */
    enum PendingRequestAction {
        MOVE,
        COPY
    }

    /**
     * OPTION shares the selected pages and ALL the whole document.
     */
    enum ShareType {
        OPTION,
        ALL
    }

    /**
     * Starts one background thread on first use; tasks posted to it run one at a time in post
     * order until onDestroy quits it.
     */
    public Handler get_back_handler() {
        if (this.Back_Handler == null) {
            HandlerThread handlerThread = new HandlerThread("DocumentPreviewActivity background");
            handlerThread.start();
            this.Back_Handler = new Handler(handlerThread.getLooper());
        }
        return this.Back_Handler;
    }

}
