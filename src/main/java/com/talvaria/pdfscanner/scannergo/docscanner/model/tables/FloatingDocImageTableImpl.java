/*
 * Maps FloatingImage objects to and from rows of tbl_image_floating. convert flattens the image
 * path, four corner Points and parent size into ContentValues, and extract rebuilds the same
 * fields from a cursor row by column name. The corner columns pair up as (left_top_x, left_top_y)
 * and so on, so convert and extract must use the same pairs.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;

import com.talvaria.pdfscanner.scannergo.docscanner.model.FloatingImage;

class FloatingDocImageTableImpl extends CtxTable<FloatingImage> implements FloatingDocImageTable {
    public FloatingDocImageTableImpl(Context context) {
        super(context);
    }

    @Override
    public ContentValues convert(FloatingImage floating_img) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FloatingDocImageTable.STR_COLUMN_IMAGE_PATH, floating_img.getImagePath());
        contentValues.put(FloatingDocImageTable.STR_COLUMN_LEFT_TOP_X, Integer.valueOf(floating_img.getTopLeft().x));
        contentValues.put(FloatingDocImageTable.STR_COLUMN_LEFT_TOP_Y, Integer.valueOf(floating_img.getTopLeft().y));
        contentValues.put(FloatingDocImageTable.STR_COLUMN_RIGHT_TOP_X, Integer.valueOf(floating_img.getTopRight().x));
        contentValues.put(FloatingDocImageTable.STR_COLUMN_RIGHT_TOP_Y, Integer.valueOf(floating_img.getTopRight().y));
        contentValues.put(FloatingDocImageTable.STR_COLUMN_RIGHT_BOTTOM_X, Integer.valueOf(floating_img.getBottomRight().x));
        contentValues.put(FloatingDocImageTable.STR_COLUMN_RIGHT_BOTTOM_Y, Integer.valueOf(floating_img.getBottomRight().y));
        contentValues.put(FloatingDocImageTable.STR_COLUMN_LEFT_BOTTOM_X, Integer.valueOf(floating_img.getBottomLeft().x));
        contentValues.put(FloatingDocImageTable.STR_COLUMN_LEFT_BOTTOM_Y, Integer.valueOf(floating_img.getBottomLeft().y));
        contentValues.put(FloatingDocImageTable.STR_COLUMN_PARENT_WIDTH, Integer.valueOf(floating_img.getParentWidth()));
        contentValues.put(FloatingDocImageTable.STR_COLUMN_PARENT_HEIGHT, Integer.valueOf(floating_img.getParentHeight()));
        return contentValues;
    }

    @Override
    public String getKey(FloatingImage floating_img) {
        return String.valueOf(floating_img.getImagePath());
    }

    @Override
    public FloatingImage extract(Cursor cursor) {
        cursor.getColumnIndex("_id");
        int columnIndex = cursor.getColumnIndex(FloatingDocImageTable.STR_COLUMN_IMAGE_PATH);
        int columnIndex2 = cursor.getColumnIndex(FloatingDocImageTable.STR_COLUMN_LEFT_TOP_X);
        int columnIndex3 = cursor.getColumnIndex(FloatingDocImageTable.STR_COLUMN_LEFT_TOP_Y);
        int columnIndex4 = cursor.getColumnIndex(FloatingDocImageTable.STR_COLUMN_RIGHT_TOP_X);
        int columnIndex5 = cursor.getColumnIndex(FloatingDocImageTable.STR_COLUMN_RIGHT_TOP_Y);
        int columnIndex6 = cursor.getColumnIndex(FloatingDocImageTable.STR_COLUMN_RIGHT_BOTTOM_X);
        int columnIndex7 = cursor.getColumnIndex(FloatingDocImageTable.STR_COLUMN_RIGHT_BOTTOM_Y);
        int columnIndex8 = cursor.getColumnIndex(FloatingDocImageTable.STR_COLUMN_LEFT_BOTTOM_X);
        int columnIndex9 = cursor.getColumnIndex(FloatingDocImageTable.STR_COLUMN_LEFT_BOTTOM_Y);
        int columnIndex10 = cursor.getColumnIndex(FloatingDocImageTable.STR_COLUMN_PARENT_WIDTH);
        int columnIndex11 = cursor.getColumnIndex(FloatingDocImageTable.STR_COLUMN_PARENT_HEIGHT);
        FloatingImage floatingImage = new FloatingImage();
        String string = cursor.getString(columnIndex);
        if (string == null) {
            string = "";
        }
        floatingImage.setImagePath(string);
        floatingImage.setTopLeft(new Point(cursor.getInt(columnIndex2), cursor.getInt(columnIndex3)));
        floatingImage.setTopRight(new Point(cursor.getInt(columnIndex4), cursor.getInt(columnIndex5)));
        floatingImage.setBottomRight(new Point(cursor.getInt(columnIndex6), cursor.getInt(columnIndex7)));
        floatingImage.setBottomLeft(new Point(cursor.getInt(columnIndex8), cursor.getInt(columnIndex9)));
        floatingImage.setParentWidth(cursor.getInt(columnIndex10));
        floatingImage.setParentHeight(cursor.getInt(columnIndex11));
        return floatingImage;
    }

    @Override
    public String getName() {
        // Table name that DatabaseHelper creates and drops.
        return "tbl_image_floating";
    }

    @Override
    public String getPrimaryColumn() {
        return "_id";
    }
}
