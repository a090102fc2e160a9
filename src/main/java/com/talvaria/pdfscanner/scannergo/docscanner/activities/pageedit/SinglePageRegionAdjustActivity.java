/*
 * Lets the user set the four corners of a document region on a captured picture, crop it, and open
 * the next screen with the result. The picture comes in the intent. A presenter is built on a
 * lazily started background thread and reports back through callbacks that set the preview bitmap
 * and the corner points. Next checks the shape, snapshots the corners into LatestCropPointslist,
 * shows the progress group and asks the presenter to crop. Progress and completion come back
 * through the cropping callbacks. mState records whether the screen is adjusting or cropping, and
 * onResume uses the snapshot to restore the corners.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.SinglePageRegionAdjust;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropViewPoint;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.SinglePageRegionAdjustCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.LoadingDataActivity;

import java.util.ArrayList;
import java.util.List;

public class SinglePageRegionAdjustActivity extends LoadingDataActivity implements View.OnClickListener, SinglePageRegionAdjustCallback, SinglePageRegionAdjust.CroppingImageListener, CropImageView.CropPointListener {

    /**
     * Assigned only inside the background runnable posted by load_image_data, so it stays null
     * until that runnable has run; onClick, onResume and onBackPressed all dereference it.
     */
    public SinglePageRegionAdjust SingleRegionAdj_Presenter;

    private CropImageView CropPage_imgView;
    private LinearLayout linear_BackView, linear_RotateView, linear_AllView, linear_NextView,
            linear_ControlPanelView;
    private ProgressBar CropProcessBar;
    private ImageView img_AllViewIcon;
    private TextView txt_AllViewTitle;
    private RelativeLayout relative_Processing_img_GroupView;
    /**
     * Holds the CropViewPoint objects that getCropPoints returned when Next was last accepted.
     * onResume restores them only when exactly four are present, so it restores nothing before the
     * first crop.
     */
    private List<CropViewPoint> LatestCropPointslist = new ArrayList<>();
    private Handler Back_Handler;
    /**
     * Starts as ADJUSTING. It becomes CROPPING when Next passes the shape check, and returns to
     * ADJUSTING in onCropImageDone before the next screen opens, so coming back to this screen
     * resumes in adjusting mode.
     */
    private SinglePageRegionAdjustActivity.State mState = SinglePageRegionAdjustActivity.State.ADJUSTING;

    @Override
    public int getLayoutId() {
        return R.layout.activity_single_page_region_adjust;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        linear_BackView = findViewById(R.id.doc_region_adjustment_back_view_doc);
        linear_RotateView = findViewById(R.id.doc_region_adjustment_rotate_view_doc);
        linear_AllView = findViewById(R.id.doc_region_adjustment_all_view_doc);
        linear_NextView = findViewById(R.id.doc_region_adjustment_next_view_doc);

        CropProcessBar = findViewById(R.id.cropping_image_process_bar_doc);
        linear_ControlPanelView = findViewById(R.id.control_panel_group_view_doc);
        relative_Processing_img_GroupView = findViewById(R.id.processing_image_group_view_doc);
        CropPage_imgView = findViewById(R.id.doc_region_adjustment_crop_view_doc);

        img_AllViewIcon = findViewById(R.id.doc_region_adjustment_all_view_icon_doc);
        txt_AllViewTitle = findViewById(R.id.doc_region_adjustment_all_view_title_doc);

        // Controls are visible and the processing group is hidden before the picture starts
        // loading.
        showControlPanelView();

        setup();
    }

    @Override
    public void onPostCreate() {

    }

    /**
     * The passed string id sets both the label and the icon: the "all" id shows the all icon, and
     * any other id shows the auto icon. onClick reads the label back to decide which region action
     * to run, so the label text is the button's only toggle state.
     */
    private void change_allview_btn(int btn_action) {
        if (btn_action == R.string.document_region_adjustment_all) {
            img_AllViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.doc_region_adjustment_ic_all));
        } else {
            img_AllViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.doc_region_adjustment_ic_auto));
        }
        txt_AllViewTitle.setText(getString(btn_action));
    }

    private void setup() {
        load_image_data();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while cropping, so a resume during cropping keeps the progress group and leaves
        // the corners locked.
        if (mState == SinglePageRegionAdjustActivity.State.ADJUSTING) {
            showControlPanelView();

            CropPage_imgView.setCropViewMode(CropImageView.CropViewMode.CROP);
            // On the first resume after creation the list is empty; the initial preview and
            // corners arrive through onRefreshPreview instead.
            if (LatestCropPointslist.size() == 4) {
                Bitmap bm = SingleRegionAdj_Presenter.getPreviewImage();
                CropPage_imgView.setImageBitmap(bm);
                // Puts the corners back in the order they were snapshotted on Next, over the
                // presenter's preview image.
                CropPage_imgView.setCropPoint(new CropViewPoint[]{LatestCropPointslist.get(0), LatestCropPointslist.get(1), LatestCropPointslist.get(2), LatestCropPointslist.get(3)});
                Point P0 = null, P1 = null, P2 = null, P3 = null;
                CropViewPoint[] data = CropPage_imgView.getCropPoints();
                for (int i = 0; i < 4; i++) {
                    CropViewPoint valie = data[i];
                    if (valie.cropPoint == 0) {
                        P0 = new Point(valie.x, valie.y);
                    }
                    if (valie.cropPoint == 2) {
                        P2 = new Point(valie.x, valie.y);
                    }
                    if (valie.cropPoint == 3) {
                        P3 = new Point(valie.x, valie.y);
                    }
                    if (valie.cropPoint == 1) {
                        P1 = new Point(valie.x, valie.y);
                    }
                }
                for (int i = 0; i < 4; i++) {
                    CropViewPoint valie = LatestCropPointslist.get(i);
                    if (valie.cropPoint == 0) {
                        P0 = new Point(valie.x, valie.y);
                    }
                    if (valie.cropPoint == 2) {
                        P2 = new Point(valie.x, valie.y);
                    }
                    if (valie.cropPoint == 3) {
                        P3 = new Point(valie.x, valie.y);
                    }
                    if (valie.cropPoint == 1) {
                        P1 = new Point(valie.x, valie.y);
                    }
                }
            }
        }
    }

    /**
     * The loading dialog shown here is hidden by onRefreshPreview or onLoadDataFailed once the
     * presenter reports back.
     */
    private void load_image_data() {
        show_Loading_Dg();
        get_back_handler().post(new Runnable() {
            @Override
            public void run() {

                Parcelable parcelable = getIntent()
                        .getParcelableExtra("PICTURE_TAKEN_KEY");

                // The extra must be a PictureTaken; any other Parcelable under this key makes the
                // cast throw a ClassCastException.
                PictureTaken pictureTaken = (PictureTaken) parcelable;
                SingleRegionAdj_Presenter = new SinglePageRegionAdjust(pictureTaken, SinglePageRegionAdjustActivity.this);
            }
        });

    }

    /**
     * Control panel and processing group are always toggled in opposite directions, so only one of
     * them is visible at a time.
     */
    private void showControlPanelView() {
        linear_ControlPanelView.setVisibility(View.VISIBLE);
        relative_Processing_img_GroupView.setVisibility(View.INVISIBLE);
    }

    private void showCroppingImageView() {
        linear_ControlPanelView.setVisibility(View.INVISIBLE);
        relative_Processing_img_GroupView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        linear_BackView.setOnClickListener(this);
        linear_RotateView.setOnClickListener(this);
        linear_AllView.setOnClickListener(this);
        linear_NextView.setOnClickListener(this);
        CropPage_imgView.setCropPointListener(this);
    }

    /**
     * Returns the view's corners ordered by their cropPoint index rather than by array position.
     * For example, an array whose indices are 2, 0, 3, 1 still yields the list P0, P1, P2, P3. An
     * index missing from the first four entries leaves null in its slot.
     */
    private List<Point> getCropPointList() {
        CropViewPoint[] data = CropPage_imgView.getCropPoints();

        Point P0 = null, P1 = null, P2 = null, P3 = null;
        for (int i = 0; i < 4; i++) {
            CropViewPoint value = data[i];
            if (value.cropPoint == 0) {
                P0 = new Point(value.x, value.y);
            }
            if (value.cropPoint == 2) {
                P2 = new Point(value.x, value.y);
            }
            if (value.cropPoint == 3) {
                P3 = new Point(value.x, value.y);
            }
            if (value.cropPoint == 1) {
                P1 = new Point(value.x, value.y);
            }
        }
        List<Point> listpoints = new ArrayList<>();
        listpoints.add(P0);
        listpoints.add(P1);
        listpoints.add(P2);
        listpoints.add(P3);
        return listpoints;
    }

    @Override
    public void onClick(View v) {
        List<Point> listpoints;
        switch (v.getId()) {
            case R.id.doc_region_adjustment_next_view_doc:
                // An invalid shape only shows a toast; the state and the views stay in adjusting
                // mode.
                boolean isErrorShape = CropPage_imgView.isInvalidShape();
                if (!isErrorShape) {
                    // Set before cropping starts, so an onResume that comes while cropping is
                    // under way leaves the progress view alone.
                    mState = SinglePageRegionAdjustActivity.State.CROPPING;
                    Point P0 = null, P1 = null, P2 = null, P3 = null;
                    CropViewPoint[] data = CropPage_imgView.getCropPoints();
                    showCroppingImageView();
                    // Replaces the previous snapshot with the four entries from the view that the
                    // crop is about to use.
                    LatestCropPointslist.clear();
                    for (int i = 0; i < 4; i++) {
                        CropViewPoint value = data[i];
                        LatestCropPointslist.add(value);

                        if (value.cropPoint == 0) {
                            P0 = new Point(value.x, value.y);
                        }
                        if (value.cropPoint == 2) {
                            P2 = new Point(value.x, value.y);
                        }
                        if (value.cropPoint == 3) {
                            P3 = new Point(value.x, value.y);
                        }
                        if (value.cropPoint == 1) {
                            P1 = new Point(value.x, value.y);
                        }
                    }
                    // onPrepared resets the bar again and sets its max to 100, so the percent from
                    // onCropping maps straight onto it.
                    CropProcessBar.setProgress(0);
                    SingleRegionAdj_Presenter.cropImage(P0, P1, P2, P3, this);
                } else {
                    Toast.makeText(this, getString(R.string.error_messgae_cannot_crop_image), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.doc_region_adjustment_back_view_doc:
                onBackPressed();
                break;
            case R.id.doc_region_adjustment_all_view_doc:
                // The label decides the action. When it reads "all", the full-region action runs
                // and the label becomes "auto"; otherwise auto detection runs and the label goes
                // back to "all".
                if (txt_AllViewTitle.getText().toString().equals(getString(R.string.document_region_adjustment_all))) {
                    SingleRegionAdj_Presenter.clickOnFullDocRegionButton();
                    change_allview_btn(R.string.document_region_adjustment_auto);
                } else {
                    SingleRegionAdj_Presenter.clickOnAutoDocRegionButton();
                    change_allview_btn(R.string.document_region_adjustment_all);
                }
                break;
            case R.id.doc_region_adjustment_rotate_view_doc:
                listpoints = getCropPointList();
                // The presenter receives the current corners in index order 0 to 3, as built by
                // getCropPointList.
                SingleRegionAdj_Presenter.rotateClockwise(listpoints.get(0), listpoints.get(1), listpoints.get(2), listpoints.get(3));
                break;
        }
    }

    @Override
    public void onCropPointMoved() {
        // Any manual drag resets the button to "all", so the next press selects the full region.
        change_allview_btn(R.string.document_region_adjustment_all);
    }

    @Override
    public void onRefreshPreview(Bitmap previewImage, Point p0, Point p1, Point p2, Point p3) {
        // Ends the loading dialog opened in load_image_data.
        hideLoadingDialog();
        CropPage_imgView.setImageBitmap(previewImage);
        // Indices 0 to 3 are assigned in the same order that getCropPointList reads them back, so
        // the presenter's p0 to p3 round-trip unchanged.
        CropViewPoint mP0 = new CropViewPoint(0, p0.x, p0.y);
        CropViewPoint mP1 = new CropViewPoint(1, p1.x, p1.y);
        CropViewPoint mP2 = new CropViewPoint(2, p2.x, p2.y);
        CropViewPoint mP3 = new CropViewPoint(3, p3.x, p3.y);
        CropPage_imgView.setCropPoint(new CropViewPoint[]{mP0, mP1, mP2, mP3});
    }

    @Override
    public void onLoadDataFailed() {
        hideLoadingDialog();
    }

    @Override
    public void onRefreshCropPoint(Point p0, Point p1, Point p2, Point p3) {
        CropViewPoint mP0 = new CropViewPoint(0, p0.x, p0.y);
        CropViewPoint mP1 = new CropViewPoint(1, p1.x, p1.y);
        CropViewPoint mP2 = new CropViewPoint(2, p2.x, p2.y);
        CropViewPoint mP3 = new CropViewPoint(3, p3.x, p3.y);
        CropPage_imgView.setCropPoint(new CropViewPoint[]{mP0, mP1, mP2, mP3});
    }

    @Override
    public void onPrepared() {
        // NOTHING stops corner editing during the crop; onResume switches back to CROP when the
        // state is ADJUSTING.
        CropPage_imgView.setCropViewMode(CropImageView.CropViewMode.NOTHING);
        CropProcessBar.setProgress(0);
        CropProcessBar.setMax(100);
    }

    @Override
    public void onCropping(Bitmap cropingImage, int percent) {
        CropProcessBar.setProgress(percent);
        CropPage_imgView.setImageBitmap(cropingImage);
    }

    @Override
    public void onCropImageDone(PictureTaken pictureTaken) {
        // Reset before the next screen starts, so returning here restores the snapshot in
        // onResume.
        mState = SinglePageRegionAdjustActivity.State.ADJUSTING;
        Intent intent = new Intent(SinglePageRegionAdjustActivity.this, SinglePageModeSelectorDataActivity.class);
        // The same key that load_image_data reads is used here, so the next screen receives the
        // cropped picture in the same way.
        intent.putExtra("PICTURE_TAKEN_KEY", pictureTaken);
        startActivity(intent);
    }

    @Override
    public void onCropImageFailed() {

    }

    /**
     * The first call starts one HandlerThread, and later calls reuse its handler, so posted tasks
     * run one at a time in posting order.
     */
    private Handler get_back_handler() {
        if (Back_Handler == null) {
            HandlerThread handlerThread = new HandlerThread("SinglePageRegionAdjustActivity background");
            handlerThread.start();
            Back_Handler = new Handler(handlerThread.getLooper());
        }
        return Back_Handler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Back_Handler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely (API 18 and later) lets messages already due run before the looper
                // stops; quit drops every pending message.
                Back_Handler.getLooper().quitSafely();
            } else {
                Back_Handler.getLooper().quit();

            }
            // Cleared so that a later get_back_handler call would start a new thread rather than
            // post to a stopped looper.
            Back_Handler = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The presenter is notified after the superclass handling, on every back press including
        // the Back button in onClick.
        SingleRegionAdj_Presenter.onBackPressed();
    }

    private enum State {
        ADJUSTING,
        CROPPING;

        private State() {
        }
    }
}
