/*
 * Shows a bottom sheet that lets the user share a document as PDF or JPG and reports the choice to
 * the hosting activity. Arguments supply the size text shown in the sheet and a share type. Both
 * are read in onViewCreated, and the share type is passed back unchanged together with the chosen
 * action id. The listener is taken from the activity in onActivityCreated, and every click
 * dismisses the sheet.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ShareDocumentDocDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    public final static int ACTION_SHARE_PDF = 1;
    public final static int ACTION_SHARE_JPG = 2;
    public final static int MORE_ITEM = 3;
    public static final String DATA_SHARE_DIALOG = "DATA_SHARE_DIALOG";
    public static final String DATA_SHARE_DIALOG_TYPE = "DATA_SHARE_DIALOG_TYPE";
    private String sizeImage = "";
    private TextView txtSizeImage;
    private int typeShare;

    public interface OnShareAction{
        void onShareAction(int actionId, int typeShare);
    }

    private OnShareAction onShareAction;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement OnShareAction; the listener is obtained by this cast,
        // not passed in.
        onShareAction = (OnShareAction)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dg_share_document_layout, container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments, sizeImage keeps its initial value and typeShare stays 0, and that
            // 0 is what gets reported back.
            sizeImage = getArguments().getString(DATA_SHARE_DIALOG);
            typeShare = getArguments().getInt(DATA_SHARE_DIALOG_TYPE);
        }
        findViewById(view);
    }

    private void findViewById(View v) {
        v.findViewById(R.id.share_dialog_btn_pdf_doc).setOnClickListener(this);
        v.findViewById(R.id.share_dialog_btn_jpg_doc).setOnClickListener(this);
        txtSizeImage = (TextView) v.findViewById(R.id.textView17_doc);
        txtSizeImage.setText(sizeImage);
    }

    @Override
    public void onClick(View v) {
        // A click on any other view sends no action but still falls through to dismiss().
        switch (v.getId()){
            case R.id.share_dialog_btn_pdf_doc:
                onShareAction.onShareAction(ACTION_SHARE_PDF,typeShare);
                break;
            case R.id.share_dialog_btn_jpg_doc:
                onShareAction.onShareAction(ACTION_SHARE_JPG,typeShare);
                break;
        }
        dismiss();
    }
}
