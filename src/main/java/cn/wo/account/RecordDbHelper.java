/*
 * Opens a SQLite file of names, and creates it on first use. The file holds one table in which
 * each row is a text name keyed by an auto-increasing id. SQLiteOpenHelper calls onCreate only
 * when the file does not exist yet.
 */
package cn.wo.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of RecordStore: table "records" of names (the numbers whose agreement consent was
 * given).
 */
public class RecordDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "records.db";
    /**
     * onUpgrade runs only when this number is raised above the version stored in the file.
     */
    private static final int DATABASE_VERSION = 1;

    public RecordDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
