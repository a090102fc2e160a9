/*
 * Activity base that owns one non-cancelable loading dialog, keeps the wanted state of that dialog
 * in a field, and routes show and hide requests from any thread onto the main looper. onResume
 * brings the dialog back in line with that state.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.LoadingDocDialog;

public abstract class LoadingDataActivity extends BasedocActivity {
    private Handler Main_Thread_handler = new Handler(Looper.getMainLooper());
    private enum State {
        SHOW_LOADING_DIALOG, HIDE_LOADING_DIALOG;
    }
    public LoadingDocDialog LoadingDg;
    private State State_doc = State.HIDE_LOADING_DIALOG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so the dialog already exists when the hooks run from
        // BasedocActivity.onCreate.
        LoadingDg = LoadingDocDialog.newInstance();
        LoadingDg.setCancelable(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (State_doc == State.SHOW_LOADING_DIALOG) {
            if (!isLoadingDialogVisible()) {
                show_Loading_Dg();
            }
        } else {
            if (isLoadingDialogVisible()) {
                hideLoadingDialog();
            }
        }
    }
    public void show_Loading_Dg() {
        // The state is set at once, even for a posted show, so a resume before the post runs still
        // restores the dialog.
        State_doc = State.SHOW_LOADING_DIALOG;
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Main_Thread_handler.post(new Runnable() {
                @Override
                public void run() {
                    // Hide first so a dialog already added is dismissed before it is shown again;
                    // hide sets the state to HIDE, which is why it is set back to SHOW after.
                    hideLoadingDialog();
                    State_doc = State.SHOW_LOADING_DIALOG;
                    LoadingDg.show(getSupportFragmentManager(), "LoadingDocDialog");
                }
            });
        } else {
            hideLoadingDialog();
            State_doc = State.SHOW_LOADING_DIALOG;
            LoadingDg.show(getSupportFragmentManager(), "LoadingDocDialog");
        }
    }
    public void hideLoadingDialog() {
        State_doc = State.HIDE_LOADING_DIALOG;
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            Main_Thread_handler.post(new Runnable() {
                @Override
                public void run() {
                    // A show posted just before this one may still have its transaction pending,
                    // and that show set the state back to SHOW.
                    getSupportFragmentManager().executePendingTransactions();
                    State_doc = State.HIDE_LOADING_DIALOG;
                    if (isLoadingDialogVisible()) {
                        LoadingDg.dismissAllowingStateLoss();
                    }
                }
            });
        } else {
            // Pending transactions are flushed so a show just queued counts as added and gets
            // dismissed; the flush is skipped once the fragment manager is destroyed.
            if (!getSupportFragmentManager().isDestroyed()) {
                getSupportFragmentManager().executePendingTransactions();
            }
            if (isLoadingDialogVisible()) {
                LoadingDg.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Being added, not being on screen, is what counts as visible here.
     */
    public boolean isLoadingDialogVisible() {
        return LoadingDg.isAdded();
    }
}
