package com.talvaria.pdfscanner.scannergo.docscanner.model.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic rows of one table on the shared DatabaseHelper connection. Subclasses map objects with
 * convert and extract, and name the table, its primary column and each object's key.
 */
abstract class CtxTable<T> implements Table<T> {
    protected Context context;

    public CtxTable(Context context) {
        this.context = context;
    }

    public SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(context).getDatabase();
    }

    public abstract ContentValues convert(T object);

    public abstract String getKey(T object);

    public abstract String getName();

    public abstract String getPrimaryColumn();

    /**
     * When true the primary column is left out on insert, so SQLite picks a new id.
     */
    public boolean isAutoincrement() {
        return true;
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    @Override
    public long insert(T object) {
        ContentValues values = convert(object);
        if (isAutoincrement()) {
            values.remove(getPrimaryColumn());
        }
        return getDatabase().insert(getName(), null, values);
    }

    @Override
    public T get(String key) {
        Cursor cursor = getDatabase().query(getName(), null, getPrimaryColumn() + "=?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? extract(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public T get(long key) {
        return get(String.valueOf(key));
    }

    @Override
    public List<T> findAll() {
        List<T> list = new ArrayList<>();
        Cursor cursor = getDatabase().query(getName(), null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(extract(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Rows in the order of the given keys; keys without a row are skipped.
     */
    @Override
    public List<T> find(long[] conditions) {
        List<T> list = new ArrayList<>();
        for (long key : conditions) {
            T object = get(key);
            if (object != null) {
                list.add(object);
            }
        }
        return list;
    }

    @Override
    public boolean update(T object) {
        return getDatabase().update(getName(), convert(object), getPrimaryColumn() + "=?", new String[]{getKey(object)}) > 0;
    }

    @Override
    public void clear() {
        getDatabase().delete(getName(), null, null);
    }

    @Override
    public boolean delete(String key) {
        return getDatabase().delete(getName(), getPrimaryColumn() + "=?", new String[]{key}) > 0;
    }

    @Override
    public boolean delete(long key) {
        return getDatabase().delete(getName(), getPrimaryColumn() + "=?", new String[]{String.valueOf(key)}) > 0;
    }
}
