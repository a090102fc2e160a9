/*
 * Asks the user to confirm deleting a page, using ConfirmDocDialog with a title and message from
 * resources. An OK tap is forwarded to the ActionListener set by the caller, if any; cancel is
 * ignored.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ConfirmDocDialog;

public class DeletePageConfirmDocDialog extends ConfirmDocDialog implements ConfirmDocDialog.ActionListener {
    public static final String TAG = "DeletePageConfirmDocDialog";
    private ActionListener Action_click_Listener;

    public interface ActionListener {
        void onOkButtonClicked();
    }

    /**
     * Public and argument-free, as fragments need for re-creation; like the private constructor,
     * it registers the dialog with the base.
     */
    public DeletePageConfirmDocDialog() {
        setActionListener(this);
    }

    private DeletePageConfirmDocDialog(String str, String str2) {
        Bundle m_bunle = new Bundle();
        m_bunle.putString("TITLE", str);
        m_bunle.putString("DES", str2);
        // The cancel button stays visible.
        m_bunle.putBoolean("HIDE_CANCEL", false);
        setArguments(m_bunle);
        setActionListener(this);
    }

    public static DeletePageConfirmDocDialog newInstance(Context context) {
        return new DeletePageConfirmDocDialog(context.getResources().getString(R.string.dg_delete_page_title), context.getResources().getString(R.string.dg_delete_page_content));
    }

    /**
     * Holds one listener; a second call replaces the first.
     */
    public void setActionListener(ActionListener actionListener) {
        Action_click_Listener = actionListener;
    }

    /**
     * Forwards the base dialog's OK event; with no listener set, the tap has no effect here.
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
