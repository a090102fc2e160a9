/*
 * Plain OCR camera tab. It only provides its layout and its focus marker view.
 * DocumentCreatorFragment does the touch forwarding and places the marker.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.document.fragments;

import android.os.Bundle;
import android.view.View;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.CameraFocusImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.camera.CameraSourcePreview;

public class OCRTabFragment extends DocumentCreatorFragment{

  private CameraFocusImageView Camera_Focus_View;

  /**
   * The only way to create the fragment, since the constructor is private; it attaches an empty
   * argument bundle.
   */
  public static OCRTabFragment getInstance(CameraSourcePreview cameraSourcePreview){
    Bundle args = new Bundle();
    OCRTabFragment newFragment = new OCRTabFragment(cameraSourcePreview);
    newFragment.setArguments(args);
    return  newFragment;
  }
  private OCRTabFragment(CameraSourcePreview cameraSourcePreview) {
    super(cameraSourcePreview);
  }

  @Override public void initViews(View rootView, Bundle savedInstanceState) {
    Camera_Focus_View = (CameraFocusImageView) rootView.findViewById(R.id.scanner_camera_focus_view_doc);
  }

  @Override public CameraFocusImageView getCameraFocusView() {
    // Null until initViews runs; the base class skips marker handling while it is null.
    return Camera_Focus_View;
  }

  @Override public int getFragmentLayoutId() {
    return R.layout.frag_ocr_tab_layout;
  }
}
