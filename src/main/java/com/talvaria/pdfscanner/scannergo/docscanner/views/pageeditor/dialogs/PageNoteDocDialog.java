/*
 * Edits a page's note in a dialog that slides up and down. newInstance puts the old note in the
 * arguments, and initViews loads it into the text field with the caret at the end. The lifecycle
 * hooks set up the window: onCreateView clears its background, onViewCreated sets the animation
 * and onStart sizes it to match the parent. A click on the edit view compares the trimmed text
 * with the old note and hands on a change. The close view, the space view and any other click only
 * dismiss.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;

/**
 * Full-screen note editor. It reports a changed, trimmed note through OnActionListener.
 */
public class PageNoteDocDialog extends BaseDocDialog implements View.OnClickListener {
    public static final String TAG = "PageNoteDocDialog";
    /**
     * Arguments key for the old note, which the fragment keeps across recreation.
     */
    private static final String OLD_NOTE_TEXT_KEY = "OLD_NOTE_TEXT_KEY";

    private EditText edit_EditView;
    private TextView txt_EditView;
    private TextView txt_CloseView;
    private TextView str_mSpaceView;

    private String str_OldNote;
    private OnActionListener OnAction_Listener;

    /**
     * Public and empty so the framework can recreate the dialog; callers use newInstance, so the
     * old note always travels in the arguments.
     */
    public PageNoteDocDialog() { }

    public static PageNoteDocDialog newInstance(String old_note) {
        PageNoteDocDialog dg = new PageNoteDocDialog();
        Bundle agrs = new Bundle();
        agrs.putString(OLD_NOTE_TEXT_KEY, old_note);
        dg.setArguments(agrs);
        return dg;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dg_page_note;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A transparent window background means only the layout's own drawing shows, not the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies the slide-up and slide-down animation style to the dialog window's attributes
        // once the view exists.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.SlideUpDownDialogAnimation;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState){
        super.initViews(view, savedInstanceState);

        edit_EditView = (EditText)view.findViewById(R.id.dialog_page_note_content_view_doc);
        txt_EditView = (TextView)view.findViewById(R.id.dialog_page_note_edit_view_doc);
        txt_CloseView = (TextView)view.findViewById(R.id.dialog_page_note_close_view_doc);
        str_mSpaceView = (TextView) view.findViewById(R.id.dialog_page_note_space_view_doc);

        str_OldNote = getArguments().getString(OLD_NOTE_TEXT_KEY);
        edit_EditView.setText(str_OldNote);
        // Puts the caret after the last character, e.g. index 4 for "Memo".
        edit_EditView.setSelection(str_OldNote.length());
    }

    public void setOnActionListener(OnActionListener listener) {
        this.OnAction_Listener = listener;
    }

    @Override
    public void bindEvents() {
        txt_CloseView.setOnClickListener(this);
        txt_EditView.setOnClickListener(this);
        // The space view shares this click handler, so tapping that area closes the dialog like
        // the close view, without saving.
        str_mSpaceView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_page_note_edit_view_doc:
                String new_note = edit_EditView.getText().toString().trim();
                // An unchanged note is dropped with no callback; an emptied one clears the note.
                // "  x " against an old "x" counts as unchanged.
                if (!new_note.equals(str_OldNote)) {
                    if (OnAction_Listener != null)
                        OnAction_Listener.onSaveDone(new_note);
                }
                break;
            default:
                break;
        }

        // Reached by every click, whether or not a note was saved.
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sized in onStart, when the dialog's window is being shown, so the match-parent size
        // takes effect; the null check skips sizing when there is no dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    public interface OnActionListener {
        void onSaveDone(String edited_note);
    }
}
