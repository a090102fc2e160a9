/*
 * Pairs an image file path with a reference count; both are plain settable values, the path
 * starting null and the count zero.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model;

public class ImageSource {
    private String mPath;
    private int mRefCount;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public int getRefCount() {
        return mRefCount;
    }

    public void setRefCount(int refCount) {
        this.mRefCount = refCount;
    }
}
