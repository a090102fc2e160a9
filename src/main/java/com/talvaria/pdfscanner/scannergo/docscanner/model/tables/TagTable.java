/*
 * Contract for the tag table: Tag rows plus lookups by name and by document, and localized names
 * for the built-in tags in DefaultTag.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Document;
import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;

import java.util.List;

public interface TagTable extends Table<Tag> //tag cho doc
{
    /**
     * Holds the enum constant's name, the string INTEGER.
     */
    static final String COLUMN_ID_TYPE = Table.ColumnType.INTEGER.name();


    String getDefaultTagName(DefaultTag tag);

    boolean isTag(String tagName, DefaultTag tag);
    /**
     * @return null neu ko tim thay
     */
    Tag getTagByName(String tagName);


    List<Tag> getTagInDoc(Document doc);

    /**
     * Each constant has its own string resource in the implementation, which gives its display
     * name.
     */
    enum DefaultTag {
        UNGROUPED,
        BUSINESS_CARD,
        ID_CARD,
        NOTE,
        PPT, XXX, WHITEBOARD, DOCUMENT
    }

}
