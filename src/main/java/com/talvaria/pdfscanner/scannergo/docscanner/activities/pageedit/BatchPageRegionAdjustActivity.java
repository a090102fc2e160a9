/*
 * Lets the user adjust the four crop corners of one captured picture, switch between the full and
 * the auto-detected region, and rename the document. The adjusted picture is then handed back to
 * the caller as an activity result. initViews builds the presenter from the intent's picture and
 * loads it on a private background thread. onReady, onRefreshPreview and onRefreshCropPoint then
 * push bitmaps and corners into the crop view. Saving reads the corners back, has the presenter
 * produce a new PictureTaken, and finishes with RESULT_OK carrying the picture, the caller's page
 * index and the current name.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.BatchPageRegionAdjustPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropViewPoint;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.BatchRegionAdjustCallBack;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.LoadingDataActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.EnterNameDocDialog;

import java.util.ArrayList;
import java.util.List;

public class BatchPageRegionAdjustActivity extends LoadingDataActivity implements View.OnClickListener, BatchRegionAdjustCallBack, CropImageView.CropPointListener, BaseDocDialog.DialogStateListener {
    /**
     * Read from the incoming intent with a default of -1 and copied unchanged into the result, so
     * the caller can tell which page was edited.
     */
    public static final String PAGE_INDEX_KEY = "PAGE_INDEX_KEY";
    /**
     * Serves both ways: onReady reads the starting name under this key, and a save returns the
     * current name under it.
     */
    public static final String DOCUMENT_NAME_KEY = "DOCUMENT_NAME_KEY";
    public static final String TAG = "DocRegionAdjustment";
    /**
     * Set from the intent in onReady, replaced when a rename is confirmed, and returned on save.
     */
    public String str_DocName;
    public TextView txt_DocNameView;
    /**
     * Null until initViews builds it; onClick ignores taps while it is null.
     */
    public BatchPageRegionAdjustPresenter PageBatchRegionAdj;
    private ImageView img_EditDocNameView, img_SaveView, img_AllViewIcon;
    private LinearLayout linear_AllView, linear_RotationView, linear_BackView;
    private CropImageView cropimageview_doc;
    private TextView txt_AllViewTitle;
    /**
     * Created on first use by getBackgroundHandler, then quit and set back to null in onDestroy.
     */
    private Handler Back_Handler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_page_region_adjust;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        img_EditDocNameView = (ImageView) findViewById(R.id.doc_page_batch_region_adjustment_edit_doc_name_view_doc);
        img_SaveView = (ImageView) findViewById(R.id.abs_batch_pages_bottom_control_pannel_1_save_view_doc);
        linear_AllView = (LinearLayout) findViewById(R.id.doc_page_batch_region_adjustment_all_view_doc);
        linear_RotationView = (LinearLayout) findViewById(R.id.doc_page_batch_region_adjustment_rotate_view_doc);
        linear_BackView = (LinearLayout) findViewById(R.id.doc_page_batch_region_adjustment_back_view_doc);
        cropimageview_doc = (CropImageView) findViewById(R.id.doc_region_adjustment_crop_view_doc);

        img_AllViewIcon = (ImageView) findViewById(R.id.doc_page_batch_region_adjustment_all_view_icon_doc);
        txt_AllViewTitle = (TextView) findViewById(R.id.doc_page_batch_region_adjustment_all_view_title_doc);
        txt_DocNameView = (TextView) findViewById(R.id.doc_page_batch_region_adjustment_document_name_doc);


        PageBatchRegionAdj = new BatchPageRegionAdjustPresenter((PictureTaken) getIntent().getParcelableExtra("PICTURE_TAKEN_KEY"), this);
        // The loading dialog stays up until onReady or onLoadDataFailed hides it.
        show_Loading_Dg();
        getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                PageBatchRegionAdj.load();
            }
        });
    }

    @Override
    public void bindEvents() {
        img_SaveView.setOnClickListener(this);
        linear_AllView.setOnClickListener(this);
        linear_RotationView.setOnClickListener(this);
        linear_BackView.setOnClickListener(this);
        cropimageview_doc.setCropPointListener(this);
        img_EditDocNameView.setOnClickListener(this);
    }

    @Override
    public void onPostCreate() {

    }

    /**
     * Points are matched by their cropPoint id rather than by array position, and returned in the
     * order top-left, top-right, bottom-right, bottom-left. For example, an array ordered [id2,
     * id0, id3, id1] still gives TL, TR, BR, BL. Only the first four entries are read, and a slot
     * whose id is missing stays null.
     */
    public List<Point> get_crop_point_list() {
        Point topLeft = null;
        Point bottomRight = null;
        Point topRight = null;
        Point bottomLeft = null;
        CropViewPoint[] cropViewPoints = cropimageview_doc.getCropPoints();

        // crop point ids: 0 top left, 1 top right, 2 bottom right, 3 bottom left
        for (int i = 0; i < 4; i++) {
            CropViewPoint cropViewPoint = cropViewPoints[i];
            if (cropViewPoint.cropPoint == 0)
                topLeft = new Point(cropViewPoint.x, cropViewPoint.y);
            if (cropViewPoint.cropPoint == 2)
                bottomRight = new Point(cropViewPoint.x, cropViewPoint.y);
            if (cropViewPoint.cropPoint == 3)
                bottomLeft = new Point(cropViewPoint.x, cropViewPoint.y);
            if (cropViewPoint.cropPoint == 1)
                topRight = new Point(cropViewPoint.x, cropViewPoint.y);
        }
        // This order has to match the argument order of the presenter's save call in onClick.
        List<Point> points = new ArrayList<>();
        points.add(topLeft);
        points.add(topRight);
        points.add(bottomRight);
        points.add(bottomLeft);
        return points;
    }

    @Override
    public void onClick(View v) {
        if (isWaitingForShowingWindow() || PageBatchRegionAdj == null) {
            return;
        }
        int textId;
        switch (v.getId()) {
            case R.id.abs_batch_pages_bottom_control_pannel_1_save_view_doc:
                // Everything below runs on the background thread, including reading the corners,
                // setResult and finish.
                show_Loading_Dg();
                getBackgroundHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        List<Point> points = get_crop_point_list();
                        PictureTaken pictureTaken = PageBatchRegionAdj.save(points.get(0), points.get(1), points.get(2), points.get(3));

                        hideLoadingDialog();

                        intent.putExtra("PICTURE_TAKEN_KEY", pictureTaken);

                        // Returns -1 if the caller supplied no page index.
                        intent.putExtra(PAGE_INDEX_KEY, getIntent().getIntExtra(BatchPageRegionAdjustActivity.PAGE_INDEX_KEY, -1));

                        intent.putExtra(DOCUMENT_NAME_KEY, str_DocName);

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

                break;

            case R.id.doc_page_batch_region_adjustment_all_view_doc:
                // Same toggle as the batch viewer: the label reading "all" means the next tap
                // selects the full region, and the button is then relabelled "auto".
                if (txt_AllViewTitle.getText().toString().equals(getString(R.string.document_region_adjustment_all))) {
                    PageBatchRegionAdj.clickOnFullDocRegionButton();
                    textId = R.string.document_region_adjustment_auto;
                } else {
                    PageBatchRegionAdj.clickOnAutoDocRegionButton();
                    textId = R.string.document_region_adjustment_all;
                }
                changeAllViewButton(textId);
                break;
            case R.id.doc_page_batch_region_adjustment_back_view_doc:
                // Cancelling returns an empty intent, so the caller gets no picture, index or name
                // back.
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            case R.id.doc_page_batch_region_adjustment_edit_doc_name_view_doc:
                // Set before showing the dialog. Making it non-cancelable means back or an outside
                // tap cannot dismiss it; it closes only through its own buttons.
                setWaitingForShowingWindow(true);
                EnterNameDocDialog dialog = EnterNameDocDialog.newInstance(getString(R.string.dg_enter_name_title_rename), str_DocName);
                dialog.setCancelable(false);
                dialog.setDialogStateListener(this);
                dialog.setActionListener(new EnterNameDocDialog.RenameDialogListener() {
                    @Override
                    public void onDialogNameConfirmed(EnterNameDocDialog enterNameDialog, String newName) {
                        // The new name is only stored and shown here; it reaches the caller when
                        // the user saves.
                        str_DocName = newName;
                        txt_DocNameView.setText(str_DocName);
                    }
                });
                dialog.show(getSupportFragmentManager(), "EnterNameDocDialog");
                break;
        }
    }

    @Override
    public void onReady(Bitmap bitmap, Point topLeft, Point topRight, Point bottomRight, Point bottomLeft) {
        hideLoadingDialog();
        cropimageview_doc.setImageBitmap(bitmap);
        // Ids 0 to 3 must match the ones get_crop_point_list maps back to corners.
        CropViewPoint top_left = new CropViewPoint(0, topLeft.x, topLeft.y);
        CropViewPoint top_right = new CropViewPoint(1, topRight.x, topRight.y);
        CropViewPoint bottom_right = new CropViewPoint(2, bottomRight.x, bottomRight.y);
        CropViewPoint bottom_left = new CropViewPoint(3, bottomLeft.x, bottomLeft.y);
        cropimageview_doc.setCropPoint(new CropViewPoint[]{top_left, top_right, bottom_right, bottom_left});


        // The name is read only once the image has loaded, so until then the title stays empty.
        str_DocName = getIntent().getStringExtra(DOCUMENT_NAME_KEY);

        txt_DocNameView.setText(str_DocName);
    }

    @Override
    public void onLoadDataFailed() {
        hideLoadingDialog();
    }

    @Override
    public void onRefreshCropPoint(Point topLeft, Point topRight, Point bottomRight, Point bottomLeft) {
        CropViewPoint top_left = new CropViewPoint(0, topLeft.x, topLeft.y);
        CropViewPoint top_right = new CropViewPoint(1, topRight.x, topRight.y);
        CropViewPoint bottom_right = new CropViewPoint(2, bottomRight.x, bottomRight.y);
        CropViewPoint bottom_left = new CropViewPoint(3, bottomLeft.x, bottomLeft.y);
        cropimageview_doc.setCropPoint(new CropViewPoint[]{top_left, top_right, bottom_right, bottom_left});
    }

    @Override
    public void onRefreshPreview(Bitmap preview, Point topLeft, Point topRight, Point bottomRight, Point bottomLeft) {
        // Replaces the bitmap, then reuses onRefreshCropPoint to place the four corners on it.
        hideLoadingDialog();
        cropimageview_doc.setImageBitmap(preview);
        onRefreshCropPoint(topLeft, topRight, bottomRight, bottomLeft);
    }

    private void changeAllViewButton(int titleId) {
        if (titleId == R.string.document_region_adjustment_all) {
            img_AllViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.doc_region_adjustment_ic_all));
        } else {
            img_AllViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.doc_region_adjustment_ic_auto));
        }
        txt_AllViewTitle.setText(getString(titleId));
    }

    @Override
    public void onCropPointMoved() {
        // After a manual drag the label shows "all" again, so the next tap on the toggle selects
        // the full region.
        changeAllViewButton(R.string.document_region_adjustment_all);
    }

    /**
     * The thread is started on the first call, which comes from initViews, and is reused after
     * that until onDestroy.
     */
    private Handler getBackgroundHandler() {
        if (Back_Handler == null) {
            HandlerThread handlerThread = new HandlerThread("BatchPageRegionAdjustActivity background");
            handlerThread.start();
            Back_Handler = new Handler(handlerThread.getLooper());
        }
        return Back_Handler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Back_Handler != null) {
            // From API 18, quitSafely lets messages that are already due finish before the looper
            // stops. Older versions use quit, which drops pending messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Back_Handler.getLooper().quitSafely();
            } else {
                Back_Handler.getLooper().quit();
            }
            // Cleared so any later call would start a new thread instead of posting to a stopped
            // looper.
            Back_Handler = null;
        }
    }
}
