/*
 * Callbacks for the ID card and passport capture tab: State changes, whether a picture was taken
 * or failed, and the picture aspect ratio.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.document;

public interface IDCardTabViewCallback {
    enum Type {
        ID_CARD, PASSPORT
    }

    enum State {
        INTRODUCTION,
        INIT,
        FONT_CARD,
        DONE
    }

    void onStateChanged(State state);

    void onTakePictureDone();

    void onTakePictureFailed();

    float getPictureAspect();
}
