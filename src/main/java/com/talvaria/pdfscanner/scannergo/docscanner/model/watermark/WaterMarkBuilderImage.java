package com.talvaria.pdfscanner.scannergo.docscanner.model.watermark;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Builder for WaterMark. The background is fixed at create time; the text and tile mode can be set
 * in any order before getWatermark.
 */
public class WaterMarkBuilderImage {

  private Context context;
  private boolean resizeBackgroundImg = false;

  private Bitmap backgroundImg;
  private boolean isTileMode = false;
  private WatermarkTextData watermarkText;


  private WaterMarkBuilderImage(Context context, Bitmap backgroundImg) {
    this(context, backgroundImg, false);
  }

  private WaterMarkBuilderImage(Context context, Bitmap backgroundImg, boolean resizeBackgroundImg) {
    this.context = context;
    this.resizeBackgroundImg = resizeBackgroundImg;
    // When requested, the background passes through resizeBitmap with 512 before drawing, so the
    // output takes the resized dimensions.
    if(resizeBackgroundImg) {
      this.backgroundImg = BitmapUtils.resizeBitmap(backgroundImg, 512);
    } else {
      this.backgroundImg = backgroundImg;
    }
  }

  public static WaterMarkBuilderImage create(Context context, Bitmap backgroundImg) {
    return new WaterMarkBuilderImage(context, backgroundImg);
  }

  public static WaterMarkBuilderImage create(Context context, Bitmap backgroundImg, boolean resizeBackgroundImg) {
    return new WaterMarkBuilderImage(context, backgroundImg, resizeBackgroundImg);
  }

  /**
   * Load watermark text into the builder and override any previously loaded watermark text
   * @param watermarkText The watermark text
   * @return Reference to {@link WaterMarkBuilderImage}
   */
  public WaterMarkBuilderImage loadWatermarkText(String watermarkText) {
    this.watermarkText = new WatermarkTextData(watermarkText);
    return this;
  }

  /**
   * The position object is stored as given, so later setPositionX/Y/Rotation calls on the text
   * data change the caller's object.
   */
  public WaterMarkBuilderImage loadWatermarkText(String watermarkText, WatermarkDataPosition position) {
    this.watermarkText = new WatermarkTextData(watermarkText, position);
    return this;
  }

  public WaterMarkBuilderImage loadWatermarkText(WatermarkTextData watermarkText) {
    this.watermarkText = watermarkText;
    return this;
  }

  /**
   * Setting the tile mode used when drawing watermark text
   * @param tileMode The tile mode setting. False is used by default
   * @return Reference to {@link WaterMarkBuilderImage}
   */
  public WaterMarkBuilderImage setTileMode(boolean tileMode) {
    this.isTileMode = tileMode;
    return this;
  }


  /**
   * Each call builds a new WaterMark and redraws. Without loaded text, the output is the
   * background unchanged.
   */
  public WaterMark getWatermark() {
    return new WaterMark(context, backgroundImg, watermarkText, isTileMode);
  }

}
