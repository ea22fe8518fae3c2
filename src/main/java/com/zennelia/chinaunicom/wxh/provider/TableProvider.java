package com.zennelia.chinaunicom.wxh.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import app.db.CallRecordDatabase;

/**
 * What the four providers share: queries over a table or a view of it, and for the two record
 * providers inserts and updates that tell every provider over the same table to reload.
 */
abstract class TableProvider extends ContentProvider {

    /** The table or sub-query the query reads. */
    abstract String getSource();

    /** The table inserts and updates write, or null for a provider that only reads. */
    abstract String getTable();

    abstract Uri getContentUri();

    /** The providers whose rows change with this table. */
    abstract Uri[] getChangedUris();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(getSource());
        Cursor cursor = builder.query(database(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), getContentUri());
        return cursor;
    }

    /**
     * A row whose callId or smsId is already stored is ignored and gives null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database().insertWithOnConflict(writableTable(), null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            return null;
        }
        notifyChanged();
        return ContentUris.withAppendedId(getContentUri(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = database().update(writableTable(), values, selection, selectionArgs);
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private String writableTable() {
        if (getTable() == null) {
            throw new UnsupportedOperationException("read only: " + getContentUri());
        }
        return getTable();
    }

    private void notifyChanged() {
        for (Uri changed : getChangedUris()) {
            getContext().getContentResolver().notifyChange(changed, null);
        }
    }

    private SQLiteDatabase database() {
        return CallRecordDatabase.getInstance(getContext()).getWritableDatabase();
    }
}
