/*
 * Describes a watermark text and how to draw it: alpha, colours, style, size, font id, shadow and
 * a WatermarkDataPosition. The setters return this so calls can be chained. The TextView and
 * EditText constructors copy the widget's text once, at construction time.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.watermark;

import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;
import android.widget.TextView;

public class WatermarkTextData {
    /**
     * WaterMark passes this to Paint.setAlpha, whose range is 0 to 255, so the default of 50 draws
     * the text at about a fifth of full opacity.
     */
    private int alpha = 50;
    private int backgroundColor = Color.TRANSPARENT;
    private int color = Color.BLACK;
    private String text;
    /**
     * By default the text's top-left corner sits at the image's top-left, with no rotation.
     */
    private WatermarkDataPosition position = new WatermarkDataPosition(0, 0, 0);
    private Paint.Style style = Paint.Style.FILL;
    private double size = 20;
    private int typeFaceId = 0;
    private float textShadowBlurRadius;
    private float textShadowXOffset;
    private float textShadowYOffset;
    private int textShadowColor = Color.WHITE;

    public WatermarkTextData(String watermarkText) {
        this.text = watermarkText;
    }

    /**
     * The given position object is stored by reference, so setPositionX, setPositionY and
     * setRotation later change the caller's object too.
     */
    public WatermarkTextData(String watermarkText, WatermarkDataPosition position) {
        this.text = watermarkText;
        this.position = position;
    }

    public WatermarkTextData(TextView watermarkText) {
        textFromTextView(watermarkText);
    }

    public WatermarkTextData(EditText watermarkText) {
        textFromEditText(watermarkText);
    }

    public String getText() {
        return text;
    }

    public int getTextAlpha() {
        return alpha;
    }

    public WatermarkTextData setTextAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public WatermarkDataPosition getPosition() {
        return position;
    }

    public WatermarkTextData setPosition(WatermarkDataPosition position) {
        this.position = position;
        return this;
    }

    public double getTextSize() {
        return size;
    }

    public WatermarkTextData setTextSize(double size) {
        this.size = size;
        return this;
    }

    public int getTextColor() {
        return color;
    }

    public WatermarkTextData setTextColor(int color) {
        this.color = color;
        return this;
    }

    public Paint.Style getTextStyle() {
        return style;
    }

    public WatermarkTextData setTextStyle(Paint.Style style) {
        this.style = style;
        return this;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public WatermarkTextData setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public float getTextShadowBlurRadius() {
        return textShadowBlurRadius;
    }

    public float getTextShadowXOffset() {
        return textShadowXOffset;
    }

    public float getTextShadowYOffset() {
        return textShadowYOffset;
    }

    public int getTextShadowColor() {
        return textShadowColor;
    }

    public int getTextFont() {
        return typeFaceId;
    }

    public WatermarkTextData setTextFont(int fontId) {
        this.typeFaceId = fontId;
        return this;
    }

    /**
     * Changes the held position in place rather than replacing it, so anything sharing that
     * position object sees the change.
     */
    public WatermarkTextData setPositionX(double positionX) {
        this.position.setPositionX(positionX);
        return this;
    }

    public WatermarkTextData setPositionY(double positionY) {
        this.position.setPositionY(positionY);
        return this;
    }

    public WatermarkTextData setRotation(double rotateAngle) {
        this.position.setRotation(rotateAngle);
        return this;
    }

    /**
     * The shadow values have no separate setters and are set all together here. By default the
     * blur radius and both offsets are 0 and the colour is white.
     */
    public WatermarkTextData setTextShadow(float blurRadius, float offsetX, float offsetY, int color) {
        this.textShadowBlurRadius = blurRadius;
        this.textShadowXOffset = offsetX;
        this.textShadowYOffset = offsetY;
        textShadowColor = color;
        return this;
    }

    /**
     * Takes a snapshot of the current text; later edits to the widget are not reflected.
     */
    private void textFromTextView(TextView watermarkText) {
        this.text = watermarkText.getText().toString();
    }

    private void textFromEditText(EditText watermarkText) {
        this.text = watermarkText.getText().toString();
    }
}
