/*
 * Shows a progress dialog that back and outside taps cannot close, for a job over a known number
 * of files, with a bar, a percentage, a done/total count and an optional cancel view. The bar's
 * maximum is the file total times mProcessValueRange, so each file owns a band of 100 units. The
 * caller reports finished files through setCountFileDone, which jumps the bar to the start of the
 * next band. mProgressUpdaterRunnable, started in initViews on the main-thread Handler, creeps
 * forward inside that band. A cancel tap marks the dialog cancelled, closes it and tells the
 * listener; both show methods reset that flag.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;

public class DocCreatorProcessingDocDialog extends BaseDocDialog implements View.OnClickListener {
    private static final String SHOW_CANCEL_BUTTON = "SHOW_CANCEL_BUTTON";
    public static final String TAG = "DocumentProcessingDialo";
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String TOTAL_FILE_KEY = "TOTAL_FILE_KEY";
    private LinearLayout mCancelView;
    public int mCountFileDone;
    private TextView mCountFileDoneView;
    /**
     * Set only by a cancel tap and cleared by both show methods, so isCancelled reflects the
     * current showing.
     */
    private boolean mCancelled;
    private DocumentProcessingDialogListener listener;
    private TextView mPercentView;
    public ProgressBar mProgressBar;
    private TextView mTitle;
    public int mTotalFile;
    private View mView;
    public Handler mMainThread;
    /**
     * Progress units per file; with 4 files the bar's maximum is 400.
     */
    public int mProcessValueRange;

    public interface DocumentProcessingDialogListener {
        void onDocumentProcessingDialogCancelled();
    }

    /**
     * Create instances through newInstance or Builder; the framework uses this constructor when it
     * re-creates the fragment. Back and outside taps cannot close it; only
     * the cancel view can.
     */
    public DocCreatorProcessingDocDialog() {
        this.mCountFileDone = 0;
        this.mCancelled = false;
        this.mMainThread = new Handler(Looper.getMainLooper());
        this.mProcessValueRange = 100;
        setCancelable(false);
    }

    public static DocCreatorProcessingDocDialog newInstance(int total) {
        DocCreatorProcessingDocDialog dialog = new DocCreatorProcessingDocDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("TOTAL_FILE_KEY", total);
        dialog.setArguments(bundle);
        return dialog;
    }

    public void initViews(View view, Bundle bundle) {
        super.initViews(view, bundle);
        this.mView = view;
        this.mCancelView = (LinearLayout) view.findViewById(R.id.waiting_for_creating_doc_from_gallery_cancel_view_doc);
        this.mProgressBar = (ProgressBar) view.findViewById(R.id.waiting_for_creating_doc_from_gallery_progress_bar_doc);
        this.mCountFileDoneView = (TextView) view.findViewById(R.id.waiting_for_creating_doc_from_gallery_count_page_done_view_doc);
        this.mPercentView = (TextView) view.findViewById(R.id.waiting_for_creating_doc_from_gallery_percent_view_doc);
        this.mTitle = (TextView) view.findViewById(R.id.waiting_for_creating_doc_from_gallery_title_doc);
        this.mProgressBar.setProgress(0);
        // getArguments has no null check here, so the dialog must come from newInstance or
        // Builder, both of which set arguments.
        this.mTotalFile = getArguments().getInt("TOTAL_FILE_KEY");
        // newInstance writes no TITLE_KEY, so title is null and the layout's title stays;
        // Builder's default empty title has the same effect.
        this.title = getArguments().getString("TITLE_KEY");
        String str = this.title;
        if (str != null && !str.isEmpty()) {
            this.mTitle.setText(this.title);
        }
        if (getArguments().getBoolean("SHOW_CANCEL_BUTTON", true)) {
            this.mCancelView.setVisibility(View.VISIBLE);
        } else {
            this.mCancelView.setVisibility(View.GONE);
        }
        // Set before updateUI, which divides by this maximum; a total of 0 gives a maximum of 0,
        // and both updateUI methods then do nothing.
        this.mProgressBar.setMax(this.mTotalFile * this.mProcessValueRange);
        updateUI();
        // Nothing else in this class posts the runnable, so once it stops re-posting, the creeping
        // stops for good.
        this.mMainThread.postDelayed(this.mProgressUpdaterRunnable, 40);
        // Tints the bar with a fixed colour: a tint list from Lollipop on, a colour filter on the
        // progress drawable before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.mProgressBar.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#26d1ae")));
        } else {
            this.mProgressBar.getProgressDrawable().setColorFilter(Color.parseColor("#26d1ae"), PorterDuff.Mode.SRC_IN);
        }
    }

    private final int DELAY_TIME = 400;
    private final int STEP = 10;
    // Moves the bar forward in small steps within the current file's share until the next file is done.
    public final Runnable mProgressUpdaterRunnable = new Runnable() {
        public void run() {
            // Re-posts itself every 40 ms only while the dialog is visible and files remain.
            if (isVisible() && mCountFileDone < mTotalFile) {
                // With 3 files and 1 done, pos is 200 and each tick adds 100 / 10 = 10. The bar
                // goes 110, 120 … 190 and then waits, since 200 is not below pos, until
                // setCountFileDone(2) moves it to 200.
                int pos = (mCountFileDone + 1) * mProcessValueRange;
                int progress = mProgressBar.getProgress() + (mProcessValueRange / STEP);
                if (progress < pos) {
                    updateUI(progress);
                }
                mMainThread.postDelayed(this, 40);
            }
        }
    };

    /**
     * Jumps to the start of the next file's band; 2 done of 4 gives 200 of 400, shown as 50%.
     */
    private void updateUI() {
        if (this.mTotalFile != 0) {
            updateUI(this.mCountFileDone * this.mProcessValueRange);
        }
    }

    /**
     * The mTotalFile guard keeps the division from running with a zero maximum; integer division
     * turns 190 of 300 into 63%.
     */
    public void updateUI(int progress) {
        if (this.mTotalFile != 0) {
            this.mProgressBar.setProgress(progress);
            int percent = (progress * 100) / this.mProgressBar.getMax();
            // The argument can pass the maximum: setCountFileDone(5) with 4 files gives 500 of
            // 400, which would read 125%, so the text is capped.
            if (percent > 100) {
                percent = 100;
            }
            this.mPercentView.setText(String.format("%s", percent) + "%");
            // Shows finished files, not the bar position, so the count changes only through
            // setCountFileDone.
            this.mCountFileDoneView.setText(String.format("%s/%s", this.mCountFileDone, this.mTotalFile));
        }
    }

    public void bindEvents() {
        this.mCancelView.setOnClickListener(this);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_TITLE, R.style.DialogGray);
        if (bundle != null) {
            // A re-created dialog is unknown to the job that updates and closes it.
            dismissAllowingStateLoss();
        }
    }

    /**
     * The listener is told after dismiss, when mCancelled is already true, so any isCancelled
     * check from then on sees the cancel.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.waiting_for_creating_doc_from_gallery_cancel_view_doc) {
            this.mTitle.setText(R.string.dg_waiting_for_creating_doc_from_gallery_cancelling);
            this.mCancelled = true;
            dismiss();
            DocumentProcessingDialogListener listener2 = this.listener;
            if (listener2 != null) {
                listener2.onDocumentProcessingDialogCancelled();
            }
        }
    }

    /**
     * Takes a count of finished files, which updateUI multiplies by mProcessValueRange; 3 of 4
     * gives 300 of 400 and 75%.
     */
    public void setCountFileDone(int percentDone) {
        this.mCountFileDone = percentDone;
        updateUI();
    }

    public boolean isCancelled() {
        return this.mCancelled;
    }

    public void setListener(DocumentProcessingDialogListener listener2) {
        this.listener = listener2;
    }

    /**
     * Commits allowing state loss; an IllegalStateException from the transaction is caught and
     * ignored.
     */
    public void show(FragmentManager fragmentManager, String str) {
        this.mCancelled = false;
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, str);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException unused) {
        }
    }

    public int show(FragmentTransaction fragmentTransaction, String str) {
        this.mCancelled = false;
        return super.show(fragmentTransaction, str);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dg_waiting_for_creating_doc_from_gallery_dialog;
    }

    /**
     * totalTitle is the file count stored under TOTAL_FILE_KEY; the cancel view is shown unless
     * setShowCancelButton(false) is called.
     */
    public static class Builder {
        private boolean mShowCancelButton = true;
        private String mTitle = "";
        private int totalTitle;

        public Builder(int totalTitle2) {
            this.totalTitle = totalTitle2;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setShowCancelButton(boolean show) {
            this.mShowCancelButton = show;
            return this;
        }

        public Builder setTotalTitle(int totalTitle2) {
            this.totalTitle = totalTitle2;
            return this;
        }

        public DocCreatorProcessingDocDialog build() {
            DocCreatorProcessingDocDialog newInstance = new DocCreatorProcessingDocDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("TOTAL_FILE_KEY", this.totalTitle);
            bundle.putBoolean("SHOW_CANCEL_BUTTON", this.mShowCancelButton);
            bundle.putString("TITLE_KEY", this.mTitle);
            newInstance.setArguments(bundle);
            return newInstance;
        }
    }

    private String title;
}
