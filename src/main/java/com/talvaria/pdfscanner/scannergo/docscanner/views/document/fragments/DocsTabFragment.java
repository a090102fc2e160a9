/*
 * Camera tab for document capture. It plugs its focus marker and layout into
 * DocumentCreatorFragment, which handles touch forwarding and focus-marker placement. It also
 * shows a short fading label that names the current capture mode. The fade animation is built once
 * in onCreate and replayed by showToastMode. The label view is only found in initViews, so
 * showToastMode needs the view to have been set up first.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.document.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.document.DocumentTabHandlerPresenter;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.CameraFocusImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.camera.CameraSourcePreview;

public class DocsTabFragment extends DocumentCreatorFragment {
  public static final String TAG = "DocsTabFragment";

  /**
   * Found in initViews. It stays null until then, and the base class's null checks skip marker
   * handling while it is null.
   */
  private CameraFocusImageView Camera_data_FocusView;
  private AnimationSet anim_ToastModeAnimation;
  public TextView txt_ModeToastView;

  /**
   * The no-argument constructor leaves the inherited camera preview unset; a usable instance comes
   * from getInstance.
   */
  public DocsTabFragment() {
  }

  private DocsTabFragment(CameraSourcePreview cameraSourcePreview) {
    super(cameraSourcePreview);
  }
  /**
   * Builds the fragment around the shared camera preview and attaches an empty argument bundle.
   */
  public static DocsTabFragment getInstance(CameraSourcePreview cameraSourcePreview){
    Bundle args = new Bundle();
    DocsTabFragment newFragment = new DocsTabFragment(cameraSourcePreview);
    newFragment.setArguments(args);
    return  newFragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Timeline of the set: the fade-in runs from 0 to 1000 ms, and the fade-out runs from 1000 to
    // 2000 ms. The label becomes fully opaque at 1 s and is gone at 2 s.
    AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
        // Makes the label visible as soon as the fade-in starts, so the alpha change can be seen.
        txt_ModeToastView.setVisibility(View.VISIBLE);
      }

      @Override public void onAnimationEnd(Animation animation) {

      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });
    fadeInAnimation.setInterpolator(new DecelerateInterpolator());
    fadeInAnimation.setDuration(1000);


    AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {

      }

      @Override public void onAnimationEnd(Animation animation) {
        // An AnimationSet without fillAfter returns the view to full alpha when it ends. Hiding
        // the label here keeps it from popping back into view after the fade.
        txt_ModeToastView.setVisibility(View.INVISIBLE);
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });

    fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
    // The offset equals the fade-in duration, so the fade-out begins exactly when the fade-in
    // finishes.
    fadeOutAnimation.setStartOffset(1000);
    fadeOutAnimation.setDuration(1000);

    // Then build the animation as a combination of the above two
    anim_ToastModeAnimation = new AnimationSet(false); // false means don't share interpolators
    anim_ToastModeAnimation.addAnimation(fadeInAnimation);
    anim_ToastModeAnimation.addAnimation(fadeOutAnimation);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override public void initViews(View rootView, Bundle savedInstanceState) {
    Camera_data_FocusView = (CameraFocusImageView) rootView.findViewById(R.id.scanner_camera_focus_view_doc);
    txt_ModeToastView = (TextView)rootView.findViewById(R.id.docs_tab_tv_mode_toast_view_doc);
  }

  @Override public void onSelectedTab() {
    super.onSelectedTab();

  }

  @Override public void onUnselectedTab() {
    super.onUnselectedTab();
  }

  @Override public CameraFocusImageView getCameraFocusView() {
    return Camera_data_FocusView;
  }

  @Override public int getFragmentLayoutId() {
    return R.layout.frag_docs_tab;
  }

  /**
   * Every mode other than SINGLE falls back to the batch text set on the first line. Clearing the
   * running animation before starting it again restarts the full 2 s cycle, even when modes are
   * switched quickly.
   */
  public void showToastMode(DocumentTabHandlerPresenter.Mode currentNewMode) {
    String modeNameStr = getString(R.string.document_tab_batch_toast_mode);
    switch (currentNewMode) {
      case SINGLE:
        modeNameStr = getString(R.string.document_tab_single_toast_mode);
        break;
      case BATCH:
        modeNameStr = getString(R.string.document_tab_batch_toast_mode);
        break;
    }

    txt_ModeToastView.setVisibility(View.VISIBLE);
    txt_ModeToastView.setText(modeNameStr);
    txt_ModeToastView.clearAnimation();
    txt_ModeToastView.startAnimation(anim_ToastModeAnimation);
  }

}
