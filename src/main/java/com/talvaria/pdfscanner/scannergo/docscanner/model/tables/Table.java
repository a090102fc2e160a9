package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import android.database.Cursor;

import java.util.List;

/*
 * default Table interface for different kind of data storage
 */
public interface Table<T> {
    /*
     * Insert new object {@link T} to db
     */
    long insert(T object);

    /*
     * extract object {@link T} from cursor
     */
    T extract(Cursor cursor);

    /*
     * get object {@link T} by its key
     */
    T get(String key);

    /*
     * get object {@link T} by its key
     */
    T get(long key);

    /*
     * get all objects {@link T} in a table
     */
    List<T> findAll();

    /*
     * find objects {@link T} of a table
     */
    List<T> find(long[] conditions);

    /*
     * update object {@link T}
     */
    boolean update(T object);

    /*
     * clear table {@link T}
     */
    void clear();

    /*
     * delete object {@link T} by its key
     */
    boolean delete(String key);

    /*
     * delete object {@link T} by its key
     */
    boolean delete(long key);

    /*
     * Column types
     */
    enum ColumnType {
        /**
         * Enum names are used as SQL type text through name(), so renaming a constant changes the
         * column type written, e.g. INTEGER or TEXT.
         */
        INTEGER,
        TEXT,
        FLOAT,
        LONG,
        REAL,
    }
}
