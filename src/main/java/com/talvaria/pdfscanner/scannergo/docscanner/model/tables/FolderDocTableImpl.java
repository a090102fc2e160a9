/*
 * Maps Folder objects to and from rows of the tbl_folder table keyed by _id, on top of the shared
 * CtxTable machinery. convert and extract mirror each other: a folder without a parent is written
 * with parent_id -1, and on reading, any parent id of zero or below gives a null parent. A
 * positive parent id is resolved through the inherited get lookup. listSubfolder runs a
 * parameterized query on parent_id and builds each row into a Folder with extract.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Folder;

import java.util.ArrayList;
import java.util.List;

class FolderDocTableImpl extends CtxTable<Folder> implements FolderDocTable {
    public FolderDocTableImpl(Context context) {
        super(context);
    }

    @Override
    public ContentValues convert(Folder folder) {
        ContentValues cv = new ContentValues();
        cv.put("_id", folder.getId());
        // Root folders are written with parent_id -1, which extract reads back as a null parent.
        if (folder.getParentFolder() == null) {
            cv.put("parent_id", -1);
        } else {
            cv.put("parent_id", folder.getParentFolder().getId());
        }
        cv.put("created", folder.getCreated());
        cv.put("name", folder.getName());
        cv.put("modified", folder.getModified());
        return cv;
    }

    @Override
    public String getKey(Folder folder) {
        return String.valueOf(folder.getId());
    }

    @Override
    public Folder extract(Cursor cursor_data) {
        int column_id = cursor_data.getColumnIndex("_id");
        int column_parent_id = cursor_data.getColumnIndex("parent_id");
        int column_created = cursor_data.getColumnIndex("created");
        int column_name = cursor_data.getColumnIndex("name");
        int column_modified = cursor_data.getColumnIndex("modified");
        Folder folder = new Folder();
        folder.setId(cursor_data.getInt(column_id));
        int folderParentId = cursor_data.getInt(column_parent_id);
        // Parent ids of 0 or below, including the -1 written by convert, give a null parent; a
        // positive id triggers a separate get lookup for every row read.
        if (folderParentId > 0) {
            folder.setParentFolder(get(folderParentId));
        } else {
            folder.setParentFolder(null);
        }
        folder.setCreated(cursor_data.getLong(column_created));
        folder.setModified(cursor_data.getLong(column_modified));
        String folderName = cursor_data.getString(column_name);
        // A null name column becomes an empty string, so extract never hands out a null name.
        if (folderName == null) {
            folderName = "";
        }
        folder.setName(folderName);
        return folder;
    }

    @Override
    public String getName() {
        return "tbl_folder";
    }

    @Override
    public String getPrimaryColumn() {
        return "_id";
    }

    @Override
    public List<Folder> listSubfolder(long parentId) {
        List<Folder> folders = new ArrayList<>();
        // The parent id is bound as a query argument; listSubfolder(-1) returns the root folders,
        // since convert stores -1 for them.
        String sql = "SELECT * FROM " + this.getName() + " WHERE parent_id=?";
        Cursor dbCursor = getDatabase().rawQuery(sql, new String[]{String.valueOf(parentId)});
        try {
            if (dbCursor.moveToFirst()) {
                while (!dbCursor.isAfterLast()) {
                    folders.add(extract(dbCursor));
                    dbCursor.moveToNext();
                }
            }
        } finally {
            // Closing in finally releases the cursor even if extract throws partway through the
            // rows.
            if (!dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        return folders;
    }
}
