/*
 * Bottom sheet with one action that either adds or deletes an anti-counterfeit mark, plus a cancel
 * option. newInstance fixes which one it is through a flag that initViews reads to set the label
 * and onClick reads to pick the ActionListener callback. Any click dismisses the sheet.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocBottomSheetDialog;

public class AntiCounterfeitBottomSheetDocDialog extends BaseDocBottomSheetDialog implements View.OnClickListener {
    /**
     * Optional; when null, taps on the action only dismiss the sheet.
     */
    private ActionListener Action_mode_Listener;
    /**
     * True means a mark is present, so the action deletes it; false means it adds one.
     */
    private boolean IsAntiCounterfeited_bool;
    private TextView txt_AntiCounterfeitOptionView;
    private TextView txt_CancelOptionView;

    public interface ActionListener {
        void onAddAntiCounterfeit();

        void onDeleteAntiCounterfeit();
    }

    /**
     * The constructors are private, so the flag can only be set through this factory.
     */
    public static AntiCounterfeitBottomSheetDocDialog newInstance(Context context, boolean z) {
        AntiCounterfeitBottomSheetDocDialog antiCounterfeitBottomSheetDocDialog = new AntiCounterfeitBottomSheetDocDialog(context);
        antiCounterfeitBottomSheetDocDialog.IsAntiCounterfeited_bool = z;
        return antiCounterfeitBottomSheetDocDialog;
    }

    private AntiCounterfeitBottomSheetDocDialog(Context context) {
        super(context);
    }

    private AntiCounterfeitBottomSheetDocDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void initViews(Bundle bundle) {
        super.initViews(bundle);
        // Sizes the dialog window to match its parent in both width and height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.txt_AntiCounterfeitOptionView = (TextView) findViewById(R.id.watermark_bottom_sheet_anti_counterfeit_option_doc);
        this.txt_CancelOptionView = (TextView) findViewById(R.id.watermark_bottom_sheet_cancel_option_doc);
        // Must come after the view lookups above, since it writes to the option view.
        requestUI();
    }

    private void requestUI() {
        if (this.IsAntiCounterfeited_bool) {
            this.txt_AntiCounterfeitOptionView.setText(R.string.bottom_sheet_delete_anti_counterfeit);
        } else {
            this.txt_AntiCounterfeitOptionView.setText(R.string.bottom_sheet_add_anti_counterfeit);
        }
    }

    /**
     * Uses the views looked up in initViews, so those lookups must have run first or the calls hit
     * null.
     */
    public void bindEvents() {
        this.txt_AntiCounterfeitOptionView.setOnClickListener(this);
        this.txt_CancelOptionView.setOnClickListener(this);
    }

    public void setActionListener(ActionListener actionListener) {
        this.Action_mode_Listener = actionListener;
    }

    /**
     * Only the action view with a listener set triggers a callback, and the flag chosen at
     * creation decides which one; the cancel view and any other click just fall through to
     * dismiss.
     */
    public void onClick(View view) {
        if (this.Action_mode_Listener != null && view.getId() == R.id.watermark_bottom_sheet_anti_counterfeit_option_doc) {
            if (this.IsAntiCounterfeited_bool) {
                this.Action_mode_Listener.onDeleteAntiCounterfeit();
            } else {
                this.Action_mode_Listener.onAddAntiCounterfeit();
            }
        }
        dismiss();
    }

    public int getLayoutId() {
        return R.layout.dg_anti_counterfeit_bottom_sheet;
    }
}
