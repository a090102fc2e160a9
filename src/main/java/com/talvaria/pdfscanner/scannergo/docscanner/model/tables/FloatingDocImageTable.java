/*
 * Names the columns for a floating image: its file path, the x and y of each of its four corners,
 * and the parent's width and height.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import com.talvaria.pdfscanner.scannergo.docscanner.model.FloatingImage;

public interface FloatingDocImageTable extends Table<FloatingImage> {
    String STR_COLUMN_IMAGE_PATH = "image_path";
    /**
     * Each corner is split into separate x and y columns, giving eight coordinate columns in all.
     */
    String STR_COLUMN_LEFT_BOTTOM_X = "left_bottom_x";
    String STR_COLUMN_LEFT_BOTTOM_Y = "left_bottom_y";
    String STR_COLUMN_LEFT_TOP_X = "left_top_x";
    String STR_COLUMN_LEFT_TOP_Y = "left_top_y";
    String STR_COLUMN_PARENT_HEIGHT = "parent_height";
    String STR_COLUMN_PARENT_WIDTH = "parent_width";
    String STR_COLUMN_RIGHT_BOTTOM_X = "right_bottom_x";
    String STR_COLUMN_RIGHT_BOTTOM_Y = "right_bottom_y";
    String STR_COLUMN_RIGHT_TOP_X = "right_top_x";
    String STR_COLUMN_RIGHT_TOP_Y = "right_top_y";
}
