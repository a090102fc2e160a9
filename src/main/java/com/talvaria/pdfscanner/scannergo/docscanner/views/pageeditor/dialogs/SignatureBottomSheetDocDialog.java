/*
 * Shows a bottom sheet whose first option adds or deletes a signature, depending on a Type set by
 * the caller that defaults to NEW. initViews sizes the window, finds the two options and labels
 * the first from the type. onClick calls onAddSignature or onDeleteSignature for the first option.
 * The second option, and any click with no listener, only dismiss.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocBottomSheetDialog;

public class SignatureBottomSheetDocDialog extends BaseDocBottomSheetDialog implements View.OnClickListener {
    private TextView txt_Option1View;
    private TextView txt_Option2View;

    public SignatureBottomSheetDocDialog(Context context) {
        super(context);
    }

    public SignatureBottomSheetDocDialog(Context context, int theme) {
        super(context, theme);
    }

    public enum Type {
        NEW,
        DELETE
    }

    /**
     * Read by requestUI during initViews and again on each click. A setType after the views are
     * set up changes the callback but leaves the label as it was.
     */
    private Type Type_data = Type.NEW;
    private ActionListener Action_clickListener;

    @Override
    public int getLayoutId() {
        return R.layout.dg_signature_botoom_sheet;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        txt_Option1View = (TextView)findViewById(R.id.signature_bottom_sheet_option1_doc);
        txt_Option2View = (TextView)findViewById(R.id.signature_bottom_sheet_option2_doc);

        requestUI();
    }

    /**
     * Only the first option's label depends on the type; the second keeps the text from its
     * layout.
     */
    private void requestUI() {
        switch (Type_data) {
            case NEW:
                txt_Option1View.setText(R.string.sign_bottom_sheet_add_signature);
                break;
            case DELETE:
                txt_Option1View.setText(R.string.sign_bottom_sheet_delete_signature);
                break;
        }
    }

    @Override
    public void bindEvents() {
        txt_Option1View.setOnClickListener(this);
        txt_Option2View.setOnClickListener(this);
    }

    public void setType(Type t) {
        this.Type_data = t;
    }

    @Override
    public void onClick(View v) {
        if(Action_clickListener != null) {
            switch (v.getId()) {
                case R.id.signature_bottom_sheet_option1_doc:

                    // Any type other than NEW, which here means DELETE, routes to
                    // onDeleteSignature.
                    if(Type_data == Type.NEW)
                        Action_clickListener.onAddSignature();
                    else
                        Action_clickListener.onDeleteSignature();

                    break;
                default:
                    break;
            }
        }

        // Every click dismisses, whether or not a callback ran.
        dismiss();
    }

    public void setActionListener(ActionListener listener) {
        this.Action_clickListener = listener;
    }

    public interface ActionListener {
        void onAddSignature();
        void onDeleteSignature();
    }
}
