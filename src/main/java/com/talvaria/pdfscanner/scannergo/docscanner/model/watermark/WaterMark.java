package com.talvaria.pdfscanner.scannergo.docscanner.model.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Draws the watermark onto a new bitmap, leaving the background untouched. If the text or
 * background is null, the output is the background itself.
 */
public class WaterMark {
  private Context context;
  private boolean isTileMode;

  private Bitmap backgroundImg;
  private Bitmap canvasBitmap;
  private Bitmap outputImage;

  private WatermarkTextData watermarkText;


  WaterMark(Context context, Bitmap backgroundImg, WatermarkTextData watermarkText,
      boolean isTileMode) {
    this.context = context;
    this.isTileMode = isTileMode;
    this.backgroundImg = backgroundImg;
    this.watermarkText = watermarkText;

    this.canvasBitmap = backgroundImg;
    this.outputImage = backgroundImg;

    createWatermarkText(this.watermarkText);
  }


  private void createWatermarkText(WatermarkTextData watermarkText) {
    if(watermarkText == null || backgroundImg == null) {
      return;
    }
    // Used to drawing the watermark text on a background image/bitmap
    Paint paint = new Paint();
    // The alpha (0 to 255) applies to both tiled and single drawing.
    paint.setAlpha(watermarkText.getTextAlpha());
    // Create new bitmap to use as a canvas
    Bitmap newCanvasBitmap = Bitmap.createBitmap(backgroundImg.getWidth(), backgroundImg.getHeight(), backgroundImg.getConfig());
    Canvas newCanvas = new Canvas(newCanvasBitmap);

    // Copy the current canvas bitmap onto the new canvas
    newCanvas.drawBitmap(canvasBitmap, 0, 0, null);

    Bitmap bitmap = BitmapUtils.textAsBitmap(context, watermarkText);
    // Rotation is truncated to an int before it is applied.
    bitmap = BitmapUtils.adjustPhotoRotation(bitmap, (int) watermarkText.getPosition().getRotation());


    // Check if tile mode is on
    if(isTileMode) {
      // Tile mode repeats the text bitmap over the whole canvas and ignores the position.
      Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
      paint.setShader(shader);
      // Drawing the watermark text on newCanvas
      newCanvas.drawRect(newCanvas.getClipBounds(), paint);
    } else {
      // Position values are fractions of the background size. For example, 0.5 and 0.25 on 1000 x
      // 800 put the text bitmap's top-left corner at (500, 200).
      newCanvas.drawBitmap(bitmap, (float) watermarkText.getPosition().getPositionX() * backgroundImg.getWidth(),
        (float) watermarkText.getPosition().getPositionY() * backgroundImg.getHeight(), paint);
    }
    // Setting the newCanvas as the current canvasBitmap
    this.canvasBitmap = newCanvasBitmap;
    // The result of the drawing becomes the output image
    this.outputImage = canvasBitmap;
  }


  public Bitmap getOutputImage() {
    return outputImage;
  }
}
