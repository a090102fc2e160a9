/*
 * Declares the tbl_document column names and column type strings, plus the folder and tag lookups
 * that DocTableImpl implements.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;

import java.util.List;

public interface DocTable extends Table<Document> {
    String STR_COLUMN_FOLDER_ID = "folder_id";
    String STR_COLUMN_LOCKED = "is_locked";
    String STR_COLUMN_PDF_SIZE_SETTING = "COLUMN_PDF_SIZE_SETTING";
    String STR_COLUMN_PREVIEW_PATH = "preview_path";
    String STR_COLUMN_TAG_ID_LIST = "tag_id_list";
    /**
     * Type strings are enum constant names, so LONG.name() yields "LONG", which DatabaseHelper
     * writes literally into the create table statement.
     */
    String STR_COLUMN_CREATED_TYPE = Table.ColumnType.LONG.name();
    String STR_COLUMN_FOLDER_ID_TYPE = Table.ColumnType.INTEGER.name();
    String STR_COLUMN_ID_TYPE = Table.ColumnType.INTEGER.name();
    String STR_COLUMN_LOCKED_TYPE = Table.ColumnType.INTEGER.name();
    String STR_COLUMN_MODIFIED_TYPE = Table.ColumnType.LONG.name();
    String STR_COLUMN_NAME_TYPE = Table.ColumnType.TEXT.name();
    String STR_COLUMN_PDF_SIZE_SETTING_TYPE = Table.ColumnType.TEXT.name();
    String STR_COLUMN_PREVIEW_PATH_TYPE = Table.ColumnType.TEXT.name();
    String STR_COLUMN_TAG_ID_LIST_TYPE = Table.ColumnType.TEXT.name();

    /**
     * Number of documents whose folder_id equals folderId.
     */
    int countInFolder(long folderId);

    List<Document> filterByFolder(long folderId);

    List<Document> filterByTag(long tagId);
}
