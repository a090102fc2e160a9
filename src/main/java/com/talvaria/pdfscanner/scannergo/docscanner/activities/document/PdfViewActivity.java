/*
 * Shows one stored document as a vertical list of page previews and lets the user share it as a
 * PDF and add or remove a watermark text. The document id comes in as an intent extra set by
 * start_intent. onPostCreate loads that document through presenter_doc, which onPreCreate creates,
 * then builds the list and the title. The watermark is kept in str_watermark and pushed into the
 * adapter by setWatermark, so the preview and the shared file use the same text. Sharing runs on a
 * background HandlerThread that onDestroy quits, and export progress callbacks are posted to the
 * main looper to drive a processing dialog.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.PdfDocExporter;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.document.DocViewPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.PdfPreviewImage;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.IDocListViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document.DocViewCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.ShareFileDocCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BasedocActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ConfirmDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.DocCreatorProcessingDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.RestrictedPermissionDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.adapters.PdfPreviewDocAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.DeleteAntiCounterfeitDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.DeletePageSignedDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.EditAntiConterfeitDocDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PdfViewActivity
        extends BasedocActivity
        implements View.OnClickListener,
                   DocViewCallback,
                   IDocListViewCallback,
                   DocCreatorProcessingDocDialog.DocumentProcessingDialogListener {

    private RecyclerView recyclerView_doc;
    private TextView TitleView_txt;
    public  ImageView BackView_img;
    private View buttonShare_view;
    private View buttonWatermark_view;
    public  TextView txt_PageNumber;
    // quan ly su kien hien thi
    public boolean ShowingTextPageNumber_bool = false;
    /**
     * True only while the current watermark is non-null and non-empty; it decides whether the
     * watermark button opens the delete dialog or the edit dialog.
     */
    private boolean WatermarkAdded_bool = false;
    /**
     * Created on the first getBackgroundHandler call and set back to null in onDestroy, so it
     * exists only after a share has been requested.
     */
    private Handler Back_Handler;
    /**
     * Null until a watermark is first set and "" after one is deleted; it is passed to
     * shareAllPages and used to pre-fill the edit dialog.
     */
    public String str_watermark;
    private PdfPreviewDocAdapter docadapter;
    public DocViewPresenter presenter_doc;
    /**
     * Created only in onPdfExportStarted; the update, success, failure and cancel runnables
     * dereference it, so they rely on the start runnable having run first on the main looper.
     */
    public DocCreatorProcessingDocDialog processing_Dg;
    public ImageView LockMark_img;



    /**
     * The id is stored under "EXTRA_DOCUMENT_ID", the same key initData_doc reads with a default
     * of -1.
     */
    public static void start_intent(Activity activity, long documentId) {
        Intent intent = new Intent(activity, PdfViewActivity.class);
        intent.putExtra("EXTRA_DOCUMENT_ID", documentId);
        activity.startActivity(intent);
    }

    @Override
    public void onPreCreate() {
        super.onPreCreate();
        // The activity is passed both as the context and as the DocViewCallback that receives the
        // export callbacks below.
        presenter_doc = new DocViewPresenter(PdfViewActivity.this, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.acitivty_pdf_view_doc;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        recyclerView_doc        = findViewById(R.id.pdf_preview_rv_list_page_doc);
        buttonShare_view        = findViewById(R.id.pdf_preview_button_share_doc);
        buttonWatermark_view    = findViewById(R.id.pdf_preview_button_watermark_doc);
        txt_PageNumber          = findViewById(R.id.pdf_preview_text_page_no_doc);
        TitleView_txt           = findViewById(R.id.pdf_preview_title_doc);
        BackView_img            = findViewById(R.id.pdf_preview_back_view_doc);
        LockMark_img = findViewById(R.id.pdf_preview_iv_lock_mark_doc);
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        buttonShare_view.setOnClickListener(PdfViewActivity.this);
        buttonWatermark_view.setOnClickListener(PdfViewActivity.this);
        BackView_img.setOnClickListener(PdfViewActivity.this);
    }



    @Override
    public void onPostCreate() {
        // initData_doc may call finish(), but the method still continues, so the title is set only
        // when the presenter returned a document.
        initData_doc();
        if(presenter_doc.getCurrentDocument() != null){
            TitleView_txt.setText(presenter_doc.getCurrentDocument().getName());
        }
    }

    private void initData_doc() {
        if (getIntent() != null) {
            // A missing extra yields -1, so it falls into the error branch; for example, id 0 is
            // accepted and -1 is rejected.
            long documentId = getIntent().getLongExtra("EXTRA_DOCUMENT_ID", -1);
            if (documentId > -1) {
                // load must run before isPdfPasswordSet and view_doc, because both read the state
                // that loading sets up.
                presenter_doc.load(documentId);

                if(presenter_doc.isPdfPasswordSet()){
                    LockMark_img.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the lock icon's space in the layout, so the
                    // title does not shift between locked and unlocked documents.
                    LockMark_img.setVisibility(View.INVISIBLE);
                }

                view_doc();

                if(getSupportActionBar()!=null){
                    getSupportActionBar().setTitle(presenter_doc.getCurrentDocument().getName());
                }
            } else {
                Toast.makeText(PdfViewActivity.this, R.string.pdf_preview_error, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(PdfViewActivity.this, R.string.pdf_preview_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void view_doc() {
        // The adapter takes the presenter's page list and the document's PDF settings; onScrolled
        // and the initial label read the same list for the page total.
        docadapter = new PdfPreviewDocAdapter(this, this.presenter_doc.getListPageItems(), this.presenter_doc.getCurrentDocument().getPDFSettings());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView_doc.setLayoutManager(linearLayoutManager);
        recyclerView_doc.setAdapter(docadapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_pdf_page));

        recyclerView_doc.addItemDecoration(dividerItemDecoration);

        recyclerView_doc.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any non-idle state (dragging or settling) fades the badge in, and idle fades it
                // out; the flag stops each repeated state change from restarting the same
                // animation.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    if (!ShowingTextPageNumber_bool) {
                        showTextPageNumber();
                    }
                } else {
                    if (ShowingTextPageNumber_bool) {
                        hideTextPageNumber();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (lm != null) {
                    // Shows the first visible page, 1-based, against the total; with position 0 of
                    // 5 pages, 1 and 5 are formatted into pdf_preview_page_number.
                    txt_PageNumber.setText(String.format(getString(R.string.pdf_preview_page_number), lm.findFirstVisibleItemPosition() + 1, presenter_doc.getListPageItems().size()));
                }
            }
        });

        // Sets the label to page 1 before any scroll event has fired.
        txt_PageNumber.setText(String.format(getString(R.string.pdf_preview_page_number), 1, presenter_doc.getListPageItems().size()));
        docadapter.setAuthorMarkClickedListener(new PdfPreviewImage.OnAuthorMarkClickedListener() {
            @Override
            public void onWatermarkClicked(PdfPreviewImage.AuthorDisplay authorDisplay) {
                // Only marks other than NONE and TEXT open the restricted-permission dialog; the
                // waiting-window flag keeps repeated taps from stacking several dialogs.
                if (authorDisplay != PdfPreviewImage.AuthorDisplay.NONE && authorDisplay != PdfPreviewImage.AuthorDisplay.TEXT) {
                    if (!isWaitingForShowingWindow()) {
                        setWaitingForShowingWindow(true);
                        ConfirmDocDialog confirmDocDialog = RestrictedPermissionDocDialog.newInstance();
                        confirmDocDialog.setDialogStateListener(PdfViewActivity.this);
                        confirmDocDialog.show(getSupportFragmentManager(), RestrictedPermissionDocDialog.class.getSimpleName());
                    }
                }
            }
        });
        // Starts the fade-out at once, so the badge is hidden until the first scroll shows it.
        hideTextPageNumber();
    }



    public void hideTextPageNumber() {
        txt_PageNumber.clearAnimation();
        // The 500 ms start delay keeps the page number readable briefly after scrolling stops,
        // then it fades over 300 ms.
        txt_PageNumber.animate().alpha(0.0f).setDuration(300).setStartDelay(500).start();
        ShowingTextPageNumber_bool = false;
    }

    public void showTextPageNumber() {
        txt_PageNumber.clearAnimation();
        // Zero delay so the badge appears as soon as scrolling starts, overriding the delay left
        // by a previous hide.
        txt_PageNumber.animate().alpha(1.0f).setDuration(300).setStartDelay(0).start();
        ShowingTextPageNumber_bool = true;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pdf_preview_button_share_doc:
                // Sharing exports the pages, so it is posted to the background thread rather than
                // run in the click handler.
                getBackgroundHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An IOException from shareAllPages ends the task without sharing; the
                            // current str_watermark is passed so the exported file carries the
                            // watermark shown in the preview.
                            presenter_doc.shareAllPages(new ShareFileDocCallback() {
                                @Override
                                public void onSharingFile(List<File> converted_Data, Type type) {
                                    // Only the first converted file is shared; an empty list
                                    // shares nothing.
                                    if (converted_Data.size() > 0) {
                                        File file = new File(converted_Data.get(0).getPath());
                                        Intent share =  new Intent(Intent.ACTION_SEND);
                                        // The authority is the package name plus ".fileprovider"
                                        // and has to match the FileProvider authority configured
                                        // for the app, or getUriForFile throws.
                                        Uri uri = FileProvider.getUriForFile(PdfViewActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file);
                                        share.setType("application/pdf");
                                        share.putExtra(Intent.EXTRA_STREAM, uri);
                                        startActivity(Intent.createChooser(share,"Share File"));
                                    }
                                }

                            }, ShareFileDocCallback.Type.PDF, str_watermark);
                        } catch (IOException e) {
                        }
                    }
                });
                break;
            case R.id.pdf_preview_back_view_doc:
                onBackPressed();
                break;
            case R.id.pdf_preview_button_watermark_doc:
                // A set watermark is offered for removal; otherwise one can be typed.
                if (WatermarkAdded_bool) {
                    showDeleteWatermarkDialog();
                } else {
                    showEditWatermarkDialog();
                }
                break;
        }

    }

    @Override
    public void onValidateData() {
    }

    public void setWatermark(String watermark) {
        // Null and "" both count as no watermark, so after a delete the next button tap opens the
        // edit dialog.
        WatermarkAdded_bool = watermark != null && !watermark.isEmpty();
        docadapter.setWatermark(watermark);
        str_watermark = watermark;
    }

    @Override
    public void onPdfExportStarted(int size) {
        // Posted to the main looper so the dialog is built on the UI thread whichever thread
        // reports the start; the dialog total uses the page-list size, not the size argument.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                processing_Dg = new DocCreatorProcessingDocDialog.Builder(presenter_doc.getListPageItems().size())
                        .setShowCancelButton(false)
                        .build();
                processing_Dg.setListener(PdfViewActivity.this);
                processing_Dg.show(getSupportFragmentManager(), "DocumentProcessingDialo");

            }
        });
    }

    @Override
    public void onPdfExportingUpdate(final int countFileDone) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Passes the running count of finished files to the dialog's progress display.
                processing_Dg.setCountFileDone(countFileDone);
            }
        });
    }

    @Override
    public void onPdfExportSuccess(List<PdfDocExporter.PdfInfo> pdfInfoList) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                processing_Dg.dismiss();
            }
        });
    }

    @Override
    public void onPdfExportFailed(String err) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                processing_Dg.dismiss();
            }
        });

    }

    @Override
    public void onZipSelectedDocumentList(List<File> listDocuments) {
    }

    @Override
    public void onDocumentProcessingDialogCancelled() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The dialog is built without a cancel button, but this listener still dismisses
                // it if a cancel is reported.
                processing_Dg.dismiss();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs onBackPressed first and then still returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }




    public void showEditWatermarkDialog() {
        // The waiting flag is set before the dialog is shown; the dialog state listener is
        // expected to clear it when the dialog closes.
        setWaitingForShowingWindow(true);
        EditAntiConterfeitDocDialog editDialog = EditAntiConterfeitDocDialog.newInstance(PdfViewActivity.this.str_watermark);
        editDialog.setDialogStateListener(this);
        editDialog.setActionListener(new EditAntiConterfeitDocDialog.ActionListener() {
            @Override
            public void onEditMarkName(String mark) {
                // Whatever text the dialog returns goes through setWatermark, which also updates
                // the watermark flag and the adapter.
                setWatermark(mark);
            }
        });
        editDialog.show(getSupportFragmentManager(), "EditAntiConterfeitDocDialog");
    }




    public Handler getBackgroundHandler() {
        // Lazily creates a single HandlerThread, so repeated share taps queue up and run one after
        // another on the same thread.
        if (Back_Handler == null) {
            HandlerThread handlerThread = new HandlerThread("MainActivity background");
            handlerThread.start();
            Back_Handler = new Handler(handlerThread.getLooper());
        }
        return Back_Handler;
    }

    @Override
    public void onDestroy() {
        if (Back_Handler != null) {
            // quitSafely lets messages that are already due finish before the looper stops;
            // setting the field to null lets a later call create a new thread.
            Back_Handler.getLooper().quitSafely();
            Back_Handler = null;
        }
        super.onDestroy();
    }


    public void showDeleteWatermarkDialog() {
        DeleteAntiCounterfeitDocDialog deleteAntiDialog = DeleteAntiCounterfeitDocDialog.newInstance(this);
        deleteAntiDialog.setDialogStateListener(this);
        deleteAntiDialog.setActionListener(new DeleteAntiCounterfeitDocDialog.ActionListener() {
            @Override
            public void onOkButtonClicked() {
                // Confirming passes "", which clears the preview mark and sets WatermarkAdded_bool
                // to false.
                setWatermark("");
            }
        });
        deleteAntiDialog.show(getSupportFragmentManager(), DeletePageSignedDocDialog.class.getSimpleName());
    }
}
