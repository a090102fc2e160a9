/*
 * Shows one OCR result as a preview image and editable text, with OCRPageResultDocPresenter
 * holding the result. newInstance stores the OCRResult in the arguments; initViews finds the views
 * and gives that result to the presenter's load, which answers through onReady, while a missing
 * result goes to onLoadFailed. The edited text is trimmed and written back to the presenter both
 * in getOrcResult and in onStop, and onStop also sends the updated result to the host activity,
 * which must implement ORCTextResultChangedListener.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.OCRPageResultDocPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.OCRPageResultCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.OCRRecogResultCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocumemtFragment;

public class OCRPageResultDocFragment extends BaseDocumemtFragment implements OCRPageResultCallback {
    private static final String ORC_RESULT_KEY = "ORC_RESULT_KEY";
    private EditText edit_ORCResult;
    private ImageView img_PreviewImage;
    /**
     * Built when the field is initialised, with this fragment as its callback, so it already
     * exists before any lifecycle method runs.
     */
    private final OCRPageResultDocPresenter PageResult_Presenter = new OCRPageResultDocPresenter(this);
    private ORCTextResultChangedListener text_ChangedListener;

    public static OCRPageResultDocFragment newInstance(OCRRecogResultCallback.OCRResult ORC_Result) {
        OCRPageResultDocFragment result_Fragment = new OCRPageResultDocFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ORC_RESULT_KEY, ORC_Result);
        result_Fragment.setArguments(bundle);
        return result_Fragment;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the activity does not implement the listener;
        // onStop depends on this field.
        text_ChangedListener = (ORCTextResultChangedListener) getActivity();
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.frag_orc_page_result;
    }

    public void onReady(Bitmap bitmap, String ORC_Result) {
        img_PreviewImage.setImageBitmap(bitmap);
        edit_ORCResult.setText(ORC_Result);
    }

    public void onLoadFailed() {
    }

    public void initViews(View view, Bundle savedInstanceState) {
        img_PreviewImage = (ImageView) view.findViewById(R.id.fragment_orc_page_result_preview_image_doc);
        edit_ORCResult = (EditText) view.findViewById(R.id.dialog_batch_orc_page_orc_result_view_doc);

        // With no arguments, neither load nor onLoadFailed runs, so the views stay empty.
        if (getArguments() != null) {
            OCRRecogResultCallback.OCRResult ORC_Result = getArguments().getParcelable(ORC_RESULT_KEY);
            if (ORC_Result != null) {
                PageResult_Presenter.load(ORC_Result);
            } else {
                onLoadFailed();
            }
        }
    }

    public OCRRecogResultCallback.OCRResult getOrcResult() {
        // Writes the current text back into the presenter before reading the result, so the
        // returned result holds the user's edits, without leading or trailing whitespace.
        PageResult_Presenter.updateOrcResult(edit_ORCResult.getText().toString().trim());
        return PageResult_Presenter.getOCRResult();
    }

    public void bindEvents() {
        super.bindEvents();
    }

    public void onStop() {
        super.onStop();
        PageResult_Presenter.updateOrcResult(edit_ORCResult.getText().toString().trim());
        OCRRecogResultCallback.OCRResult result = PageResult_Presenter.getOCRResult();
        // When the presenter has no result, the listener is not told.
        if (result != null) {
            text_ChangedListener.onOCRResultChanged(result);
        }
    }

    public interface ORCTextResultChangedListener {
        void onOCRResultChanged(OCRRecogResultCallback.OCRResult OCR_Result);
    }
}
