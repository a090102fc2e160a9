/*
 * Loads a single page by id and applies a drawn signature to a page. The signature bitmap is saved
 * as a PNG in the SIGNATURE folder, and that path is put on the page's signature FloatingImage.
 * PageDocBuilder then applies the signature, and the page is written back through DocManager.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor;

import android.content.Context;
import android.graphics.Bitmap;

import com.talvaria.pdfscanner.scannergo.docscanner.model.FloatingImage;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.DocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor.PageItem;

public class SignaturePaceDocPresenter {
    private final DocManager mDocumentManager;

    private PageItem mPageItem;

    public SignaturePaceDocPresenter(Context context) {
        mDocumentManager = new DocManager(context);
    }

    /**
     * Returns false when no page has this id. mPageItem then keeps its previous value.
     */
    public boolean load(long pageId) {
        Page page = mDocumentManager.getPage(pageId);
        if (page == null) {
            return false;
        }

        mPageItem = new PageItem(page);

        return true;
    }

    public PageItem getPageItem() {
        return mPageItem;
    }

    /**
     * Signs the pageItem argument, not mPageItem. The PNG is written before the other steps, so it
     * stays on disk even if they fail. Returns false if addSignature fails, without touching the
     * database; otherwise it returns the result of updatePage.
     */
    public boolean signAndUpdatePage(PageItem pageItem, Bitmap signatureBitmap) {

        // save
        String signatureImagePath = LocalStorageDocManager.get().saveImageToFolder(
                LocalStorageDocManager.Folder.SIGNATURE, signatureBitmap, new LocalStorageDocManager.Config(Bitmap.CompressFormat.PNG, false));

        FloatingImage floatingImage = pageItem.getSignatureImage();
        floatingImage.setImagePath(signatureImagePath);

        if (!PageDocBuilder.get().addSignature(pageItem, floatingImage)) {
            return false;
        }

        return mDocumentManager.updatePage(pageItem);
    }

}
