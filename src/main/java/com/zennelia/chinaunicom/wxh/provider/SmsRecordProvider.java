/*
 * Points TableProvider at the SMS table for both reading and writing, so queries, inserts and
 * updates all use that one table. Each successful write notifies this provider's URI and the
 * last-SMS URI, whose grouped view reads the same table.
 */
package com.zennelia.chinaunicom.wxh.provider;

import android.net.Uri;

import app.db.CallRecordDatabase;

/**
 * Every message of the sub numbers: imported from the inbox and sent through SmsSender.
 */
public class SmsRecordProvider extends TableProvider {
    public static final String AUTHORITY = "com.zennelia.chinaunicom.wxh.provider.smsrecord";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    @Override
    String getSource() {
        return CallRecordDatabase.TABLE_SMS;
    }

    @Override
    String getTable() {
        return CallRecordDatabase.TABLE_SMS;
    }

    @Override
    Uri getContentUri() {
        return CONTENT_URI;
    }

    @Override
    Uri[] getChangedUris() {
        return new Uri[]{CONTENT_URI, LastSmsProvider.CONTENT_URI};
    }
}
