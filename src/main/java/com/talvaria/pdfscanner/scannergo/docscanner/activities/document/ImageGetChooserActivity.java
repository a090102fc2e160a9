/*
 * Lets the user pick images from the device gallery and returns their absolute paths to the
 * caller, together with an auto-crop flag and a page color mode name. Launch extras set the
 * selection limit and whether the page color bar may appear, and get_data_doc reads them into
 * fields. replace_frag_chosser then passes that limit to the chooser fragment. Selection events
 * come back through the OnListSelect callbacks: onSelectedImage fades the action bar in or out as
 * the count crosses one, and onSelectedImageList packs the result and finishes. The folder and
 * color dialogs report back through their own callbacks, which update the shown folder and the
 * stored color mode.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.Folder;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pagepicker.ImageItem;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BasedocActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.dialogs.PageColorChooserDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pagepicker.adapters.FolderGalleryDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.pagepicker.adapters.ImageChooserDocFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its own views and as the callback for the folder and color
 * dialogs, which are handed this activity in onClick before they are shown.
 */
public class ImageGetChooserActivity extends BasedocActivity implements View.OnClickListener,
        FolderGalleryDocDialog.CallBackDialogFolderGallery,
        ImageChooserDocFragment.OnListSelect
        , PageColorChooserDocDialog.OnMagicColor
{
    /**
     * KEY_ENABLE_CHOOSE_PAGE_COLOR, KEY_MAX_PAGE and KEY_PAGE_COLOR_CHOOSER_VIEW_VISIBILITY are
     * read from the launching intent, while KEY_IMAGE_PATH_LIST, KEY_PAGE_COLOR_MODE and
     * KEY_AUTO_CROP are written into the result intent.
     */
    public static final String KEY_ENABLE_CHOOSE_PAGE_COLOR="KEY_ENABLE_CHOOSE_PAGE_COLOR";
    public static final String KEY_IMAGE_PATH_LIST="KEY_IMAGE_PATH_LIST";
    public static final String KEY_PAGE_COLOR_MODE="KEY_PAGE_COLOR_MODE";
    public static final String KEY_AUTO_CROP="KEY_AUTO_CROP";
    public static final String KEY_MAX_PAGE="KEY_MAX_PAGE";
    public static final String KEY_PAGE_COLOR_CHOOSER_VIEW_VISIBILITY="KEY_PAGE_COLOR_CHOOSER_VIEW_VISIBILITY";
    /**
     * When false, onSelectedImage leaves the action bar untouched whatever the selection count.
     */
    private boolean ChoosePageColor =true;
    /**
     * Second gate: with ChoosePageColor on but this off, the bar can only be faded out, never in.
     */
    private boolean PageColorChooser_Visibility =true;
    /**
     * Stays -1 when the caller gives no KEY_MAX_PAGE, and is passed as-is to
     * ImageChooserDocFragment.newInstance.
     */
    private int maxSelect_data =-1;
    private FolderGalleryDocDialog dg_FolderGallery_data;
    private ImageChooserDocFragment img_ChooserFra;
    private TextView txt_Title_data;
    private TextView txt_PageColor_data;
    private TextView txt_AutoCrop_data;
    public ConstraintLayout viewAction_data;
    private ImageView img_TitleIcon;
    private ImageView img_MagicColor;
    private ImageView img_AutoCrop;
    /**
     * Starts false; each click on the auto-crop text flips it and swaps the check icon to match
     * the new state.
     */
    private boolean AutoCrop_bool;
    private PageColorChooserDocDialog magicColorDg;
    public View viewholder_doc;
    /**
     * Starts as ORIGINAL, and initViews applies ORIGINAL again through onPageColorSelected so the
     * label text matches the field from the start.
     */
    private PreferencesConstants.PageColorMode pageColorSelected_data = PreferencesConstants.PageColorMode.ORIGINAL;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gallery_layout_doc;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Reads the extras into fields first; replace_frag_chosser later uses maxSelect_data to
        // build the fragment.
        get_data_doc();
        findViewById(R.id.import_gallery_back_btn_doc).setOnClickListener(this);

        txt_Title_data = (TextView) findViewById(R.id.import_gallery_title_txt_doc);
        viewholder_doc=findViewById(R.id.view4_doc);
        viewAction_data= (ConstraintLayout) findViewById(R.id.import_gallery_action_layout_doc);
        txt_Title_data.setOnClickListener(this);
        img_TitleIcon = (ImageView) findViewById(R.id.import_gallery_title_icon_doc);
        img_TitleIcon.setOnClickListener(this);
        txt_PageColor_data = (TextView) findViewById(R.id.import_gallery_magic_color_txt_doc);
        img_MagicColor = (ImageView) findViewById(R.id.import_gallery_magic_color_icon_doc);
        txt_AutoCrop_data = (TextView) findViewById(R.id.import_gallery_auto_crop_txt_doc);
        img_AutoCrop = (ImageView) findViewById(R.id.import_gallery_auto_crop_check_img_doc);
        txt_AutoCrop_data.setOnClickListener(this);
        txt_PageColor_data.setOnClickListener(this);
        img_MagicColor.setOnClickListener(this);
        img_AutoCrop.setOnClickListener(this);

            // Sets the stored mode and the label text in one step, so the bar shows the original
            // mode's title before the user picks any color.
            onPageColorSelected(PreferencesConstants.PageColorMode.ORIGINAL);

    }

    private void get_data_doc() {
        // Without an intent the defaults stay: a limit of -1 and both color flags true.
        if (getIntent()!=null){
            maxSelect_data=getIntent().getIntExtra(KEY_MAX_PAGE,-1);
            ChoosePageColor =getIntent().getBooleanExtra(KEY_ENABLE_CHOOSE_PAGE_COLOR,true);
            PageColorChooser_Visibility =getIntent().getBooleanExtra(KEY_PAGE_COLOR_CHOOSER_VIEW_VISIBILITY,true);

        }
    }

    @Override
    public void onPostCreate() {
        replace_frag_chosser();

    }

    private void replace_frag_chosser() {
        // Reuses a fragment the manager already holds under the class-name tag, for example after
        // the activity is recreated, so a second chooser is not stacked in the same frame.
        if (img_ChooserFra ==null){
            img_ChooserFra =(ImageChooserDocFragment) getSupportFragmentManager().findFragmentByTag(ImageChooserDocFragment.class.getSimpleName());
        }
        if (img_ChooserFra ==null){
            img_ChooserFra =ImageChooserDocFragment.newInstance(maxSelect_data);
        }
        // Adding a fragment that is already added throws, so stop here.
        if (img_ChooserFra.isAdded()){
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.import_gallery_frame_layout_doc,img_ChooserFra, ImageChooserDocFragment.class.getSimpleName());
        // Unlike commit(), commitAllowingStateLoss does not throw after the activity state has
        // been saved, but this add can then be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // All clicks are ignored while this flag is set; the title case sets it before showing the
        // folder dialog, so more taps are dropped until it is cleared.
        if (!isWaitingForShowingWindow()){
            switch (v.getId()){
                case R.id.import_gallery_auto_crop_check_img_doc:
                    // Each icon forwards to its text view, so every icon and text pair runs one
                    // shared case.
                    txt_AutoCrop_data.performClick();
                    break;
                case R.id.import_gallery_auto_crop_txt_doc:
                    // The icon shows the state after the toggle: if auto-crop is on now, it turns
                    // off and shows the empty box.
                    if (AutoCrop_bool){
                        img_AutoCrop.setImageResource(R.drawable.checkbox_rounded);
                    }else {
                        img_AutoCrop.setImageResource(R.drawable.ic_checked_rounded);
                    }
                    AutoCrop_bool=!AutoCrop_bool;
                    break;
                case R.id.import_gallery_back_btn_doc:
                    // Backing out returns RESULT_CANCELED with no data.
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.import_gallery_magic_color_icon_doc:
                    txt_PageColor_data.performClick();
                    break;
                case R.id.import_gallery_magic_color_txt_doc:
                    // The dialog is built once and reused. It is shown only when it is not already
                    // visible, so quick repeated taps do not open two copies.
                    if (magicColorDg ==null){
                        magicColorDg =new PageColorChooserDocDialog();
                    }
                    magicColorDg.setDialogStateListener(this);
                    if (magicColorDg.isHidden()||magicColorDg.isDetached()||!magicColorDg.isVisible()){
                        magicColorDg.show(getSupportFragmentManager(), PageColorChooserDocDialog.class.getSimpleName());
                    }
                    break;
                case R.id.import_gallery_title_icon_doc:
                    txt_Title_data.performClick();
                    break;
                case R.id.import_gallery_title_txt_doc:
                    // The title and its icon are unclickable while the dialog is built, and are
                    // made clickable again right after show().
                    img_TitleIcon.setClickable(false);
                    txt_Title_data.setClickable(false);
                    setWaitingForShowingWindow(true);
                    // A fresh dialog each time, filled with the folders the chooser fragment holds
                    // at this moment.
                    dg_FolderGallery_data =FolderGalleryDocDialog.newInstance(img_ChooserFra.getAllFolders());
                    dg_FolderGallery_data.setDialogStateListener(this);
                    dg_FolderGallery_data.setCallBackDialogFolderGallery(this);
                    dg_FolderGallery_data.setCancelable(true);
                    dg_FolderGallery_data.show(getSupportFragmentManager(), FolderGalleryDocDialog.class.getSimpleName());
                    img_TitleIcon.setClickable(true);
                    txt_Title_data.setClickable(true);
                    break;
            }
        }
    }

    @Override
    public void onClickItemFolder(Folder folder) {
        // A folder picked in the dialog is passed on to the chooser fragment.
        img_ChooserFra.onClickItemFolder(folder);
    }

    @Override
    public void onSelectedImageList(List<ImageItem> selectedItems) {
        // With two selected items, for example, KEY_IMAGE_PATH_LIST holds their two absolute paths
        // and the mode goes out as its enum name, such as ORIGINAL. An empty list returns
        // RESULT_CANCELED with no extras, and the activity finishes either way.
        Intent intent=new Intent();
        if (selectedItems.size()>0) {
            ArrayList<String> listPath_data=new ArrayList<>();
            for (ImageItem imageItem:selectedItems){
                listPath_data.add(imageItem.getFile().getAbsolutePath());
            }
            intent.putStringArrayListExtra(KEY_IMAGE_PATH_LIST,listPath_data);
            intent.putExtra(KEY_AUTO_CROP,AutoCrop_bool);
            intent.putExtra(KEY_PAGE_COLOR_MODE,pageColorSelected_data.name());
            setResult(RESULT_OK,intent);
        }else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onFolderSelected(Folder folder) {
        txt_Title_data.setText(folder.getFolderName());
    }

    @Override
    public void onSelectedImage(final List<ImageItem> imageList) {
        // The bar fades in only when color choosing is on, the bar may show, and more than one
        // image is selected. Going from 2 selected to 1 takes the else branch and fades it out.
        // Each branch runs only if the bar is not already in its target state, so repeated calls
        // do not restart the animation.
        if (ChoosePageColor) {
            if (imageList.size() > 1&& PageColorChooser_Visibility) {
                if (viewAction_data.getVisibility() == View.INVISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The holder view becomes visible as the fade starts, so it is in
                            // place while the bar fades in.
                            viewholder_doc.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            viewAction_data.setVisibility(View.VISIBLE);
                            // The list size is checked again when the fade ends. If this same list
                            // object has dropped to one item or none by then, both views are
                            // hidden instead.
                            if (imageList.size() > 1) {
                                viewholder_doc.setVisibility(View.VISIBLE);
                                viewAction_data.setVisibility(View.VISIBLE);

                            } else {
                                viewholder_doc.setVisibility(View.GONE);
                                viewAction_data.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    viewAction_data.startAnimation(animation);
                }
            } else {
                if (viewAction_data.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The holder is removed at once on fade-out. The bar stays visible
                            // until the animation ends and then becomes INVISIBLE, so its layout
                            // space is kept.
                            viewholder_doc.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            viewAction_data.setVisibility(View.INVISIBLE);
                            // Same end-of-fade check: if the list has grown past one item during
                            // the fade, both views are shown again.
                            if (imageList.size() > 1) {
                                viewholder_doc.setVisibility(View.VISIBLE);
                                viewAction_data.setVisibility(View.VISIBLE);

                            } else {
                                viewholder_doc.setVisibility(View.GONE);
                                viewAction_data.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    viewAction_data.startAnimation(animation);
                }
            }
        }
    }

    @Override
    public void onPageColorSelected(PreferencesConstants.PageColorMode mode) {
        // The mode is stored before the null check, so a null mode is saved while the label keeps
        // its old text. MAGIC_COLOR shows the raw enum name instead of a string resource, and any
        // value not listed leaves the label unchanged.
        pageColorSelected_data=mode;
        if (mode!=null) {
            switch (mode) {
                case ORIGINAL:
                    txt_PageColor_data.setText(getString(R.string.color_adjustment_mode_title_original));
                    break;
                case LIGHTEN:
                    txt_PageColor_data.setText(getString(R.string.color_adjustment_mode_title_lighten));
                    break;
                case BW1:
                    txt_PageColor_data.setText(getString(R.string.color_adjustment_mode_title_black_white1));
                    break;
                case BW2:
                    txt_PageColor_data.setText(getString(R.string.color_adjustment_mode_title_black_white2));
                    break;
                case GRAY_MODE:
                    txt_PageColor_data.setText(getString(R.string.color_adjustment_mode_title_gray_mode));
                    break;
                case MAGIC_COLOR:
                    txt_PageColor_data.setText(mode.name());
                    break;
            }
        }
    }
}
