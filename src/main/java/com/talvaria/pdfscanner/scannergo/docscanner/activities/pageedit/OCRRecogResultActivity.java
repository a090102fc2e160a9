/*
 * Shows OCR text results one page at a time in a view pager, lets the user edit them, and returns
 * the edited list to the caller. The caller passes a parcelable list of results; the presenter
 * receives it and calls onReady, which builds the pager adapter. The presenter keeps the current
 * page index. Before that index moves, the page being left hands its edited result back to the
 * presenter. Save does the same for the page on screen and sends the presenter's full list back
 * with RESULT_OK, while back returns RESULT_CANCELED.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.OCRRecogResultPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.OCRRecogResultCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BasedocActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.adapters.FragStateOCRResultAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.fragments.OCRPageResultDocFragment;

import java.util.ArrayList;
import java.util.List;

public class OCRRecogResultActivity extends BasedocActivity implements View.OnClickListener,
        OCRRecogResultCallback, OCRPageResultDocFragment.ORCTextResultChangedListener {
    /**
     * Created at field initialisation, so it is ready before initViews passes it the incoming
     * list.
     */
    public final OCRRecogResultPresenter OCRRecognition_Presenter_doc = new OCRRecogResultPresenter(this);
    public static final String ORC_RESULT_KEY = "ORC_RESULT_KEY";
    private ImageView img_BackView, img_SaveView;
    private TextView txt_PageIndexView;
    private ViewPager PageListViewer_vp;
    public RelativeLayout relative_Pag_GroupView;
    ImageView img_PrevPageView, img_NextPageView;
    public FragStateOCRResultAdapter DocPagerAdapter;

    /**
     * The caller's list travels as a parcelable extra under ORC_RESULT_KEY, and the same key
     * carries the edited list back in the result intent.
     */
    public static void startActivityForResult(Activity activity, ArrayList<OCRResult> results, int requestCode) {
        Intent intent = new Intent(activity, OCRRecogResultActivity.class);
        intent.putParcelableArrayListExtra(ORC_RESULT_KEY, results);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_orc_recognition_result;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        PageListViewer_vp = findViewById(R.id.abs_batch_pages_viewer_preview_doc);
        img_BackView = findViewById(R.id.orc_recognition_result_back_view_doc);
        img_SaveView = findViewById(R.id.orc_recognition_result_save_view_doc);
        txt_PageIndexView = findViewById(R.id.abs_batch_pages_page_index_view_doc);
        relative_Pag_GroupView = findViewById(R.id.orc_recognition_result_list_viewer_pagination_doc);
        img_PrevPageView = findViewById(R.id.abs_batch_pages_prev_page_view_doc);
        img_NextPageView = findViewById(R.id.abs_batch_pages_next_page_view_doc);

        ArrayList<OCRResult> results = getIntent().getParcelableArrayListExtra(ORC_RESULT_KEY);
        // With no extra, the presenter is never loaded and onReady never builds an adapter.
        if (results != null) {
            OCRRecognition_Presenter_doc.load(results);
        }
    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        img_BackView.setOnClickListener(this);
        img_SaveView.setOnClickListener(this);
        img_PrevPageView.setOnClickListener(this);
        img_NextPageView.setOnClickListener(this);
        PageListViewer_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Before moving, stores the edits from the page being left, found by the
                // presenter's old index. A value of -1 means no page has been selected yet, so
                // nothing is saved on the first selection.
                if (OCRRecognition_Presenter_doc.getCurrentPageIndex() != position && OCRRecognition_Presenter_doc.getCurrentPageIndex() != -1) {
                    OCRRecogResultCallback.OCRResult ocrResult = DocPagerAdapter.findItem(OCRRecognition_Presenter_doc.getCurrentPageIndex()).getOrcResult();
                    if (ocrResult != null) {
                        OCRRecognition_Presenter_doc.update(ocrResult);
                    }
                }
                // The index is updated before request_View, so the arrows and counter reflect the
                // new page.
                OCRRecognition_Presenter_doc.selectPageIndex(position);
                request_View();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setKeyboardVisibilityListener(new OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // Hides the pagination bar while the keyboard is open and brings it back when the
                // keyboard closes.
                if (visible) {
                    relative_Pag_GroupView.setVisibility(View.GONE);
                } else {
                    relative_Pag_GroupView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.orc_recognition_result_back_view_doc:
                setResult(RESULT_CANCELED);
                onBackPressed();
                break;
            case R.id.orc_recognition_result_save_view_doc:
                // Edits are only stored when a page is left, so the page on screen is pulled from
                // its fragment here before the list is returned.
                OCRRecogResultCallback.OCRResult ocrResult = DocPagerAdapter.findItem(OCRRecognition_Presenter_doc.getCurrentPageIndex()).getOrcResult();
                if (ocrResult != null) {
                    OCRRecognition_Presenter_doc.update(ocrResult);
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(ORC_RESULT_KEY, OCRRecognition_Presenter_doc.getOCRResults());
                setResult(RESULT_OK, intent);
                onBackPressed();
                break;
            case R.id.abs_batch_pages_prev_page_view_doc:
                if (!OCRRecognition_Presenter_doc.isFirstPage()) {
                    // Moves the pager by one page; onPageSelected stores the page being left and
                    // then moves the presenter index. The isFirstPage and isLastPage checks keep
                    // both within the list.
                    PageListViewer_vp.setCurrentItem(PageListViewer_vp.getCurrentItem() - 1);
                }
                break;
            case R.id.abs_batch_pages_next_page_view_doc:
                if (!OCRRecognition_Presenter_doc.isLastPage()) {
                    // Mirrors the previous-page case; isLastPage keeps the pager from moving past
                    // the final page.
                    PageListViewer_vp.setCurrentItem(PageListViewer_vp.getCurrentItem() + 1);
                }
                break;
        }

    }

    @Override
    public void onReady(List<OCRResult> ocrResults) {
        // The adapter is rebuilt from the presenter's list each time onReady is called, and
        // request_View then sets the counter for the current index.
        DocPagerAdapter = new FragStateOCRResultAdapter(getSupportFragmentManager(), ocrResults);
        PageListViewer_vp.setAdapter(DocPagerAdapter);
        request_View();
    }

    @Override
    public void onOCRResultChanged(OCRResult ocrResult) {
        // Lets a fragment push its edited result straight to the presenter as the text changes.
        OCRRecognition_Presenter_doc.update(ocrResult);
    }

    public void request_View() {
        // Greys out the next arrow on the last page and the previous arrow on the first page. With
        // one page, both are grey.
        if (OCRRecognition_Presenter_doc.isLastPage()) {
            img_NextPageView.setColorFilter(Color.parseColor("#AAAAAA"));
        } else {
            img_NextPageView.setColorFilter(Color.parseColor("#ffffff"));
        }

        if (OCRRecognition_Presenter_doc.isFirstPage()) {
            img_PrevPageView.setColorFilter(Color.parseColor("#AAAAAA"));
        } else {
            img_PrevPageView.setColorFilter(Color.parseColor("#ffffff"));
        }
        // Shows a one-based position, for example index 0 of 3 pages as "1/3".
        txt_PageIndexView.setText(String.format("%s/%s",
                OCRRecognition_Presenter_doc.getCurrentPageIndex() + 1,
                OCRRecognition_Presenter_doc.getTotalPages()));
    }
}
