/*
 * Confirmation dialog for deleting a tag, built on ConfirmDocDialog with localized title and text.
 * Pressing OK is forwarded to an ActionListener the caller sets, and cancel is ignored.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.document.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ConfirmDocDialog;

public class DeleteTagConfirmDocDialog extends ConfirmDocDialog implements ConfirmDocDialog.ActionListener {
    public static final String TAG = "DeleteTagConfirmDocDialog";
    private ActionListener Action_Listener;

    public interface ActionListener {
        void onOkButtonClicked();
    }

    public static DeleteTagConfirmDocDialog newInstance(Context context) {
        // Both strings come from the resources of the passed context, so that context's locale
        // decides the text.
        return new DeleteTagConfirmDocDialog(context.getResources().getString(R.string.dg_delete_tag_title), context.getResources().getString(R.string.dg_delete_tag_content));
    }

    /**
     * Used by the framework when it re-creates the dialog; the arguments are restored from state.
     */
    public DeleteTagConfirmDocDialog() {
        // Passes itself to the inherited setActionListener. That is the only overload it fits,
        // since it implements ConfirmDocDialog.ActionListener rather than the nested interface of
        // the same name.
        setActionListener(this);
    }

    /**
     * Private, so callers obtain instances from newInstance, which supplies the localized title and
     * text.
     */
    private DeleteTagConfirmDocDialog(String str, String str2) {
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", str);
        bundle.putString("DES", str2);
        bundle.putBoolean("HIDE_CANCEL", false);
        setArguments(bundle);
        setActionListener(this);
    }

    @Override
    public void onOkButtonClicked() {
        // The caller's listener is not stored in the arguments, so after re-creation it is null
        // until set again, and OK then does nothing.
        ActionListener actionListener = this.Action_Listener;
        if (actionListener != null) {
            actionListener.onOkButtonClicked();
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.Action_Listener = actionListener;
    }

    @Override
    public void onCancelButtonClicked() {
    }
}
