/*
 * Holds the page layout settings that PDFProcessor reads for each page: a paper size, an
 * orientation and four margins added to page coordinates in PDF points. Values can be set directly
 * on an instance or through the nested Builder, which fills one instance and hands it out from
 * build. Defaults are A4, portrait and zero margins.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.configs;

import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

public class PDFProcessorConfig {

    public Size size = Size.A4;
    public Orientation orientation = Orientation.PORTRAIT;


    /**
     * Only marginTop has an explicit initializer, but int fields default to zero, so all four
     * margins start at 0.
     */
    public int marginBottom, marginLeft, marginRight, marginTop = 0;


    public void setSize(Size size) {
        this.size = size;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setMargin(int margin) {
        // Overwrites every per-side margin set earlier with the same value.
        marginLeft = margin;
        marginTop = margin;
        marginRight = margin;
        marginBottom = margin;

    }

    public Size getSize() {
        return size;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    /**
     * PORTRAIT keeps a Size's width and height as given, and LANDSCAPE swaps them. With AUTO,
     * PDFProcessor chooses per bitmap: landscape when it is wider than tall.
     */
    public enum Orientation {
        AUTO,
        LANDSCAPE,
        PORTRAIT,
    }

    /**
     * A paper size in PDF points, width first. Each constant copies the width and height of the
     * PDFBox rectangle of the same name, as that rectangle gives them.
     */
    public static class Size {
        public float width = 0;
        public float height = 0;

        public static final Size A0 = new Size(PDRectangle.A0.getWidth(), PDRectangle.A0.getHeight());
        public static final Size A1 = new Size(PDRectangle.A1.getWidth(), PDRectangle.A1.getHeight());
        public static final Size A2 = new Size(PDRectangle.A2.getWidth(), PDRectangle.A2.getHeight());
        public static final Size A3 = new Size(PDRectangle.A3.getWidth(), PDRectangle.A3.getHeight());
        public static final Size A4 = new Size(PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight());
        public static final Size A5 = new Size(PDRectangle.A5.getWidth(), PDRectangle.A5.getHeight());
        public static final Size LETTER = new Size(PDRectangle.LETTER.getWidth(), PDRectangle.LETTER.getHeight());
        public static final Size LEGAL = new Size(PDRectangle.LEGAL.getWidth(), PDRectangle.LEGAL.getHeight());

        public Size(float width, float height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Width over height, e.g. about 0.707 for A4 (595.28 / 841.89).
         */
        public float getAspect() {
            return width * 1.0f / height;
        }

    }

    /**
     * Mutates a single config created in its constructor; each setter returns the builder so calls
     * can be chained.
     */
    public static class Builder {

        private PDFProcessorConfig pdf_config;

        public Builder() {
            pdf_config = new PDFProcessorConfig();
        }

        public Builder setSize(Size size) {
            pdf_config.size = size;
            return this;
        }

        public Builder setOrientation(Orientation orientation) {
            pdf_config.orientation = orientation;
            return this;
        }

        /**
         * Sets all four margins at once; a per-side setter called afterwards overrides just that
         * side.
         */
        public Builder setMargin(int n) {
            pdf_config.marginLeft = n;
            pdf_config.marginTop = n;
            pdf_config.marginRight = n;
            pdf_config.marginBottom = n;
            return this;
        }

        public Builder setMarginBottom(int marginBottom) {

            pdf_config.marginBottom = marginBottom;
            return this;
        }

        public Builder setMarginTop(int marginTop) {
            pdf_config.marginTop = marginTop;
            return this;
        }

        public Builder setMarginRight(int marginRight) {
            pdf_config.marginRight = marginRight;
            return this;
        }

        public Builder setMarginLeft(int marginLeft) {
            pdf_config.marginLeft = marginLeft;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so later builder calls still change the
         * returned config.
         */
        public PDFProcessorConfig build() {
            return pdf_config;
        }
    }
}
