/*
 * Confirms deleting a page that carries a signature, on top of ConfirmDocDialog. The title and
 * message come from string resources in newInstance, and an OK tap goes to the caller's
 * ActionListener when one is set.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ConfirmDocDialog;

public class DeletePageSignedDocDialog extends ConfirmDocDialog implements ConfirmDocDialog.ActionListener {
    private ActionListener Action_click_Listener;

    public interface ActionListener {
        void onOkButtonClicked();
    }

    public static DeletePageSignedDocDialog newInstance(Context context) {
        // Resolves both strings eagerly from the given context, so the bundle holds plain text
        // rather than resource ids.
        return new DeletePageSignedDocDialog(context.getResources().getString(R.string.dg_delete_page_signed_title), context.getResources().getString(R.string.dg_delete_page_signed_content));
    }

    public DeletePageSignedDocDialog() {
        setActionListener(this);
    }

    private DeletePageSignedDocDialog(String str, String str2) {
        Bundle m_bunle = new Bundle();
        m_bunle.putString("TITLE", str);
        m_bunle.putString("DES", str2);
        // HIDE_CANCEL false keeps a cancel choice, whose callback in this class is empty.
        m_bunle.putBoolean("HIDE_CANCEL", false);
        setArguments(m_bunle);
        setActionListener(this);
    }

    public void setActionListener(ActionListener actionListener) {
        Action_click_Listener = actionListener;
    }

    /**
     * Reads the field into a local before the null check and the call.
     */
    public void onOkButtonClicked() {
        ActionListener actionListener = Action_click_Listener;
        if (actionListener != null) {
            actionListener.onOkButtonClicked();
        }
    }

    public void onCancelButtonClicked() {
        /* Nothing */
    }
}
