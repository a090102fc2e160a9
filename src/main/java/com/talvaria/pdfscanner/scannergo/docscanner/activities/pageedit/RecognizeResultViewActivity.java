/*
 * Shows recognized text for a page and offers to copy it or open it in another app. The page name,
 * page id and a list of text lines come in as intent extras. The lines are joined into one string
 * that fills a lined text view and is the text used by both share actions. The presenter is built
 * with the page id after the extras are read.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.RecognizeResultPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.singnaturemodule.LinedCustomEditText;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.FileAndroidDocUtils;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.RecogViewCallBack;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BasedocActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;

public class RecognizeResultViewActivity extends BasedocActivity implements View.OnClickListener,
        RecogViewCallBack, PopupMenu.OnMenuItemClickListener {
    private LinedCustomEditText linedEditText;
    private long PageId_long;
    /**
     * Set from the PAGE_NAME extra, so it can become null when that extra is missing.
     */
    private String str_NamePage = "";
    /**
     * Joined text built at launch; stays empty when no lines arrive. Both menu actions use this
     * string, not the text view's current contents.
     */
    private String str_Result = "";

    private RecognizeResultPresenter recognize_Presenter_doc;

    private TextView txt_NamePage;
    private ImageView img_ImgShare;
    public static final String BUNDLE_LIST_STRING_RESULT = "BUNDLE_LIST_STRING_RESULT";

    @Override
    public int getLayoutId() {
        return R.layout.activity_recognize_result;
    }

    @Override
    public void onPostCreate() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        findViewById(R.id.recognize_result_back_btn_doc).setOnClickListener(this);
        img_ImgShare = findViewById(R.id.recognize_result_share_btn_doc);
        linedEditText = (LinedCustomEditText) findViewById(R.id.activity_recognize_line_edit_doc);
        linedEditText.setCursorVisible(false);
        img_ImgShare.setOnClickListener(this);
        txt_NamePage = findViewById(R.id.recognize_result_name_txt_doc);
        // Must run before the presenter is built, because it sets PageId_long, which the
        // constructor takes.
        get_Data_doc();

        recognize_Presenter_doc = new RecognizeResultPresenter(this, PageId_long, this);
    }

    private void get_Data_doc() {
        Intent intent = getIntent();
        str_NamePage = intent.getStringExtra("PAGE_NAME");
        PageId_long = intent.getLongExtra("PAGE_ID_KEY", -1);
        txt_NamePage.setText(str_NamePage);

        ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra(BUNDLE_LIST_STRING_RESULT);
        StringBuilder result_builder = new StringBuilder();
        // Each line gets a trailing newline, so ["a", "b"] becomes "a\nb\n". A null or empty list
        // leaves both the string and the text view unchanged.
        if (stringArrayListExtra != null && stringArrayListExtra.size() > 0) {
            for (String s : stringArrayListExtra) {
                result_builder.append(s);
                result_builder.append("\n");
            }

            str_Result = result_builder.toString();
            linedEditText.setText(str_Result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keep the input method from interacting with this window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the base class reports it is waiting for a window to show.
        if (!isWaitingForShowingWindow()) {
            switch (view.getId()) {
                case R.id.recognize_result_back_btn_doc:
                    finish();
                    break;
                case R.id.recognize_result_share_btn_doc:
                    showPopupMenuShare();
                    break;
            }
        }
    }

    private void showPopupMenuShare() {
        // The theme wrapper gives the popup the PopUp style without changing the activity's theme.
        Context wrapper = new ContextThemeWrapper(this, R.style.PopUp);
        PopupMenu popupMenu = new PopupMenu(wrapper, img_ImgShare);
        popupMenu.inflate(R.menu.menu_recognize_result_share);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.dialog_recognize_copy_all_to_board_doc:
                recognize_Presenter_doc.copyToPasteBoard(this, str_Result);
                Snackbar.make(img_ImgShare, getResources().getString(R.string.copy_completed_doc), Snackbar.LENGTH_SHORT).show();
                break;
            case R.id.dialog_recognize_open_in_doc:
                // Writes to a fixed tmp.txt in the temp folder, so each open uses the same file
                // name.
                File file = new File(LocalStorageDocManager.get().getTempFolder() + File.separator + "tmp.txt");
                // Opens the file only if writing reports success and the file is present; any
                // failure from the opener is shown as a toast.
                if (FileAndroidDocUtils.genTextFile(file, str_Result)) {
                    if (file.exists()) {
                        try {
                            Utils.open_unknow_doc_file(file, this);
                        } catch (Exception e) {
                            Toast.makeText(this, e + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
        // Returns false for every item, including the two handled above.
        return false;
    }
}
