/*
 * Hosts the screen where one captured page is adjusted: the user picks a color mode, moves
 * brightness, contrast and details sliders, rotates, renames, deletes or saves the page. All page
 * work goes through a presenter that is built and run on a lazily created background HandlerThread
 * and that is given this activity as its callback, whose onReady, onRefreshPreview and
 * onLoadingFailed methods update the views. Clicks are ignored until that presenter exists. The
 * visibility of the effect panel doubles as the screen's mode: while it is hidden the color mode
 * list shows, and back, the modify button and slider callbacks all branch on it.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.pageedit;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaria.pdfscanner.scannergo.docscanner.MainActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.activities.document.DocumentPreviewActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.SinglePageColorSelector;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.RangeSeekBarCustomView;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.DocCreatorCurrentDocState;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PageColorDocModeItem;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PictureTaken;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.SinglePageModeSelectorDocCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.LoadingDataActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.EnterNameDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.adapters.PageColorModeListdataAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pageeditor.dialogs.DeletePageConfirmDocDialog;

import java.util.List;

/**
 * The activity is its own listener for clicks, color mode item taps, dialog state and slider
 * changes, so every interaction with the screen lands in a method of this one class.
 */
public class SinglePageModeSelectorDataActivity extends LoadingDataActivity
        implements
        SinglePageModeSelectorDocCallback,
        View.OnClickListener,
        PageColorModeListdataAdapter.OnItemListener,
        BaseDocDialog.DialogStateListener,
        RangeSeekBarCustomView.OnProgressRangeSeekChanged {

    /**
     * Stays null until the background runnable posted from initViews assigns it, which is why
     * onClick returns early while it is null.
     */
    public SinglePageColorSelector PageColor_Adj_Presenter;

    /**
     * Created on first use by getBackgroundHandler and cleared in onDestroy; all posted work runs
     * one task at a time, in post order, on its single thread.
     */
    private Handler Back_Handler;
    /**
     * Its visibility is the screen's mode flag: GONE means the color mode list is shown, anything
     * else means the slider panel is open.
     */
    private ConstraintLayout Effect_GroupView;
    private LinearLayout linear_CropView;
    private LinearLayout layout_RotateView;
    private LinearLayout linear_ModifyView;
    private LinearLayout linear_DeleteView;
    public TextView txt_Refesh;
    private RecyclerView ColorMode_Recycler;

    private ImageView img_PreviewImage;

    private ImageView img_Modify_iconView;
    private TextView txt_ModifyTitle;
    private ImageView img_Contrast;
    private ImageView img_Brightness;
    private ImageView img_Details;

    public ImageView img_ResetView;
    private TextView txt_EffectNameView;
    private TextView txt_EffectValueView;
    public RangeSeekBarCustomView Sb_Contrast;
    public RangeSeekBarCustomView Sb_Brightness;

    public RangeSeekBarCustomView Sb_Details;

    private ImageView img_BackView;
    private ImageView img_EditDoc_View;
    private ImageView img_SaveView;
    public TextView txt_Doc_NameView;

    private PageColorModeListdataAdapter PageColorMode_listAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_single_mode_selector;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Below Android O (API 26) the screen is locked to portrait; on O and later the
        // orientation is left to the manifest and system.
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        linear_CropView = (LinearLayout) findViewById(R.id.page_color_adjustment_crop_view_doc);
        layout_RotateView = (LinearLayout) findViewById(R.id.page_color_adjustment_rotate_view_doc);
        linear_ModifyView = (LinearLayout) findViewById(R.id.page_color_adjustment_modify_view_doc);
        linear_DeleteView = (LinearLayout) findViewById(R.id.page_color_adjustment_delete_view_doc);
        txt_Refesh = (TextView) findViewById(R.id.page_color_adjustment_txt_reset_doc);
        txt_Refesh.setOnClickListener(this);
        ColorMode_Recycler = (RecyclerView) findViewById(R.id.page_color_adjustment_color_mode_list_view_doc);
        img_PreviewImage = (ImageView) findViewById(R.id.page_color_adjustment_image_preview_doc);
        img_ResetView = (ImageView) findViewById(R.id.page_color_adjustment_iv_reset_doc);
        txt_EffectNameView = (TextView) findViewById(R.id.page_color_adjustment_tv_effect_name_doc);
        txt_EffectValueView= (TextView) findViewById(R.id.page_color_adjustment_tv_effect_value_doc);
        Sb_Contrast = (RangeSeekBarCustomView) findViewById(R.id.page_color_adjustment_contrast_seekbar_doc);
        Sb_Contrast.setAnimated(true, 1000);
        Sb_Brightness = (RangeSeekBarCustomView) findViewById(R.id.page_color_adjustment_brightness_seekbar_doc);
        Sb_Brightness.setAnimated(true, 1000);
        Sb_Details = (RangeSeekBarCustomView) findViewById(R.id.page_color_adjustment_details_seekbar_doc);
        Sb_Details.setAnimated(true, 1000);
        Effect_GroupView = (ConstraintLayout) findViewById(R.id.page_color_adjustment_effect_modification_group_view_doc);
        img_BackView = (ImageView) findViewById(R.id.abs_batch_pages_back_view_doc);
        img_EditDoc_View = (ImageView) findViewById(R.id.abs_batch_pages_doc_name_view_doc);
        img_SaveView = (ImageView) findViewById(R.id.abs_batch_pages_save_all_view_doc);
        txt_Doc_NameView = (TextView) findViewById(R.id.abs_batch_pages_document_name_doc);
        img_Modify_iconView = (ImageView) findViewById(R.id.page_color_adjustment_modify_icon_view_doc);
        txt_ModifyTitle = (TextView) findViewById(R.id.page_color_adjustment_modify_title_view_doc);
        img_Contrast = (ImageView) findViewById(R.id.page_color_adjustment_img_contrast_doc);
        img_Brightness = (ImageView) findViewById(R.id.page_color_adjustment_img_brightness_doc);
        img_Details = (ImageView) findViewById(R.id.page_color_adjustment_img_details_doc);

        // The loading dialog stays up until a presenter callback such as onReady or
        // onLoadingFailed hides it.
        show_Loading_Dg();
        getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                // The page to edit arrives as a PictureTaken parcelable under "PICTURE_TAKEN_KEY";
                // the activity is passed both as the context and as the callback, and load then
                // runs on the same background thread right after construction.
                PageColor_Adj_Presenter = new SinglePageColorSelector(SinglePageModeSelectorDataActivity.this,
                        (PictureTaken) getIntent().getParcelableExtra("PICTURE_TAKEN_KEY"),
                        SinglePageModeSelectorDataActivity.this);
                PageColor_Adj_Presenter.load();
            }
        });
    }

    @Override
    public void bindEvents() {
        linear_CropView.setOnClickListener(this);
        layout_RotateView.setOnClickListener(this);
        linear_ModifyView.setOnClickListener(this);
        linear_DeleteView.setOnClickListener(this);
        img_ResetView.setOnClickListener(this);
        img_BackView.setOnClickListener(this);
        img_EditDoc_View.setOnClickListener(this);
        img_SaveView.setOnClickListener(this);
        Sb_Contrast.setOnProgressRangeSeekChanged(this);
        Sb_Brightness.setOnProgressRangeSeekChanged(this);
        Sb_Details.setOnProgressRangeSeekChanged(this);
    }

    @Override
    public void onPostCreate() {

    }

    @Override
    public void onClick(View v) {
        // Besides the null presenter case, clicks are dropped while a dialog is about to show, so
        // a fast double tap cannot open the rename or delete dialog twice.
        if (PageColor_Adj_Presenter == null || isWaitingForShowingWindow()) {
            return;
        }

        switch (v.getId()) {
            case R.id.abs_batch_pages_back_view_doc:
                onBackPressed();
                break;
            case R.id.abs_batch_pages_doc_name_view_doc:
                // The wait flag is set before the dialog is shown; the dialog reports its state
                // back through this activity as its DialogStateListener.
                setWaitingForShowingWindow(true);
                EnterNameDocDialog dialog = EnterNameDocDialog.newInstance(
                        getString(R.string.dg_enter_name_title_rename), PageColor_Adj_Presenter.getDocumentName());
                dialog.setCancelable(false);
                dialog.setDialogStateListener(SinglePageModeSelectorDataActivity.this);
                dialog.setActionListener(new EnterNameDocDialog.RenameDialogListener() {
                    @Override
                    public void onDialogNameConfirmed(EnterNameDocDialog enterNameDialog, String fileName) {
                        // The new name is stored through the presenter and mirrored in the title
                        // bar at once, without waiting for a save.
                        PageColor_Adj_Presenter.editDocumentName(fileName);
                        txt_Doc_NameView.setText(fileName);
                    }
                });

                dialog.show(getSupportFragmentManager(), "EnterNameDocDialog");
                break;
            case R.id.abs_batch_pages_save_all_view_doc:

                show_Loading_Dg();
                getBackgroundHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        // Runs on the background thread using the folder id from the shared
                        // document state. If save returns false no screen is opened, but the
                        // loading dialog is still hidden below.
                        if (PageColor_Adj_Presenter.save(DocCreatorCurrentDocState.getCurrentFolderId())) {

                            // The shared state's type decides the destination: UPDATE_PAGE reopens
                            // the page list editor at this page, INSERT_NEW_PAGE opens the preview
                            // of the document in the shared state, and INSERT_NEW_DOC returns to
                            // the main screen. Each uses NEW_TASK with CLEAR_TOP so a matching
                            // activity already in the task is brought forward and everything above
                            // it is closed.
                            switch (DocCreatorCurrentDocState.getType()) {
                                case UPDATE_PAGE:
                                    Intent intent = new Intent(SinglePageModeSelectorDataActivity.this,
                                            PageListDataEditorActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("DOC_ID_KEY",
                                            PageColor_Adj_Presenter.getDocPicture().getDocId());
                                    intent.putExtra("PAGE_ID_KEY",
                                            PageColor_Adj_Presenter.getDocPicture().getPageId());
                                    startActivity(intent);
                                    break;
                                case INSERT_NEW_PAGE:
                                    Intent previewIntent =
                                            DocumentPreviewActivity.buildIntentToStartActivity(SinglePageModeSelectorDataActivity.this,
                                                    DocCreatorCurrentDocState.getDocId());
                                    previewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(previewIntent);
                                    break;
                                case INSERT_NEW_DOC:
                                    Intent mainActivityIntent = new Intent(SinglePageModeSelectorDataActivity.this,
                                            MainActivity.class);
                                    mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(mainActivityIntent);
                                    break;
                            }
                        }

                        hideLoadingDialog();
                    }
                });

                break;

            case R.id.page_color_adjustment_crop_view_doc:
                // Crop is reached by finishing this screen, which returns to whatever activity
                // started it.
                finish();
                break;
            case R.id.page_color_adjustment_iv_reset_doc:
                // The reset spins the reset icon first; the presenter's reset only runs once the
                // animation ends.
                Animation rotate_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_view);
                rotate_animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Both reset controls are disabled for the whole animation and reset, so a
                        // second tap cannot queue another reset.
                        img_ResetView.setEnabled(false);

                        txt_Refesh.setEnabled(false);

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getBackgroundHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Resets the presenter's values on the background thread, then
                                // hops back to the UI thread through the slider's own post queue
                                // to copy the new values into all three sliders and re-enable the
                                // controls.
                                PageColor_Adj_Presenter.reset();

                                Sb_Brightness.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Sb_Brightness.setProgress(PageColor_Adj_Presenter.getBrightnessValue());
                                        Sb_Contrast.setProgress(PageColor_Adj_Presenter.getConstantValue());
                                        Sb_Details.setProgress(PageColor_Adj_Presenter.getSharpenedValue());

                                        img_ResetView.setEnabled(true);

                                        txt_Refesh.setEnabled(true);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                img_ResetView.startAnimation(rotate_animation);
                break;
            case R.id.page_color_adjustment_modify_view_doc:
                // Opening the panel highlights the modify button in white, hides the mode list and
                // shows brightness as the current effect; only the brightness and contrast sliders
                // are loaded from the presenter here, the details slider keeps its last value.
                // Closing restores the gray button and the list.
                if (Effect_GroupView.getVisibility() == View.GONE) {
                    img_Modify_iconView.setColorFilter(Color.parseColor("#FFFFFF"));
                    txt_ModifyTitle.setTextColor(Color.parseColor("#FFFFFF"));
                    ColorMode_Recycler.setVisibility(View.GONE);
                    txt_EffectNameView.setText(getString(R.string.color_adjustment_effect_name_brightness) + " :");
                    txt_EffectValueView.setText(String.valueOf(PageColor_Adj_Presenter.getBrightnessValue()));
                    Sb_Brightness.setProgress(PageColor_Adj_Presenter.getBrightnessValue());
                    Sb_Contrast.setProgress(PageColor_Adj_Presenter.getConstantValue());
                    Effect_GroupView.setVisibility(View.VISIBLE);
                } else {
                    img_Modify_iconView.setColorFilter(Color.parseColor("#AAAAAA"));
                    txt_ModifyTitle.setTextColor(Color.parseColor("#AAAAAA"));
                    ColorMode_Recycler.setVisibility(View.VISIBLE);
                    Effect_GroupView.setVisibility(View.GONE);
                }
                break;
            // Rotating closes the effect panel first. The loading dialog is hidden only after
            // rotateClockwise returns on the background thread.
            case R.id.page_color_adjustment_rotate_view_doc:
                // Rotating closes the effect panel first. The loading dialog is hidden only after
                // rotateClockwise returns on the background thread.
                Effect_GroupView.setVisibility(View.GONE);
                ColorMode_Recycler.setVisibility(View.VISIBLE);
                show_Loading_Dg();
                getBackgroundHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        PageColor_Adj_Presenter.rotateClockwise();
                        hideLoadingDialog();
                    }
                });
                break;
            case R.id.page_color_adjustment_txt_reset_doc:
                // The text label just forwards to the reset icon, so both run the same animated
                // reset path.
                img_ResetView.performClick();
                break;
            case R.id.page_color_adjustment_delete_view_doc:
                setWaitingForShowingWindow(true);
                // The slider panel is closed before the confirm dialog opens, so the mode list is
                // what remains visible behind it.
                Effect_GroupView.setVisibility(View.GONE);
                ColorMode_Recycler.setVisibility(View.VISIBLE);
                DeletePageConfirmDocDialog deleteDialog = DeletePageConfirmDocDialog.newInstance(this);
                deleteDialog.setCancelable(false);
                deleteDialog.setDialogStateListener(this);
                deleteDialog.setActionListener(new DeletePageConfirmDocDialog.ActionListener() {
                    @Override
                    public void onOkButtonClicked() {
                        // A delete result of zero sends the user to the main screen; any other
                        // result reopens the page list editor using the doc and page ids the
                        // presenter still holds. Either way this screen then finishes.
                        if (PageColor_Adj_Presenter.delete() == 0) {
                            Intent mainActivityIntent = new Intent(SinglePageModeSelectorDataActivity.this, MainActivity.class);
                            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(mainActivityIntent);
                        } else {
                            Intent pageEditIntent = new Intent(SinglePageModeSelectorDataActivity.this, PageListDataEditorActivity.class);
                            pageEditIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            pageEditIntent.putExtra("DOC_ID_KEY",
                                    PageColor_Adj_Presenter.getDocPicture().getDocId());
                            pageEditIntent.putExtra("PAGE_ID_KEY",
                                    PageColor_Adj_Presenter.getDocPicture().getPageId());
                            startActivity(pageEditIntent);
                        }
                        finish();
                    }
                });
                deleteDialog.show(getSupportFragmentManager(), DeletePageConfirmDocDialog.class.getSimpleName());
                break;
        }
    }

    /**
     * Puts all three effect icons back to their gray variants so that the caller can then mark
     * just the one being changed in white.
     */
    private void refresg_img_chooise_type() {
        img_Contrast.setImageResource(R.drawable.page_color_adjustment_ic_contrast_gray);
        img_Brightness.setImageResource(R.drawable.page_color_adjustment_ic_brightness_gray);
        img_Details.setImageResource(R.drawable.page_color_adjustment_ic_details_gray);
    }

    @Override
    public void onRefreshPreview(Bitmap bitmap) {
        img_PreviewImage.setImageBitmap(bitmap);
        PageColorMode_listAdapter.notifyDataSetChanged();

        List<PageColorDocModeItem> ModeItemList = PageColor_Adj_Presenter.getPageColorModeItemList();
        // Scrolls the list to the first selected mode, or to the start if none is selected; with
        // items A, B (selected) and C the loop stops at 1 and the list scrolls to position 1.
        int selectedPosition = 0;
        for (int i = 0; i < ModeItemList.size(); i++) {
            if (ModeItemList.get(i).isSelected()) {
                selectedPosition = i;
                break;
            }
        }
        ColorMode_Recycler.scrollToPosition(selectedPosition);
        // Hides the loading dialog shown by a mode change, reset, rotate or initial load, once the
        // new preview is in place.
        hideLoadingDialog();
    }

    @Override
    public void onLoadingFailed() {
        hideLoadingDialog();
        // Only a short toast is shown; the screen stays open with whatever views were already set.
        Toast.makeText(this, "onLoadingFailed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReady(List<PageColorDocModeItem> colorModeList, Bitmap bitmap) {
        // Sets up the horizontal color mode list with dividers, shows the first preview and the
        // document name, then gives the three sliders a range of 0 to 100.
        hideLoadingDialog();
        LinearLayoutManager manager = new LinearLayoutManager(SinglePageModeSelectorDataActivity.this,
                LinearLayoutManager.HORIZONTAL, false);
        PageColorMode_listAdapter = new PageColorModeListdataAdapter(SinglePageModeSelectorDataActivity.this, colorModeList);
        PageColorMode_listAdapter.setOnItemListener(SinglePageModeSelectorDataActivity.this);
        ColorMode_Recycler.setAdapter(PageColorMode_listAdapter);
        ColorMode_Recycler.setLayoutManager(manager);
        ColorMode_Recycler.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this,
                R.drawable.divider_page_color_mode_recyclerview));

        ColorMode_Recycler.addItemDecoration(dividerItemDecoration);
        img_PreviewImage.setImageBitmap(bitmap);

        txt_Doc_NameView.setText(PageColor_Adj_Presenter.getDocumentName());

        Sb_Contrast.setMax(100);
        Sb_Brightness.setMax(100);
        Sb_Details.setMax(100);
    }

    @Override
    public void onModeItemClicked(final PageColorDocModeItem pageColorModeItem) {
        // Compared by reference with the presenter's current selection, so tapping the already
        // selected mode does nothing; otherwise the loading dialog is shown and the selection runs
        // on the background thread.
        if (PageColor_Adj_Presenter.getModeItemSelected() != pageColorModeItem) {
            show_Loading_Dg();
            getBackgroundHandler().post(new Runnable() {
                @Override
                public void run() {
                    PageColor_Adj_Presenter.selectMode(pageColorModeItem);
                }
            });
        }
    }

    /**
     * Lazily starts one HandlerThread and binds a Handler to its looper; every later call returns
     * that same handler until onDestroy clears it, so rotate, save, reset, mode changes and slider
     * updates never run in parallel with each other.
     */
    public Handler getBackgroundHandler() {
        if (Back_Handler == null) {
            HandlerThread thread = new HandlerThread("SinglePageModeSelectorDataActivity background");
            thread.start();
            Back_Handler = new Handler(thread.getLooper());
        }

        return Back_Handler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Back_Handler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Back_Handler.getLooper().quitSafely();
            } else {
                Back_Handler.getLooper().quit();
            }
            // Clearing the field means any later call to getBackgroundHandler would start a new
            // thread rather than post to the stopped looper.
            Back_Handler = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the slider panel and restores the mode list; only when the panel is
        // already hidden does it leave the screen.
        if (Effect_GroupView.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            img_Modify_iconView.setColorFilter(Color.parseColor("#AAAAAA"));
            txt_ModifyTitle.setTextColor(Color.parseColor("#AAAAAA"));
            ColorMode_Recycler.setVisibility(View.VISIBLE);
            Effect_GroupView.setVisibility(View.GONE);
        }
    }

    /**
     * The slider value is read when the task runs, not when it is posted, so after the
     * removeCallbacks and post pairs below only the latest position is applied.
     */
    private final Runnable Adjust_Brightness_Runnable = new Runnable() {
        @Override
        public void run() {
            PageColor_Adj_Presenter.adjustBrightness(Sb_Brightness.getProgress());
        }
    };

    private final Runnable Adjust_Contrast_Runnable = new Runnable() {
        @Override
        public void run() {
            PageColor_Adj_Presenter.adjustContrast(Sb_Contrast.getProgress());
        }
    };

    private final Runnable mAdjustSharpenRunnable = new Runnable() {
        @Override
        public void run() {
            PageColor_Adj_Presenter.adjustDetails(Sb_Details.getProgress());
        }
    };

    @Override
    public void onProgressRangeSeekChanged(SeekBar seekBar, int progress) {
        String effectName = "";

        if (Effect_GroupView.getVisibility() != View.GONE) {
            switch (seekBar.getId()) {
                case R.id.page_color_adjustment_brightness_seekbar_doc:
                    getBackgroundHandler().removeCallbacks(Adjust_Brightness_Runnable);
                    getBackgroundHandler().post(Adjust_Brightness_Runnable);
                    effectName = getString(R.string.color_adjustment_effect_name_brightness) + " :";
                    // Grays all three icons, then marks only the moved slider's icon in white, so
                    // exactly one effect looks active.
                    refresg_img_chooise_type();
                    img_Brightness.setImageResource(R.drawable.page_color_adjustment_ic_brightness_white);
                    break;
                case R.id.page_color_adjustment_contrast_seekbar_doc:
                    getBackgroundHandler().removeCallbacks(Adjust_Contrast_Runnable);
                    getBackgroundHandler().post(Adjust_Contrast_Runnable);
                    effectName = getString(R.string.color_adjustment_effect_name_contrast) + " :";
                    refresg_img_chooise_type();
                    img_Contrast.setImageResource(R.drawable.page_color_adjustment_ic_contrast_white);
                    break;
                case R.id.page_color_adjustment_details_seekbar_doc:
                    getBackgroundHandler().removeCallbacks(mAdjustSharpenRunnable);
                    getBackgroundHandler().post(mAdjustSharpenRunnable);
                    effectName = getString(R.string.color_adjustment_effect_name_details) + " :";
                    refresg_img_chooise_type();
                    img_Details.setImageResource(R.drawable.page_color_adjustment_ic_details_white);
                    break;
            }

            txt_EffectNameView.setText(effectName);
            // The value label reads the slider's current progress, for example 42 for a slider at
            // 42 of its 0 to 100 range, rather than the progress argument.
            txt_EffectValueView.setText(String.format("%s", seekBar.getProgress()));
        }
    }
}
