/*
 * Base class for the camera tab fragments. Touches on the fragment's root view are forwarded to
 * the shared CameraSourcePreview. When that preview reports a focus start at a point, the
 * subclass's focus marker is centred there, kept inside the fragment view, drawn white and turned
 * green after 300 ms. The marker is hidden again on a focus change or in onStop. Subclasses supply
 * the marker through getCameraFocusView; the default returns null, which turns every marker step
 * into a no-op.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.document.fragments;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.CameraFocusImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.camera.CameraSourcePreview;
import com.talvaria.pdfscanner.scannergo.docscanner.views.common.base.BaseDocumemtFragment;

public abstract class DocumentCreatorFragment extends BaseDocumemtFragment implements View.OnTouchListener, CameraSourcePreview.OnFocusChangedListener{
  private boolean mTabSelected = false;
  /**
   * Shared preview handed in by the subclasses' factories. It is null when the no-argument
   * constructor is used, which onTouch checks for.
   */
  CameraSourcePreview Camera_doc_SourcePreview;


  protected DocumentCreatorFragment() {

  }

  public DocumentCreatorFragment(CameraSourcePreview cameraSourcePreview) {
      Camera_doc_SourcePreview = cameraSourcePreview;
  }
  public void onSelectedTab() {
    mTabSelected = true;
    // Each selection registers this fragment as the preview's focus listener. onUnselectedTab only
    // clears the flag and does not detach it.
    Camera_doc_SourcePreview.setOnFocusChangedListener(this);
  }

  public void onUnselectedTab() {
    mTabSelected = false;
  }

  /**
   * Example: marker 100x100, container 1080x1920, focus at (30, 1900). left = 30-50 = -20, clamped
   * to 0. top = 1850, but 1850+100 > 1920, so top = 1820. The halving uses int division, so odd
   * sizes round down.
   */
  @Override public void onStartFocusing(float x, float y) {
    final CameraFocusImageView camera_focus_View = getCameraFocusView();
    final View container = getView();

    if(camera_focus_View != null && container != null) {
      float left = x - (camera_focus_View.getWidth() / 2);
      float top = y - (camera_focus_View.getHeight() / 2);
      if (left < 0.0f) {
        left = 0.0f;
      }

      if (top < 0.0f) {
        top = 0.0f;
      }

      if (left + camera_focus_View.getWidth() > container.getWidth()) {
        left = container.getWidth() - camera_focus_View.getWidth();
      }

      if (top + camera_focus_View.getHeight() > container.getHeight()) {
        top = container.getHeight() - camera_focus_View.getHeight();
      }
      camera_focus_View.setX(left);
      camera_focus_View.setY(top);
      camera_focus_View.setVisibility(View.VISIBLE);
      camera_focus_View.changeColor(R.color.colorWhite);
      // The colour change is delayed on the marker's own message queue, so it shows white for 300
      // ms before turning green.
      camera_focus_View.postDelayed(new Runnable() {
        @Override public void run() {
          if (camera_focus_View != null) {
            camera_focus_View.changeColor(R.color.green);
          }
        }
      }, 300);
    }
  }

  @Override public void onStop() {
    super.onStop();
    hiddenCameraFocusView();
  }

  @Override public void onFocusChanged() {
    CameraFocusImageView cameraFocusView = getCameraFocusView();

    if(cameraFocusView != null) {
      cameraFocusView.setVisibility(View.INVISIBLE);
    }
  }

  public void showCameraFocusView() {
    CameraFocusImageView cameraFocusImageView = getCameraFocusView();
    if(cameraFocusImageView != null) {
      cameraFocusImageView.setVisibility(View.VISIBLE);
    }
  }

  public void hiddenCameraFocusView() {
    CameraFocusImageView cameraFocusImageView = getCameraFocusView();
    if(cameraFocusImageView != null) {
      cameraFocusImageView.setVisibility(View.INVISIBLE);
    }
  }

  public void onCameraPermissionIsGranted() {
  }

  public CameraFocusImageView getCameraFocusView() {
    return null;
  }

  @Override public int getFragmentLayoutId() {
    return 0;
  }

  @Override public void initViews(View rootView, Bundle savedInstanceState) {

  }

  /**
   * The listener is attached here because getView only returns the root after the view has been
   * created.
   */
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getView().setOnTouchListener(this);
  }

  /**
   * Returns the preview's result, so the preview decides whether the event is consumed; without a
   * preview the touch is passed on.
   */
  @Override public boolean onTouch(View v, MotionEvent event) {
    if(Camera_doc_SourcePreview != null) {
      return Camera_doc_SourcePreview.onTouchEvent(event);
    }

    return false;
  }
}
