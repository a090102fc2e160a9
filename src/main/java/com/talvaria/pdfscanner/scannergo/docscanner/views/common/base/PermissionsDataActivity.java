/*
 * Activity base that, on each resume, asks for the storage write permission after a short delay
 * and handles the camera permission on request. A denied permission triggers either the system
 * request or, when PermissionUtils.clickedOnNeverAskAgain reports true, a confirmation dialog
 * whose OK button opens the app settings page or requests again. mPendingRequestPermission records
 * which explanation dialog is up and blocks a second one, and the resume check, until
 * hidePermissionDialog resets it. Results come back through onRequestPermissionsResult with
 * request code 2 for storage and 1 for camera.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.common.base;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PermissionUtils;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.dialogs.ConfirmDocDialog;

public abstract class PermissionsDataActivity extends LoadingDataActivity {

    /**
     * Request codes for startActivityForResult when the settings page is opened from the storage
     * and camera explanation dialogs.
     */
    public static final int SETTING_APP_RESULT_CODE = 0x66;
    public static final int SETTING_APP_RESULT_CAMERA_CODE = 0x67;

    /**
     * Cached results of the last check; only methods of this class update them, so a later change
     * made in settings is not seen until one of them runs again.
     */
    private boolean mCameraPermissionGranted = false;
    private boolean mRequiredPermissionGranted = false;

    private Handler mMainThread = new Handler(Looper.getMainLooper());
    enum PendingRequestPermission {
        NONE, CAMERA, STORAGE
    }
    /**
     * NONE while no explanation dialog is pending; set to CAMERA or STORAGE when one is shown and
     * reset only by hidePermissionDialog.
     */
    public PendingRequestPermission mPendingRequestPermission = PendingRequestPermission.NONE;
    private ConfirmDocDialog mPermissionDialog;

    @Override
    public void onResume() {
        super.onResume();
        // The check runs 500 ms after resume and is dropped while an explanation dialog is
        // pending, so as long as storage stays denied each resume asks again unless that dialog is
        // up.
        mMainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPendingRequestPermission != PendingRequestPermission.NONE) {
                    return;
                }
                requestRequiredPermissionStorage();
            }
        }, 500);
    }

    @Override
    public void onPause() {
        // Removes the pending resume check, so a pause within 500 ms of resuming skips it.
        mMainThread.removeCallbacksAndMessages(null);
        super.onPause();
    }

    public void requestRequiredPermissionStorage() {
        // Without the permission the cached flag is cleared, then either the explanation dialog or
        // the system request with code 2 follows; with it, any explanation dialog is hidden.
        if (!PermissionUtils.hasPermission(this, WRITE_EXTERNAL_STORAGE)) {
            mRequiredPermissionGranted = false;
            if (PermissionUtils.clickedOnNeverAskAgain(this, new String[]{WRITE_EXTERNAL_STORAGE})) {
                showExplanationToGrantStoragePermission();
            } else {
                PermissionUtils.requestPermission(this, new String[]{WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            hidePermissionDialog();
            mRequiredPermissionGranted = true;
        }
    }
    public void requestRequiredPermissionCamera() {
        if (!PermissionUtils.hasPermission(this, CAMERA)) {
            mCameraPermissionGranted = false;
            if (PermissionUtils.clickedOnNeverAskAgain(this, new String[]{CAMERA})) {
                showExplanationToGrantCameraPermission();
            } else {
                PermissionUtils.requestPermission(this, new String[]{CAMERA}, 1);
            }
        } else {
            hidePermissionDialog();
            mCameraPermissionGranted = true;
        }
    }

    /**
     * Same as requestRequiredPermissionCamera except that a granted permission leaves any
     * explanation dialog in place.
     */
    public void requestCameraPermission() {
        if (PermissionUtils.hasPermission(this, CAMERA)) {
            mCameraPermissionGranted = true;
        } else {
            mCameraPermissionGranted = false;
            if (PermissionUtils.clickedOnNeverAskAgain(this, new String[]{CAMERA})) {
                showExplanationToGrantCameraPermission();
            } else {
                PermissionUtils.requestPermission(this, new String[]{CAMERA}, 1);
            }
        }
    }

    public void showExplanationToGrantCameraPermission() {
        // Returns at once while any explanation dialog is pending, so two never stack and a
        // repeated denial does not rebuild the dialog.
        if (mPendingRequestPermission != PendingRequestPermission.NONE) {
            return;
        }
        hidePermissionDialog();
        mPendingRequestPermission = PendingRequestPermission.CAMERA;
        ConfirmDocDialog.Builder builder = new ConfirmDocDialog.Builder();
        builder.setNoTitle(true);
        builder.setContent(getResources().getString(R.string.camera_permission));
        builder.setHideCancel(true);
        mPermissionDialog = builder.build();
        mPermissionDialog.setCancelable(false);
        mPermissionDialog.setDissmissDialog(false);
        mPermissionDialog.setActionListener(new ConfirmDocDialog.ActionListener() {
            @Override
            public void onOkButtonClicked() {
                // OK hides the dialog and checks again: if clickedOnNeverAskAgain still reports
                // true, the settings page of this package is opened, otherwise the system request
                // is repeated.
                hidePermissionDialog();
                if (PermissionUtils.clickedOnNeverAskAgain(PermissionsDataActivity.this, new String[]{CAMERA})) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, SETTING_APP_RESULT_CAMERA_CODE);
                } else {
                    PermissionUtils.requestPermission(PermissionsDataActivity.this, new String[]{CAMERA}, 1);
                }
            }

            @Override
            public void onCancelButtonClicked() {

            }
        });
        mPermissionDialog.show(getSupportFragmentManager(), mPermissionDialog.getTag());
    }

    public void showExplanationToGrantStoragePermission() {
        if (mPendingRequestPermission != PendingRequestPermission.NONE) {
            return;
        }
        hidePermissionDialog();
        mPendingRequestPermission = PendingRequestPermission.STORAGE;
        ConfirmDocDialog.Builder builder = new ConfirmDocDialog.Builder();
        builder.setNoTitle(true);
        builder.setContent(getResources().getString(R.string.write_external_storage_permission_confirmation));
        builder.setHideCancel(true);
        mPermissionDialog = builder.build();
        mPermissionDialog.setCancelable(false);
        mPermissionDialog.setDissmissDialog(false);
        mPermissionDialog.setActionListener(new ConfirmDocDialog.ActionListener() {
            @Override
            public void onOkButtonClicked() {
                // Same flow as the camera dialog, but with the storage permission, request code 2
                // and SETTING_APP_RESULT_CODE.
                hidePermissionDialog();
                if (PermissionUtils.clickedOnNeverAskAgain(PermissionsDataActivity.this, new String[]{WRITE_EXTERNAL_STORAGE})) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, SETTING_APP_RESULT_CODE);
                } else {
                    PermissionUtils.requestPermission(PermissionsDataActivity.this, new String[]{WRITE_EXTERNAL_STORAGE}, 2);
                }
            }

            @Override
            public void onCancelButtonClicked() {
            }
        });
        mPermissionDialog.show(getSupportFragmentManager(), mPermissionDialog.getTag());
    }

    public void hidePermissionDialog() {
        // Resetting the pending marker is what lets the next explanation dialog or resume check
        // run.
        mPendingRequestPermission = PendingRequestPermission.NONE;
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Codes 2 and 1 match the requestPermission calls above; other codes go straight to super.
        switch (requestCode) {
            case 2: {
                PermissionUtils.onRequestPermissionsResult(PermissionsDataActivity.this, permissions, grantResults);
                if (!PermissionUtils.hasPermission(this, WRITE_EXTERNAL_STORAGE)) {
                    mRequiredPermissionGranted = false;
                    // A storage denial shows the explanation dialog, which is skipped if one is
                    // already pending.
                    showExplanationToGrantStoragePermission();
                } else {
                    mRequiredPermissionGranted = true;
                }
                break;
            }
            case 1: {
                PermissionUtils.onRequestPermissionsResult(PermissionsDataActivity.this, permissions, grantResults);
                if (PermissionUtils.hasPermission(this, CAMERA)) {
                    mCameraPermissionGranted = true;
                    // The subclass hook is called only from a granted camera result.
                    onCameraPermissionIsGranted();
                } else {
                    mCameraPermissionGranted = false;
                }
                // The camera case returns before super, while the storage case falls through to it
                // after break.
                return;
            }
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Empty here; a subclass override runs after a camera grant.
     */
    public void onCameraPermissionIsGranted() {

    }

    /**
     * Unlike the cached flags, these query the current permission state each time.
     */
    public boolean checkPermissionsStorage() {
        return PermissionUtils.hasPermission(this, WRITE_EXTERNAL_STORAGE);
    }

    public boolean checkPermissionsCamera() {
        return PermissionUtils.hasPermission(this, CAMERA);
    }

    public boolean isRequiredPermissionGranted() {
        return mRequiredPermissionGranted;
    }

    public boolean isCameraPermissionGranted() {
        return mCameraPermissionGranted;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
