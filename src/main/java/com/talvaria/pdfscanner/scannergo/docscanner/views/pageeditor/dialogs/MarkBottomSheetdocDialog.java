/*
 * Lets the user pick one action on two page marks, an anti-counterfeit mark and a text mark, each
 * offered as add or delete. newInstance captures both flags. initViews sizes the window, looks up
 * the three option views and has requestUI label each option from its flag. onClick reads the same
 * flags to choose the listener method, so an option's label and its action always agree. Every
 * click, Cancel included, then dismisses the sheet.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocBottomSheetDialog;

/**
 * Bottom sheet offering to add or delete the anti-counterfeit mark and the text mark. The flags
 * are set only in newInstance and are not saved in a bundle.
 */
public class MarkBottomSheetdocDialog extends BaseDocBottomSheetDialog implements View.OnClickListener {
    private boolean IsAntiCounterfeited_bool;
    private boolean mIsTextMarked;

    /**
     * Example: anti-counterfeit true and text mark false gives a delete label on the
     * anti-counterfeit option and an add label on the text mark option.
     */
    public static MarkBottomSheetdocDialog newInstance(Context context, boolean IsAntiCounterfeited, boolean isMarked) {
        MarkBottomSheetdocDialog dg = new MarkBottomSheetdocDialog(context);
        dg.IsAntiCounterfeited_bool = IsAntiCounterfeited;
        dg.mIsTextMarked = isMarked;
        return dg;
    }

    private TextView txt_AntiCounterfeitOptionView;
    private TextView txt_TextMarkOptionView;
    private TextView txt_CancelOptionView;

    private ActionListener Action_click_Listener;

    /**
     * The constructors are private, so newInstance is the only way to create the sheet with its
     * flags set.
     */
    private MarkBottomSheetdocDialog(Context context) {
        super(context);
    }

    private MarkBottomSheetdocDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dg_mark_bottom_sheet;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // Sets the window to match the parent in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        txt_AntiCounterfeitOptionView = findViewById(R.id.watermark_bottom_sheet_anti_counterfeit_option_doc);
        txt_TextMarkOptionView = findViewById(R.id.watermark_bottom_sheet_text_mark_option_doc);
        txt_CancelOptionView = findViewById(R.id.watermark_bottom_sheet_cancel_option_doc);

        requestUI();
    }

    /**
     * Called only from initViews, so the labels reflect the flags as they were set at creation.
     */
    private void requestUI() {
        if (IsAntiCounterfeited_bool)
            txt_AntiCounterfeitOptionView.setText(R.string.bottom_sheet_delete_anti_counterfeit);
        else
            txt_AntiCounterfeitOptionView.setText(R.string.bottom_sheet_add_anti_counterfeit);
        if (mIsTextMarked)
            txt_TextMarkOptionView.setText(R.string.bottom_sheet_delete_text_mark);
        else
            txt_TextMarkOptionView.setText(R.string.bottom_sheet_add_text_mark);
    }

    @Override
    public void bindEvents() {
        txt_AntiCounterfeitOptionView.setOnClickListener(this);
        txt_TextMarkOptionView.setOnClickListener(this);
        txt_CancelOptionView.setOnClickListener(this);
    }

    public void setActionListener(ActionListener listener) {
        Action_click_Listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, a click still closes the sheet without reporting anything.
        if (Action_click_Listener != null) {

            switch (v.getId()) {
                case R.id.watermark_bottom_sheet_anti_counterfeit_option_doc:
                    if (IsAntiCounterfeited_bool)
                        Action_click_Listener.onDeleteAntiCounterfeit();
                    else
                        Action_click_Listener.onAddAntiCounterfeit();
                    break;
                case R.id.watermark_bottom_sheet_text_mark_option_doc:
                    if (mIsTextMarked)
                        Action_click_Listener.onDeleteTextMark();
                    else
                        Action_click_Listener.onAddTextMark();
                    break;
                // The cancel option lands here and only dismisses.
                default:
                    break;
            }
        }

        dismiss();
    }

    public interface ActionListener {
        void onAddAntiCounterfeit();

        void onDeleteAntiCounterfeit();

        void onAddTextMark();

        void onDeleteTextMark();
    }
}
