/*
 * Declares the page table's column names and their SQL type names, plus the page operations beyond
 * the generic Table contract. It also defines the listener through which batch insert and update
 * report progress. Each type constant is an enum constant's name, so ColumnType.TEXT.name() is
 * "TEXT".
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Page;

import java.util.List;
import java.util.Set;

public interface PageViewTable extends Table<Page> {
    /**
     * The id and name columns have only type constants here; PageTableImpl writes their names
     * "_id" and "name" as literals.
     */
    String STR_COLUMN_ID_TYPE = Table.ColumnType.INTEGER.name();
    String STR_COLUMN_NAME_TYPE = ColumnType.TEXT.name();
    String STR_COLUMN_NOTE = "note";
    String STR_COLUMN_NOTE_TYPE = ColumnType.TEXT.name();
    String STR_COLUMN_DOC_ID = "doc_id";
    String STR_COLUMN_DOC_ID_TYPE = Table.ColumnType.INTEGER.name();
    String STR_COLUMN_ORIGINAL_IMAGE_PATH = "original_image_path";
    String STR_COLUMN_ORIGINAL_IMAGE_PATH_TYPE = ColumnType.TEXT.name();
    /**
     * This constant maps to the stored column name orc_text; the schema and queries use the
     * constant's value, not its identifier.
     */
    String STR_COLUMN_OCR_TEXT = "orc_text";
    String STR_COLUMN_OCR_TEXT_TYPE = ColumnType.TEXT.name();
    String STR_COLUMN_MIXED_IMAGE_PATH = "mixed_image_path";
    String STR_COLUMN_MIXED_IMAGE_PATH_TYPE = ColumnType.TEXT.name();
    String STR_COLUMN_POSITION = "position";
    String STR_COLUMN_POSITION_TYPE = Table.ColumnType.INTEGER.name();
    /**
     * Holds eight semicolon-separated coordinates, or an empty string when the page has no region.
     */
    String STR_COLUMN_DETECTED_REGION = "detected_region";
    String STR_COLUMN_DETECTED_REGION_TYPE = Table.ColumnType.TEXT.name();
    String STR_COLUMN_ANTI_COUNTERFEIT = "anti_counterfeit";
    String STR_COLUMN_ANTI_COUNTERFEIT_TYPE = Table.ColumnType.TEXT.name();
    String STR_COLUMN_THUMBNAIL_MIXED_IMAGE_PATH = "thumbnail_mixed_image_path";
    String STR_COLUMN_THUMBNAIL_MIXED_IMAGE_PATH_TYPE = ColumnType.TEXT.name();

    /**
     * Each of the four floating-image columns stores eleven semicolon-separated fields: the corner
     * coordinates, the parent size and the image path.
     */
    String STR_COLUMN_SIGNATURE_IMAGE = "signature_image";
    String STR_COLUMN_SIGNATURE_IMAGE_TYPE = ColumnType.TEXT.name();
    String STR_COLUMN_CROPPED_IMAGE = "cropped_image";
    String STR_COLUMN_CROPPED_IMAGE_TYPE = ColumnType.TEXT.name();
    String STR_COLUMN_HIGHLIGHT_IMAGE = "highlight_image";
    String STR_COLUMN_HIGHLIGHT_IMAGE_TYPE = ColumnType.TEXT.name();

    String STR_COLUMN_TEXT_MARK = "text_mark";
    String STR_COLUMN_TEXT_MARK_TYPE = ColumnType.TEXT.name();

    List<Page> findAllPages(long docId);

    int countInDoc(long docId);

    int countOCRPage();

    /**
     * Returns true only when every row and the reference counts were written and committed.
     */
    boolean insert(List<Page> pageList, UpdatePageListener listener);

    /**
     * Updates rows without changing image reference counts, then removes documents in docIdList
     * that are left without pages.
     */
    boolean onlyUpdate(List<Page> listPage, Set<Long> docIdList,UpdatePageListener listener);

    boolean delete(List<Page> newPageList);

    /**
     * Progress callbacks for batch writes: onPrepared with the list size comes first, then
     * onPageInserted once per page with a 1-based position, then onFinish or onFailed depending on
     * whether the batch committed.
     */
    interface UpdatePageListener {
        void onFinish();

        void onFailed();

        void onPrepared(final int total);

        void onPageInserted(Page newpage, int position, int totalPages);
    }
}
