package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.PDFSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps Document objects to and from rows of tbl_document.
 */
class DocTableImpl extends CtxTable<Document> implements DocTable {


    public DocTableImpl(Context context) {
        super(context);
    }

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
        // Stored as 1 or 0. extract treats only 1 as locked.
        contentValues.put(DocTable.STR_COLUMN_LOCKED, Integer.valueOf(document.isLocked() ? 1 : 0));
        contentValues.put(DocTable.STR_COLUMN_PREVIEW_PATH, document.getPreviewPath());
        // A null PDFSettings is stored as "", never as SQL NULL.
        contentValues.put(DocTable.STR_COLUMN_PDF_SIZE_SETTING, document.getPDFSettings() == null ? "" : document.getPDFSettings().encode());
        return contentValues;
    }

    @Override
    public String getKey(Document document) {
        return String.valueOf(document.getId());
    }

    @Override
    public Document extract(Cursor cursor) {
        int columnIndex = cursor.getColumnIndex("_id");
        int columnIndex2 = cursor.getColumnIndex("name");
        int columnIndex3 = cursor.getColumnIndex("modified");
        int columnIndex4 = cursor.getColumnIndex("created");
        int columnIndex5 = cursor.getColumnIndex(DocTable.STR_COLUMN_FOLDER_ID);
        int columnIndex6 = cursor.getColumnIndex(DocTable.STR_COLUMN_TAG_ID_LIST);
        int columnIndex7 = cursor.getColumnIndex(DocTable.STR_COLUMN_LOCKED);
        int columnIndex8 = cursor.getColumnIndex(DocTable.STR_COLUMN_PREVIEW_PATH);
        int columnIndex9 = cursor.getColumnIndex(DocTable.STR_COLUMN_PDF_SIZE_SETTING);
        Document document = new Document();
        // A null name or preview path comes back as "", so callers never see null in those fields.
        document.setId(cursor.getInt(columnIndex));
        String string = cursor.getString(columnIndex2);
        if (string == null) {
            string = "";
        }
        document.setName(string);
        document.setModified(cursor.getLong(columnIndex3));
        document.setCreated(cursor.getLong(columnIndex4));
        document.setFolderId(cursor.getInt(columnIndex5));
        document.setLocked(cursor.getInt(columnIndex7) == 1);
        document.setTagIdList(decode_tag_list(cursor.getString(columnIndex6)));
        String string2 = cursor.getString(columnIndex8);
        if (string2 == null) {
            string2 = "";
        }
        document.setPreviewPath(string2);
        document.setPDFSettings(PDFSettings.decode(cursor.getString(columnIndex9)));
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

    private List<Long> decode_tag_list(String str) {
        ArrayList<Long> arrayList = new ArrayList<>();
        // Splitting ";3;12;" yields a leading "", which the empty check skips. A part that is not
        // a number throws NumberFormatException.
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
        // folderId goes in as a bound argument. The cursor is closed in finally, even if extract
        // throws.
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
        // The semicolons on both sides make tag 5 match ";5;" but not ";15;" or ";51;". This
        // depends on the format written by encode_tag_list.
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
        // Returns 0 if the cursor is null or has no first row. The cursor is closed on every path.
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
        // Must match the table name created in DatabaseHelper.onCreate.
        return "tbl_document";
    }


    @Override
    public String getPrimaryColumn() {
        return "_id";
    }
}
