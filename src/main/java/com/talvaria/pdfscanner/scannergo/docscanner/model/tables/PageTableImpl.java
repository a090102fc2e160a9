/*
 * Maps Page objects to and from rows of the tbl_page table and keeps image reference counts in
 * step with page changes. Complex fields are flattened to text by the encode helpers and parsed
 * back by the matching decode helpers in extract: OCR lines become newline-separated text, and the
 * detected region and four floating images become semicolon lists. Insert, update and delete each
 * run in one database transaction that also adjusts counts in the table registered as
 * tbl_image_source, through trigger_add_pages and triggerRemovePages. A transaction is committed
 * only when every step reports success. onlyUpdate rewrites rows without touching counts and
 * removes documents left with no pages.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.util.Log;

import com.talvaria.pdfscanner.scannergo.docscanner.model.FloatingImage;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;
import com.garterix.lib.page.detection.PagePoint;
import com.garterix.lib.page.detection.PageRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Page storage built on CtxTable; all SQL work goes through getDatabase(), and the image-source
 * and document tables are looked up by name from TableRegister at the moment they are needed.
 */
class PageTableImpl extends CtxTable<Page> implements PageViewTable {
    public PageTableImpl(Context context) {
        super(context);
    }

    /**
     * Builds the row for a page. OCR lines are stored with a trailing newline each, and the region
     * and floating images as semicolon lists, or as an empty string when absent. The OCR list must
     * be non-null because encodeOrcTextList iterates over it.
     */
    @Override
    public ContentValues convert(Page newpage) {
        ContentValues cv = new ContentValues();
        cv.put("_id", newpage.getId());
        cv.put("name", newpage.getName());
        cv.put(STR_COLUMN_NOTE, newpage.getNote());
        cv.put(STR_COLUMN_ANTI_COUNTERFEIT, newpage.getWatermarkText());
        cv.put(STR_COLUMN_DOC_ID, newpage.getDocId());
        cv.put(STR_COLUMN_ORIGINAL_IMAGE_PATH, newpage.getOriginalImagePath());
        cv.put(STR_COLUMN_OCR_TEXT, encodeOrcTextList(newpage.getOrcTextList()));
        cv.put(STR_COLUMN_MIXED_IMAGE_PATH, newpage.getMixedImagePath());
        cv.put(STR_COLUMN_POSITION, newpage.getPosition());
        cv.put(STR_COLUMN_DETECTED_REGION, encodeDetectedRegion(newpage.getDetectedRegion()));
        cv.put(STR_COLUMN_THUMBNAIL_MIXED_IMAGE_PATH, newpage.getThumbnailMixedImagePath());
        cv.put(STR_COLUMN_SIGNATURE_IMAGE, encodeFloatingImage(newpage.getSignatureImage()));
        cv.put(STR_COLUMN_CROPPED_IMAGE, encodeFloatingImage(newpage.getCroppedImage()));
        cv.put(STR_COLUMN_HIGHLIGHT_IMAGE, encodeFloatingImage(newpage.getHighlightImage()));
        cv.put(STR_COLUMN_TEXT_MARK, encodeFloatingImage(newpage.getTextMarkImage()));
        return cv;
    }

    /**
     * The key is the numeric id rendered as a string, so id 42 gives "42".
     */
    @Override
    public String getKey(Page newpage) {
        return String.valueOf(newpage.getId());
    }

    /**
     * Reads one page from the cursor's current row. Column indexes are looked up by name, so the
     * query's column order does not matter. Null text values become empty strings, so callers
     * never get a null name, note, watermark or image path. The region and floating images stay
     * null when their stored text is empty.
     */
    @Override
    public Page extract(Cursor cursor) {
        int idIndex = cursor.getColumnIndex("_id");
        int nameIndex = cursor.getColumnIndex("name");
        int noteIndex = cursor.getColumnIndex(STR_COLUMN_NOTE);
        int docIndex = cursor.getColumnIndex(STR_COLUMN_DOC_ID);
        int originalImageIndex = cursor.getColumnIndex(STR_COLUMN_ORIGINAL_IMAGE_PATH);
        int mixedImageIndex = cursor.getColumnIndex(STR_COLUMN_MIXED_IMAGE_PATH);
        int thumbnailMixedImageIndex = cursor.getColumnIndex(STR_COLUMN_THUMBNAIL_MIXED_IMAGE_PATH);
        int positionIndex = cursor.getColumnIndex(STR_COLUMN_POSITION);
        int atCounterfactIndex = cursor.getColumnIndex(STR_COLUMN_ANTI_COUNTERFEIT);
        int detectedRegionIndex = cursor.getColumnIndex(STR_COLUMN_DETECTED_REGION);
        int orcTextIndex = cursor.getColumnIndex(STR_COLUMN_OCR_TEXT);
        int signatureImageIndex = cursor.getColumnIndex(STR_COLUMN_SIGNATURE_IMAGE);
        int croppedImageIndex = cursor.getColumnIndex(STR_COLUMN_CROPPED_IMAGE);
        int highlightImageIndex = cursor.getColumnIndex(STR_COLUMN_HIGHLIGHT_IMAGE);
        int textMarkIndex = cursor.getColumnIndex(STR_COLUMN_TEXT_MARK);
        Page newpage = new Page();
        newpage.setId(cursor.getLong(idIndex));
        String name = cursor.getString(nameIndex);
        if (name == null)
            name = "";
        newpage.setName(name);

        String note = cursor.getString(noteIndex);
        if (note == null)
            note = "";
        newpage.setNote(note);

        // decodeDetectedRegion yields null for empty text or a field count other than eight, so a
        // page may come back without a region.
        newpage.setDetectedRegion(decodeDetectedRegion(cursor.getString(detectedRegionIndex)));

        String aCounterfeit = cursor.getString(atCounterfactIndex);
        if (aCounterfeit == null) {
            aCounterfeit = "";
        }
        newpage.setWatermarkText(aCounterfeit);
        newpage.setDocId(cursor.getLong(docIndex));
        newpage.setPosition(cursor.getInt(positionIndex));
        // Blank lines are dropped while decoding, so the list read back can be shorter than the
        // one that was stored.
        newpage.setOrcTextList(decodeOrcTextList(cursor.getString(orcTextIndex)));
        String originalImage = cursor.getString(originalImageIndex);
        if (originalImage == null)
            originalImage = "";
        newpage.setOriginalImagePath(originalImage);

        String mixedImage = cursor.getString(mixedImageIndex);
        if (mixedImage == null)
            mixedImage = "";
        newpage.setMixedImagePath(mixedImage);

        String thumbnailMixedImage = cursor.getString(thumbnailMixedImageIndex);
        if (thumbnailMixedImage == null)
            thumbnailMixedImage = "";
        newpage.setThumbnailMixedImagePath(thumbnailMixedImage);

        newpage.setSignatureImage(decodeFloatingImage(cursor.getString(signatureImageIndex)));
        newpage.setCroppedImage(decodeFloatingImage(cursor.getString(croppedImageIndex)));
        newpage.setHighlightImage(decodeFloatingImage(cursor.getString(highlightImageIndex)));
        newpage.setTextMarkImage(decodeFloatingImage(cursor.getString(textMarkIndex)));
        Log.d("tbl_page", "newpage id " + newpage.getId() + " position " + newpage.getPosition());
        return newpage;
    }

    /**
     * Inserts one page, raises the reference count of each image it uses, then writes the
     * generated id back into the row, all in one transaction. A failure at any step leaves success
     * false, so endTransaction runs without a success mark and all three writes are rolled back
     * together. The position is set to the generated id, so a row inserted as id 17 gets position
     * 17.
     */
    @Override
    public long insert(Page newpage) {
        long id;
        try {
            getDatabase().beginTransaction();
            id = super.insert(newpage);
            boolean success = false;
            // A super.insert result of zero or below counts as failure and skips the remaining
            // steps.
            if (id > 0) {
                List<Page> pageList = new ArrayList<>();
                pageList.add(newpage);
                success = trigger_add_pages(pageList);
                if (success) {
                    //update-id
                    newpage.setPosition((int) id);
                    Page newpage0 = newpage.copy();
                    newpage0.setId(id);
                    success = super.update(newpage0);
                }
            }
            if (success) {
                getDatabase().setTransactionSuccessful();
            }
        } finally {
            getDatabase().endTransaction();
        }
        return id;
    }

    /**
     * Bulk insert in one transaction. A given listener first sees onPrepared(total), then
     * onPageInserted with a 1-based running count after each row, then onFinish if the batch
     * committed or onFailed otherwise. Reference counts are raised once for the whole list after
     * all rows are written, so paths shared by several pages are summed into one map.
     */
    @Override
    public boolean insert(List<Page> list, UpdatePageListener listener) {
        boolean success = true;
        int insertedCount = 0;
        try {
            getDatabase().beginTransaction();
            if (listener != null) {
                listener.onPrepared(list.size());
            }
            for (Page newpage : list) {
                long id = super.insert(newpage);
                // Stops at the first failed insert; rows already written are rolled back when
                // endTransaction runs without a success mark.
                if (id <= 0) {
                    success = false;
                    break;
                }
                // update the newpage id and position base on auto-generated db id
                newpage.setPosition((int) id);
                Page newpage0 = newpage.copy();
                newpage0.setId(id);
                success = super.update(newpage0);
                if (!success) {
                    break;
                }
                insertedCount++;
                if (listener != null) {
                    listener.onPageInserted(newpage0, insertedCount, list.size());
                }
            }
            //increase ref count of resource file
            if (success) {
                success = trigger_add_pages(list);
            }
            if (success) {
                getDatabase().setTransactionSuccessful();
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                if (listener != null) {
                    listener.onFailed();
                }
            }
            return success;
        } finally {
            getDatabase().endTransaction();
        }
    }

    /**
     * Gathers the image paths each page uses, adds one per page to each path's count, sums the
     * counts across the list and passes the totals to updateRefCount. For each page it lists the
     * original, thumbnail, cropped, mixed, highlight, text-mark and signature paths when they are
     * non-empty. Example: two pages both with original a.jpg, one of them with cropped and mixed
     * both b.jpg, give {a.jpg=2, b.jpg=1}.
     */
    private boolean trigger_add_pages(List<Page> list) {
        HashMap<String, Integer> map = new HashMap<>();
        ImageSourceDocTable imgSourceTbl = (ImageSourceDocTable) TableRegister.get().getTable("tbl_image_source");

        for (Page newpage : list) {
            ArrayList<String> listItems = new ArrayList<>();

            if (newpage.getOriginalImagePath() != null && !newpage.getOriginalImagePath().isEmpty()) {
                listItems.add(newpage.getOriginalImagePath());
            }

            String orgImage = newpage.getCroppedImage() == null ? "" : newpage.getCroppedImage().getImagePath();
            String mixImage = newpage.getMixedImagePath() == null ? "" : newpage.getMixedImagePath();

            String thumbnailMixedImage = newpage.getThumbnailMixedImagePath() == null ? "" : newpage.getThumbnailMixedImagePath();
            if (!thumbnailMixedImage.isEmpty())
                listItems.add(thumbnailMixedImage);

            // A cropped path equal to the mixed path is counted once per page, matching the
            // decrement that triggerRemovePages applies for the same page.
            if (!orgImage.isEmpty() && orgImage.equals(mixImage)) {
                listItems.add(orgImage);
            } else {
                if (!orgImage.isEmpty()) {
                    listItems.add(orgImage);
                }
                if (!mixImage.isEmpty()) {
                    listItems.add(mixImage);
                }
            }

            if (newpage.getHighlightImage() != null && newpage.getHighlightImage().getImagePath() != null && !newpage.getHighlightImage().getImagePath().isEmpty()) {
                listItems.add(newpage.getHighlightImage().getImagePath());
            }

            if (newpage.getTextMarkImage() != null && newpage.getTextMarkImage().getImagePath() != null && !newpage.getTextMarkImage().getImagePath().isEmpty()) {
                listItems.add(newpage.getTextMarkImage().getImagePath());
            }

            if (newpage.getSignatureImage() != null && newpage.getSignatureImage().getImagePath() != null && !newpage.getSignatureImage().getImagePath().isEmpty()) {
                listItems.add(newpage.getSignatureImage().getImagePath());
            }

            // Repeated paths, whether within a page or across pages, add up in the shared map
            // instead of overwriting each other.
            for (String s : listItems) {
                if (map.containsKey(s)) {
                    map.put(s, map.get(s) + 1);
                } else {
                    map.put(s, 1);
                }
            }
        }
        return imgSourceTbl.updateRefCount(map);
    }

    /**
     * Mirrors trigger_add_pages with negative counts: the same paths are gathered by the same
     * rules and each occurrence subtracts one. Removing the two pages from the earlier example
     * sends {a.jpg=-2, b.jpg=-1}. The two gathering rules must stay identical so that an add
     * followed by a remove nets to zero.
     */
    private boolean triggerRemovePages(List<Page> listPage) {
        HashMap<String, Integer> map = new HashMap<>();
        ImageSourceDocTable imgSourceTbl = (ImageSourceDocTable) TableRegister.get().getTable("tbl_image_source");

        for (Page newpage : listPage) {
            ArrayList<String> listItems = new ArrayList<>();

            if (newpage.getOriginalImagePath() != null && !newpage.getOriginalImagePath().isEmpty()) {
                listItems.add(newpage.getOriginalImagePath());
            }

            String orgImage = newpage.getCroppedImage() == null ? "" : newpage.getCroppedImage().getImagePath();
            String mixImage = newpage.getMixedImagePath() == null ? "" : newpage.getMixedImagePath();

            String thumbnailMixedImage = newpage.getThumbnailMixedImagePath() == null ? "" : newpage.getThumbnailMixedImagePath();
            if (!thumbnailMixedImage.isEmpty())
                listItems.add(thumbnailMixedImage);

            if (!orgImage.isEmpty() && orgImage.equals(mixImage)) {
                listItems.add(orgImage);
            } else {
                if (!orgImage.isEmpty()) {
                    listItems.add(orgImage);
                }
                if (!mixImage.isEmpty()) {
                    listItems.add(mixImage);
                }
            }

            if (newpage.getHighlightImage() != null && newpage.getHighlightImage().getImagePath() != null && !newpage.getHighlightImage().getImagePath().isEmpty()) {
                listItems.add(newpage.getHighlightImage().getImagePath());
            }

            if (newpage.getTextMarkImage() != null && newpage.getTextMarkImage().getImagePath() != null && !newpage.getTextMarkImage().getImagePath().isEmpty()) {
                listItems.add(newpage.getTextMarkImage().getImagePath());
            }

            if (newpage.getSignatureImage() != null && newpage.getSignatureImage().getImagePath() != null && !newpage.getSignatureImage().getImagePath().isEmpty()) {
                listItems.add(newpage.getSignatureImage().getImagePath());
            }

            for (String s : listItems) {
                if (map.containsKey(s)) {
                    map.put(s, map.get(s) - 1);//remove
                } else {
                    map.put(s, -1);//remove
                }
            }
        }
        return imgSourceTbl.updateRefCount(map);
    }

    /**
     * Joins OCR lines with a newline after each, so ["a","b"] becomes "a\nb\n"; an empty list
     * gives an empty string.
     */
    private String encodeOrcTextList(List<String> list) {
        StringBuilder sb = new StringBuilder("");
        for (String item : list) {
            sb.append(item);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Writes the four corners as eight semicolon-separated values, x before y, in the order
     * top-left, top-right, bottom-right, bottom-left. Null gives an empty string, which
     * decodeDetectedRegion reads back as null.
     */
    private String encodeDetectedRegion(PageRegion detectedRegion) {
        if (detectedRegion == null) {
            return "";
        }
        return String.format("%s;%s;%s;%s;%s;%s;%s;%s",
                detectedRegion.getTopLeft().getX(), detectedRegion.getTopLeft().getY(),
                detectedRegion.getTopRight().getX(), detectedRegion.getTopRight().getY(),
                detectedRegion.getBottomRight().getX(), detectedRegion.getBottomRight().getY(),
                detectedRegion.getBottomLeft().getX(), detectedRegion.getBottomLeft().getY());
    }

    /**
     * Writes eleven semicolon-separated fields: the four corner points in the same corner order as
     * the detected region, then parent width, then parent height, with the image path last.
     */
    private String encodeFloatingImage(FloatingImage floatingImage) {
        if (floatingImage == null) {
            return "";
        }
        return String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
                floatingImage.getTopLeft().x, floatingImage.getTopLeft().y,
                floatingImage.getTopRight().x, floatingImage.getTopRight().y,
                floatingImage.getBottomRight().x, floatingImage.getBottomRight().y,
                floatingImage.getBottomLeft().x, floatingImage.getBottomLeft().y,
                floatingImage.getParentWidth(), floatingImage.getParentHeight(), floatingImage.getImagePath());
    }

    /**
     * Parses the eight-field form back into a PageRegion. Null, empty text or any field count
     * other than eight yields null, and a field that is not an integer makes Integer.parseInt
     * throw NumberFormatException. Example: "0;0;10;0;10;20;0;20" gives corners (0,0), (10,0),
     * (10,20) and (0,20).
     */
    private PageRegion decodeDetectedRegion(String source) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        String[] items = source.split(";");
        if (items.length != 8) {
            return null;
        }
        // split to int-based points
        int[] coords = new int[8];
        for (int i = 0; i < items.length; i++) {
            coords[i] = Integer.parseInt(items[i]);
        }
        return new PageRegion(new PagePoint(coords[0], coords[1]),
                new PagePoint(coords[2], coords[3]), new PagePoint(coords[4], coords[5]), new PagePoint(coords[6], coords[7]));
    }

    /**
     * Splits on newline and keeps only lines that are not blank once trimmed; kept lines
     * themselves are not trimmed. So "a\n\n b\n" yields ["a", " b"], and null input yields an
     * empty list.
     */
    private ArrayList<String> decodeOrcTextList(String source) {
        if (source == null) {
            source = "";
        }
        String[] items = source.split("\n");
        ArrayList<String> list = new ArrayList<>();
        for (String item : items) {
            if (!item.trim().isEmpty()) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Reverses encodeFloatingImage. Text that is empty after trimming, or has fewer than eleven
     * fields, yields null. The first eight fields become the corners, fields 8 and 9 the parent
     * size, and every field from index 10 onward is concatenated in order as the image path.
     * Example: "1;2;3;4;5;6;7;8;100;200;p.jpg" gives top-left (1,2), bottom-left (7,8), a 100x200
     * parent and path p.jpg.
     */
    private FloatingImage decodeFloatingImage(String source) {
        source = source.trim();
        if (source.isEmpty()) {
            return null;
        }
        FloatingImage floatingImage = new FloatingImage();
        String[] items = source.split(";");
        if (items.length < 11) {
            return null;
        }
        // split to int-based points
        int[] coords = new int[8];
        for (int i = 0; i < 8; i++) {
            coords[i] = Integer.parseInt(items[i]);
        }
        Point topLeft = new Point(coords[0], coords[1]);
        Point topRight = new Point(coords[2], coords[3]);
        Point bottomRight = new Point(coords[4], coords[5]);
        Point bottomLeft = new Point(coords[6], coords[7]);
        int parentWidth = Integer.parseInt(items[8]);
        int parentHeight = Integer.parseInt(items[9]);
        StringBuilder imagePathBuilder = new StringBuilder();
        for (int i = 10; i < items.length; i++) {
            imagePathBuilder.append(items[i]);
        }
        floatingImage.setTopLeft(topLeft);
        floatingImage.setTopRight(topRight);
        floatingImage.setBottomLeft(bottomLeft);
        floatingImage.setBottomRight(bottomRight);
        floatingImage.setParentWidth(parentWidth);
        floatingImage.setParentHeight(parentHeight);
        floatingImage.setImagePath(imagePathBuilder.toString());
        return floatingImage;
    }

    /**
     * Loads the page before deleting its row, because its image paths are needed afterwards to
     * lower their reference counts. Both steps share one transaction and commit only if both
     * succeed.
     */
    @Override
    public boolean delete(long id) {
        boolean success;
        try {
            getDatabase().beginTransaction();
            Page newpage = get(id);
            success = super.delete(id);
            if (success) {
                List<Page> listPage = new ArrayList<>();
                listPage.add(newpage);
                success = triggerRemovePages(listPage);
            }
            if (success) {
                getDatabase().setTransactionSuccessful();
            }
        } finally {
            getDatabase().endTransaction();
        }
        return success;
    }

    /**
     * Deletes each row by id, then lowers reference counts for the whole list in one call. A
     * return of false from inside the try still runs the finally, which ends the transaction
     * without a success mark, so earlier deletions in the batch are rolled back.
     */
    @Override
    public boolean delete(List<Page> newPageList) {
        getDatabase().beginTransaction();
        try {
            for (Page newpage : newPageList) {
                boolean success = super.delete(newpage.getId());
                if (!success) {
                    return false;
                }
            }

            boolean success = triggerRemovePages(newPageList);
            if (success) {
                getDatabase().setTransactionSuccessful();
            }
            return success;
        } finally {
            getDatabase().endTransaction();
        }
    }

    /**
     * Rewrites page rows as given without adjusting image reference counts, then deletes each
     * document in docIdList that has no pages left. onPrepared is called before the transaction
     * starts, and onPageInserted reports a 1-based position before each row is written. onFinish
     * or onFailed follows the commit decision. Any failed update or document delete stops the loop
     * and rolls everything back.
     */
    @Override
    public boolean onlyUpdate(List<Page> newPageList, Set<Long> docIdList, UpdatePageListener listener) {
        if (listener != null) {
            listener.onPrepared(newPageList.size());
        }
        boolean success = true;
        try {
            getDatabase().beginTransaction();
            int position = 0;
            for (Page newPage : newPageList) {
                if (listener != null) {
                    position++;
                    listener.onPageInserted(newPage, position, newPageList.size());
                }
                success = super.update(newPage);
                if (!success)
                    break;
            }

            //delete document if doesn't have any page
            if (success) {
                DocTable tblDoc = (DocTable) TableRegister.get().getTable("tbl_document");
                for (Long docID0 : docIdList) {
                    List<Page> pageList = findAllPages(docID0);
                    // findAllPages runs inside the same transaction, so it sees the page rows just
                    // rewritten, such as pages moved out of this document.
                    if (pageList.size() == 0) {
                        if (!tblDoc.delete(docID0)) {
                            success = false;
                            break;
                        }
                    }
                }
            }

            if (success) {
                getDatabase().setTransactionSuccessful();
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                if (listener != null) {
                    listener.onFailed();
                }
            }
        } finally {
            getDatabase().endTransaction();
        }

        return success;
    }

    /**
     * Replaces a page and moves reference counts from the old version to the new one. The stored
     * page is read first, the row is updated, then old paths are decremented and new ones
     * incremented, each in its own updateRefCount call. Example: old paths {a, b} and new paths
     * {a, c} send {a=-1, b=-1} and then {a=1, c=1}, leaving a unchanged. An exception from
     * endTransaction turns the result into false, even after the return true.
     */
    @Override
    public boolean update(Page newpage) {
        try {
            getDatabase().beginTransaction();

            Page oPage = get(newpage.getId());
            boolean success = super.update(newpage);
            if (success) {
                List<Page> listPage = new ArrayList<>();
                listPage.add(oPage);
                success = triggerRemovePages(listPage);
                if (success) {
                    //delete successfully , update the newpage table ref image file
                    List<Page> listPage2 = new ArrayList<>();
                    listPage2.add(newpage);
                    success = trigger_add_pages(listPage2);
                    if (success) {
                        getDatabase().setTransactionSuccessful();
                        return true;
                    }
                }
            }
        } finally {
            try {
                getDatabase().endTransaction();
            } catch (Exception exce) {
                return false;
            }

        }
        return false;
    }

    /**
     * Selects every row whose doc_id equals docId, binding the id as a query argument, and builds
     * each page with extract. The cursor is closed in finally even if extraction throws. There is
     * no ORDER BY, so rows come back in whatever order the database yields.
     */
    @Override
    public List<Page> findAllPages(long docId) {
        Cursor cursor = getDatabase().rawQuery("SELECT * from " + getName() + " WHERE " + STR_COLUMN_DOC_ID + "=?",
                new String[]{String.valueOf(docId)});
        List<Page> pageList = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Page page = extract(cursor);
                    pageList.add(page);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return pageList;
    }

    /**
     * Counts rows with the given doc_id; returns 0 when the cursor is null or has no row.
     */
    @Override
    public int countInDoc(long docId) {
        String query = "SELECT COUNT(_id) FROM " + getName() + " WHERE " + STR_COLUMN_DOC_ID + " =?";
        Cursor cursor = getDatabase().rawQuery(query, new String[]{String.valueOf(docId)});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return 0;
    }

    /**
     * Counts rows whose doc_id is neither NULL nor an empty string; the query takes no bound
     * arguments.
     */
    @Override
    public int countOCRPage() {
        String query = String.format("SELECT COUNT(%s) FROM %s WHERE %s IS NOT NULL AND %s != ''", "_id", getName(), STR_COLUMN_DOC_ID, STR_COLUMN_DOC_ID);
        Cursor cursor = getDatabase().rawQuery(query, new String[]{});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return 0;
    }

    /**
     * The table name used in the raw queries of findAllPages, countInDoc and countOCRPage.
     */
    @Override
    public String getName() {
        return "tbl_page";
    }

    /**
     * The primary key column, matching the _id key that convert writes and extract reads.
     */
    @Override
    public String getPrimaryColumn() {
        return "_id";
    }
}
