/*
 * Provides the shared screen for paging through a document's pictures in a swipeable pager, with a
 * top bar for the name and page counter and two bottom panels. The page-list panel (view mode)
 * offers crop and save-all. The page-adjustment panel (edit mode) offers save. Subclasses supply
 * the presenter, which tracks the current page, the name and the pictures, plus the edit and save
 * hooks. Pressing crop locks swiping and switches panels, and saving switches back only if the
 * subclass accepts the edit. Back while locked acts as save; otherwise it returns the pictures and
 * name to the caller. A background thread is created lazily and quit in onDestroy.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.AbsBatchPagesViewerPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.LockableViewPagerData;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.LoadingDataActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.EnterNameDocDialog;

public abstract class AbsBatchPageViewActivity extends LoadingDataActivity implements View.OnClickListener {

    /**
     * Intent extra keys under which the document name and picture list are returned to the caller,
     * both here and in subclasses.
     */
    public static final String DOC_NAME_KEY = "DOC_NAME_KEY";
    public static final String DOC_PICTURE_LIST_KEY = "DOC_PICTURE_LIST_KEY";

    protected enum Mode {
        VIEW, EDIT
    }

    protected ImageView img_PrevPageView;
    protected ImageView img_NextPageView;

    protected View EditDoc_view;
    protected View img_BackView;

    protected TextView txt_DocNameView;
    private TextView txt_PageIndexView;

    protected LockableViewPagerData local_PageListViewer;

    public AbsBatchPagesViewerPresenter Presenter_doc;
    public boolean EnableDeleteAct_bool = true;

    private Handler Backg_Handler;

    /**
     * page_list_handler.show sets this to VIEW, and page_adj_handler.show sets it to EDIT.
     */
    protected Mode Mode_doc = Mode.VIEW; // 0:viewer, 1:editor
    /**
     * Both helpers exist from construction, but their views are looked up only in initViews, so
     * show or hidden must not be called before that.
     */
    public final page_adj_handler PageAdjustment_Handler = new page_adj_handler();
    public final page_list_handler PageList_Handler_doc = new page_list_handler();


    @Override
    public void initViews(Bundle savedInstanceState) {
        img_PrevPageView = (ImageView) findViewById(R.id.abs_batch_pages_prev_page_view_doc);
        img_PrevPageView = (ImageView) findViewById(R.id.abs_batch_pages_prev_page_view_doc);

        img_NextPageView = (ImageView) findViewById(R.id.abs_batch_pages_next_page_view_doc);

        EditDoc_view = findViewById(R.id.abs_batch_pages_doc_name_view_doc);
        img_BackView = findViewById(R.id.abs_batch_pages_back_view_doc);

        txt_PageIndexView = (TextView) findViewById(R.id.abs_batch_pages_page_index_view_doc);
        txt_DocNameView = (TextView) findViewById(R.id.abs_batch_pages_document_name_doc);

        local_PageListViewer = (LockableViewPagerData) findViewById(R.id.abs_batch_pages_viewer_preview_doc);

        //Presenter
        Presenter_doc = getPresenter();

        // Each helper finds its views and binds its listener, and then the screen starts in view
        // mode with the adjustment panel hidden.
        PageList_Handler_doc.initViews();
        PageAdjustment_Handler.initViews();

        PageList_Handler_doc.show();
        PageAdjustment_Handler.hidden();

    }

    @Override
    public void bindEvents() {
        super.bindEvents();

        img_PrevPageView.setOnClickListener(this);
        img_NextPageView.setOnClickListener(this);
        EditDoc_view.setOnClickListener(this);
        img_BackView.setOnClickListener(this);

        local_PageListViewer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each page change, whether from a swipe or from setCurrentItem, moves the
                // presenter to the new index and then refreshes the arrows and counter.
                Presenter_doc.selectPageIndex(i);
                requrst_paginatition_view_doc();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    public void onClick(View v) {

        if (!isWaitingForShowingWindow()) {

            switch (v.getId()) {
                case R.id.abs_batch_pages_back_view_doc:
                    this.onBackPressed();
                    break;
                case R.id.abs_batch_pages_doc_name_view_doc:
                    setWaitingForShowingWindow(true);

                    // The dialog is pre-filled with the current name and cannot be cancelled by
                    // touching outside or pressing back; a confirmed name updates both the
                    // presenter and the title.
                    EnterNameDocDialog dg = EnterNameDocDialog.newInstance(getString(R.string.dg_enter_name_title_rename), Presenter_doc.getDocumentName());
                    dg.setCancelable(false);
                    dg.setDialogStateListener(this);
                    dg.setActionListener(new EnterNameDocDialog.RenameDialogListener() {
                        @Override
                        public void onDialogNameConfirmed(EnterNameDocDialog dialog, String name) {
                            Presenter_doc.editDocName(name);
                            txt_DocNameView.setText(name);
                        }
                    });

                    dg.show(getSupportFragmentManager(), "EnterNameDocDialog");
                    break;
                case R.id.abs_batch_pages_prev_page_view_doc:
                    // Both the presenter and the pager move by one page, and the pager's
                    // page-selected callback then sets the same index again and refreshes the
                    // counter; for example, on page 3 of 5, Next moves to index 3 and shows "4/5".
                    if (!Presenter_doc.isFirstPage()) {
                        Presenter_doc.prevPage();
                        local_PageListViewer.setCurrentItem(local_PageListViewer.getCurrentItem() - 1);
                    }
                    break;
                case R.id.abs_batch_pages_next_page_view_doc:
                    if (!Presenter_doc.isLastPage()) {
                        Presenter_doc.nextPage();
                        local_PageListViewer.setCurrentItem(local_PageListViewer.getCurrentItem() + 1);
                    }
                    break;
            }

        }
    }

    public void changeMode(Mode newMode) {
        Mode_doc = newMode;
    }

    @Override
    public void onBackPressed() {
        // A locked pager means the adjustment panel is open, so Back behaves like tapping its save
        // view and leaves the screen only by a later press.
        if (local_PageListViewer.getSwipeLocked()) {
            PageAdjustment_Handler.onClick(PageAdjustment_Handler.getSaveView());
        } else {
            Intent backIntent = new Intent();
            backIntent.putParcelableArrayListExtra(DOC_PICTURE_LIST_KEY, Presenter_doc.getDocPictures());
            backIntent.putExtra(DOC_NAME_KEY, Presenter_doc.getDocumentName());

            // Even a cancelled result carries the current pictures and name, so the caller still
            // receives renames and edits made here.
            setResult(RESULT_CANCELED, backIntent);
            super.onBackPressed();
        }
    }

    public abstract AbsBatchPagesViewerPresenter getPresenter();

    /**
     * Called when crop is tapped, after swiping is locked and the page-list panel is hidden.
     */
    public abstract void onEditViewClicked();

    /**
     * Returning true closes the adjustment panel and restores the page-list panel; returning false
     * keeps the user in edit mode.
     */
    public abstract boolean onEditViewDoneClicked();

    public abstract void onSaveAllClicked();

    /**
     * Each arrow is greyed out at its end of the document and white otherwise; the counter is
     * one-based, so index 0 of 3 pages shows "1/3".
     */
    public void requrst_paginatition_view_doc() {
        if (Presenter_doc.isLastPage()) {
            img_NextPageView.setColorFilter(Color.parseColor("#AAAAAA"));
        } else {
            img_NextPageView.setColorFilter(Color.parseColor("#ffffff"));
        }

        if (Presenter_doc.isFirstPage()) {
            img_PrevPageView.setColorFilter(Color.parseColor("#AAAAAA"));
        } else {
            img_PrevPageView.setColorFilter(Color.parseColor("#ffffff"));
        }

        txt_PageIndexView.setText(String.format("%s/%s", Presenter_doc.getCurrentPageIndex() + 1, Presenter_doc.getTotalPages()));
    }

    /**
     * The thread and handler are created on the first call only, and later calls return the same
     * handler until onDestroy discards it.
     */
    public Handler getBackgroundHandler() {
        if (Backg_Handler == null) {
            HandlerThread CopyfilesThread_doc = new HandlerThread("AbsBatchPageViewActivity background");
            CopyfilesThread_doc.start();
            Backg_Handler = new Handler(CopyfilesThread_doc.getLooper());
        }

        return Backg_Handler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Backg_Handler != null) {
            // quitSafely needs API 18 and lets messages already due finish; on older devices quit
            // drops all pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Backg_Handler.getLooper().quitSafely();
            } else {
                Backg_Handler.getLooper().quit();
            }

            // Clearing the field lets a later getBackgroundHandler call start a fresh thread
            // rather than return a handler whose looper has quit.
            Backg_Handler = null;
        }
    }

    /**
     * Controls the edit-mode bottom panel, whose only bound action is save.
     */
    class page_adj_handler implements View.OnClickListener {
        private RelativeLayout mPageAdjustmentControlPanel;
        private View mSaveView;

        public void initViews() {
            mPageAdjustmentControlPanel = (RelativeLayout) AbsBatchPageViewActivity.this.findViewById(R.id.abs_batch_pages_bottom_control_pannel_1_doc);
            mSaveView = findViewById(R.id.abs_batch_pages_bottom_control_pannel_1_save_view_doc);

            bindEvents();
        }

        public void bindEvents() {
            mSaveView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.abs_batch_pages_bottom_control_pannel_1_save_view_doc:

                    // The panels switch only when the subclass accepts the edit; on refusal both
                    // the panel and the swipe lock stay as they are.
                    if (AbsBatchPageViewActivity.this.onEditViewDoneClicked()) {
                        hidden();
                        PageList_Handler_doc.show();
                    }
                    break;
            }
        }

        public void show() {
            mPageAdjustmentControlPanel.setVisibility(View.VISIBLE);

            AbsBatchPageViewActivity.this.changeMode(Mode.EDIT);
        }

        public void hidden() {
            // INVISIBLE rather than GONE keeps the panel's space in the layout, so the other views
            // do not shift when panels swap.
            mPageAdjustmentControlPanel.setVisibility(View.INVISIBLE);
        }

        public View getSaveView() {
            return mSaveView;
        }
    }

    /**
     * Controls the view-mode panel, the pagination bar, the name view and the crop and save-all
     * actions.
     */
    class page_list_handler implements View.OnClickListener {

        private LinearLayout mCropPageView;
        private RelativeLayout mPageListControlPanel;
        private View mSaveAllView;
        private RelativeLayout mPaginationView;

        public void initViews() {
            mCropPageView = (LinearLayout) AbsBatchPageViewActivity.this.findViewById(R.id.abs_batch_pages_bottom_control_pannel_2_crop_view_doc);
            mPageListControlPanel = (RelativeLayout) AbsBatchPageViewActivity.this.findViewById(R.id.abs_batch_pages_bottom_control_pannel_2_doc);
            mSaveAllView = findViewById(R.id.abs_batch_pages_save_all_view_doc);
            mPaginationView = (RelativeLayout) findViewById(R.id.abs_batch_page_pagination_view_doc);

            bindEvents();
        }

        public void bindEvents() {
            mCropPageView.setOnClickListener(this);
            mSaveAllView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.abs_batch_pages_bottom_control_pannel_2_crop_view_doc:
                    // Swiping is locked before the panels change, so the page being edited cannot
                    // change while the adjustment panel is open.
                    AbsBatchPageViewActivity.this.local_PageListViewer.setSwipeLocked(true);

                    hidden();
                    AbsBatchPageViewActivity.this.onEditViewClicked();
                    PageAdjustment_Handler.show();

                    break;
                case R.id.abs_batch_pages_save_all_view_doc:
                    AbsBatchPageViewActivity.this.onSaveAllClicked();
                    break;
            }
        }

        public void show() {
            mPaginationView.setVisibility(View.VISIBLE);
            mPageListControlPanel.setVisibility(View.VISIBLE);

            // The save-all view is toggled only when this flag is true; when it is false, show and
            // hidden leave that view's visibility untouched.
            if (EnableDeleteAct_bool) {
                mSaveAllView.setVisibility(View.VISIBLE);
            }

            EditDoc_view.setVisibility(View.VISIBLE);
            AbsBatchPageViewActivity.this.changeMode(Mode.VIEW);
        }

        public void hidden() {
            mPaginationView.setVisibility(View.INVISIBLE);
            mPageListControlPanel.setVisibility(View.INVISIBLE);

            if (EnableDeleteAct_bool) {
                mSaveAllView.setVisibility(View.INVISIBLE);
            }
            EditDoc_view.setVisibility(View.INVISIBLE);
        }
    }
}
