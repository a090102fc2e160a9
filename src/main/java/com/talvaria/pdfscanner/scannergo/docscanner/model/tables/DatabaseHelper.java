/*
 * Owns the app's single SQLite database file, at schema version 13, through one process-wide
 * helper that is created lazily under a lock. onCreate builds six tables from parallel column-name
 * and column-type arrays, passing each set through create_doc_Table. Any version change goes to
 * onUpgrade, which drops all six tables and rebuilds them, so stored rows do not survive an
 * upgrade. getDatabase caches one writable handle and shares it with callers. closeDB closes that
 * handle but keeps the reference, and the next getDatabase call sees it is not open and reopens
 * it.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name handed to SQLiteOpenHelper; changing it points the app at a new, empty database.
     */
    static final String DATABASE_NAME = "cam_scanner_database.db";
    /**
     * One lock guards both creating the singleton and (re)opening the cached database handle.
     */
    private static final Object LOCK_OBJ = new Object();
    /**
     * Volatile so that a thread skipping the synchronized block in getInstance still sees a fully
     * constructed helper.
     */
    private static volatile DatabaseHelper Db_ourInstance = null;

    /**
     * Shared writable handle, set only inside getDatabase and closed by closeDB.
     */
    private SQLiteDatabase sqlite_database;

    /**
     * Only the first call's context builds the helper; later calls return the same instance
     * whatever context they pass.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (Db_ourInstance == null) {
            synchronized (LOCK_OBJ) {
                if (Db_ourInstance == null) {
                    Db_ourInstance = new DatabaseHelper(context);
                }
            }
        }
        return Db_ourInstance;
    }

    // Builds "create table name(col type, col type, ...)" from parallel name/type arrays.
    private void create_doc_Table(SQLiteDatabase db, String tableName, String[] columnNames, String[] columnTypes) {
        String columns = "";
        for (int i = 0; i < columnNames.length; i++) {
            // Each pair becomes "name type," and names[i] is paired with types[i]; a types array
            // shorter than the names array throws ArrayIndexOutOfBoundsException, and extra types
            // are ignored.
            columns = columns + String.format("%s %s", columnNames[i], columnTypes[i] + ",");
        }
        // Strips the trailing comma, e.g. "a X,b Y," becomes "a X,b Y"; the guard skips substring
        // when no columns were given.
        if (!columns.trim().isEmpty()) {
            columns = columns.substring(0, columns.length() - 1);
        }
        db.execSQL(String.format("create table %s(%s);", tableName, columns));
    }


    /**
     * Drops each listed table; IF EXISTS lets a table that was never created pass without error.
     */
    private void clear(SQLiteDatabase db, String[] tableNames) {
        int length = tableNames.length;
        int i = 0;
        while (i < length) {
            db.execSQL("DROP TABLE IF EXISTS " + tableNames[i]);
            i++;
        }
    }

    private DatabaseHelper(Context context) {
        // Version 13 is the schema version; raising it makes SQLiteOpenHelper call onUpgrade on
        // existing installs.
        super(context, DATABASE_NAME, null, 13);
    }

    public void onCreate(SQLiteDatabase db) {
        String[] docColumns = new String[]{"_id", "name", "modified", "created", "folder_id", "tag_id_list", "is_locked", "preview_path", "COLUMN_PDF_SIZE_SETTING"};
        // Index order must match docColumns, since create_doc_Table pairs the two arrays by
        // position.
        String[] docColumnTypes = new String[9];
        docColumnTypes[0] = DocTable.STR_COLUMN_ID_TYPE + " primary key autoincrement";
        docColumnTypes[1] = DocTable.STR_COLUMN_NAME_TYPE;
        docColumnTypes[2] = DocTable.STR_COLUMN_MODIFIED_TYPE;
        docColumnTypes[3] = DocTable.STR_COLUMN_CREATED_TYPE;
        docColumnTypes[4] = DocTable.STR_COLUMN_FOLDER_ID_TYPE;
        docColumnTypes[5] = DocTable.STR_COLUMN_TAG_ID_LIST_TYPE;
        docColumnTypes[6] = DocTable.STR_COLUMN_LOCKED_TYPE;
        docColumnTypes[7] = DocTable.STR_COLUMN_PREVIEW_PATH_TYPE;
        docColumnTypes[8] = DocTable.STR_COLUMN_PDF_SIZE_SETTING_TYPE;
        create_doc_Table(db, "tbl_document", docColumns, docColumnTypes);
        create_doc_Table(db, "tbl_folder", new String[]{"_id", "parent_id", "created", "name", "modified"}, new String[]{FolderDocTable.STR_COLUMN_ID_TYPE + " primary key autoincrement", FolderDocTable.STR_COLUMN_PARENT_ID_TYPE, FolderDocTable.STR_COLUMN_CREATED_TYPE, FolderDocTable.STR_COLUMN_NAME_TYPE, FolderDocTable.STR_COLUMN_MODIFIED_TYPE});
        create_doc_Table(db, "tbl_image_source", new String[]{"path", "ref_count"}, new String[]{ImageSourceDocTable.STR_COLUMN_PATH_TYPE + " primary key ", ImageSourceDocTable.STR_COLUMN_REF_COUNT_TYPE});
        create_doc_Table(db, "tbl_tag", new String[]{"_id", "name"}, new String[]{TagTable.COLUMN_ID_TYPE + " primary key autoincrement", "name"});
        String[] pageColumns = new String[]{"_id", "name", "note", "doc_id", "original_image_path", "mixed_image_path", "signature_image", "cropped_image", "highlight_image", "text_mark", "position", "anti_counterfeit", "detected_region", "orc_text", "thumbnail_mixed_image_path"};
        String[] pageColumnTypes = new String[15];
        pageColumnTypes[0] = PageViewTable.STR_COLUMN_ID_TYPE + " primary key autoincrement";
        pageColumnTypes[1] = PageViewTable.STR_COLUMN_NAME_TYPE;
        pageColumnTypes[2] = PageViewTable.STR_COLUMN_NOTE_TYPE;
        pageColumnTypes[3] = PageViewTable.STR_COLUMN_DOC_ID_TYPE;
        pageColumnTypes[4] = PageViewTable.STR_COLUMN_ORIGINAL_IMAGE_PATH_TYPE;
        pageColumnTypes[5] = PageViewTable.STR_COLUMN_MIXED_IMAGE_PATH_TYPE;
        pageColumnTypes[6] = PageViewTable.STR_COLUMN_SIGNATURE_IMAGE_TYPE;
        pageColumnTypes[7] = PageViewTable.STR_COLUMN_CROPPED_IMAGE_TYPE;
        pageColumnTypes[8] = PageViewTable.STR_COLUMN_HIGHLIGHT_IMAGE_TYPE;
        pageColumnTypes[9] = PageViewTable.STR_COLUMN_TEXT_MARK_TYPE;
        pageColumnTypes[10] = PageViewTable.STR_COLUMN_POSITION_TYPE;
        pageColumnTypes[11] = PageViewTable.STR_COLUMN_ANTI_COUNTERFEIT_TYPE;
        pageColumnTypes[12] = PageViewTable.STR_COLUMN_DETECTED_REGION_TYPE;
        pageColumnTypes[13] = PageViewTable.STR_COLUMN_OCR_TEXT_TYPE;
        pageColumnTypes[14] = PageViewTable.STR_COLUMN_THUMBNAIL_MIXED_IMAGE_PATH_TYPE;
        create_doc_Table(db, "tbl_page", pageColumns, pageColumnTypes);
        // tbl_image_floating is created with exactly the same column names and types as tbl_page.
        create_doc_Table(db, "tbl_image_floating", pageColumns, pageColumnTypes);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table whatever oldVersion and newVersion are, then recreates them empty
        // through onCreate.
        clear(db, new String[]{"tbl_document", "tbl_folder", "tbl_page", "tbl_tag", "tbl_image_source", "tbl_image_floating"});
        onCreate(db);
    }

    public SQLiteDatabase getDatabase() {
        // Checks both null and closed, so a handle closed by closeDB is replaced on the next call
        // instead of being returned.
        if (sqlite_database == null || !sqlite_database.isOpen()) {
            synchronized (LOCK_OBJ) {
                if (sqlite_database == null || !sqlite_database.isOpen()) {
                    this.sqlite_database = getWritableDatabase();
                }
            }
        }
        return this.sqlite_database;
    }

    /**
     * Keeps the closed handle in sqlite_database; getDatabase detects !isOpen and opens a new one.
     */
    public void closeDB() {
        SQLiteDatabase db = this.sqlite_database;
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

}
