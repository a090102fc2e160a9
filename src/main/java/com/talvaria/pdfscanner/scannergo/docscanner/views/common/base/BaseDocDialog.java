/*
 * Dialog fragment base that inflates its layout through overridable hooks and reports showing and
 * dismissal to a DialogStateListener. It can apply a window animation style passed through its
 * arguments. A dismiss issued while the dialog is not visible becomes a flag that the Runnable
 * posted in onViewCreated acts on, and each show variant clears that flag so a fresh show is not
 * cancelled by an old request.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseDocDialog extends DialogFragment {

    /**
     * Set by dismiss when the fragment is not visible and cleared by every show variant; volatile,
     * so a value written on one thread is seen by the check posted on the view's thread.
     */
    public volatile boolean Req_Dismiss_doc_Act = false;

    public void onPreCreate() {

    }

    public void onPostCreate() {

    }

    public void initViews(View v, Bundle savedInstanceState) {

    }

    public void bindEvents() {

    }

    public void loadData() {

    }

    public abstract int getLayoutId();

    public interface DialogStateListener {
        void onDialogDismiss();

        void onDialogShowing();
    }

    private DialogStateListener Dg_State_doc_listener;

    public void setDialogStateListener(DialogStateListener dg_StateList) {
        this.Dg_State_doc_listener = dg_StateList;
    }

    /**
     * Showing is reported from onResume, so the listener hears it again each time the host resumes
     * with the dialog still shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Dg_State_doc_listener != null) {
            Dg_State_doc_listener.onDialogShowing();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (Dg_State_doc_listener != null) {
            Dg_State_doc_listener.onDialogDismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable Bundle savedInstanceState) {
        onPreCreate();
        // Window features must be requested before the window gets content, which is why this
        // happens before the view is inflated and returned.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View v = inflater.inflate(getLayoutId(), container, false);
        initViews(v, savedInstanceState);
        bindEvents();
        loadData();
        onPostCreate();
        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // a dismiss requested before the dialog became visible is carried out now
        view.post(new Runnable() {
            @Override
            public void run() {
                if (Req_Dismiss_doc_Act) {
                    dismiss();
                }
            }
        });
    }

    protected static final String STYLE_KEY = "STYLE_KEY";

    /**
     * Stores the style in the arguments bundle, creating one if none exists, so onActivityCreated
     * can read it back.
     */
    public void setStyle(int style) {
        if (getArguments() != null) {
            getArguments().putInt(STYLE_KEY, style);
        } else {
            Bundle args = new Bundle();
            args.putInt(STYLE_KEY, style);
            setArguments(args);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // -1 is the missing-key default, so a dialog never given a style keeps its window's
            // default animations.
            if (getArguments().getInt(BaseDocDialog.STYLE_KEY, -1) != -1 && getDialog().getWindow() != null) {
                getDialog().getWindow().getAttributes().windowAnimations = getArguments().getInt(STYLE_KEY);
            }
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        Req_Dismiss_doc_Act = false;
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Req_Dismiss_doc_Act = false;
        super.show(manager, tag);
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        Req_Dismiss_doc_Act = false;
        super.showNow(manager, tag);
    }

    @Override
    public void dismiss() {
        // Dismissing an invisible dialog only records the request; the Runnable posted in
        // onViewCreated then dismisses it.
        if (isVisible()) {
            super.dismiss();
        } else {
            Req_Dismiss_doc_Act = true;
        }
    }
}
