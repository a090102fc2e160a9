/*
 * Declares the storage contract for image files tracked by path with a reference count: the column
 * names and SQL types, single-path lookups, and bulk handling of images whose count has fallen to
 * zero or below.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import com.talvaria.pdfscanner.scannergo.docscanner.model.ImageSource;

import java.util.HashMap;
import java.util.List;

public interface ImageSourceDocTable extends Table<ImageSource> {
     String STR_COLUMN_PATH = "path";
    String STR_COLUMN_REF_COUNT = "ref_count";

     String STR_COLUMN_PATH_TYPE = ColumnType.TEXT.name();
    String STR_COLUMN_REF_COUNT_TYPE = ColumnType.INTEGER.name();

    boolean updateRefCount(HashMap<String, Integer> hashRedundancyImageMap);

    boolean exist(String path);

    int getRefCount(String hashImageName);

    List<ImageSource> getAllRedundancyImages();

    void deleteAllRedundancyImages();

}
