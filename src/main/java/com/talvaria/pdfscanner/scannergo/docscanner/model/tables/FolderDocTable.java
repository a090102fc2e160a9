/*
 * Declares the folder table's column types and its parent_id column, plus a lookup of child
 * folders.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Folder;

import java.util.List;

public interface FolderDocTable extends Table<Folder> {
    String STR_COLUMN_PARENT_ID = "parent_id";
    String STR_COLUMN_CREATED_TYPE = Table.ColumnType.LONG.name();
    String STR_COLUMN_ID_TYPE = Table.ColumnType.INTEGER.name();
    String STR_COLUMN_MODIFIED_TYPE = Table.ColumnType.LONG.name();
    String STR_COLUMN_NAME_TYPE = Table.ColumnType.TEXT.name();
    /**
     * Parent id is an INTEGER column, and listSubfolder matches folders on it.
     */
    String STR_COLUMN_PARENT_ID_TYPE = Table.ColumnType.INTEGER.name();

    List<Folder> listSubfolder(long parentId);
}
