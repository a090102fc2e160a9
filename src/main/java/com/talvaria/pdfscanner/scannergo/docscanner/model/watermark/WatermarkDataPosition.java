/*
 * Holds where a watermark is drawn. WaterMark multiplies x and y by the background width and
 * height, so 0.5, 0.5 puts the text's top-left corner at the centre. Rotation is truncated to an
 * int before rotating. The setters return this so calls can be chained.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.watermark;

public class WatermarkDataPosition {
  private double positionX;
  private double positionY;
  private double rotation;


  /**
   * Rotation stays at its default of 0 here.
   */
  public WatermarkDataPosition(double positionX, double positionY) {
    this.positionX = positionX;
    this.positionY = positionY;
  }

  public WatermarkDataPosition(double positionX, double positionY, double rotation) {
    this.positionX = positionX;
    this.positionY = positionY;
    this.rotation = rotation;
  }




  public double getPositionX() {
    return positionX;
  }

  public WatermarkDataPosition setPositionX(double positionX) {
    this.positionX = positionX;
    return this;
  }

  public double getPositionY() {
    return positionY;
  }

  public WatermarkDataPosition setPositionY(double positionY) {
    this.positionY = positionY;
    return this;
  }

  public double getRotation() {
    return rotation;
  }

  public WatermarkDataPosition setRotation(double rotation) {
    this.rotation = rotation;
    return this;
  }
}
