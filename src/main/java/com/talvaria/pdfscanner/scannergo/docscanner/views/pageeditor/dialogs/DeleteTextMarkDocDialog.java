/*
 * Confirms removing a text mark, using ConfirmDocDialog with a delete title, a message from
 * resources and a gray, title-less dialog style. The factory path registers the dialog as the base
 * listener, and an OK tap is then passed to the caller's ActionListener if one is set.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ConfirmDocDialog;

public class DeleteTextMarkDocDialog extends ConfirmDocDialog implements ConfirmDocDialog.ActionListener {
    private ActionListener Action_click_Listener;

    public interface ActionListener {
        void onOkButtonClicked();
    }

    public static DeleteTextMarkDocDialog newInstance(Context context) {
        // Reads the delete title and the text-mark message from the context's resources here.
        return new DeleteTextMarkDocDialog(context.getResources().getString(R.string.delete),
                context.getResources().getString(R.string.dg_delete_anti_text_mark_content));
    }

    private DeleteTextMarkDocDialog(String str, String str2) {
        Bundle m_bundle = new Bundle();
        m_bundle.putString("TITLE", str);
        m_bundle.putString("DES", str2);
        m_bundle.putBoolean("HIDE_CANCEL", false);
        setArguments(m_bundle);
        setActionListener(this);
    }

    /**
     * This constructor makes no setActionListener(this) call, so only the factory path hooks the
     * dialog up to the base dialog's buttons.
     */
    public DeleteTextMarkDocDialog() {
    }

    /**
     * Applies STYLE_NO_TITLE with the DialogGray theme to every instance, whichever constructor
     * built it.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The style is set in onCreate, before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.DialogGray);
    }

    public void onOkButtonClicked() {
        ActionListener actionListener = this.Action_click_Listener;
        if (actionListener != null) {
            actionListener.onOkButtonClicked();
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.Action_click_Listener = actionListener;
    }

    /**
     * Cancel needs no work here.
     */
    public void onCancelButtonClicked() {
    }
}
