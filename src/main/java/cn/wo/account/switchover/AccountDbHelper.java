/*
 * Opens a SQLite database whose file name, cursor factory and version come from the caller. On
 * first open it creates one table whose rows hold a phone number, profile fields and two token
 * strings, all as text.
 */
package cn.wo.account.switchover;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the accounts saved for switching: table "user" (phone, nickName, headIco, uid,
 * access_token, refresh_token).
 */
public class AccountDbHelper extends SQLiteOpenHelper {

    /**
     * Name and version come from each caller, so callers must pass the same pair to reach the same
     * file and schema. A null factory gives default cursors.
     */
    public AccountDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user(_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT,nickName TEXT,headIco TEXT,uid TEXT,access_token TEXT,refresh_token TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
