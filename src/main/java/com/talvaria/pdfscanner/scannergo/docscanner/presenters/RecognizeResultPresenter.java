/*
 * Looks up a page by the id passed at construction, keeps the document that owns it, and exposes
 * that document's name to the view. It also copies given text to the clipboard through a shared
 * utility.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters;

import android.content.Context;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.Utils;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.RecogViewCallBack;

public class RecognizeResultPresenter {
    private RecogViewCallBack recognizeViewCallBack;
    private Document mDocument;
    private final DocManager documentManager;

    public RecognizeResultPresenter(Context context, long args, RecogViewCallBack recogViewCallBack) {
        this.recognizeViewCallBack = recogViewCallBack;
        documentManager = new DocManager(context);
        // The long argument is used as a page id; if no page is found, the document lookup is
        // skipped and mDocument stays null.
        Page page = documentManager.getPage(args);
        if (page != null) {
            this.mDocument = documentManager.findDocument(page.getDocId());
        }
    }

    public void copyToPasteBoard(Context context, String text) {
        Utils.copy_doc_text(context, "", text);
    }

    public String getDocName() {
        // A null document means the page or its owner was not found, so a fixed placeholder name
        // is returned.
        return mDocument != null ? mDocument.getName() : "doc_name_empty";
    }


}
