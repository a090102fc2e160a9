/*
 * Keeps one process-wide set of the six table objects, built once from the application context and
 * then looked up by table name. Callers must call create before get, or get throws. getTable maps
 * each name string to one of the six objects. For tbl_tag, the name matches what that table's own
 * getName returns.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import android.content.Context;

public class TableRegister {
    /**
     * Volatile so a thread that skips the lock in create or get still sees a fully built instance
     * once another thread has published it.
     */
    private static volatile TableRegister tblINSTANCE;

    private Context ApplicationCtx;
    private static final Object LOCK = new Object();

    private final TagTable TagDocTable;

    private final DocTable Doc_Table;

    private final PageViewTable PageViewTable;

    private final FolderDocTable Folder_doc_Table;

    private final ImageSourceDocTable img_SourceTable;
    private final FloatingDocImageTable Floating_img_Table;

    /**
     * Always throws. The Context constructor below is the one that builds the instance.
     */
    private TableRegister() {
        throw new IllegalStateException("this class is not create a instance");
    }


    /**
     * Double-checked locking: only the first call builds the tables. Later calls return at once
     * and ignore their context.
     */
    public static void create(Context context) {
        if (tblINSTANCE == null) {
            synchronized (LOCK) {
                if (tblINSTANCE == null) {
                    tblINSTANCE = new TableRegister(context);
                }
            }
        }
    }

    /**
     * Throws a RuntimeException until create has run once in this process.
     */
    public static TableRegister get() {
        if (tblINSTANCE == null)
            throw new RuntimeException("you must call the create function before calling this parse function");
        else
            return tblINSTANCE;
    }

    private TableRegister(Context context) {
        // Keeps the application context rather than the caller's, so this process-long singleton
        // holds no activity. Every table is built from the same context.
        this.ApplicationCtx = context.getApplicationContext();
        this.Doc_Table = new DocTableImpl(ApplicationCtx);
        this.TagDocTable = new TagTableDocImpl(ApplicationCtx);
        this.PageViewTable = new PageTableImpl(ApplicationCtx);
        this.Floating_img_Table = new FloatingDocImageTableImpl(ApplicationCtx);
        this.Folder_doc_Table = new FolderDocTableImpl(ApplicationCtx);
        this.img_SourceTable = new ImageSourceTableDocImpl(ApplicationCtx);
    }

    /**
     * Unknown names, such as "tbl_tags", throw IllegalArgumentException with the name in the
     * message. Two different names never return the same object.
     */
    public Table getTable(String TableName) {
        switch (TableName) {
            case "tbl_image_source":
                return this.img_SourceTable;
            case "tbl_folder":
                return this.Folder_doc_Table;
            case "tbl_tag":
                return this.TagDocTable;
            case "tbl_document":
                return this.Doc_Table;
            case "tbl_page":
                return this.PageViewTable;
            case "tbl_image_floating":
                return this.Floating_img_Table;
            default:
                throw new IllegalArgumentException(String.format("not %s table in database", TableName));
        }
    }
}
