package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

/**
 * A saved signature image with its selection flag. The path is fixed at construction.
 */
public class SignatureItem {
    private String path;
    private boolean selected;

    public SignatureItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
