/*
 * Points TableProvider at the call table for both reading and writing, so queries, inserts and
 * updates all use that one table. Each successful write notifies this provider's URI and the
 * last-call URI, whose grouped view is built from the same table.
 */
package com.zennelia.chinaunicom.wxh.provider;

import android.net.Uri;

import app.db.CallRecordDatabase;

/**
 * Every call record of the sub numbers, as CallRecordTask stores them.
 */
public class CallRecordProvider extends TableProvider {
    public static final String AUTHORITY = "com.zennelia.chinaunicom.wxh.provider.callrecord";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    @Override
    String getSource() {
        return CallRecordDatabase.TABLE_CALL;
    }

    @Override
    String getTable() {
        return CallRecordDatabase.TABLE_CALL;
    }

    @Override
    Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    Uri[] getChangedUris() {
        return new Uri[]{CONTENT_URI, LastCallProvider.CONTENT_URI};
    }
}
