/*
 * Shows one captured page in a crop view and lets the user move its four corner points, while
 * BatchPageRegionAdjustPresenter does the loading and saving. newInstance packs the PictureTaken
 * and the crop mode into the arguments, and initViews reads them back to set the view mode and
 * build the presenter. Load_Runnable calls load on that presenter, so it must exist before the
 * host activity runs the runnable in the background. The presenter answers through onReady,
 * onRefreshCropPoint or onLoadDataFailed, and save reads the four points back from the view and
 * hands them to the presenter. The host activity must implement BatchPageFragmentController,
 * because it is cast to that interface.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.fragments;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.BatchPageRegionAdjustPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.cropview.CropViewPoint;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.BatchRegionAdjustCallBack;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocumemtFragment;

public class BatchPageDocFragment extends BaseDocumemtFragment implements BatchRegionAdjustCallBack {
    private static final String PICTURE_TAKEN_KEY = "PICTURE_TAKEN_KEY";
    private static final String CROP_VIEW_MODE_KEY = "CROP_VIEW_MODE_KEY";
    public BatchPageRegionAdjustPresenter Batch_AdjustmentPresenter;
    private BatchPageFragmentController BatchPageFrag_Controller;
    private CropImageView.CropViewMode mCropViewMode;
    public CropImageView crop_PageView;

    /**
     * Kept in a field so that the same instance is passed to runBackground in onActivityCreated
     * and to stop in onDestroy.
     */
    private final Runnable Load_Runnable = new Runnable() {
        @Override
        public void run() {
            Batch_AdjustmentPresenter.load();
        }
    };

    public static BatchPageDocFragment newInstance(PictureTaken pictureTaken, CropImageView.CropViewMode cropViewMode) {
        BatchPageDocFragment fragment = new BatchPageDocFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PICTURE_TAKEN_KEY, pictureTaken);
        // The mode is stored by its enum name, and initViews turns it back with valueOf, so the
        // stored name must match a CropViewMode constant or valueOf throws.
        bundle.putString(CROP_VIEW_MODE_KEY, cropViewMode.name());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the hosting activity does not implement
        // BatchPageFragmentController.
        BatchPageFrag_Controller = (BatchPageFragmentController) this.getActivity();
        BatchPageFrag_Controller.runBackground(Load_Runnable);
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        crop_PageView = (CropImageView) view.findViewById(R.id.item_candidate_page_batch_type_page_view_doc);
        String viewMode = getArguments().getString(CROP_VIEW_MODE_KEY);
        mCropViewMode = CropImageView.CropViewMode.valueOf(viewMode);
        crop_PageView.setCropViewMode(mCropViewMode);
        Batch_AdjustmentPresenter = new BatchPageRegionAdjustPresenter((PictureTaken) getArguments().getParcelable(PICTURE_TAKEN_KEY), this);
    }

    public int getFragmentLayoutId() {
        return R.layout.frag_doc_candidate_page_batch_type;
    }

    /**
     * Shows the bitmap, then wraps the four points with indices 0 to 3 in the order given; save
     * reads them back by those same indices, so the order of the points is kept across the round
     * trip.
     */
    public void onReady(Bitmap bitmap, Point point, Point point2, Point point3, Point point4) {
        crop_PageView.setImageBitmap(bitmap);
        CropViewPoint point_1 = new CropViewPoint(0, point.x, point.y);
        CropViewPoint point_2 = new CropViewPoint(1, point2.x, point2.y);
        CropViewPoint point_3 = new CropViewPoint(2, point3.x, point3.y);
        CropViewPoint point_4 = new CropViewPoint(3, point4.x, point4.y);

        crop_PageView.setCropPoint(new CropViewPoint[]{
                point_1,
                point_2,
                point_3,
                point_4});
    }

    public void onRefreshPreview(Bitmap bitmap, Point point, Point point2, Point point3, Point point4) {
    }

    public void onLoadDataFailed() {
        // getContext returns null once the fragment is detached, so a load failure reported after
        // that shows no toast.
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.messgae_load_preivew_image_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same conversion as onReady, but it only replaces the corner points and leaves the current
     * bitmap in place.
     */
    public void onRefreshCropPoint(Point point, Point point2, Point point3, Point point4) {
        CropViewPoint point_1 = new CropViewPoint(0, point.x, point.y);
        CropViewPoint point_2 = new CropViewPoint(1, point2.x, point2.y);
        CropViewPoint point_3 = new CropViewPoint(2, point3.x, point3.y);
        CropViewPoint point_4 = new CropViewPoint(3, point4.x, point4.y);

        crop_PageView.setCropPoint(new CropViewPoint[]{
                point_1,
                point_2,
                point_3,
                point_4});
    }

    /**
     * The change is posted to the view's message queue, so it runs on the UI thread whichever
     * thread calls this; if the view has not been looked up yet, the change is dropped.
     */
    public void changeCropViewMode(final CropImageView.CropViewMode cropViewMode) {
        if (crop_PageView != null) {
            this.crop_PageView.post(new Runnable() {
                @Override
                public void run() {
                    crop_PageView.setCropViewMode(cropViewMode);
                }
            });
        }
    }

    public boolean isValidShape() {
        return crop_PageView.isValidShape();
    }

    /**
     * Needs getCropPoints to return at least four points, ordered as in onReady; each
     * CropViewPoint is turned back into a Point for the presenter.
     */
    public PictureTaken save() {
        CropViewPoint[] cropPoints = crop_PageView.getCropPoints();
        return Batch_AdjustmentPresenter.save(
                new Point(cropPoints[0].x, cropPoints[0].y),
                new Point(cropPoints[1].x, cropPoints[1].y),
                new Point(cropPoints[2].x, cropPoints[2].y),
                new Point(cropPoints[3].x, cropPoints[3].y)
        );
    }

    public void clickOnFullDocRegionButton() {
        Batch_AdjustmentPresenter.clickOnFullDocRegionButton();
    }

    public void clickOnAutoDocRegionButton() {
        Batch_AdjustmentPresenter.clickOnAutoDocRegionButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        Batch_AdjustmentPresenter.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the same runnable that was given to runBackground, then lets the presenter
        // release its own state.
        BatchPageFrag_Controller.stop(Load_Runnable);
        Batch_AdjustmentPresenter.onDestroy();
    }

    public interface BatchPageFragmentController {
        void runBackground(Runnable runnable);

        void stop(Runnable runnable);
    }
}
