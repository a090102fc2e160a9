/*
 * SQLite-backed tag table that maps Tag objects to ContentValues and back, using the _id and name
 * columns of tbl_tag. Lookups by document and by name build on the inherited find and findAll.
 * Default tag names come from string resources, so isTag depends on the current locale.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talvaria.pdfscanner.scannergo.docscanner.R;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;

import java.util.List;

class TagTableDocImpl extends CtxTable<Tag> implements TagTable {
    public TagTableDocImpl(Context ctx) {
        super(ctx);
    }

    @Override
    public ContentValues convert(@NonNull Tag object) {
        ContentValues values = new ContentValues();
        // The id keys an update. An insert leaves it out, so SQLite picks a new id.
        values.put("_id", object.getId());
        values.put("name", object.getName());
        return values;
    }

    @Override
    public String getKey(@NonNull Tag object) {
        return String.valueOf(object.getId());
    }

    @Override
    public Tag extract(@NonNull Cursor cursor) {
        // Both indexes come from the cursor's own columns. A cursor without _id or name gets -1
        // here, and the reads below fail.
        final int _id_pos = cursor.getColumnIndex("_id");
        final int name_pos = cursor.getColumnIndex("name");

        final Tag tag = new Tag();
        tag.setId(cursor.getLong(_id_pos));
        tag.setName(cursor.getString(name_pos));
        return tag;
    }

    public String getName() {//table name
        return "tbl_tag";
    }

    public String getPrimaryColumn() {
        return "_id";
    }

    @NonNull
    @Override
    public List<Tag> getTagInDoc(@NonNull Document doc) {
        // Copies the document's tag ids into a primitive array for find. For example, the list [3,
        // 7] becomes {3, 7}.
        long[] ids = new long[doc.getTagIdList().size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = doc.getTagIdList().get(i);
        return find(ids);
    }

    @Override
    public boolean isTag(@Nullable String name, DefaultTag tag) {
        // A null name is never a default tag. Otherwise the name must equal the localized resource
        // string exactly, with case counting.
        if (name == null)
            return false;
        else
            return name.equals(getDefaultTagName(tag));
    }

    @Override
    public Tag getTagByName(String tagName) {
        // Linear scan over every stored tag. If two tags share a name, the first one findAll
        // yields wins.
        for (Tag tag : findAll()) {
            if (tag.getName().equals(tagName))
                return tag;
        }
        return null;
    }

    @Override
    public String getDefaultTagName(DefaultTag tag) {
        // Each of the eight DefaultTag constants has its own case, so each returns its resource
        // string in the device's current language.
        switch (tag) {
            case NOTE:
                return context.getResources().getString(R.string.tag_note);
            case PPT:
                return context.getResources().getString(R.string.tag_ppt);
            case XXX:
                return context.getResources().getString(R.string.tag_xxx);
            case ID_CARD:
                return context.getResources().getString(R.string.tag_id_card);
            case DOCUMENT:
                return context.getResources().getString(R.string.tag_document);
            case UNGROUPED:
                return context.getResources().getString(R.string.tag_ungrouped);
            case WHITEBOARD:
                return context.getResources().getString(R.string.tag_whiteboard);
            case BUSINESS_CARD:
                return context.getResources().getString(R.string.tag_business_card);
            default:
                return null;
        }
    }
}
