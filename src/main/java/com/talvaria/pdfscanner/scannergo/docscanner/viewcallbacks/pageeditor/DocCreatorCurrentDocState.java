/*
 * Process-wide singleton that records which document-creation mode is active, with the folder,
 * document and page ids it applies to. The static change_state methods set the mode and the
 * matching ids together, and the static getters read them back. An id of -1 means the mode does
 * not use that id or it has not been set.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.viewcallbacks.pageeditor;

public class DocCreatorCurrentDocState {
    /**
     * Single shared instance; all static methods read and write this object's fields.
     */
    private static final DocCreatorCurrentDocState DOC_CURRENT_STATE = new DocCreatorCurrentDocState();

    private long long_CurrentFolderId;
    private long long_DocId;
    private long long_PageId;
    private Type Type_value;

    private DocCreatorCurrentDocState() {
        this.long_CurrentFolderId = -1L;
        this.Type_value = Type.INSERT_NEW_DOC;
        this.long_DocId = -1;
        this.long_PageId = -1;
    }

    /**
     * Doc and page ids are reset to -1 so that ids left over from an earlier update or page insert
     * do not carry into a new document.
     */
    public static void change_state_to_new_doc_insert(long currentFolderId) {
        DOC_CURRENT_STATE.Type_value = Type.INSERT_NEW_DOC;
        DOC_CURRENT_STATE.long_CurrentFolderId = currentFolderId;
        DOC_CURRENT_STATE.long_DocId = -1;
        DOC_CURRENT_STATE.long_PageId = -1;
    }

    /**
     * The folder id is left as it was, so it keeps the value from the last new-document insert.
     */
    public static void change_state_to_new_page_doc_insert(long docId) {
        DOC_CURRENT_STATE.Type_value = Type.INSERT_NEW_PAGE;
        DOC_CURRENT_STATE.long_DocId = docId;
        DOC_CURRENT_STATE.long_PageId = -1;
    }

    /**
     * Sets both ids and, like the page-insert mode, leaves the folder id untouched.
     */
    public static void change_state_to_update_page(long docId, long pageId) {
        DOC_CURRENT_STATE.Type_value = Type.UPDATE_PAGE;
        DOC_CURRENT_STATE.long_DocId = docId;
        DOC_CURRENT_STATE.long_PageId = pageId;
    }

    public static long getCurrentFolderId() {
        return DOC_CURRENT_STATE.long_CurrentFolderId;
    }

    public static long getDocId() {
        return DOC_CURRENT_STATE.long_DocId;
    }

    public static long getPageId() {
        return DOC_CURRENT_STATE.long_PageId;
    }

    public static Type getType() {
        return DOC_CURRENT_STATE.Type_value;
    }

    public enum Type {
        INSERT_NEW_DOC,
        UPDATE_PAGE,
        INSERT_NEW_PAGE,
    }
}
