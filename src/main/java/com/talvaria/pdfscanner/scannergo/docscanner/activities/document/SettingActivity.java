/*
 * Shows and stores the document-scanning settings: a flash switch, a default-filter switch, and a
 * single-choice list of five colour filters marked by check icons. initViews binds the views,
 * hides the filter list, then calls setup_data. setup_data reads the three saved values and
 * applies them to the switches, the list visibility and the check marks. bindEvents makes this
 * activity the listener for both switches and all rows. Each switch change or filter tap writes
 * its value through PreferencesDocHelper at once, so nothing is saved on exit; the flash switch
 * also sends a local broadcast.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesConstants;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BasedocActivity;

public class SettingActivity extends BasedocActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener{

    private RelativeLayout relative_FlashItem;//Flash bật/tắt
    private RelativeLayout DefaultFilterItem_data;//Lọc mặc định
    private SwitchCompat Flash_SwitchView;//Bật/tắt đèn Flash
    private SwitchCompat SwitchView;//Bật/tắt bộ lọc mặc định
    /**
     * Shown only while the default-filter switch is on; it holds the five filter rows.
     */
    private LinearLayout linaera_FilterOptionsView;//Layout chứa các bộ lọc

    //Chế độ lọc
    private RelativeLayout relative_FilterOriginalItem;//Màu gốc
    private ImageView img_FilterOriginalCheckView;//Kiểm tra màu gốc
    private RelativeLayout realative_FilterBW1Item;//Đen trắng 1
    private ImageView img_FilterBW1CheckView;//Kiểm trag đen trắng 1
    private RelativeLayout realative_FilterBW2Item;//Đen trắng 2
    private ImageView img_FilterBW2CheckView;//Kiểm tra đen trắng 2
    private RelativeLayout realative_FilterGrayScaleItem;//Thang độ xám
    private ImageView img_FilterGrayScaleCheckView;//Kiểm tra thang độ xám
    private RelativeLayout realative_FilterLightenItem;//Làm sáng
    private ImageView img_FilterLightenCheckView;//Kiểm tra làm sáng

    private ImageView BackView_img;//Quay lại

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        //Ánh xạ thành phần giao diện
        relative_FlashItem = findViewById(R.id.setting_flash_item_doc);
        DefaultFilterItem_data = findViewById(R.id.setting_default_filter_item_doc);
        Flash_SwitchView = findViewById(R.id.setting_flash_switch_view_doc);
        SwitchView = findViewById(R.id.setting_default_filter_switch_view_doc);
        relative_FilterOriginalItem = findViewById(R.id.setting_filter_color_view_doc);
        realative_FilterBW1Item = findViewById(R.id.setting_filter_black_and_white1_view_doc);
        realative_FilterBW2Item = findViewById(R.id.setting_filter_black_and_white2_view_doc);
        realative_FilterGrayScaleItem = findViewById(R.id.setting_filter_gray_scale_view_doc);
        realative_FilterLightenItem = findViewById(R.id.setting_filter_lighten_view_doc);
        linaera_FilterOptionsView = findViewById(R.id.setting_filter_options_view_doc);
        img_FilterOriginalCheckView = findViewById(R.id.setting_filter_color_check_view_doc);
        img_FilterBW1CheckView = findViewById(R.id.setting_filter_black_and_white1_check_view_doc);
        img_FilterBW2CheckView = findViewById(R.id.setting_filter_black_and_white2_check_view_doc);
        img_FilterGrayScaleCheckView = findViewById(R.id.setting_filter_gray_scale_check_view_doc);
        img_FilterLightenCheckView = findViewById(R.id.setting_filter_lighten_check_view_doc);
        BackView_img = findViewById(R.id.setting_back_view_doc);
        // Starts hidden; setup_data, called next, sets the real visibility from the saved
        // default-filter flag.
        linaera_FilterOptionsView.setVisibility(View.GONE);

        setup_data();
    }

    @Override
    public void onPostCreate() {
    }

    //Thiết lập thuộc tính
    public void setup_data() {
        // Defaults when nothing is saved are flash off, default filter on, and BW1 as the chosen
        // filter. A fresh install therefore opens with the filter list visible and the BW1 row
        // checked.
        boolean flash_opt = PreferencesDocHelper.get().getBoolean("KEY_FLASH_OPTION", false);
        boolean filter_opt = PreferencesDocHelper.get().getBoolean("KEY_DEFAULT_FILTER_OPTION", true);
        Flash_SwitchView.setChecked(flash_opt);
        SwitchView.setChecked(filter_opt);

        if (filter_opt) {
            linaera_FilterOptionsView.setVisibility(View.VISIBLE);
        } else {
            linaera_FilterOptionsView.setVisibility(View.GONE);
        }

        String selected_filter_type = PreferencesDocHelper.get().
                getString("KEY_FILTER_COLOR_SELECTED_OPTION", PreferencesConstants.PageColorMode.BW1.name());

        // A null string falls back to ORIGINAL. Any other stored value must be the exact name of a
        // PageColorMode constant, because valueOf throws IllegalArgumentException otherwise.
        // selectModeFilter_data always stores mode.name(), which keeps this round trip valid.
        if (selected_filter_type == null) {
            selectModeFilter_data(PreferencesConstants.PageColorMode.ORIGINAL);//chế độ màu gốc
        } else {
            selectModeFilter_data(PreferencesConstants.PageColorMode.valueOf(selected_filter_type));//chế độ màu đã lưu
        }
    }

    //Lọc chế độ màu
    private void selectModeFilter_data(PreferencesConstants.PageColorMode mode) {

        // All five check marks are cleared first so that only the chosen row is checked after the
        // switch; without this, the previous choice would stay checked beside the new one. The
        // mode is then saved even when setup_data is the caller, so the first open writes the BW1
        // default back to preferences.
        img_FilterOriginalCheckView.setVisibility(View.INVISIBLE);
        img_FilterBW1CheckView.setVisibility(View.INVISIBLE);
        img_FilterBW2CheckView.setVisibility(View.INVISIBLE);
        img_FilterGrayScaleCheckView.setVisibility(View.INVISIBLE);
        img_FilterLightenCheckView.setVisibility(View.INVISIBLE);

        switch (mode) {
            case ORIGINAL:
                img_FilterOriginalCheckView.setVisibility(View.VISIBLE);
                break;

            case GRAY_MODE:
                img_FilterGrayScaleCheckView.setVisibility(View.VISIBLE);
                break;

            case BW1:
                img_FilterBW1CheckView.setVisibility(View.VISIBLE);
                break;

            case BW2:
                img_FilterBW2CheckView.setVisibility(View.VISIBLE);
                break;

            case LIGHTEN:
                img_FilterLightenCheckView.setVisibility(View.VISIBLE);
                break;
        }

        //Lưu chế độ
        PreferencesDocHelper.get().putString("KEY_FILTER_COLOR_SELECTED_OPTION", mode.name());
    }

    @Override
    public void bindEvents() {
        super.bindEvents();

        //Gọi lại cho switch và các mục lọc
        Flash_SwitchView.setOnCheckedChangeListener(this);
        // Both switches share onCheckedChanged and all six clickable views share onClick; each
        // handler tells its sources apart by view id.
        SwitchView.setOnCheckedChangeListener(this);
        relative_FilterOriginalItem.setOnClickListener(this);
        realative_FilterBW1Item.setOnClickListener(this);
        realative_FilterBW2Item.setOnClickListener(this);
        realative_FilterGrayScaleItem.setOnClickListener(this);
        realative_FilterLightenItem.setOnClickListener(this);
        BackView_img.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Cases match the layout ids bound in initViews, so renaming an id in the layout needs the
        // matching case changed here.
        switch (buttonView.getId()) {
            case R.id.setting_default_filter_switch_view_doc:
                // Saved at once, and the filter list is shown or hidden by the same rule
                // setup_data applies on open.
                PreferencesDocHelper.get().putBoolean("KEY_DEFAULT_FILTER_OPTION", isChecked);
                if (isChecked) {
                    linaera_FilterOptionsView.setVisibility(View.VISIBLE);
                } else {
                    linaera_FilterOptionsView.setVisibility(View.GONE);
                }
                break;

            case R.id.setting_flash_switch_view_doc:
                PreferencesDocHelper.get().putBoolean("KEY_FLASH_OPTION", isChecked);
                // The Intent carries no extras, so the new value reaches receivers only through
                // the KEY_FLASH_OPTION preference written just above.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_CAMERA_SETTING_CHANGED"));
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while the base activity's isWaitingForShowingWindow flag is set.
        if (isWaitingForShowingWindow()) {
            return;
        }
        switch (v.getId()) {
            // Each filter row maps to one PageColorMode, and the call both moves the check mark
            // and saves the mode. For example, tapping the gray-scale row shows only
            // img_FilterGrayScaleCheckView and stores "GRAY_MODE".
            case R.id.setting_filter_color_view_doc:
                selectModeFilter_data(PreferencesConstants.PageColorMode.ORIGINAL);
                break;
            case R.id.setting_filter_gray_scale_view_doc:
                selectModeFilter_data(PreferencesConstants.PageColorMode.GRAY_MODE);
                break;
            case R.id.setting_filter_black_and_white1_view_doc:
                selectModeFilter_data(PreferencesConstants.PageColorMode.BW1);
                break;
            case R.id.setting_filter_black_and_white2_view_doc:
                selectModeFilter_data(PreferencesConstants.PageColorMode.BW2);
                break;
            case R.id.setting_filter_lighten_view_doc:
                selectModeFilter_data(PreferencesConstants.PageColorMode.LIGHTEN);
                break;
            case R.id.setting_back_view_doc:
                // Back needs no save step, since every change was written when it was made.
                onBackPressed();
                break;
        }
    }
}
