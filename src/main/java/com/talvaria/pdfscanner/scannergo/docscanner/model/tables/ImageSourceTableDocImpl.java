/*
 * Keeps a reference count per image file path in tbl_image_source, with the path itself as the
 * primary key. updateRefCount applies signed count changes per path and creates rows as needed.
 * exist and getRefCount read single rows through the inherited get. Rows whose count is zero or
 * below are the ones getAllRedundancyImages returns and deleteAllRedundancyImages removes, so a
 * caller can list them before purging them.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talvaria.pdfscanner.scannergo.docscanner.model.ImageSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class ImageSourceTableDocImpl extends CtxTable<ImageSource> implements ImageSourceDocTable {
    public ImageSourceTableDocImpl(Context context) {
        super(context);
    }

    @Override
    public ContentValues convert(ImageSource imageDocSource) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(STR_COLUMN_PATH, imageDocSource.getPath());
        contentValues.put(STR_COLUMN_REF_COUNT, imageDocSource.getRefCount());
        return contentValues;
    }

    /**
     * Returns false because keys are file paths supplied by the caller, not generated ids.
     */
    @Override
    public boolean isAutoincrement() {
        return false;
    }

    @Override
    public String getName() {
        return "tbl_image_source";
    }

    @Override
    public String getPrimaryColumn() {
        return STR_COLUMN_PATH;
    }

    @Override
    public ImageSource extract(Cursor cursor_data) {
        int path_column = cursor_data.getColumnIndex(STR_COLUMN_PATH);
        int ref_count_column = cursor_data.getColumnIndex(STR_COLUMN_REF_COUNT);
        ImageSource imageSource = new ImageSource();
        imageSource.setPath(cursor_data.getString(path_column));
        imageSource.setRefCount(cursor_data.getInt(ref_count_column));
        return imageSource;
    }

    //key for image source is path
    @Override
    public String getKey(ImageSource imageDocSource) {
        return String.valueOf(imageDocSource.getPath());
    }


    @Override
    public boolean updateRefCount(HashMap<String, Integer> hashRedundancyImageMap) {
        // Each map value is a delta added to the stored count; for example, a stored count of 2
        // with a value of -1 becomes 1, so that row survives a purge.
        Iterator<String> itr = hashRedundancyImageMap.keySet().iterator();
        while (itr.hasNext()) {
            String imagePath = itr.next();
            ImageSource imageDocSource = get(imagePath);
            if (null != imageDocSource) {
                imageDocSource.setRefCount(imageDocSource.getRefCount() + hashRedundancyImageMap.get(imagePath));
                // The first failed update or insert returns false at once, and changes already
                // written for earlier paths stay in place.
                if (!update(imageDocSource)) {
                    return false;
                }
            } else {
                //if there is not any ref info record in db for the ImageDocSource record init it
                imageDocSource = new ImageSource();
                // A new row starts at the delta itself, so a negative first value creates a row
                // that is already eligible for purging.
                imageDocSource.setRefCount(hashRedundancyImageMap.get(imagePath));
                imageDocSource.setPath(imagePath);
                long id = insert(imageDocSource);
                // An insert result of zero or below counts as failure.
                if (id <= 0) {
                    return false;
                }
            }
        }
        return true;
    }


    @Override
    public boolean exist(String path) {
        ImageSource imageDocSource = get(path);
        return (null != imageDocSource);

    }

    @Override
    public int getRefCount(String path) {
        ImageSource imageDocSource = get(path);
        if (null != imageDocSource) {
            return imageDocSource.getRefCount();
        }
        // A missing path reports 0, the same as a row whose count is 0.
        return 0;
    }

    @Override
    public List<ImageSource> getAllRedundancyImages() {
        ArrayList<ImageSource> redundancyImageList = new ArrayList<>();
        // The <=0 condition matches the one in deleteAllRedundancyImages, so the rows listed here
        // are exactly the rows that get deleted.
        String sql = "SELECT * from " + getName() + " WHERE " + STR_COLUMN_REF_COUNT + "<=0";
        Cursor dbCursor = getDatabase().rawQuery(sql, new String[]{});
        try {
            if (dbCursor != null && dbCursor.moveToFirst()) {
                while (!dbCursor.isAfterLast()) {
                    redundancyImageList.add(extract(dbCursor));
                    dbCursor.moveToNext();
                }
            }

        } finally {
            if (dbCursor != null && !dbCursor.isClosed()) {
                dbCursor.close();
            }
        }
        return redundancyImageList;
    }

    @Override
    public void deleteAllRedundancyImages() {
        // Uses the same condition as getAllRedundancyImages, so rows listed there can be acted on
        // before this call removes them.
        String where = String.format("%s<=0", STR_COLUMN_REF_COUNT);
        getDatabase().delete(getName(), where, new String[]{});
    }


}
