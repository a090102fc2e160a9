/*
 * Tab for scanning ID cards and passports. A tutorial panel lets the user pick ID_CARD or
 * PASSPORT, which swaps the illustration and the selection indicator. The "make it now" button
 * then hides the panel and reports the chosen mode through Callback. Other callers show or hide a
 * guide frame and a front/back hint text. showIntroductionView resets the panel to ID card; if the
 * fragment is not visible, the reset is deferred to onResume through a flag. getCameraFocusView
 * returns null, so the inherited focus-marker handling does nothing in this tab.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.views.document.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.CameraFocusImageView;
import com.talvaria.pdfscanner.scannergo.docscanner.ui.camera.CameraSourcePreview;

public class IDCardScannerTabFragment extends DocumentCreatorFragment  implements View.OnClickListener  {
  public enum Mode{
    PASSPORT,
    ID_CARD,
  }
  private ConstraintLayout Btn_Idcard;
  private ConstraintLayout lay_BtnPassport;
  private TextView txt_BtnMakeitNow;
  private View v_Select1;
  private View v_Select2;
  private ImageView img_Tutorial;
  public TextView Focus_Text;
  public ConstraintLayout Focus_View;
  private ConstraintLayout lay_LayoutTutorial;
  /**
   * Set when showIntroductionView is called while the fragment is not visible; onResume then
   * replays the call.
   */
  private boolean WaitingFor_IntroductionView = false;
  /**
   * Starts as ID_CARD. It is changed by the two choice buttons and reset by showIntroductionView.
   */
  private Mode Current_Mode = Mode.ID_CARD;
  private Callback IDCard_Frag_Callback;
  private CameraFocusImageView mCameraFocusView;
  public interface Callback{
    void onModeSelected(Mode currentMode);
  }

  private IDCardScannerTabFragment(CameraSourcePreview cameraSourcePreview) {
    super(cameraSourcePreview);
  }
  public static IDCardScannerTabFragment getInstance(CameraSourcePreview cameraSourcePreview){
    Bundle args = new Bundle();
    IDCardScannerTabFragment newFragment = new IDCardScannerTabFragment(cameraSourcePreview);
    newFragment.setArguments(args);
    return  newFragment;
  }

  @Override
  public void initViews(View rootView, Bundle savedInstanceState) {
    findViewById(rootView);
  }

  /**
   * Must run before any focus-frame method is used, because those methods dereference the views
   * without null checks.
   */
  private  void findViewById(View view)
  {
    Btn_Idcard = (ConstraintLayout)  view.findViewById(R.id.trash_idcard_btn_doc);
    lay_BtnPassport = (ConstraintLayout) view.findViewById(R.id.trash_passport_btn_doc);
    txt_BtnMakeitNow = (TextView) view.findViewById(R.id.trash_makeitnow_btn_doc);
    v_Select1 = view.findViewById(R.id.view_select1_doc);
    v_Select2 = view.findViewById(R.id.view_select2_doc);
    img_Tutorial = (ImageView) view.findViewById(R.id.imageView4_doc);
    Focus_Text = (TextView) view.findViewById(R.id.id_card_focus_text_view_doc);
    Focus_View = (ConstraintLayout) view.findViewById(R.id.id_card_focus_view_doc);
    lay_LayoutTutorial = (ConstraintLayout) view.findViewById(R.id.trash_tutorial_parent_layout_doc);
    mCameraFocusView = (CameraFocusImageView) view.findViewById(R.id.pdf_scanner_camera_focus_view_doc);


    Btn_Idcard.setOnClickListener(this);
    lay_BtnPassport.setOnClickListener(this);
    txt_BtnMakeitNow.setOnClickListener(this);
    // Relies on Focus_View having been assigned above; the frame starts hidden until a capture
    // step shows it.
    hiddenFocusView();

  }
  @Override public CameraFocusImageView getCameraFocusView() {
    return null;
  }

  public void setIDCardFragmentCallback(Callback callback) {
    IDCard_Frag_Callback = callback;
  }

  @Override public int getFragmentLayoutId() {
    return R.layout.frag_id_card_scanner_layout;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.trash_idcard_btn_doc:
        img_Tutorial.setImageResource(R.drawable.idcard_tutorial_img);
        v_Select1.setVisibility(View.VISIBLE);
        v_Select2.setVisibility(View.GONE);
        Current_Mode = Mode.ID_CARD;
        break;
      case R.id.trash_passport_btn_doc:
        img_Tutorial.setImageResource(R.drawable.book_tab_ic_passport_tutorial);
        v_Select1.setVisibility(View.GONE);
        v_Select2.setVisibility(View.VISIBLE);
        Current_Mode = Mode.PASSPORT;
        break;
      // The tutorial is hidden even when no callback is set; the mode is reported only if one is
      // registered.
      case R.id.trash_makeitnow_btn_doc:
        lay_LayoutTutorial.setVisibility(View.GONE);
        if(IDCard_Frag_Callback != null) {

          IDCard_Frag_Callback.onModeSelected(Current_Mode);
        }
        break;

      default:
        break;
    }
  }
  @Override public void onResume() {
    super.onResume();

    // Completes an introduction request that arrived while the fragment was not visible.
    if(WaitingFor_IntroductionView){
      showIntroductionView();
    }
  }

  public void showIntroductionView() {
    // isVisible is only true once the fragment is added, not hidden and its view is shown.
    // Otherwise the request is remembered instead of being dropped.
    if(isVisible()){
      WaitingFor_IntroductionView = false;
      if(lay_LayoutTutorial != null) {
        lay_LayoutTutorial.setVisibility(View.VISIBLE);
      }

      if(Focus_View != null) {
        Focus_View.setVisibility(View.INVISIBLE);
      }

      if(v_Select1 != null) {
        v_Select1.setVisibility(View.VISIBLE);
      }

      if(v_Select2 != null) {
        v_Select2.setVisibility(View.GONE);
      }
      if(img_Tutorial != null) {
        img_Tutorial.setImageResource(R.drawable.idcard_tutorial_img);
      }
      // The mode is reset to match the ID card indicator and image set above, whatever was chosen
      // before.
      Current_Mode = Mode.ID_CARD;
    }else{
      WaitingFor_IntroductionView = true;
    }
  }

  /**
   * A passport shows the guide frame with no front/back hint.
   */
  public void showPassportFocusView()
  {
    Focus_View.setVisibility(View.VISIBLE);
    Focus_Text.setVisibility(View.INVISIBLE);

  }
  /**
   * The flag picks the front or back hint string; the frame itself is shown in both cases.
   */
  public void showIDCardFocusView(boolean IsFronttrue)
  {
    Focus_Text.setVisibility(View.VISIBLE);
    if(IsFronttrue) {
      Focus_Text.setText(R.string.id_card_front_card);
    }else{
      Focus_Text.setText(R.string.id_card_back_card);
    }
    Focus_View.setVisibility(View.VISIBLE);
  }
  public void hiddenFocusView()
  {
    Focus_View.setVisibility(View.INVISIBLE);

  }

  public void hiddenFocusTextView() {
    // Posting onto the view's queue runs the change on the UI thread after pending work, so it can
    // be requested from off the UI thread.
    Focus_Text.post(new Runnable() {
      @Override public void run() {
        Focus_View.setVisibility(View.VISIBLE);
        Focus_Text.setVisibility(View.INVISIBLE);
      }
    });
  }

  public void showFocusTextView() {
    Focus_Text.post(new Runnable() {
      @Override public void run() {
        // Like hiddenFocusTextView, this forces the frame visible too, so the hint never appears
        // without its frame.
        Focus_View.setVisibility(View.VISIBLE);
        Focus_Text.setVisibility(View.VISIBLE);
      }
    });
  }
}
