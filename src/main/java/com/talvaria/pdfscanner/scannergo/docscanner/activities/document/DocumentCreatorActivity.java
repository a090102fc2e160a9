/*
 * Runs a camera capture screen whose pages are swapped by a swipeable pager and a slider kept in
 * step with it. The camera source and the page fragments are built on a lazily created background
 * thread. They are then attached on the main thread, and only after that is the camera allowed to
 * start. Per-tab handlers in tab_map receive camera frames, pictures, resume calls and activity
 * results, but only while their tab reports itself selected. The flash choice is held in a stored
 * preference that is shared by the icon and the capture path. Back presses ask for confirmation
 * while swiping is locked.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.activities.document;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.GarbageViewCollector;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.LockableViewPagerData;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.camera.CameraSource;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.camera.CameraSourcePreview;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.slider.SliderImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.adapters.CustomFragPagerAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocumemtFragment;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.PermissionsDataActivity;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.adapters.TabSliderDocAdapter;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.dialogs.DocCreatorExitConfirmDocDialog;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.fragments.DocsTabFragment;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.fragments.DocumentCreatorFragment;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.fragments.IDCardScannerTabFragment;
import com.talvaria.pdfscanner.scannergo.docscanner.views.document.fragments.OCRTabFragment;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lifecycle order that matters: initViews posts the async setup, bindEvents wires the slider and
 * pager, onPause and onResume stop and restart the preview, and onDestroy releases the camera and
 * the background thread.
 */
public class DocumentCreatorActivity extends PermissionsDataActivity implements View.OnClickListener {

    public SliderImageView slider_iimg;
    private ImageView closeView;
    public ImageView Flash_img;
    public TextView Selected_txt;
    public LockableViewPagerData Lockable_vp;
    public TabSliderDocAdapter slider_adapter;
    public CameraSourcePreview cameraView_preview;

    public CustomFragPagerAdapter doc_pager_adapter;
    private Handler Back_Handler;
    /**
     * Keyed by TabIndex values; init_Data fills it with handlers for ID_CARD (0) and DOCS (1)
     * only. A pager position without an entry, such as 2, gets no handler callbacks.
     */
    public HashMap<Integer, TablayoutHandler> tab_map = new HashMap<>();
    public CameraSource camera_Source;
    public CameraSettingHandler camera_Set_handler = new CameraSettingHandler();
    /**
     * Each preview frame is forwarded to whichever mapped handler reports itself selected; when
     * none is selected the frame is dropped.
     */
    private CameraSource.FrameCallback frame_callback = new CameraSource.FrameCallback() {
        @Override
        public void onFrameReceived(Frame frame) {
            for (Integer integer : tab_map.keySet()) {
                if (tab_map.get(integer).isTabSelected()) {
                    tab_map.get(integer).onFrameReceived(frame);
                }
            }
        }
    };
    /**
     * Stays false until the pager adapter and tab handlers exist. start_camera_ready checks it, so
     * an early onResume cannot start the preview before setup has finished.
     */
    public boolean SetupDone_bool = false;
    public Handler main_handler = new Handler(Looper.getMainLooper());

    /**
     * These constants key tab_map and name tabs. The pager itself holds three fragments, at
     * positions 0 (ID card), 1 (docs) and 2 (OCR).
     */
    public interface TabIndex {
        int ID_CARD = 0;
        int DOCS = 1;
        int BOOK = 2;
        int QR_CODE = 3;
        int OCR = 4;
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, DocumentCreatorActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this activity's window is shown, so the screen does not
        // sleep during capture.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        slider_iimg = findViewById(R.id.document_creator_mode_nav_view_doc);
        Lockable_vp = findViewById(R.id.document_creator_view_pager_doc);
        closeView = findViewById(R.id.document_creator_iv_close_view_doc);
        cameraView_preview = findViewById(R.id.camera_view_doc);
        Selected_txt = findViewById(R.id.document_creator_tv_selected_tab_view_doc);
        Flash_img = findViewById(R.id.document_creator_iv_flash_view_doc);
        // Sets the flash icon from the stored preference before the camera exists.
        camera_Set_handler.request_UI_camera();
        SetupDone_bool = false;
        // The slider and the selected-tab label stay hidden until the user first picks an item in
        // the slider, which makes them visible.
        slider_iimg.setVisibility(View.INVISIBLE);
        Selected_txt.setVisibility(View.INVISIBLE);
        // Camera and tab fragments are built off the main thread, then attached on it
        get_back_Handler().post(new Runnable() {
            @Override
            public void run() {
                // Building the camera source and the fragments runs on the background looper. Only
                // the adapter attach and tab setup below touch views, and those are posted back to
                // the main looper.
                camera_Source = createCameraSource();
                doc_pager_adapter = new CustomFragPagerAdapter(getSupportFragmentManager());
                DocsTabFragment frag_chat = DocsTabFragment.getInstance(cameraView_preview);
                IDCardScannerTabFragment scanid_cardfragment = IDCardScannerTabFragment.getInstance(cameraView_preview);
                OCRTabFragment ocr_repository = OCRTabFragment.getInstance(cameraView_preview);

                // The order of addition fixes the pager positions: ID card at 0, docs at 1, OCR at
                // 2. tabNames in init_Data must keep the same order so the slider labels line up.
                doc_pager_adapter.addFragment(scanid_cardfragment);
                doc_pager_adapter.addFragment(frag_chat);
                doc_pager_adapter.addFragment(ocr_repository);
                main_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Lockable_vp.setAdapter(doc_pager_adapter);
                        init_Data();
                        // The flag is set before start_camera_ready so that its guard lets the
                        // first start through.
                        SetupDone_bool = true;

                        start_camera_ready();

                    }
                }, 100L);
            }
        });

    }


    /**
     * Creates the two tab handlers and lets each bind its own views. It then gives the slider its
     * labels and opens on the docs tab by marking its handler selected and moving both slider and
     * pager to index 1.
     */
    public void init_Data() {

        DocumentTabHandler scanHandler = new DocumentTabHandler(this);
        IdCardTabLayoutHandler id_cardHandler = new IdCardTabLayoutHandler(this);

        tab_map.put(TabIndex.DOCS, scanHandler);
        tab_map.put(TabIndex.ID_CARD, id_cardHandler);

        for (Integer tab_position : tab_map.keySet()) {
            tab_map.get(tab_position).initViews();
        }


        final ArrayList<String> tabNames = new ArrayList<>();
        tabNames.add(getString(R.string.document_creator_nav_id_card));
        tabNames.add(getString(R.string.document_creator_nav_docs));
        tabNames.add(getString(R.string.document_creator_nav_ocr));


        slider_adapter = new TabSliderDocAdapter(this, tabNames);
        slider_iimg.setAdapter(slider_adapter);

        // The docs handler is selected directly rather than through onTabSelectedIndex, because no
        // handler is selected yet that would need unselecting.
        tab_map.get(TabIndex.DOCS).onTabSelected(TabIndex.DOCS);
        slider_iimg.setSelectedIndex(TabIndex.DOCS);
        Lockable_vp.setCurrentItem(TabIndex.DOCS);
    }


    public CameraSource createCameraSource() {

        return new CameraSource.Builder(getApplicationContext())
                .setFacing(0)
                .setFrameCallback(frame_callback)
                .build();

    }

    /**
     * Makes the preview visible and starts it with the shared camera source. It starts nothing
     * when the source is missing or already opened. A start failure is logged and reported with a
     * long toast instead of being thrown.
     */
    public void startCamera() {
        if (cameraView_preview.getVisibility() != View.VISIBLE) {
            cameraView_preview.setVisibility(View.VISIBLE);
        }
        if (camera_Source != null && !camera_Source.isOpened()) {
            try {
                cameraView_preview.start(camera_Source);
            } catch (IOException e) {
                Log.e("DocumentCreatorActivity", "Unable to start camera preview", e);
                Toast.makeText(this, R.string.start_camera_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * stop is used on pause so the preview can start again on resume; release is kept for
     * onDestroy.
     */
    public void stopCamera() {
        if (cameraView_preview != null) {
            cameraView_preview.stop();
        }
    }

    public void releaseCamera() {
        if (cameraView_preview != null) {
            cameraView_preview.release();
        }
    }

    public CameraSource getCameraSource() {
        return camera_Source;
    }

    @Override
    public void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the preview that onPause stopped, then gives the selected tab handler its own
        // resume call.
        start_camera_ready();

        for (int tab_position : tab_map.keySet()) {
            TablayoutHandler tabHandler = tab_map.get(tab_position);
            if (tabHandler.isTabSelected()) {
                tabHandler.onResume();
            }
        }
    }

    /**
     * Permission is requested on every call, but the camera only starts when permission is already
     * granted, a source exists and is not open, and async setup has finished.
     */
    public void start_camera_ready() {
        requestCameraPermission();

        if (isCameraPermissionGranted()) {
            if (camera_Source != null && !camera_Source.isOpened() && SetupDone_bool) {
                startCamera();
            }
        }
    }

    /**
     * Applies the stored flash setting to the camera before capturing. It returns false only when
     * the preview view is null. A true result means the capture was requested, and the bytes
     * arrive later in pic_callabcak.
     */
    public boolean takePicture() {
        camera_Set_handler.setupCamera();

        if (cameraView_preview == null) {
            return false;
        }
        camera_Source.takePicture(null, pic_callabcak);
        return true;
    }

    /**
     * Delivers the captured image bytes to the selected tab handler, in the same way as
     * frame_callback.
     */
    private CameraSource.PictureCallback pic_callabcak = new CameraSource.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] arr) {
            for (Integer tab_positions : tab_map.keySet()) {
                if (tab_map.get(tab_positions).isTabSelected()) {
                    tab_map.get(tab_positions).onPictureTaken(arr);
                }
            }
        }
    };


    @Override
    public void bindEvents() {

        slider_iimg.setOnItemSelectedListener(new SliderImageView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                slider_iimg.setVisibility(View.VISIBLE);
                Selected_txt.setVisibility(View.VISIBLE);
                slider_adapter.updateUI(index);
                // The handler switch happens before the pager moves. Indexes outside 0 to 2 change
                // the handler mapping but leave the pager where it is.
                onTabSelectedIndex(index);

                if (index == 0) {
                    Lockable_vp.setCurrentItem(0);
                } else if (index == 1) {
                    Lockable_vp.setCurrentItem(1);
                } else if (index == 2) {
                    Lockable_vp.setCurrentItem(2);
                }
            }
        });

        // Swipes on the pager move the slider and switch the tab handler, so both controls and
        // tab_map stay in step whichever one the user touches.
        Lockable_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                slider_iimg.setSelectedIndex(index);
                onTabSelectedIndex(index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        closeView.setOnClickListener(this);
        Flash_img.setOnClickListener(this);
    }

    /**
     * Finds the currently selected handler, then swaps selection to the handler at
     * current_position. If current_position has no handler, for example 2, nothing is unselected
     * and the previous tab keeps receiving frames and pictures. When several handlers report
     * selected, the last one met in key iteration is the one unselected.
     */
    public void onTabSelectedIndex(int current_position) {
        int prevSelectedIndex = -1;
        for (int tab_position : tab_map.keySet()) {
            TablayoutHandler tabHandler = tab_map.get(tab_position);
            if (tabHandler.isTabSelected()) {
                prevSelectedIndex = tab_position;
            }
        }
        TablayoutHandler handler = tab_map.get(current_position);
        if (handler != null) {
            if (prevSelectedIndex != -1) {
                tab_map.get(prevSelectedIndex).onTabUnselected();
            }
            handler.onTabSelected(current_position);
        }
    }

    @Override
    public void onClick(View view) {


        switch (view.getId()) {
            case R.id.document_creator_iv_close_view_doc:
                onBackPressed();
                break;

            case R.id.document_creator_iv_flash_view_doc:
                // Flipping the flash only writes the preference and updates the icon. The camera's
                // flash mode itself is applied on the next takePicture through setupCamera.
                camera_Set_handler.setFlashMode(!camera_Set_handler.isFlashEnable());
                camera_Set_handler.request_UI_camera();
                break;

            default:

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_document_creator_doc;
    }


    /**
     * Returns the pager fragment at index when it is a DocumentCreatorFragment and null otherwise.
     * An index outside the adapter's range is passed straight to getItem.
     */
    public DocumentCreatorFragment getTab(int index) {
        BaseDocumemtFragment tab = this.doc_pager_adapter.getItem(index);
        if (tab instanceof DocumentCreatorFragment) {
            return (DocumentCreatorFragment) tab;
        }
        return null;
    }

    /**
     * Locking the pager swipe is also what onBackPressed reads to decide whether leaving needs
     * confirmation, so lockTab and unLockTab control both swiping and the exit prompt.
     */
    public void lockTab() {
        this.Lockable_vp.setSwipeLocked(true);
        this.slider_iimg.setSwipeLocked(true);
    }

    public void unLockTab() {
        this.Lockable_vp.setSwipeLocked(false);
        this.slider_iimg.setSwipeLocked(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results go only to the selected tab handler, and the superclass is called afterwards.
        for (int tab_position : tab_map.keySet()) {
            TablayoutHandler tabHandler = tab_map.get(tab_position);
            if (tabHandler.isTabSelected()) {
                tabHandler.onActivityResult(requestCode, resultCode, intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Creates the background thread on first use and reuses it afterwards. onDestroy quits its
     * looper and clears the field, so a later call would start a new thread.
     */
    public Handler get_back_Handler() {
        if (this.Back_Handler == null) {
            HandlerThread background_thread = new HandlerThread("DocumentCreatorActivity background");
            background_thread.start();
            this.Back_Handler = new Handler(background_thread.getLooper());
        }

        return this.Back_Handler;
    }

    @Override
    public void show_Loading_Dg() {
        super.show_Loading_Dg();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.releaseCamera();

        if (this.Back_Handler != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely lets messages already due run before the looper stops, whereas quit
                // drops everything still pending.
                this.Back_Handler.getLooper().quitSafely();
            } else {
                this.Back_Handler.getLooper().quit();
            }
            this.Back_Handler = null;
        }

        // Every handler is destroyed, not only the selected one. After that the collected views
        // are released and temporary document files are removed.
        for (int tab_postion : tab_map.keySet()) {
            TablayoutHandler tab = tab_map.get(tab_postion);
            tab.onDestroy();
        }
        GarbageViewCollector.get().collect(this);
        LocalStorageDocManager.get().clearTmpFolder();
    }


    /**
     * Lets the dialog's OK action reach the inherited back behavior directly, so it skips the lock
     * check in onBackPressed and does not show the dialog again.
     */
    public void superOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // While swiping is locked, back opens a confirmation dialog titled with the selected tab's
        // name instead of leaving the screen.
        if (this.Lockable_vp.isSwipeLocked()) {
            setWaitingForShowingWindow(true);
            // Falls back to the literal "Docs" when the selected handler's key matches none of the
            // cases. With ID_CARD selected, key 0 gives the ID card label.
            String tab_name = "Docs";
            String titleRsc = getString(R.string.document_creator_nav_docs);
            for (Integer position : this.tab_map.keySet()) {
                if (this.tab_map.get(position).isTabSelected()) {
                    switch (position) {
                        case TabIndex.ID_CARD:
                            tab_name = getString(R.string.document_creator_nav_id_card);
                            break;
                        case TabIndex.DOCS:
                            tab_name = getString(R.string.document_creator_nav_docs);
                            break;
                        case 2:
                            tab_name = getString(R.string.document_creator_nav_ocr);
                            break;
                        default:
                            break;
                    }
                    titleRsc = tab_name;
                }
            }

            DocCreatorExitConfirmDocDialog unSaveDialog = DocCreatorExitConfirmDocDialog.newInstance(this, titleRsc);
            unSaveDialog.setDialogStateListener(this);
            unSaveDialog.setCancelable(true);
            unSaveDialog.setActionListener(new DocCreatorExitConfirmDocDialog.ActionListener() {
                @Override
                public void onOkButtonClicked() {
                    superOnBackPressed();
                }
            });
            unSaveDialog.show(getSupportFragmentManager(), DocCreatorExitConfirmDocDialog.class.getSimpleName());

            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPostCreate() {

    }

    /**
     * The stored preference under KEY_FLASH_OPTION is the source of truth. mFlashEnable only keeps
     * the value from the most recent read, and each getter or setup call reads the preference
     * again.
     */
    class CameraSettingHandler {
        boolean mFlashEnable = false;

        /**
         * Does nothing until camera_Source exists. After that it maps the stored boolean onto the
         * camera's ON or OFF flash mode.
         */
        public void setupCamera() {
            if (camera_Source != null) {
                mFlashEnable = PreferencesDocHelper.get().getBoolean("KEY_FLASH_OPTION", false);
                if (mFlashEnable) {
                    camera_Source.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                } else {
                    camera_Source.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            }
        }

        /**
         * Picks the enabled or disabled flash drawable from the current stored value. It must be
         * called after setFlashMode for the icon to show a toggle.
         */
        public void request_UI_camera() {
            if (camera_Set_handler.isFlashEnable()) {
                Flash_img.setImageDrawable(getResources().getDrawable(R.drawable.document_creator_ic_flash_enable));
            } else {
                Flash_img.setImageDrawable(getResources().getDrawable(R.drawable.document_creator_ic_flash_disable));
            }
        }

        public void setFlashMode(boolean isEnable) {
            PreferencesDocHelper.get().putBoolean("KEY_FLASH_OPTION", isEnable);
        }

        public boolean isFlashEnable() {
            mFlashEnable = PreferencesDocHelper.get().getBoolean("KEY_FLASH_OPTION", false);
            return mFlashEnable;
        }
    }
}
