/*
 * Shows a dialog for entering or editing a mark's text and reports a changed, trimmed value to an
 * ActionListener. newInstance stores the old text in the fragment arguments. initViews reads it
 * back, fills the field with the caret at the end, opens the keyboard and picks the title by
 * whether the old text was empty. bindEvents wires the two buttons and a text watcher that hides
 * the clear button while the field is empty. A click on OK or Cancel dismisses the dialog, and
 * only OK with different text calls the listener.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;

public class EditAntiConterfeitDocDialog extends BaseDocDialog implements View.OnClickListener {
    public static final String TAG = "EditAntiConterfeitDocDialog";
    /**
     * Arguments key for the old text; the fragment keeps its arguments when it is recreated, so
     * the value is read back from there.
     */
    private static final String OLD_MARK_STR_KEY = "OLD_MARK_STR_KEY";

    private TextView txt_TitleView;
    public EditText edit_MarkView;
    private TextView txt_CancelView;
    private TextView txt_OkView;

    private String str_OldMarkName;
    private ActionListener Action_clickListener;
    public ImageView img_ClearWatermarkNameView;

    public static EditAntiConterfeitDocDialog newInstance(String old_mark_name) {

        EditAntiConterfeitDocDialog d = new EditAntiConterfeitDocDialog();
        Bundle args = new Bundle();
        args.putString(OLD_MARK_STR_KEY, old_mark_name);
        d.setArguments(args);

        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogGray);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dg_edit_watermark;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        txt_TitleView = (TextView)view.findViewById(R.id.dialog_edit_watermark_title_text_doc);
        edit_MarkView = (EditText)view.findViewById(R.id.dialog_edit_watermark_edit_mark_text_doc);
        txt_CancelView = (TextView)view.findViewById(R.id.dialog_edit_watermark_button_cancel_doc);
        txt_OkView = (TextView)view.findViewById(R.id.dialog_edit_watermark_button_ok_doc);
        img_ClearWatermarkNameView = view.findViewById(R.id.dialog_rename_button_clear_doc);
        img_ClearWatermarkNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_MarkView.setText("");
            }
        });

        // A missing value becomes an empty string, so the length and isEmpty calls below get a
        // string and a null mark is treated as no mark.
        if(getArguments() != null) {
            str_OldMarkName = getArguments().getString(OLD_MARK_STR_KEY);
            str_OldMarkName = str_OldMarkName == null ? "" : str_OldMarkName;
        }

        edit_MarkView.setText(str_OldMarkName);
        // Puts the caret after the last character, e.g. index 5 for "Draft", so typing appends to
        // the old text.
        edit_MarkView.setSelection(str_OldMarkName.length());
        // Posted so the keyboard request runs on a later turn of the UI thread rather than during
        // view setup.
        edit_MarkView.post(new Runnable() {
            @Override
            public void run() {
                Utils.show_keyboard_doc(getContext(), edit_MarkView);
            }
        });


        // Empty old text means a new mark, so the add title is shown; otherwise the edit title is
        // shown.
        if(str_OldMarkName.isEmpty())
            txt_TitleView.setText(R.string.dg_add_anti_counterfeit_add_a_anti_counterfeit);
        else
            txt_TitleView.setText(R.string.dg_add_watermark_edit_watermark);
    }

    public void setActionListener(ActionListener listener) {
        Action_clickListener = listener;
    }

    @Override
    public void bindEvents() {
        super.bindEvents();

        txt_CancelView.setOnClickListener(this);
        txt_OkView.setOnClickListener(this);

        edit_MarkView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the field holds at least one character,
                // spaces included.
                if (s.toString().length() < 1)
                    img_ClearWatermarkNameView.setVisibility(View.GONE);
                else {
                    img_ClearWatermarkNameView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, a click still dismisses the dialog; Cancel has no action of
        // its own beyond that.
        if (Action_clickListener != null) {
            switch (v.getId()) {
                case R.id.dialog_edit_watermark_button_ok_doc:

                    // Trimmed before comparing: an old "Draft" and a typed "Draft  " match, so no
                    // callback runs. Clearing the field sends an empty string when the old text
                    // was not empty.
                    String new_mark_name = edit_MarkView.getText().toString().trim();
                    if(!new_mark_name.equals(str_OldMarkName))
                        Action_clickListener.onEditMarkName(new_mark_name);

                    break;
                case R.id.dialog_edit_watermark_button_cancel_doc:
                    break;
            }
        }

        // Dismisses with state loss allowed, so the dialog still closes after the host has saved
        // its state.
        dismissAllowingStateLoss();
    }

    public interface ActionListener {
        void onEditMarkName(String new_mark_name);
    }
}
