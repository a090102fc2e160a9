/*
 * Loads one OCR result's preview image and sends it, with the result's text blocks joined into one
 * newline-separated string, to a view callback on the main thread. When the user edits that text,
 * updateOrcResult splits it back into blocks and stores them on the same result object. load must
 * succeed before updateOrcResult, because only a successful load sets mOCRResult. Blank lines are
 * dropped on the way back, so an encode followed by a decode keeps only the non-blank blocks.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.OCRPageResultCallback;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.OCRRecogResultCallback;

import java.util.ArrayList;
import java.util.List;

public class OCRPageResultDocPresenter {
    private Handler     mMainThread = new Handler(Looper.getMainLooper());
    public OCRRecogResultCallback.OCRResult mOCRResult;

    public OCRPageResultCallback mORCPageResultCallback;

    public OCRPageResultDocPresenter(OCRPageResultCallback mORCPageResultCallback) {
        this.mORCPageResultCallback = mORCPageResultCallback;
    }

    /**
     * The image is read on the calling thread, and only the callback runs on the main looper. If
     * the image cannot be read, onLoadFailed is posted and mOCRResult keeps whatever it held
     * before.
     */
    public void load(OCRRecogResultCallback.OCRResult ocrResult) {
        Bitmap bm = LocalStorageDocManager.get().readImage(ocrResult.getImagePreviewPath());
        if (bm == null) {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    mORCPageResultCallback.onLoadFailed();
                }
            });
            return;
        }
        mOCRResult = ocrResult;
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                // The text is encoded when the runnable runs, from the mOCRResult field rather
                // than the ocrResult argument.
                mORCPageResultCallback.onReady(bm, encodeOrcTextList(mOCRResult.getTextBlocks()));
            }
        });
    }

    public void updateOrcResult(String mOCRResultText) {
        mOCRResult.setTextBlocks(decodeOrcTextList(mOCRResultText));
    }

    public OCRRecogResultCallback.OCRResult getOCRResult() {
        return mOCRResult;
    }

    /**
     * Each block gets a trailing newline, so ["a", "b"] becomes "a\nb\n" and an empty list becomes
     * an empty string.
     */
    public static String encodeOrcTextList(List<String> orcTextBlocks) {
        StringBuilder text = new StringBuilder();
        for (String block : orcTextBlocks) {
            text.append(block).append("\n");
        }
        return text.toString();
    }

    private static ArrayList<String> decodeOrcTextList(String orcTextList) {
        if (orcTextList == null) {
            orcTextList = "";
        }
        // String.split drops trailing empty strings, and the loop below skips lines that are only
        // whitespace. For example, "a\n\n  \nb\n" splits to ["a", "", "  ", "b"] and yields ["a",
        // "b"]. Lines that are kept are stored untrimmed. A null input becomes an empty list.
        String[] arr = orcTextList.split("\n");
        ArrayList<String> orcTextBlocks = new ArrayList<>();
        for (String textBlock : arr) {
            if (!textBlock.trim().isEmpty()) {
                orcTextBlocks.add(textBlock);
            }
        }
        return orcTextBlocks;
    }
}
