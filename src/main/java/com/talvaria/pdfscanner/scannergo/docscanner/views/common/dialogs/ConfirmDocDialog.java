/*
 * Shows a confirmation dialog with a title, a message and OK and cancel buttons, and reports which
 * button was tapped. Its settings travel in the fragment's argument Bundle, written by Builder or
 * by newInstance. getData reads them back at the start of initViews, before any view is filled.
 * bindEvents routes both button taps to onClick, which first tells the ActionListener, if one is
 * set, and then closes the dialog unless setDissmissDialog(false) was called.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;

public class ConfirmDocDialog extends BaseDocDialog implements View.OnClickListener {
    /**
     * Argument keys; build and newInstance write the same strings as literals, so renaming a
     * constant means changing those literals too.
     */
    public static final String BUNDLE_DES = "DES";
    public static final String BUNDLE_HIDE_CANCEL = "HIDE_CANCEL";
    public static final String BUNDLE_NO_TITLE = "NO_TITLE";
    public static final String BUNDLE_TITLE = "TITLE";
    public static final String NEG_BUTTON_TEXT = "NEG_BUTTON_TEXT";
    public static final String POS_BUTTON_TEXT = "POS_BUTTON_TEXT";
    public static final String TAG = "DeletePageConfirmDocDialog";
    /**
     * When true, every button tap closes the dialog after the listener runs; false leaves closing
     * to the caller.
     */
    private boolean dissmissDialog = true;

    private boolean isHideCancel;
    private ActionListener mActionListener;
    private TextView mCancelView;
    private String mDescriptiontxt = "";
    private TextView mDescription;
    private LinearLayout mHeaderView;
    private TextView mOkView;
    private String mNegButtonText = "";
    private String mPosButtonText = "";
    private String mTitletxt = "";
    private TextView mTitle;
    private boolean noTitle = false;

    public interface ActionListener {
        void onCancelButtonClicked();

        void onOkButtonClicked();
    }

    /**
     * Collects every option, including the header flag and button labels that newInstance cannot
     * set; an empty label keeps the layout's own button text.
     */
    public static class Builder {
        protected String mContent = "";
        protected boolean mHideCancel = false;
        protected String mNegButtonText = "";
        protected String mPosButtonText = "";
        protected String mTitle = "";
        protected boolean mNoTitle = false;

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setContent(String content) {
            this.mContent = content;
            return this;
        }

        public Builder setHideCancel(boolean hideCancel) {
            this.mHideCancel = hideCancel;
            return this;
        }

        public Builder setNoTitle(boolean hideCancel) {
            this.mNoTitle = hideCancel;
            return this;
        }

        public Builder setPosButtonTitle(String buttonText) {
            this.mPosButtonText = buttonText;
            return this;
        }

        public Builder setNegButtonTitle(String buttonText) {
            this.mNegButtonText = buttonText;
            return this;
        }

        /**
         * Each call makes a new dialog with its own Bundle, so one Builder can produce several
         * dialogs with the same settings.
         */
        public ConfirmDocDialog build() {
            ConfirmDocDialog dialog = new ConfirmDocDialog();
            Bundle bundle = new Bundle();
            bundle.putString("TITLE", this.mTitle);
            bundle.putString("DES", this.mContent);
            bundle.putBoolean("HIDE_CANCEL", this.mHideCancel);
            bundle.putBoolean("NO_TITLE", this.mNoTitle);
            bundle.putString("POS_BUTTON_TEXT", this.mPosButtonText);
            bundle.putString("NEG_BUTTON_TEXT", this.mNegButtonText);
            dialog.setArguments(bundle);
            return dialog;
        }
    }

    public static ConfirmDocDialog newInstance(String str, String str2) {
        return newInstance(str, str2, false);
    }

    /**
     * Writes only the title, message and cancel flag, so getData falls back to a shown header and
     * to empty labels, which keep the layout's button text.
     */
    public static ConfirmDocDialog newInstance(String str, String str2, boolean z) {
        ConfirmDocDialog confirmDialog = new ConfirmDocDialog();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE", str);
        bundle.putString("DES", str2);
        bundle.putBoolean("HIDE_CANCEL", z);
        confirmDialog.setArguments(bundle);
        return confirmDialog;
    }

    public void setDissmissDialog(boolean z) {
        this.dissmissDialog = z;
    }

    /**
     * Applies the no-title window style with the DialogGray theme when the fragment is created.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, R.style.DialogGray);
    }

    /**
     * getData must run first, because the texts and flags below come from the fields it fills.
     * Views are only ever set to GONE here, so a false flag leaves a view as the layout defines
     * it.
     */
    public void initViews(View view, Bundle bundle) {
        super.initViews(view, bundle);
        getData();
        this.mCancelView = (TextView) view.findViewById(R.id.confirm_dialog_cancel_btn_doc);
        this.mOkView = (TextView) view.findViewById(R.id.confirm_dialog_ok_btn_doc);
        this.mDescription = (TextView) view.findViewById(R.id.confirm_dialog_content_txt_doc);
        this.mTitle = (TextView) view.findViewById(R.id.confirm_dialog_title_txt_doc);
        this.mHeaderView = (LinearLayout) view.findViewById(R.id.confirm_dialog_header_view_doc);
        this.mTitle.setText(this.mTitletxt);
        this.mDescription.setText(this.mDescriptiontxt);
        if (this.isHideCancel) {
            this.mCancelView.setVisibility(View.GONE);
        }
        if (this.noTitle) {
            this.mHeaderView.setVisibility(View.GONE);
        }
        if (!this.mPosButtonText.isEmpty()) {
            this.mOkView.setText(this.mPosButtonText);
        }
        if (!this.mNegButtonText.isEmpty()) {
            this.mCancelView.setText(this.mNegButtonText);
        }
    }

    /**
     * With no arguments the field defaults stay. With arguments, title and message have no
     * fallback and become null when their keys are absent, while both labels fall back to an empty
     * string.
     */
    private void getData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.mTitletxt = bundle.getString(BUNDLE_TITLE);
            this.mDescriptiontxt = bundle.getString(BUNDLE_DES);
            this.isHideCancel = bundle.getBoolean(BUNDLE_HIDE_CANCEL);
            this.noTitle = bundle.getBoolean(BUNDLE_NO_TITLE, false);
            this.mPosButtonText = bundle.getString(POS_BUTTON_TEXT, "");
            this.mNegButtonText = bundle.getString(NEG_BUTTON_TEXT, "");
        }
    }

    /**
     * Uses the button views found in initViews, so those must already be set when this runs.
     */
    public void bindEvents() {
        super.bindEvents();
        this.mCancelView.setOnClickListener(this);
        this.mOkView.setOnClickListener(this);
    }

    /**
     * A tap on any other view skips the listener but still closes the dialog when dissmissDialog
     * is true; dismissAllowingStateLoss lets it close even after the host has saved its state.
     */
    public void onClick(View view) {
        if (this.mActionListener != null) {
            int id = view.getId();
            if (id == R.id.confirm_dialog_cancel_btn_doc) {
                this.mActionListener.onCancelButtonClicked();
            } else if (id == R.id.confirm_dialog_ok_btn_doc) {
                this.mActionListener.onOkButtonClicked();
            }
        }
        if (this.dissmissDialog) {
            dismissAllowingStateLoss();
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dg_confirm;
    }
}
