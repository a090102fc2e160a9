/*
 * Maps Document objects to and from tbl_document rows. convert flattens a document into
 * ContentValues and extract rebuilds one from the current cursor row, so the two must stay in step
 * on column names and encodings. Tag ids are packed into one delimited text column so that
 * filterByTag can find them with LIKE. Every query runs on the handle from getDatabase and closes
 * its cursor in a finally block.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.PDFSettings;

import java.util.ArrayList;
import java.util.List;

class DocTableImpl extends CtxTable<Document> implements DocTable {


    public DocTableImpl(Context context) {
        super(context);
    }

    /**
     * Booleans are stored as 1/0, and a document with no PDF settings is stored with an empty
     * string in that column.
     */
    @Override
    public ContentValues convert(Document document) {
        ContentValues contentValues = new ContentValues();
        // The _id keys an update. An insert leaves it out (CtxTable.isAutoincrement), so SQLite
        // picks a new id.
        contentValues.put("_id", Long.valueOf(document.getId()));
        contentValues.put("name", document.getName());
        contentValues.put("modified", Long.valueOf(document.getModified()));
        contentValues.put("created", Long.valueOf(document.getCreated()));
        contentValues.put(DocTable.STR_COLUMN_FOLDER_ID, Long.valueOf(document.getFolderId()));
        contentValues.put(DocTable.STR_COLUMN_TAG_ID_LIST, encode_tag_list(document.getTagIdList()));
        contentValues.put(DocTable.STR_COLUMN_LOCKED, Integer.valueOf(document.isLocked() ? 1 : 0));
        contentValues.put(DocTable.STR_COLUMN_PREVIEW_PATH, document.getPreviewPath());
        contentValues.put(DocTable.STR_COLUMN_PDF_SIZE_SETTING, document.getPDFSettings() == null ? "" : document.getPDFSettings().encode());
        return contentValues;
    }

    @Override
    public String getKey(Document document) {
        return String.valueOf(document.getId());
    }

    @Override
    public Document extract(Cursor cursor) {
        int idColumn = cursor.getColumnIndex("_id");
        int nameColumn = cursor.getColumnIndex("name");
        int modifiedColumn = cursor.getColumnIndex("modified");
        int createdColumn = cursor.getColumnIndex("created");
        int folderIdColumn = cursor.getColumnIndex(DocTable.STR_COLUMN_FOLDER_ID);
        int tagIdListColumn = cursor.getColumnIndex(DocTable.STR_COLUMN_TAG_ID_LIST);
        int lockedColumn = cursor.getColumnIndex(DocTable.STR_COLUMN_LOCKED);
        int previewPathColumn = cursor.getColumnIndex(DocTable.STR_COLUMN_PREVIEW_PATH);
        int pdfSettingsColumn = cursor.getColumnIndex(DocTable.STR_COLUMN_PDF_SIZE_SETTING);
        Document document = new Document();
        document.setId(cursor.getInt(idColumn));
        String name = cursor.getString(nameColumn);
        if (name == null) {
            name = "";
        }
        document.setName(name);
        document.setModified(cursor.getLong(modifiedColumn));
        document.setCreated(cursor.getLong(createdColumn));
        document.setFolderId(cursor.getInt(folderIdColumn));
        document.setLocked(cursor.getInt(lockedColumn) == 1);
        document.setTagIdList(decode_tag_list(cursor.getString(tagIdListColumn)));
        String previewPath = cursor.getString(previewPathColumn);
        if (previewPath == null) {
            previewPath = "";
        }
        document.setPreviewPath(previewPath);
        document.setPDFSettings(PDFSettings.decode(cursor.getString(pdfSettingsColumn)));
        return document;
    }

    // Stored as ";id1;id2;...;" so filterByTag can match ";id;".
    private String encode_tag_list(List<Long> list) {
        String str = ";";
        for (Long tagId : list) {
            str = str + String.format("%s;", String.valueOf(tagId));
        }

        return str;
    }

    /**
     * Reverses encode_tag_list: ";3;12;" splits into "", "3", "12", and the blank part is skipped,
     * giving [3, 12]; a non-numeric part throws NumberFormatException.
     */
    private List<Long> decode_tag_list(String str) {
        ArrayList<Long> arrayList = new ArrayList<>();
        for (String part : str.split(";")) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                arrayList.add(Long.valueOf(Long.parseLong(trimmed)));
            }
        }
        return arrayList;
    }

    @Override
    public List<Document> filterByFolder(long folderId) {
        // Bound parameter for folderId; rows are added in cursor order, and no match gives an
        // empty list.
        Cursor rawQuery = getDatabase().rawQuery("SELECT * FROM " + getName() + " WHERE " + DocTable.STR_COLUMN_FOLDER_ID + "=?", new String[]{String.valueOf(folderId)});
        ArrayList<Document> arrayList = new ArrayList<Document>();
        try {
            if (rawQuery.moveToFirst()) {
                while (!rawQuery.isAfterLast()) {
                    arrayList.add(extract(rawQuery));
                    rawQuery.moveToNext();
                }
            }
            return arrayList;
        } finally {
            if (!rawQuery.isClosed()) {
                rawQuery.close();
            }
        }
    }

    @Override
    public List<Document> filterByTag(long tagId) {
        // The surrounding semicolons make tag 5 match ";15;5;" only through ";5;" and never
        // through "15" or "51".
        Cursor rawQuery = getDatabase().rawQuery("SELECT * FROM " + getName() + " WHERE " + DocTable.STR_COLUMN_TAG_ID_LIST + " LIKE '%" + ";" + tagId + ";%'", new String[0]);
        ArrayList<Document> arrayList = new ArrayList<Document>();
        try {
            if (rawQuery.moveToFirst()) {
                while (!rawQuery.isAfterLast()) {
                    arrayList.add(extract(rawQuery));
                    rawQuery.moveToNext();
                }
            }
            return arrayList;
        } finally {
            if (!rawQuery.isClosed()) {
                rawQuery.close();
            }
        }
    }

    @Override
    public int countInFolder(long folderId) {
        // The count query returns its value in column 0; the finally block closes the cursor even
        // when the early return is taken.
        Cursor rawQuery = getDatabase().rawQuery("SELECT COUNT(_id) FROM " + getName() + " WHERE " + DocTable.STR_COLUMN_FOLDER_ID + " =?", new String[]{String.valueOf(folderId)});
        if (rawQuery != null) {
            try {
                if (rawQuery.moveToFirst()) {
                    return rawQuery.getInt(0);
                }
                if (!rawQuery.isClosed()) {
                    rawQuery.close();
                }
            } finally {
                if (!rawQuery.isClosed()) {
                    rawQuery.close();
                }
            }
        }
        return 0;
    }

    @Override
    public String getName() {
        // Must match the table name DatabaseHelper.onCreate uses for documents.
        return "tbl_document";
    }


    @Override
    public String getPrimaryColumn() {
        return "_id";
    }
}
