/*
 * Keeps a list of usernames in the "records" table through RecordDbHelper, adding a name only when
 * no row already holds it. Each method opens the database and closes it before returning, so calls
 * do not share an open handle.
 */
package cn.wo.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RecordStore {
    RecordDbHelper helper;
    SQLiteDatabase db;


    public RecordStore(Context context) {
        helper = new RecordDbHelper(context);
    }

    /**
     * containsName closes the database before it returns, so the insert must reopen it here.
     */
    public void insertIfAbsent(String username) {
        if (!containsName(username)) {
            db = helper.getReadableDatabase();

            //数据的存储
            ContentValues values = new ContentValues();
            //相当于map集合,不需要存储id键值
            values.put("name", username);
            db.insert("records", null, values);

            db.close();
        }
    }

    /**
     * 判断数据表中是否存在用户名
     */

    public boolean containsName(String name) {
        // Scans every row without stopping at the first match; name must not be null because
        // equals is called on it.
        boolean flag = false;
        db = helper.getReadableDatabase();
        //cursor 指针 移动指针
        Cursor cursor = db.query("records", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String username = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            if (name.equals(username))
                flag = true;
        }
        db.close();
        cursor.close();

        return flag;
    }

}
